package com.galmevo.wukit.daemon;

import android.content.Context;

/**
 * The kit's entry to the app daemon that BaseDaemonService starts.
 */
public final class DaemonHelper {

    private DaemonHelper() {
    }

    /**
     * Stops the daemon, so no BaseDaemonService is restarted any more.
     */
    public static void stopDaemon(Context context) {
        com.coolerfall.daemon.DaemonHelper.stopDaemon(context);
    }
}
