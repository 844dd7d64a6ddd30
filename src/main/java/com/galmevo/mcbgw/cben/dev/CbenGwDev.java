/*
 * Device interface for CbenGwInfo gateways, built by CbenGwInfo's default generator. It narrows
 * getMcbGwInfo to CbenGwInfo, reports the Cben branch id and gateway icon, and opens the
 * sub-device list page instead of the tab page its parent uses.
 */
package com.galmevo.mcbgw.cben.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.CbenGwZkListFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;

public class CbenGwDev extends McbGwS0CbenDev {

    private CbenGwInfo mInfo;

    public CbenGwDev(CbenGwInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        return CbenGwBranchDev.sBranchId;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // 20: 删除设备
        if (action == 20) {
            // Drops the gateway's serial from the home id config before the parent handles the
            // delete.
            CbenConfigHelper.getInstance().removeDevAtHomeIds(getSn());
        }
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public int getIconRid() {
        return R.drawable.cbgw_dev_icon_gw;
    }

    @Override
    @Nullable
    public CbenGwInfo getMcbGwInfo() {
        return mInfo;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean start) {
        // Only a start request opens the page: it records a gateway analytics event and passes the
        // handle plus a true st flag; otherwise nothing happens and false is returned.
        if (start) {
            UserAnalysisAgent.Dev.gateway(context);

            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, CbenGwZkListFragment.class, bundle);
            return true;
        }
        return false;
    }
}
