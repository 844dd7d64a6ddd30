/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * only the members the app calls.
 */
package com.coolerfall.daemon;

import android.app.AlarmManager;
import android.content.Context;

public final class DaemonHelper {

    private DaemonHelper() {
    }

    /**
     * Stops the daemon started by Daemon.run, so the service is no longer restarted.
     */
    public static void stopDaemon(Context context) {
        synchronized (Daemon.class) {
            if (Daemon.sRestartIntent != null) {
                ((AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE))
                        .cancel(Daemon.sRestartIntent);
                Daemon.sRestartIntent = null;
            }
        }
    }
}
