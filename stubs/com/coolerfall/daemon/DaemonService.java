/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * the daemon's own service. The app binds to it; when the app's service is gone and the app
 * allowed it (setAllow), the daemon starts the app's service again through FastIntentHandler.
 */
package com.coolerfall.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {
    private final IDaemonInterface.Stub mBinder = new IDaemonInterface.Stub() {
        @Override
        public String getName() {
            return DaemonService.class.getName();
        }

        @Override
        public void setAllow(boolean allow) {
            DaemonHelper.setAllowDaemon(allow);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
