/*
 * Aggregates power across a mixed BaseDev list, acting only on members that implement Wn86BoxDev
 * and ignoring the rest.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.decouple.wn86.Wn86BoxDev;
import com.galmevo.mcbwuneng.R;

public class McbWunengBranchSlave extends BranchDev<BaseDev> implements IMcbWunengCtrl {

    @Override
    public boolean isPowerOn() {
        for (BaseDev baseDev : mDevList) {
            // Members that are not Wn86BoxDev are skipped, so a group made only of such members
            // reads as off.
            if (baseDev instanceof Wn86BoxDev && ((Wn86BoxDev) baseDev).isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int ctrlPower(boolean on) {
        // 任一设备控制成功即返回成功
        int ret = -1;
        for (BaseDev baseDev : mDevList) {
            // The instanceof check short-circuits before the cast; a member that fails still lets
            // the others report success.
            if (baseDev instanceof Wn86BoxDev
                    && ((Wn86BoxDev) baseDev).ctrlPower(on) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbpg_dev_icon_group_86;
    }
}
