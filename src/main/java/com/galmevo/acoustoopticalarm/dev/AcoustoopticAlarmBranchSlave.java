/*
 * Groups alarm slaves into one branch device and passes each control call on to every slave in
 * mDevList. All four control methods follow the same rule. Every member is sent the command, and
 * the branch returns 0 if at least one member returns 0, otherwise -1.
 */
package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.base.api.BranchDev;

public class AcoustoopticAlarmBranchSlave extends BranchDev<AcoustoopticAlarmSlave> implements IAcoustoopticAlarmCtrl {

    // 固定的分支ID
    public static final String sBranchId = "branch.AcoustoopticAlarmSlave";

    public AcoustoopticAlarmBranchSlave() {

    }

    @Override
    public int getIconRid() {
        return R.drawable.atal_dev_icon_group;
    }

    @Override
    public int ctrlAtpAlarm(ClibAtpAlarmCfg clibAtpAlarmCfg) {
        // There is no early exit, so all members are tried even after one succeeds. For example,
        // member results of -1, 0 and -1 give 0, while an empty mDevList gives -1.
        int retval = -1;
        for (AcoustoopticAlarmSlave dev : mDevList) {
            if (dev.ctrlAtpAlarm(clibAtpAlarmCfg) == 0) {
                retval = 0;
            }
        }
        return retval;
    }

    @Override
    public int ctrlAtpLight(byte flag, CLibAtpLightStat clibAtpLightStat) {
        int retval = -1;
        for (AcoustoopticAlarmSlave dev : mDevList) {
            if (dev.ctrlAtpLight(flag, clibAtpLightStat) == 0) {
                retval = 0;
            }
        }
        return retval;
    }

    @Override
    public int ctrlAtpMode(byte mode) {
        int retval = -1;
        for (AcoustoopticAlarmSlave dev : mDevList) {
            if (dev.ctrlAtpMode(mode) == 0) {
                retval = 0;
            }
        }
        return retval;
    }

    @Override
    public int ctrlAtpSound(boolean alarm) {
        int retval = -1;
        for (AcoustoopticAlarmSlave dev : mDevList) {
            if (dev.ctrlAtpSound(alarm) == 0) {
                retval = 0;
            }
        }
        return retval;
    }
}
