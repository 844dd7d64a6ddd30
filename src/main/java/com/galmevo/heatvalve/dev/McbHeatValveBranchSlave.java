/*
 * Group control for heat valves: each control call is applied to every McbHeatValveSlave in the
 * inherited mDevList, and the branch reports a fixed branch id and a group icon.
 */
package com.galmevo.heatvalve.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;

public class McbHeatValveBranchSlave extends BranchDev<McbHeatValveSlave> implements IHeatValveCtrl {
    public final static String sBranchId = "branch.McbHeatValveSlave";

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public int ctrlHeatValve(int altert, byte mode) {
        // Per-device results are discarded, so a failure on one slave neither stops the loop nor
        // changes the 0 returned; an empty list also returns 0.
        for (McbHeatValveSlave dev : mDevList) {
            dev.ctrlHeatValve(altert, mode);
        }
        return 0;
    }

    @Override
    public int ctrlTemp(ClibHeatValveTemp heatValveTemp) {
        for (McbHeatValveSlave dev : mDevList) {
            dev.ctrlTemp(heatValveTemp);
        }
        return 0;
    }

    @Override
    public int ctrlPeriod(ClibHeatValvePeriodParam param) {
        for (McbHeatValveSlave dev : mDevList) {
            dev.ctrlPeriod(param);
        }
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.htvl_dev_icon_group;
    }
}
