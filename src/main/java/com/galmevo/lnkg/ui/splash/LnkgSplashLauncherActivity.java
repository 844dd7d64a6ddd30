/*
 * Shows LnkgSplashLauncherFragment as the root page of a SimpleActivity, with three fixed boolean
 * flags added to its extra data, and then takes itself off the ActivityManager registry.
 */
package com.galmevo.lnkg.ui.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;

public class LnkgSplashLauncherActivity extends SimpleActivity {
    @Override
    protected void getExtraData() {
        // Super runs first, so these puts override any value that it set under the same keys.
        super.getExtraData();
        // The root fragment is named by class name, so a move or rename of
        // LnkgSplashLauncherFragment must keep this in step.
        mRootFragmentName = LnkgSplashLauncherFragment.class.getName();
        mExtraData.putBoolean("bf.k.st", false);
        mExtraData.putBoolean("bf.k.fbd.err.info", true);
        mExtraData.putBoolean("bf.k.nest.trans", true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //从ActivityManager中移除activity
        ActivityManager.getInstance().remove(this);
    }
}
