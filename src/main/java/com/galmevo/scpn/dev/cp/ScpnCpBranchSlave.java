/*
 * Group branch type for CP scene panel slaves, identified by sBranchId and shown with the in-group
 * icon.
 */
package com.galmevo.scpn.dev.cp;

import com.galmevo.base.api.BranchDev;
import com.galmevo.scpn.R;

public class ScpnCpBranchSlave extends BranchDev<ScpnCpSlave> {
    public static final String sBranchId = "branch.ScpnCpSlave";

    @Override
    public int getIconRid() {
        return R.drawable.scpn_cp_dev_ic_in_group;
    }
}
