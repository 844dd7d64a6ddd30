/*
 * Lets the user pick a colour by touching a picture and sends that colour to an RF light, either
 * to one device handle or to a list of group handles. onCreate reads the handle and group id from
 * the intent, looks up the Slave and its DevInfo, builds a PictureScanView and then calls
 * initFileData, which needs that view to exist. The picture shown is kept in an app folder as
 * com.jpeg. A camera result is written to temp.jpeg and renamed over it, and a gallery pick is
 * resolved to a file path and copied over it. The tab container calls showPickPictureDialog to
 * start a pick, and onActivityResult finishes it.
 */
package com.galmevo.rf.light.cb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCbLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.PictureScanView;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CbRfLightPictureColorPickActivity extends BaseActivity {
	/**
	 * Interval passed to AppTimerManager.appearInTime when deciding whether to resend a colour
	 * that has not changed.
	 */
	private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
	private static final int	STROKE_SIZE = 2;
	/**
	 * Request codes told apart in onActivityResult; a result with any other code only clears the
	 * temp file.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 10;
	private static final int REQUEST_CODE_PHOTO_RESULT = 11;
	private String fileSavePathName;
	/**
	 * Group id from the intent, 0 when absent; above 0 means group control, and sendCmd sends it
	 * cast to a byte.
	 */
	private int mLightGroupId;
	// 主设备, mHandle对应的设备
	private DevInfo mMasterDevInfo;
	private Slave mSlave;
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;

	/**
	 * Preference key that initFileData sets to true when no picture is found, so onCreate loads
	 * the hint text only while it is still false.
	 */
	private final String remindClickPickColorKey = "remindClickPickColorKey";
	// 设置图片存储路径
	private String imgPath = "lede_pickture";
	private String unkownPath = "unkown_sn";
	private FileUtils fileUtils;
	/**
	 * Folder holding both com.jpeg and temp.jpeg, built once in initFileData.
	 */
	private String rootPickImgPath;
	private String tempPictureName = "temp.jpeg";
	private String picturePath;
	private String tempPicturePath;
	private File pictureFile;
	private File tempPictureFile;
	private String pictureName = "com.jpeg";
	private PictureScanView psView;
	private int backgroundColor = 0xff191919;
	private String remindTxt = null;

	/**
	 * Queries only the media DATA column and returns the first row's value; returns null when the
	 * resolver gives no cursor or no rows, and the finally block closes the cursor on every path.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, 
			String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, 
					projection, selection, selectionArgs, null);
			if (cursor == null)
				return null;
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * With no extras, mHandle (inherited) and mLightGroupId keep their previous values.
	 */
	private void getExtraData() {
		Bundle b = getIntent().getExtras();
		if(b != null) {
			mHandle = b.getInt("handle");
			mLightGroupId = b.getInt("group_id", 0);
		}
	}
	/**
	 * 根据Uri获取图片的绝对路径
	 */
	@SuppressLint("NewApi")
	public static String getImageAbsolutePath(Activity context, Uri imageUri) {
		if (context == null || imageUri == null)
			return null;
		// Document URIs are split by provider authority; a document from any other provider falls
		// through to the final null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, imageUri)) {
			if (isExternalStorageDocument(imageUri)) {
				String docId = DocumentsContract.getDocumentId(imageUri);
				String[] split = docId.split(":");
				String type = split[0];
				// For example docId "primary:DCIM/a.jpg" gives the external storage directory plus
				// "/DCIM/a.jpg"; a non-primary volume returns null.
				if ("primary".equalsIgnoreCase(type))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if (isDownloadsDocument(imageUri)) {
				String id = DocumentsContract.getDocumentId(imageUri);
				// The download document id must be numeric, otherwise Long.valueOf throws
				// NumberFormatException.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				return getDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(imageUri)) {
				String docId = DocumentsContract.getDocumentId(imageUri);
				// For example docId "image:42" queries the external images table with _id=42.
				String[] split = docId.split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				String selection = "_id=?";
				String[] selectionArgs = new String[] { split[1] };
				return getDataColumn(context, contentUri, selection, selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
			// 是谷歌图片
			if (isGooglePhotosUri(imageUri))
				return imageUri.getLastPathSegment();
			
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(imageUri.getScheme()))
			return imageUri.getPath();
		return null;
	}

	/**
	 * Builds the folder path, creates it if needed, deletes any stale temp.jpeg, then shows either
	 * the saved picture or the default one with the hint text.
	 */
	private void initFileData() {
		fileUtils = new FileUtils(this);
		StringBuffer sb = new StringBuffer();
		// Gives FILESPATH/dirForApp/lede_pickture/ followed by fileSavePathName, or unkown_sn when
		// that is null.
		sb.append(fileUtils.getFILESPATH()).append("/").append(fileUtils.dirForApp()).append("/").append(imgPath).append("/");
		if (fileSavePathName != null)
			sb.append(fileSavePathName);
		else
			sb.append(unkownPath);
		rootPickImgPath = sb.toString();
		picturePath = rootPickImgPath + "/" + pictureName;
		tempPicturePath = rootPickImgPath + "/" + tempPictureName;

		File dir = new File(rootPickImgPath);
		if (!dir.exists()) {
			if (!dir.mkdirs())
				Log.Activity.e("zzzccc make dirs failed.");
		}

		tempPictureFile = new File(tempPicturePath);
		// Removing a leftover temp file means onActivityResult only finds one written by a capture
		// started after this point.
		if (tempPictureFile.exists()) {
			if (!tempPictureFile.delete())
				Log.Activity.e("zzzccc delete file failed.");
		}

		pictureFile = new File(picturePath);
		if (pictureFile.exists()) {
			psView.setImagePath(picturePath);
			psView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			//判断用户是第一次进例图，还是删除例图
			ConfigUtils.saveBooleanPrefValue(remindClickPickColorKey, true);
			psView.setDescText(remindTxt);
			psView.setScaleType(ImageView.ScaleType.FIT_XY);
			psView.setImageResource(R.drawable.rf_light_def_pic);
		}
	
	}
	public static boolean isDownloadsDocument(Uri imageUri) {
		return "com.android.providers.downloads.documents".equals(imageUri.getAuthority());
	}
	public static boolean isExternalStorageDocument(Uri imageUri) {
		return "com.android.externalstorage.documents".equals(imageUri.getAuthority());
	}
	public static boolean isGooglePhotosUri(Uri imageUri) {
		return "com.google.android.apps.photos.content".equals(imageUri.getAuthority());
	}

	private boolean isLightGroupCtrl() {
		return mLightGroupId > 0;
	}

	public static boolean isMediaDocument(Uri imageUri) {
		return "com.android.providers.media.documents".equals(imageUri.getAuthority());
	}
	/**
	 * Takes the text after the last dot in lower case, e.g. "/a/B.JPG" checks "jpg"; an empty path
	 * or one with no dot gives false.
	 */
	private static boolean isSupportPicFormat(String picturePath) {
		boolean support = false;

		if (!TextUtils.isEmpty(picturePath)) {
			String tPicturePath = picturePath.toLowerCase();
			int length = tPicturePath.length();
			int pointIndex = tPicturePath.lastIndexOf('.');
			
			if (pointIndex >= 0)
				support = PictureScanView.supportedFormat(tPicturePath.substring(pointIndex + 1, length));
		}

		return support;
	}
	/**
	 * Keeps the previous mSlave and mMasterDevInfo when the handle does not resolve to a Slave,
	 * and returns true either way.
	 */
	private boolean refreshDevInfo() {
		boolean ret = false;
		Obj obj = UserManager.sharedUserManager().findObjectByHandle(mHandle);
		if ((null != obj) && (obj instanceof Slave)){
			mSlave = (Slave) obj;
			mMasterDevInfo = mSlave.dev_info;
		}
		ret = true;
		return ret;
	}

	protected void refreshTitle() {
		String extraName = RFLightTabActivity.getRFLightName(this, mSlave);
		CbRfLightTabActivity.setLigthTabTitle(extraName);
	}
	/**
	 * Copies in 1024-byte chunks and closes both streams in finally; returns false for a null or
	 * missing source or on any IO exception.
	 */
	private boolean saveFileToFile(File srcFile, File dstFile) {
		if (srcFile != null && dstFile != null && srcFile.exists()) {
			boolean ret = true;
			FileInputStream is = null;
			FileOutputStream os = null;

			try {
				is = new FileInputStream(srcFile);
				os = new FileOutputStream(dstFile);
				byte[] by = new byte[1024];
				int len;
				while((len = is.read(by)) !=-1){
					os.write(by, 0, len);
				}
				os.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ret = false;
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return ret;
		}
		return false;
	}
	/**
	 * A non-empty mGroupHandles array takes priority over the single mHandle; the group id is cast
	 * to a byte, so for example 300 becomes 44. Any non-zero return code is shown to the user
	 * through CLib.showRSErro.
	 */
	protected void sendCmd(int color_rgb) {
		int ret = 0;
		
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			ret = RFCbLightDev.sendCbLampCmd(
					RFCbLightDev.ActionData.color(color_rgb),
					(byte)(mLightGroupId), mGroupHandles);
		} else {
			ret = RFCbLightDev.sendCbLampCmd(
					RFCbLightDev.ActionData.color(color_rgb),
					(byte)(mLightGroupId), mHandle);
		}
		
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	@Override
	protected void CallbackHandler(int type, final int para1, int para2) {
		super.CallbackHandler(type, para1, para2);
		switch (type) {
			case 1:
			case 2:
			case 3:
			case 11:
				refreshDevInfo();
				if (mMasterDevInfo != null) {
					checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
				}
				break;
			case 4:
				refreshDevInfo();
				refreshTitle();
				if (mMasterDevInfo != null) {
					checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Used below SDK 19: a missing or file scheme gives the URI path, a content scheme gives the
	 * DATA column, and any other scheme gives null.
	 */
	public String getRealFilePath(Uri uri ) {
		if (null == uri) {
			return null ;
		}

		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null ) {
			data = uri.getPath();
		}else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		
		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		psView.setOnColorPickedListener(new PictureScanView.ColorPickedListener() {

			@Override
			public void onColorPickedListener(int pickedColor, boolean isColorChanged) {

				// The first pick clears the hint text.
				psView.setDescText(null);

				// A changed colour is always sent; an unchanged one is sent only when
				// appearInTime(sendSpace) returns false.
				if (isColorChanged || !AppTimerManager.appearInTime(sendSpace)) {
					sendCmd(pickedColor);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_TAKE_PHOTO:
					// The camera wrote to tempPictureFile, so the old picture is deleted and the
					// temp file renamed over it before the view reloads.
					if (tempPictureFile.exists()) {
						if (pictureFile.exists()) {
							if (!pictureFile.delete())
								Log.Activity.e("zzzccc delete file failed.");
						}

						if (!tempPictureFile.renameTo(pictureFile))
							Log.Activity.e("zzzccc rename to new file failed.");

						psView.setImagePath(picturePath);
						psView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					break;
				case REQUEST_CODE_PHOTO_RESULT:
					if (data != null) {
						Uri mImageCaptureUri = data.getData();
						String picfilePath = null;

						if (mImageCaptureUri != null) {
							// SDK 19 is the level at which getImageAbsolutePath starts handling
							// document URIs; older levels use getRealFilePath.
							if ( SystemInfo.getInstance().android_sdk >= 19 ) {
								picfilePath = getImageAbsolutePath(this , mImageCaptureUri );
							} else {
								picfilePath = getRealFilePath( mImageCaptureUri );
							}

							if (null == picfilePath) {
								AlertToast.showAlert(getBaseContext(), getString(R.string.lede_picture_fail));
							} else if (isSupportPicFormat(picfilePath)) {
								// The picked file is copied into pictureFile, so the shown picture
								// no longer depends on the gallery source.
								File srcFile = new File(picfilePath);
								if (srcFile != null && srcFile.exists()) {
									if (pictureFile.exists())
										pictureFile.delete();
									saveFileToFile(srcFile, pictureFile);
									psView.setImagePath(picturePath);
									psView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								}
							} else {
								AlertToast.showAlert(getBaseContext(), getString(R.string.lede_picture_err));
							}
						} else {
							System.out.println("mImageCaptureUri == null");
						}
					} else {
						System.out.println("data == null");
					}
					break;
				default:
					// Results for any other request code only remove a leftover temp capture.
					if (tempPictureFile.exists()) {
						if (!tempPictureFile.delete())
							Log.Activity.e("zzzccc delete file failed.");
					}
					break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!refreshDevInfo()) {
			finish();
		} else {
			LinearLayout linearLayout = new LinearLayout(this);
			psView = new PictureScanView(this);
			psView.setPickerTopPadding(getResources().getDimensionPixelSize(R.dimen.custom_title_size));
			psView.setZoomable(false);
			// The key is read before initFileData may set it, so the hint text is loaded only
			// until the first visit without a saved picture.
			if (ConfigUtils.getBooleanPrefValue(remindClickPickColorKey, false) == false) {
				remindTxt = getString(R.string.picture_pick_color_remind);
			}
			linearLayout.addView(psView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linearLayout.setBackgroundColor(backgroundColor);
			setTabImmerseStyle(true);
			setContentView(linearLayout);
			setStatusErrFullScreenEnabled(true);
			setTitleVisibility(false);
			refreshTitle();
			// Runs last because initFileData calls methods on psView, which is created above.
			initFileData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevInfo();
		if (mMasterDevInfo != null) {
			checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
		}
	}
	/**
	 * The delete item is offered only when a saved picture exists; string and colour arrays stay
	 * the same length.
	 */
	public void showPickPictureDialog() {
		StripDialog stripDialog = new StripDialog(this);
		String[] strings;
		int[] colors;

		if (pictureFile.exists()) {
			strings = new String[] {getString(R.string.lede_pick_picture), getString(R.string.delete_custom_key)};
			colors = new int[] {getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text)};
		} else {
			strings = new String[] {getString(R.string.lede_pick_picture)};
			colors = new int[] {getResources().getColor(R.color.strip_text)};
		}

		stripDialog.setItems(strings, colors);
		stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String content, int id) {
				dialog.dismiss();
				// Items are matched by their label text, so the labels must differ from each
				// other.
				if (content.equals(getString(R.string.lede_pick_picture))) {
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setAction(Intent.ACTION_GET_CONTENT);

					intent.setType("image/*");
					/* 利用Intent打开相册程序 */
					startActivityForResult(intent, REQUEST_CODE_PHOTO_RESULT);
				} else if (content.equals(getString(R.string.delete_custom_key))) {
					if (pictureFile.exists() && !pictureFile.delete())
						Log.Activity.e("zzzccc delete file failed.");
					psView.setScaleType(ImageView.ScaleType.FIT_XY);
					psView.setImageResource(R.drawable.rf_light_def_pic);
				} else if (content.equals(getString(R.string.lede_take_photo))) {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its image to tempPictureFile, which onActivityResult later
					// renames to com.jpeg.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPictureFile));
					startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
				}
			}

		});
		stripDialog.show();
	}
}
