/*
 * Drives the camera for barcode scanning as one process-wide instance, created by init and
 * returned by get (null before init). The expected order is: openDriver with the preview surface,
 * then startPreview, then requestPreviewFrame for each frame to decode, then closeDriver. mCamera
 * and mPreviewing are the shared state; each method checks them, so a repeated or out-of-order
 * call does nothing. Each decoded frame arrives as a Handler message.
 */
package com.galmevo.zxing.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码使用的后置相机：打开、预览、按需取一帧预览数据
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static CameraManager sCameraManager;

    private final boolean mAutoFocus;
    private Camera mCamera;
    private boolean mPreviewing;

    private CameraManager(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    /**
     * @param autoFocus 预览开始时是否自动对焦
     */
    public static void init(Context context, boolean autoFocus) {
        if (sCameraManager == null) {
            // Only the first call creates the instance; later calls, even with a different
            // autoFocus, are ignored.
            sCameraManager = new CameraManager(autoFocus);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            // Camera.open() without an id opens the first back-facing camera and returns null when
            // there is none, hence the check.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back-facing camera");
            }
            mCamera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** 让预览方向与屏幕方向一致 */
    public void setCameraDisplayOrientation(Activity activity) {
        if (mCamera == null || activity == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Sensor orientation minus screen rotation, with 360 added so the value is never negative.
        // For example, orientation 90 with ROTATION_0 gives 90, and with ROTATION_270 gives (90 -
        // 270 + 360) % 360 = 180.
        mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            // Set before trying autofocus, so a camera that rejects autofocus still counts as
            // previewing.
            mPreviewing = true;
            if (mAutoFocus) {
                try {
                    mCamera.autoFocus(null);
                } catch (RuntimeException e) {
                    // 不支持自动对焦的相机
                }
            }
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Clears any pending one-shot callback first, so no frame is delivered after the
            // preview stops.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** 取下一帧预览数据（NV21），以{@code what}消息发给{@code handler}：arg1宽、arg2高、obj数据 */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is read when each frame arrives, so it matches the preview that
                    // produced the data.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }
}
