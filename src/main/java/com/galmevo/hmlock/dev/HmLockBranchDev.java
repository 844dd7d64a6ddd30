/*
 * Supplies the branch id and group icon for bound lock devices. McbHmLockSlave.branchId returns
 * this id whenever the device is bound.
 */
package com.galmevo.hmlock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.hmlock.R;

public class HmLockBranchDev extends BranchDev {


    public static final String sBranchId = "branch.McbHmLockSlave";

    @Override
    public int getIconRid() {
        return R.drawable.hmck_dev_icon_group;
    }

}
