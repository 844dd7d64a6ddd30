package com.galmevo.wukit.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.coolerfall.daemon.Daemon;
import com.galmevo.wukit.ServiceManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.PhoneInfo;

/**
 * A service kept alive by the app daemon, which starts getServiceCls() again every
 * DAEMON_INTERVAL seconds until DaemonHelper.stopDaemon. Debuggable builds run no daemon, as
 * ActivityManager.appExit stops it only in the others. Runs in the foreground from Android 8.0,
 * as ServiceManager starts services there with startForegroundService.
 */
public abstract class BaseDaemonService extends Service {
    private static final int DAEMON_INTERVAL = 60;

    /**
     * The service class the daemon restarts.
     */
    public abstract Class<? extends BaseDaemonService> getServiceCls();

    @Override
    public void onCreate() {
        super.onCreate();
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.O) {
            startForeground(hashCode(), ShareData.sNotifyChannelManager.createEmptyNotify());
        }
        ServiceManager.getsInstance().add(this);
        if (!BsLogicUtils.Apk.isApkDebuggable(this)) {
            Daemon.run(this, getServiceCls(), DAEMON_INTERVAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceManager.getsInstance().remove(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
