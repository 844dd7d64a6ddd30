/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * only the members the app calls.
 */
package com.coolerfall.daemon;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

public final class DaemonHelper {
    /** whether the daemon may start the app's service again when it is gone */
    private static volatile boolean sAllowDaemon = true;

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

    public static void setAllowDaemon(boolean allow) {
        sAllowDaemon = allow;
    }

    /**
     * Starts the given service; false when the system refuses it.
     */
    public static boolean startService(Context context, Class<?> serviceClass) {
        try {
            return context.startService(new Intent(context, serviceClass)) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Wakes the daemon through the handler's intent, if the app allows it.
     */
    public static void startFastService(FastIntentHandler handler) {
        if (handler != null && sAllowDaemon) {
            try {
                handler.send();
            } catch (RuntimeException e) {
                // the system refused the start; the repeating alarm of Daemon.run tries again
            }
        }
    }
}
