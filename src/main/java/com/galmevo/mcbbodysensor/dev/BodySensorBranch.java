/*
 * Groups body sensor slaves under one branch id with its own icon, and passes a guard change to
 * every member.
 */
package com.galmevo.mcbbodysensor.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.impl.BdsrCtrlInterface;

public class BodySensorBranch extends BranchDev<BodySensorSlave> implements BdsrCtrlInterface {
    public static final String sBranchId = "branch.BodySensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.bdsr_group_icon;
    }

    @Override
    public int setGuard(boolean guard) {
        // Members that are not BodySensorSlave are skipped, and 0 is returned whatever each call
        // yields.
        for (Object obj : getDevList()) {
            if (obj instanceof BodySensorSlave) {
                ((BodySensorSlave) obj).setGuard(guard);
            }
        }
        return 0;
    }
}
