/*
 * Groups T10 scene-panel slaves under one branch with its own id, group name string and group
 * icon.
 */
package com.galmevo.scpn.dev.t10;

import com.galmevo.base.api.BranchDev;
import com.galmevo.scpn.R;

public class ScpnT10BranchSlave extends BranchDev<ScpnT10Slave> {
    public static final String sBranchId = "branch.ScpnT10Slave";

    @Override
    public int getNameRid() {
        return R.string.scpn_group_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.scpn_t10_dev_ic_in_group;
    }
}
