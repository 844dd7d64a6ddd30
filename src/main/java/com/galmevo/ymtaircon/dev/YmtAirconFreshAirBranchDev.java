/*
 * Groups fresh-air devices into one branch and forwards each control action to every member in
 * mDevList. The result is 0 when at least one member returns 0, and -1 when every member fails or
 * the list is empty.
 */
package com.galmevo.ymtaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ymtaircon.R;

public class YmtAirconFreshAirBranchDev extends BranchDev<YmtAirconFreshAirDev>
        implements IYmtAirconCtrl {

    public static final String sBranchId = "branch.YmtAirconFreshAirDev";

    @Override
    public int ctrlKxmAircon(byte action, byte val) {
        boolean success = false;
        for (YmtAirconFreshAirDev freshAirDev : mDevList) {
            if (freshAirDev.ctrlKxmAircon(action, val) == 0) {
                success = true;
            }
        }
        return success ? 0 : -1;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_group_icon_fresh_air;
    }
}
