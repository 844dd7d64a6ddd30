/*
 * Launches CmpgSplashLauncherFragment as the root fragment, with preset extra flags. Right after
 * creation it removes itself from ActivityManager, so the activity manager's lists no longer track
 * this launcher activity.
 */
package com.galmevo.base.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgSplashLauncherFragment;

/**
 * 启动页启动器, fake的
 *
 */
public class SplashLauncherActivity extends SimpleActivity {

    @Override
    protected void getExtraData() {
        super.getExtraData();
        mRootFragmentName = CmpgSplashLauncherFragment.class.getName();
        mExtraData.putBoolean("bf.k.st", false);
        mExtraData.putBoolean("bf.k.fbd.err.info", true);
        mExtraData.putBoolean("bf.k.nest.trans", true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so any registration made by the superclass during
        // creation is undone here.
        ActivityManager.getInstance().remove(this);
    }
}
