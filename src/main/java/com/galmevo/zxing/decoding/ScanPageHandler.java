/*
 * Drives the scan loop on the main thread. The constructor starts a decode HandlerThread with its
 * DecodeHandler, starts the camera preview and requests the first frame. Each MSG_DECODE_FAILED
 * requests another frame. The first MSG_DECODE_SUCCEEDED stops the loop and hands the Result to
 * the page, and after that mRunning makes every later message a no-op.
 */
package com.galmevo.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galmevo.zxing.camera.CameraManager;
import com.galmevo.zxing.ui.ScanPage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * 扫码页面的主线程Handler：开始预览，逐帧交给解码线程，直到解码成功
 */
public final class ScanPageHandler extends Handler {
    static final int MSG_DECODE_SUCCEEDED = 10;
    static final int MSG_DECODE_FAILED = 11;

    private final ScanPage mPage;
    private final HandlerThread mDecodeThread;
    private final DecodeHandler mDecodeHandler;
    /**
     * Cleared on success and by quitSynchronously and never set again, so one handler runs a
     * single scan.
     */
    private boolean mRunning = true;

    /**
     * @param formats 要识别的码制，NULL表示二维码
     * @param characterSet 字符集，NULL表示自动识别
     */
    public ScanPageHandler(ScanPage page, Collection<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        mPage = page;
        mDecodeThread = new HandlerThread("zxing-decode");
        mDecodeThread.start();
        mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), this, formats, characterSet);
        CameraManager.get().startPreview();
        requestNextFrame();
    }

    private void requestNextFrame() {
        CameraManager.get().requestPreviewFrame(mDecodeHandler, DecodeHandler.MSG_DECODE);
        // The viewfinder is redrawn once for each frame requested.
        mPage.drawViewfinder();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!mRunning) {
            return;
        }
        if (msg.what == MSG_DECODE_SUCCEEDED) {
            mRunning = false;
            // The page gets no barcode bitmap, only the Result.
            mPage.handleDecode((Result) msg.obj, null);
        } else if (msg.what == MSG_DECODE_FAILED) {
            requestNextFrame();
        }
    }

    /** 停止预览与解码线程，返回时解码线程已结束 */
    public void quitSynchronously() {
        mRunning = false;
        CameraManager.get().stopPreview();
        mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_QUIT);
        try {
            // Waits at most 500 ms for the decode thread to end after MSG_QUIT.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
        // Drops outcomes the decode thread posted before it quit, so none of them stays queued on
        // the main looper.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }
}
