/*
 * Groups devices under one branch and passes power commands to each member that implements
 * Wn86BoxDev, skipping any others. The group reports power on if any such member is on, and uses
 * fixed group icon and name resources.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.decouple.wn86.Wn86BoxDev;
import com.galmevo.wuneng.R;

public class Wuneng86BranchDev extends BranchDev<BaseDev> implements Wn86BoxDev{
    @Override
    public int ctrlPower(boolean on) {
        // Starts at -1 and becomes 0 once any member accepts the command. An empty list, or one
        // with no Wn86BoxDev members, returns -1, and a later failure never undoes an earlier
        // success.
        int ret = -1;
        for (BaseDev dev : mDevList) {
            if (dev instanceof Wn86BoxDev) {
                int tmpResult = ((Wn86BoxDev) dev).ctrlPower(on);
                if (tmpResult == 0) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean isPowerOn() {
        for (BaseDev dev : mDevList) {
            if (dev instanceof Wn86BoxDev) {
                if (((Wn86BoxDev) dev).isPowerOn()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_group_86;
    }

    @Override
    public int getNameRid() {
        return R.string.wung_device_name;
    }
}
