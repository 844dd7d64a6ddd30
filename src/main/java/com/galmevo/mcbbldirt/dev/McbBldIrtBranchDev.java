/*
 * Groups McbBldIrtSlave devices under the branch id that McbBldIrtSlave.branchId returns, and
 * shows a group icon for them.
 */
package com.galmevo.mcbbldirt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbbldirt.R;

/**
 * 单品红外 聚合设备
 */
public class McbBldIrtBranchDev extends BranchDev<McbBldIrtSlave> {

    public static final String sBranchId = "branch.McbBldIrtSlave";

    @Override
    public int getIconRid() {
        return R.drawable.bld_ic_dev_group;
    }
}
