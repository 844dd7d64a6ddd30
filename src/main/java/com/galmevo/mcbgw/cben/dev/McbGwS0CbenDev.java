/*
 * Gateway device interface used when an S0CbenGwInfo holds valid sub-device data. It keeps the
 * info under its narrowed type, clears the gateway from the home id config when it is deleted by
 * swipe, and opens the tab page as its control page.
 */
package com.galmevo.mcbgw.cben.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.CbenGwTabFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.dev.McbGwS0Dev;

/**
 * Cben网关设备类实现
 *
 */

public class McbGwS0CbenDev extends McbGwS0Dev{

    private S0CbenGwInfo mInfo;

    public McbGwS0CbenDev(S0CbenGwInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // 20: 删除设备
        if (action == 20) {
            // Action 20 is delete; the config entry is removed first, then the parent runs its own
            // handling and its result is returned.
            CbenConfigHelper.getInstance().removeDevAtHomeIds(getSn());
        }
        return super.doSwipeAction(fragment, action);
    }

    @Override
    @Nullable
    public S0CbenGwInfo getMcbGwInfo() {
        return mInfo;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean start) {
        // When start is false nothing opens and false is returned.
        if (start) {
            UserAnalysisAgent.Dev.gateway(context);

            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, CbenGwTabFragment.class, bundle);
            return true;
        }
        return false;
    }

}
