/*
 * Keeps the native library running before Android O. Creating the service or sending it a command
 * starts the library through ClibInitHelper, except that a command carrying the default channel
 * action is handled as a notification tap. Destroying it stops the library, cancels the alive job,
 * kills the package's background processes and ends the process.
 */
package com.galmevo.wukit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.galmevo.wukit.daemon.BaseDaemonService;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

/**
 * Clib后台服务
 */
public class ClibService extends BaseDaemonService {
    /**
     * Must match the folder name in ClibInitHelper, whose work path this method rebuilds.
     */
    private static final String CLIB_DIR = "smart_home";
    public static String getClibWorkPath() {
        return FileHelper.getAutoDir(ShareData.sAppContext) + File.separator + CLIB_DIR;
    }

    static void start() {
        ServiceManager.getsInstance().startService(ClibService.class, null);
    }

    @Override
    public Class<? extends BaseDaemonService> getServiceCls() {
        return ClibService.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Clib.d("Clib Service onCreated");
        ClibInitHelper.getHelper().startLocalClibSdk(ShareData.sAppContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Clib.d("Clib Service onDestroy");
        ClibInitHelper.getHelper().stopClib(ShareData.sAppContext);
        ClibInitHelper.getHelper().stopAliveJobService(ShareData.sAppContext);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.killBackgroundProcesses(getPackageName());
        }
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Clib.d("Clib Service onStartCommand");
        if (intent != null && SysUtils.Text.equals(intent.getAction(), "gwcd.channel_id.default")){
            ShareData.sNotifyChannelManager.clickEmptyNotify(this, intent.getExtras());
        } else {
            // Runs on every command as well as in onCreate; initClib returns early after its first
            // run.
            ClibInitHelper.getHelper().startLocalClibSdk(ShareData.sAppContext);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
