/*
 * Gathers the app's debug logs, zips them and uploads the archive through DetectHttpHelper, while
 * showing progress and prompt dialogs on the given Activity. post() first writes an extra info
 * file into the log directory, then zips that directory to a fixed path under the app's files
 * directory. On Wi-Fi the upload starts right after zipping; otherwise a dialog shows the archive
 * size and waits for the user to confirm. The shared isUploading flag stops a second post() until
 * an error, a cancel or a dialog button clears it. A successful upload deletes the archive and the
 * logs; a failed one copies the archive to external storage.
 */
package com.galmevo.airplug.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomCircleTaskProgressDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DetectHelper {
	private static final String DEST_DIR = "log_zip";
	private static final String SRC_EXTRA_LOG_FILE_NAME = "extra_log.txt";

	/**
	 * Share of the Wi-Fi progress bar given to zipping (0.4): zip progress 50 shows as 20, and the
	 * upload fills the rest from 40 to 100.
	 */
	private static final float WIFI_PERCENT = (float) 2 / 5;
	public static final String SRC_DIR = "log";
	public static final int LOG_SIZE = 2 * 1024 * 1024;//debug的log大小
	/**
	 * Passed unchanged to DetectHttpHelper.upload with every archive.
	 */
	private static final String[] DF_LOG_PATH = { "iwuhome", "log" };
	private Activity activity;
	private String srcPath;
	private String destPath;
	private String fileName;
	private String destFile;
	private CustomProgressBarDialog handingDialog;
	private CustomCircleTaskProgressDialog taskDialog;
	private ClipboardManager mClipboardManager;
	/**
	 * Set on each post() and read by the zip and upload callbacks to choose between the Wi-Fi path
	 * and the confirm-first path.
	 */
	private boolean isWiFi;
	/**
	 * True from the start of zipping until an error, cancel or dialog button clears it; post()
	 * will not start while it is set.
	 */
	private boolean isUploading = false;
	
	public DetectHelper(final Activity activity) {
		this.activity = activity;
		srcPath = getSrcDir(activity);
		// The archive directory is created up front so the zip has a place to go.
		destPath = activity.getFilesDir().toString() + File.separator
				+ activity.getPackageName() + File.separator + DEST_DIR;
		FileUtils.createDir(destPath);
		// The name is fixed once per helper, so every post() from the same instance writes to the
		// same destFile path.
		fileName = getZipFileName();
		destFile = destPath + File.separator + fileName;
		handingDialog = new CustomProgressBarDialog(activity);
		handingDialog.setMsg(activity.getString(R.string.prepare_data));
		handingDialog.setCancelable(true);

		taskDialog = new CustomCircleTaskProgressDialog(activity, false);
		taskDialog.setCancelable(true);
		// Cancelling the task dialog only hides it; the upload keeps running and its callbacks
		// still fire.
		taskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.Activity.d("DEBUG 上传还在继续...");
			}
		});
		mClipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public static String getSrcDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator
				+ context.getPackageName() + File.separator + SRC_DIR;
	}

	/**
	 * Builds source plus the device ID, or source plus the current time in milliseconds when the
	 * ID is empty or reading it throws; source "a" with ID "123" gives "a123.zip".
	 */
	public static String buildZipFileName(Context context,
			@NonNull String source) {
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiOrSamlId = "";
		// getDeviceId can throw, for example when phone-state permission is missing; the exception
		// is logged and the time fallback is used instead.
		try {
			imeiOrSamlId = phoneMgr.getDeviceId();
		} catch (Exception e) {
			Log.Activity.e(e.getMessage());
		}

		StringBuffer sb = new StringBuffer(source);
		sb.append(TextUtils.isEmpty(imeiOrSamlId) ? ""
				+ System.currentTimeMillis() : imeiOrSamlId);
		sb.append(".zip");

		return sb.toString();
	}

	private String getZipFileName() {
		return buildZipFileName(activity, "");
	}

	private void postDetect(final File file) {
		DetectHttpHelper.getInstance().upload(file,
				new DetectHttpHelper.Callback<ProtraitResponse>() {

					@Override
					public void onError(int errNo, String failMsg) {
						Log.Activity.d("DEBUG post file errNo = " + errNo
								+ ", failMsg = " + failMsg);
						// Clearing the flag here lets the user try again right away.
						isUploading = false;
						taskDialog.dismiss();
						// 6：服务器正在处理上一次上传
						if (6 == errNo) {
							AlertToast.showAlert(
									activity,
									activity.getString(R.string.sys_settings_detect_uploading));
						} else {
							// Any other error code keeps a copy of the archive on external
							// storage.
							AlertToast.showAlert(activity, activity
									.getString(R.string.sys_settings_detect_upload_fail));
							storeDebugFileToSdcard();
						}
					}

					@Override
					public void onProgress(int progress) {
						if (100 <= progress) {
							taskDialog.dismiss();
						} else {
							// Without Wi-Fi the task dialog appears only after zipping, so the raw
							// upload progress is shown; on Wi-Fi, progress 50 maps to 50 * 0.6 +
							// 40 = 70.
							int p = progress;
							if (isWiFi) {
								// 压缩占前40%，上传占后60%
								p = (int) (progress * 0.6F) + 40;
							}
							taskDialog.setProgress(p);
						}
					}

					@Override
					public void onStart() {
						isUploading = true;
						Log.Activity.d("DEBUG start post file.");
					}

					@Override
					public void onSuccess(ProtraitResponse response) {
						// Success needs both a "true" result and a positive timestamp; anything
						// else is handled like an upload error.
						if ("true".equals(response.result)
								&& response.timeStamp > 0) {
							// isUploading is not cleared here but by the buttons or the cancel of
							// the success dialog.
							showSuccessRemindDialog();
							taskDialog.setProgress(100);
							taskDialog.dismiss();
							// Deletes the uploaded archive and the whole source log directory.
							clearLog();
						} else {
							AlertToast
									.showAlert(
											activity,
											activity.getString(R.string.sys_settings_detect_upload_fail));
							taskDialog.dismiss();
							isUploading = false;
							storeDebugFileToSdcard();
						}
						Log.Activity.d("DEBUG post file success. response = "
								+ response.toString());
					}
				}, DF_LOG_PATH);
	}

	@SuppressLint("NewApi")
	private void showRemindDialog(String size, final File file) {
		// 界面已销毁时不弹窗
		if (activity.isDestroyed()) {
			return;
		}

		String FMT_WCNAME = activity.getString(R.string.sys_settings_detect_upload_remind);
		// The "XX" placeholder in the string resource is replaced by the archive size text.
		String msg = FMT_WCNAME.replace("XX", size);

		float titleSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(activity);
		cDialog.setCancelable(true);
		cDialog.setTitle(activity.getString(R.string.common_prompt));
		cDialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
		
		float msgSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_default);
		cDialog.setMsgSize(ScreenUtil.px2sp(activity, msgSize));
		cDialog.setMsg(msg);
	    
		cDialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setPositiveButton(activity.getString(R.string.sys_settings_detect_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming shows the task dialog and starts the upload, so its progress runs
				// from 0 to 100 on upload alone.
				taskDialog.show();
				postDetect(file);
				cDialog.dismiss();
			}
		});
		cDialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
		cDialog.setNegativeButton(activity.getString(R.string.sys_settings_detect_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Declining or cancelling deletes the archive and clears isUploading, so the next
				// post() zips afresh.
				if (!file.delete()) {
					Log.Activity.e("zzzccc delete file failed.");
				}
				cDialog.dismiss();
				isUploading = false;
			}
		});
		cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!file.delete()) {
					Log.Activity.e("zzzccc delete file failed.");
				}
				isUploading = false;
			}
		});

		cDialog.show();
	}

	@SuppressLint("NewApi")
	private void showSuccessRemindDialog() {
		// 界面已销毁时不弹窗
		if (activity.isDestroyed()) {
			return;
		}

		String FMT_WCNAME = activity.getString(R.string.sys_settings_detect_upload_success_remind);
		// The message quotes the archive name, which also identifies this upload.
		String msg = FMT_WCNAME.replace("XX", fileName);

		float titleSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(activity);
		cDialog.setCancelable(true);
		cDialog.setTitle(activity.getString(R.string.common_prompt));
		cDialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
		
		float msgSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_default);
		cDialog.setMsgSize(ScreenUtil.px2sp(activity, msgSize));
		cDialog.setMsg(msg);
	    
		cDialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the archive name to the clipboard so the user can pass it on.
				mClipboardManager.setText(fileName);
				cDialog.dismiss();
				isUploading = false;
			}
		});
		cDialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
		cDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cDialog.dismiss();
				isUploading = false;
			}
		});
		cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isUploading = false;
			}
		});

		cDialog.show();
	}

	public void post(boolean isWiFi) {
		this.isWiFi = isWiFi;
		// A second request during zipping or uploading only shows the "uploading" notice.
		if (isUploading) {
			AlertToast.showAlert(activity,
					activity.getString(R.string.sys_settings_detect_uploading));
			return;
		}

		// Runs before zipping so the fresh extra info file ends up inside the archive.
		collectExtraDebugInfo();

		ZipHelper.zip(srcPath, destFile, new ZipHelper.Callback() {
			@Override
			public void onSuccess(ZipHelper.ZipParams params) {
				Log.Activity.d("DEBUG tar zip successed " + params.toString());
				handingDialog.dismiss();
				// Without Wi-Fi the user first sees the archive size and must confirm before any
				// data is sent.
				if (!DetectHelper.this.isWiFi) {
					String size = FileUtils.getAutoFileOrFilesSize(destFile);
					showRemindDialog(size, new File(destFile));
				} else {
					postDetect(new File(destFile));
				}
			}

			@Override
			public void onStart() {
				Log.Activity.d("DEBUG start tar zip ");
				isUploading = true;
				if (!DetectHelper.this.isWiFi) {
					handingDialog.show();
				} else {
					taskDialog.show();
				}
			}

			@Override
			public void onProgress(int progress) {
				if (DetectHelper.this.isWiFi) {
					// Zip progress fills the first 40 percent, so 100 becomes 40.
					taskDialog.setProgress((int)(progress * WIFI_PERCENT));
				}
			}

			@Override
			public void onError(int errNo, String desc) {
				Log.Activity.d("DEBUG tar zip error errNo[" + errNo
						+ "],desc[" + desc + "]");
				isUploading = false;
				if (!DetectHelper.this.isWiFi) {
					handingDialog.dismiss();
				} else {
					taskDialog.dismiss();
				}
				// Error codes 1 and 2 show the msg_none notice; other codes only close the dialog.
				if (2 == errNo || 1 == errNo) {
					AlertToast.showAlert(activity,
								activity.getString(R.string.sys_settings_detect_msg_none));
				}
			}
		});
	}

	private void collectExtraDebugInfo() {
		// Any older file is deleted first, so the new info replaces it instead of being appended
		// to it.
		File f = new File(srcPath + "/" + SRC_EXTRA_LOG_FILE_NAME);
		if (f.exists()) {
			f.delete();
		}

		// If the log directory does not exist, createNewFile throws and zipping goes on without
		// this file.
		try {
			f.createNewFile();
			FileWriter fw = new FileWriter(f, true);
			String info = SystemInfo.getInstance().getAppDebugInfo().toString();
			fw.append(info, 0, info.length());
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void storeDebugFileToSdcard() {
		FileUtils fileutils = new FileUtils(CLibApplication.getAppContext());
		String sd = fileutils.getSDPATH();
		String rootDirName = fileutils.dirForApp();
		// 源文件
		File srcFile = new File(destFile);
		// Nothing is copied when the archive has already been removed.
		if (!srcFile.exists()) {
			Log.Activity.d("src file do not exist, file path " + destFile);
			return;
		}

		// 拷贝到sdcard
		File destFile = new File(sd + File.separator + rootDirName
				+ File.separator + SRC_DIR);
		// From here destFile is the local copy target, a file named after SRC_DIR under the app's
		// external folder, not the field; any old copy is deleted first.
		if (destFile.exists()) {
			if (!destFile.delete()) {
				Log.Activity.d("dest file delete failed, file path "
						+ destFile.getName());
			}
		}

		// The copy runs only when both parts of the external storage path are known.
		if (sd != null && rootDirName != null) {
			FileUtils.copyFile(srcFile, destFile);
		} else {
			Log.Activity.e("error path  sd=" + sd + ", rootDirName="
					+ rootDirName);
		}
	}

	/**
	 * Deletes the archive and only logs a failed delete, then returns whether the log directory
	 * was removed.
	 */
	public boolean clearLog() {
		File file = new File(destFile);
		if (!file.delete()) {
			Log.Activity.e("DEBUG delete file failed.");
		}
		return FileUtils.deleteDirectory(srcPath);
	}
}
