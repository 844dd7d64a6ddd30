/*
 * Branch that groups light-sensor slaves, shown with the group icon; the module registers it under
 * `sBranchId`, and bound sensors report that id.
 */
package com.galmevo.luminsensor.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.luminsensor.R;

public class LuminSensorBranchSlave extends BranchDev<LuminSensorSlave> {
    public static final String sBranchId = "branch.LuminSensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.lumi_dev_icon_group;
    }
}
