/*
 * Closes the given activity after five minutes in which onActivity is not called. Each call
 * removes the pending finish task and posts it again on the main looper; shutdown only removes it.
 * The constructor starts the first countdown, so the timer runs as soon as it is created.
 */
package com.galmevo.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页面长时间无操作时关闭页面，以免相机一直开着
 */
public final class InactivityTimer {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishTask;

    public InactivityTimer(final Activity activity) {
        mFinishTask = new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.finish();
                }
            }
        };
        onActivity();
    }

    /** 有操作时重新计时 */
    public void onActivity() {
        mHandler.removeCallbacks(mFinishTask);
        mHandler.postDelayed(mFinishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinishTask);
    }
}
