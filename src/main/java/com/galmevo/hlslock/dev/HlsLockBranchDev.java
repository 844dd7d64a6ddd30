/*
 * Registers the branch id that bound HlsLockSlave devices report from branchId(), with its own
 * group icon.
 */
package com.galmevo.hlslock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.hlslock.R;

public class HlsLockBranchDev extends BranchDev<HlsLockSlave> {
    public static final String sBranchId = "branch.HlsLockSlave";

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hlsl_dev_icon_group;
    }
}
