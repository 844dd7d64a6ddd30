/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * holds the intent that wakes the daemon quickly: a broadcast to a receiver class, or a start of
 * a service class. DaemonHelper.startFastService sends it.
 */
package com.coolerfall.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FastIntentHandler {
    private final Context mContext;
    private final Intent mIntent;
    private final boolean mIsReceiver;

    public FastIntentHandler(Context context, Class<?> target) {
        mContext = context.getApplicationContext();
        mIntent = new Intent(mContext, target);
        mIsReceiver = BroadcastReceiver.class.isAssignableFrom(target);
    }

    void send() {
        if (mIsReceiver) {
            mContext.sendBroadcast(mIntent);
        } else {
            mContext.startService(mIntent);
        }
    }
}
