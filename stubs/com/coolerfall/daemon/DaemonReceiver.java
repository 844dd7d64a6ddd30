/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * the receiver that a FastIntentHandler wakes on newer systems; it starts the daemon service.
 */
package com.coolerfall.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonHelper.startService(context, DaemonService.class);
    }
}
