/*
 * Declares the branch id that bound ScrmSlave devices report from branchId, and the icon drawn for
 * that branch.
 */
package com.galmevo.scrm.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.scrm.R;

public class ScrmBranchSlave extends BranchDev<ScrmSlave> {
    public static final String sBranchId = "branch.ScrmSlave";

    @Override
    public int getIconRid() {
        return R.drawable.scrm_dev_ic_in_group;
    }
}
