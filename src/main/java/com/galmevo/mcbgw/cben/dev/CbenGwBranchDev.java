/*
 * Branch entry grouping Cben gateway devices; its id matches what CbenGwDev.branchId returns,
 * tying the two together, and it shows the group icon.
 */
package com.galmevo.mcbgw.cben.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbgw.R;

public class CbenGwBranchDev extends BranchDev<CbenGwDev> {
    public static final String sBranchId = "branch.McbGwS0CbenDev";

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cbgw_dev_icon_group;
    }
}
