/*
 * A scheduled job that only logs: each start reports itself finished at once without asking for a
 * reschedule, and a stop asks for none either.
 */
package com.galmevo.wukit;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.galmevo.wukit.tools.Log;

/**
 * 保活用的service, 旧定时服务
 *
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.Tools.i("Keep Alive on start job.");
        // Reported done before returning, so no background work is left for onStopJob to stop.
        jobFinished(params,false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.Tools.i("Keep Alive on stop job.");
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.Tools.i("Keep Alive on task remove job.");
    }
}
