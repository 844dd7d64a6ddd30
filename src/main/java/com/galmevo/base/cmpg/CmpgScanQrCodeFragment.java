/*
 * Runs a live camera QR scan and, when the caller allows it, lets the user pick an image from the
 * album to decode instead. Whichever path yields text, the page returns it as the RESULT extra
 * with RESULT_OK and finishes. The camera opens in initCamera once a preview surface exists:
 * onCompatResume opens it directly when hasSurface is already true, or otherwise waits for
 * surfaceCreated. onCompatPause stops the ScanPageHandler and closes the driver. An album image is
 * first decoded, downscaled, on a worker thread; if that finds nothing, the image goes to the
 * system cropper and the cropped bitmap is decoded again, with results handed back through
 * mDecImgHandler.
 */
package com.galmevo.base.cmpg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.galmevo.base.R;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.zxing.camera.CameraManager;
import com.galmevo.zxing.decoding.DecodeHandler;
import com.galmevo.zxing.decoding.InactivityTimer;
import com.galmevo.zxing.decoding.ScanPageHandler;
import com.galmevo.zxing.ui.ScanPage;
import com.galmevo.zxing.view.ViewfinderView;

import java.io.File;
import java.io.IOException;

public class CmpgScanQrCodeFragment extends ScanPage implements SurfaceHolder.Callback {

    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onCompatResume can open
     * the camera at once.
     */
    private boolean hasSurface;
    private InactivityTimer mInactivityTimer;
    /**
     * Set on every resume; it gates the beep and vibration in playBeepSoundAndVibrate.
     */
    private boolean playBeepAndVibrate;
    private ViewfinderView mFinderView;
    /**
     * Created in initCamera and nulled in onCompatPause; getHandler returns it, so it is null
     * while the camera is closed.
     */
    private ScanPageHandler mHandler;

    /**
     * Vibration length in milliseconds, passed to the sound helper in a one-element array.
     */
    private static final long VIBRATE_DURATION = 200L;

    /** 显示从相册获取图片的入口*/
    private static final String KEY_SHOW_ALBUM = "sf.k.album";
    /** 扫描页面顶部的说明*/
    private static final String KEY_SCAN_DESC = "sf.k.desc";
    /** 从相册获取图片 */
    private static final int REQUEST_CODE_PICK_QR_PHOTO = 18000;
    /** 从相册获取图片回调  调用系统裁剪 */
    private static final int REQUEST_CODE_CROP_PHOTO = 10081;
    /** 二维码解析完成*/
    private static final int MSG_DECODE_QR_FINISH = 18002;
    /** 把图片交给剪切 */
    private static final int MSG_CROP_IMG = 18003;
    /** 宽高比例 */
    private static final int HW_ASPECT_X = 100;
    /**
     * Crop aspect ratio used only when the manufacturer check in cropImg matches; every other
     * device crops at 1:1.
     */
    private static final int HW_ASPECT_Y = 99;
    /** 输出图片大小 */
    private static final int OUTPUT_SIZE = 200;
    /** 开始缩放图片的大小 */
    private static final int SCALE_SIZE = 400;

    /** 标题!*/
    private String mTitle;
    /** 显示从相册获取图片的入口*/
    private boolean showAlbum;
    /** 扫描页面顶部的说明*/
    private String mDesc;
    /** 从相册获取的图片临时路径*/
    private String mPhotoFilePath;
    /** 异步解析图片 */
    private Handler mDecImgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // MSG_CROP_IMG means the downscaled decode found nothing, so the full image goes to
            // the cropper. MSG_DECODE_QR_FINISH carries the text under "result"; an empty text
            // shows a failure toast and the page stays open for another try.
            if (MSG_CROP_IMG == msg.what) {
                cropImg(mPhotoFilePath);
            } else if (MSG_DECODE_QR_FINISH == msg.what) {
                if (msg.getData() != null) {
                    String result = msg.getData().getString("result");
                    if (!TextUtils.isEmpty(result)) {
                        Intent i = new Intent().putExtra("RESULT", result);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } else {
                        // 没有扫描到
                        showShortAlert(getStringSafely(R.string.zxing_qr_recognise_fail));
                    }
                }
            }
            return true;
        }
    });

    /**
     * Title, description and album flag go into the bundle read by initField; the scan text comes
     * back as the RESULT extra of the result for requestCode.
     */
    public static void showThisPageForResult(BaseFragment src, String title, String desc, boolean showAlbum, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("bf.k.title", title);
        bundle.putString(KEY_SCAN_DESC, desc);
        bundle.putBoolean(KEY_SHOW_ALBUM, showAlbum);
        SimpleActivity.startFragmentForResult(src, CmpgScanQrCodeFragment.class, bundle, requestCode);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void drawViewfinder() {
        mFinderView.drawViewfinder();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return mFinderView;
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        mInactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        final Intent intent = new Intent();
        intent.putExtra("RESULT", result.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_scan_qr_code);
    }

    @Override
    protected boolean initDatas() {

        // 初始化 CameraManager
        CameraManager.init(getContext(), true);
        // Starts false, so the first resume installs the surface callback and waits for
        // surfaceCreated.
        hasSurface = false;
        mInactivityTimer = new InactivityTimer(getActivity());
        return true;
    }

    @Override
    protected void initField() {
        mTitle = mExtra.getString("bf.k.title");
        mDesc = mExtra.getString(KEY_SCAN_DESC);
        showAlbum = mExtra.getBoolean(KEY_SHOW_ALBUM, false);
    }

    @Override
    protected void initView() {
        if (!SysUtils.Text.isEmpty(mTitle)) {
            mCtrlBarHelper.setTitle(mTitle);
        }
        // 是否显示从相册获取图片的入口
        if (showAlbum) {
            mCtrlBarHelper.addRightTextButton(R.string.zxing_qr_album, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPhotoAlbum();
                }
            });
        }

        mFinderView = (ViewfinderView) findViewById(R.id.zxing_viewfinder);
        if (!SysUtils.Text.isEmpty(mDesc)) {
            mFinderView.setScanDesc(mDesc);
        }
    }

    @Override
    public void onDestroy() {
        mInactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.zxing_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // The activity was paused but not stopped,
            // so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init
            // the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // setType is ignored on newer Android versions, which set up the buffer type
            // automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Turned back on at every resume, so a scan after returning still gives feedback.
        playBeepAndVibrate = true;
        // 标记已经回到前台
        ActivityManager.getInstance().recover();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // The handler is stopped and nulled before the driver closes, so initCamera builds a fresh
        // one on the next resume.
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album pick: the uri is resolved to a file path and decoded. A null intent or uri returns
        // silently; an empty path falls through to the failure alert.
        if (resultCode == Activity.RESULT_OK && REQUEST_CODE_PICK_QR_PHOTO == requestCode) {
            if(data == null) {
                System.out.println("data == null");
                return;
            }
            Uri dataUri = data.getData();
            if(dataUri == null) {
                System.out.println("mImageCaptureUri == null");
                return;
            }
            mPhotoFilePath = SysUtils.Album.getImageFilePath(getContext(), dataUri);
            if (!TextUtils.isEmpty(mPhotoFilePath)) {
                Log.Activity.d("filePath:" + mPhotoFilePath);
                // 进一步解析图片
                decodeFile(mPhotoFilePath);
                return;
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_CROP_PHOTO == requestCode) {
            Bitmap photo = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            if (photo != null) {
                decodeBitmap(photo);
                return;
            }
        } else {
            // Cancelled or unrelated results end here with no alert.
            return;
        }
        showAlert(getStringSafely(R.string.zxing_qr_recognise_fail));
    }

    private void decodeFile(final String filePath) {
        // Decoding runs on a new thread; a non-empty result is posted as finished, and otherwise a
        // crop request is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = tryDecodeSmallImg(filePath);
                if (!TextUtils.isEmpty(result)) {
                    Log.Activity.d("Found barcode:\n" + result);
                    Message msg = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
                    Bundle data = new Bundle();
                    data.putString("result", result);
                    msg.setData(data);
                    mDecImgHandler.sendMessage(msg);
                } else {
                    Log.Activity.d("tryDecodeSmallImg");
                    mDecImgHandler.sendEmptyMessage(MSG_CROP_IMG);
                }
            }
        }).start();
    }

    private String tryDecodeSmallImg(String filePath) {
        // 按比例缩小图片后解析
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image bounds, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // Example: an image 1600 high gives 1600 / 400 = 4; anything under 400 high gives 0, which
        // is raised to 1 for full size.
        int sampleSize = options.outHeight / SCALE_SIZE;
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        String result = DecodeHandler.decode(bitmap);
        // 解析完回收图片
        if (bitmap != null) {
            // The bitmap is recycled right after decoding, so nothing may use it after this
            // method.
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 在子线程中解析图片
     */
    private void decodeBitmap(final Bitmap bitmap) {
        // The toast is shown on the calling thread before the worker starts.
        AlertToast.showShortAlert(getContext(), getStringSafely(R.string.zxing_qr_recognising));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike decodeFile, any result, empty included, is posted as finished, so an
                // empty one shows the failure toast rather than cropping again.
                String result = DecodeHandler.decode(bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }

                Log.Activity.d("Found barcode:\n" + result);
                Message msg = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
                Bundle data = new Bundle();
                data.putString("result", result);
                msg.setData(data);
                mDecImgHandler.sendMessage(msg);
            }
        }).start();
    }

    private void openPhotoAlbum() {
        // 将要调用系统选择图片
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_QR_PHOTO);
        // Called as the page leaves for the picker; it is paired with the recover call made on
        // each resume.
        ActivityManager.getInstance().ignoreThisJump();
    }

    /**
     * 设置裁剪输出的临时图片路径
     */
    private void compatCropTempPath(Intent intent) {
        File tempPath = new File(FileHelper.getAutoDir(getContext()), "qr_temp_img.jpg");
        // Any earlier temp file is deleted so the cropper writes fresh output at this fixed path.
        FileHelper.deleteFile(tempPath);
        intent.putExtra("output", Uri.parse("file://" + tempPath.getPath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
    }

    /**
     * 调用系统裁剪图片, 华为手机使用单独的宽高比例
     */
    private void cropImg(String photoPath) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = UiUtils.View.getCompatUri(new File(photoPath));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer check picks the 100:99 ratio, and other devices crop square; output is
        // 200 by 200 and is returned inline for onActivityResult.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI")) {
            intent.putExtra("aspectX", HW_ASPECT_X);
            intent.putExtra("aspectY", HW_ASPECT_Y);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", OUTPUT_SIZE * 1);
        intent.putExtra("outputY", OUTPUT_SIZE * 1);
        intent.putExtra("return-data", true);

        compatCropTempPath(intent);

        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);

    }

    private void playBeepSoundAndVibrate() {
        if (playBeepAndVibrate) {
            // Feedback plays only while playBeepAndVibrate is set.
            CommSoundHelper.getInstance().playSound(12, true, true, new long[]{VIBRATE_DURATION});
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Order is: open the driver, set the display orientation, then create the handler. An
            // IO or runtime failure at any step shows an alert, returns RESULT_CANCELED and
            // finishes.
            CameraManager.get().openDriver(surfaceHolder);
            CameraManager.get().setCameraDisplayOrientation(getActivity());
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (mHandler == null) {
                mHandler = new ScanPageHandler(this, null, null);
            }
        } catch (IOException ioe) {
            initCameraFail();
        } catch (RuntimeException e) {
            // Barcode Scanner has seen crashes in the wild of this variety:
            // java.?lang.?RuntimeException: Fail to connect to camera service
            initCameraFail();
        }
    }

    private void initCameraFail() {
        AlertToast.showAlert(this, getStringSafely(R.string.zxing_camera_open_failed));
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /** surface view 回调 */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next resume installs the callback again and waits for a new surface.
        hasSurface = false;
    }
}
