/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * takes the foreground with the caller's notification id ("notify_id") and stops at once, so that
 * the caller stays in the foreground under the same id with no notification showing.
 */
package com.coolerfall.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int notifyId = intent == null ? 0 : intent.getIntExtra("notify_id", 0);
        if (notifyId != 0) {
            startForeground(notifyId, new Notification());
            stopForeground(true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
