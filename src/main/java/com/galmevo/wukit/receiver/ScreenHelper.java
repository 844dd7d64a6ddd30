/*
 * Lazily creates one process-wide holder for a single ScreenReceiver and forwards listener add,
 * remove and registration to it. Every caller therefore shares one subscription to the screen on,
 * screen off and unlock broadcasts.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 帮助类，通过screenReceiver的帮助，获取当前屏幕的操作状态。
 */

public final class ScreenHelper {

    private ScreenReceiver mScreenReceiver;

    private static volatile ScreenHelper sHelper;

    private ScreenHelper() {
        mScreenReceiver = new ScreenReceiver();
    }

    /**
     * Double-checked locking on the volatile field builds only one instance, even when several
     * threads make the first call at once.
     */
    public static ScreenHelper getHelper() {
        if (sHelper == null) {
            synchronized (ScreenHelper.class) {
                if (sHelper == null) {
                    sHelper = new ScreenHelper();
                }
            }
        }
        return sHelper;
    }

    public void addScreenListener(@NonNull ScreenListener listener) {
        mScreenReceiver.addScreenListener(listener);
    }

    /**
     * Repeated calls are ignored because of the base class flag.
     */
    public void register(Context context) {
        mScreenReceiver.register(context);
    }

    public void removeScreenListener(@NonNull ScreenListener listener) {
        mScreenReceiver.removeScreenListener(listener);
    }

    /**
     * 屏幕状态的监听事件：关闭屏幕、打开屏幕、用户解锁
     */
    public interface ScreenListener {

        void onScreenOff();

        void onScreenOn();

        void onUserPresent();

    }
}
