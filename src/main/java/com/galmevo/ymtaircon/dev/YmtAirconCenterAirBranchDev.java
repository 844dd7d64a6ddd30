/*
 * Groups center-air devices into one branch and fans each control action out to every member in
 * mDevList. The result is 0 when at least one member returns 0, and -1 when all members fail or
 * the list is empty.
 */
package com.galmevo.ymtaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ymtaircon.R;

public class YmtAirconCenterAirBranchDev extends BranchDev<YmtAirconCenterAirDev>
        implements IYmtAirconCtrl {

    public static final String sBranchId = "branch.YmtAirconCenterAirDev";

    @Override
    public int ctrlKxmAircon(byte action, byte val) {
        boolean success = false;
        for (YmtAirconCenterAirDev centerAirDev : mDevList) {
            if (centerAirDev.ctrlKxmAircon(action, val) == 0) {
                success = true;
            }
        }
        return success ? 0 : -1;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_group_icon_center_air;
    }
}
