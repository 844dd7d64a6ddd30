/*
 * Sends the screen on, screen off and user-present broadcasts to a list of ScreenHelper listeners,
 * calling the matching callback on each listener in the order they were added.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * 屏幕状态 Action 广播
 *
 */
public class ScreenReceiver extends BaseBroadcastReceiver {

    /**
     * Duplicates are allowed: a listener added twice is called twice per broadcast, and one remove
     * drops only its first occurrence.
     */
    private List<ScreenHelper.ScreenListener> mScreenListeners = new LinkedList<>();

    public void addScreenListener(@NonNull ScreenHelper.ScreenListener listener) {
        mScreenListeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.Tools.i("Receive Action : %s, listener : %s.", action, mScreenListeners);
        for (ScreenHelper.ScreenListener listener : mScreenListeners) {
            // Skips null entries, which the list would otherwise accept despite the NonNull
            // annotation.
            if (listener != null) {
                // Any other action reaches no callback, but it is still logged above.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        }
    }

    public void removeScreenListener(@NonNull ScreenHelper.ScreenListener listener) {
        mScreenListeners.remove(listener);
    }

    @NonNull
    @Override
    protected String[] takeActions() {
        return new String[]{
                //开屏
                Intent.ACTION_SCREEN_ON,
                //锁屏
                Intent.ACTION_SCREEN_OFF,
                //解锁
                Intent.ACTION_USER_PRESENT,
        };
    }
}
