/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon, which no
 * registry serves. Only the members the app calls. The library forks a native process that
 * restarts the daemon service every interval; this stand-in asks the AlarmManager to start the
 * service at that interval instead, until DaemonHelper.stopDaemon.
 */
package com.coolerfall.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class Daemon {
    private static final int REQUEST_CODE = 0x0DAE;

    /** the alarm of the running daemon, null when none runs */
    static PendingIntent sRestartIntent;

    private Daemon() {
    }

    /**
     * Starts the given service again every intervalSeconds, from intervalSeconds on.
     */
    public static synchronized void run(Context context, Class<?> daemonServiceClazz, int intervalSeconds) {
        Context app = context.getApplicationContext();
        DaemonHelper.stopDaemon(app);
        sRestartIntent = PendingIntent.getService(app, REQUEST_CODE, new Intent(app, daemonServiceClazz),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long interval = intervalSeconds * 1000L;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, sRestartIntent);
    }
}
