/*
 * Starts the native library, or handles a tapped notification, through a queued job on Android O
 * and later. start enqueues one intent under a fixed job ID. onHandleWork receives it on a worker
 * thread and hands the real work to the main thread, choosing by the intent's action.
 */
package com.galmevo.wukit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 启动clib sdk 用的JobService
 */
@TargetApi(Build.VERSION_CODES.O)
public class ClibJobService extends JobIntentService {

    private static final int sClibJobId = 888;
    /**
     * Main-thread handler: the SDK start and the notification click run there rather than on the
     * job's worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    static void start() {
        Intent intent = new Intent(ShareData.sAppContext, ClibJobService.class);
        enqueueWork(ShareData.sAppContext, ClibJobService.class, sClibJobId, intent);
        Log.Tools.i("Clib Service start on schedule job.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Clib.d("Clib Service onDestroy");
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        Log.Clib.d("Clib Service onHandleWork, %s.", intent);
        // onHandleWork returns right after posting, so the job counts as done before the posted
        // work runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.Clib.i("Clib Service onHandleWork Run In Main Thread.");
                if (SysUtils.Text.equals(intent.getAction(), "gwcd.channel_id.default")){
                    ShareData.sNotifyChannelManager.clickEmptyNotify(ShareData.sAppContext, intent.getExtras());
                } else {
                    ClibInitHelper.getHelper().startLocalClibSdk(ShareData.sAppContext);
                }
            }
        });
    }
}
