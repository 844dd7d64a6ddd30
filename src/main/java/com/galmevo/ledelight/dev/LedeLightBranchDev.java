/*
 * Groups LedeLightDev devices into one branch, shown with a group icon and an online count over
 * the branch's device total.
 */
package com.galmevo.ledelight.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;

public class LedeLightBranchDev extends BranchDev<LedeLightDev> {
    /**
     * LedeLightDev.branchId returns this id.
     */
    public static final String sBranchId = "branch.LedeLightDev";

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }

    @Override
    public int getIconRid() {
        return R.drawable.wlgt_dev_icon_group;
    }

}
