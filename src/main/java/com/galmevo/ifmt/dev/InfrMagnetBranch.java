/*
 * UI branch for door-sensor slaves, registered under sBranchId; it supplies the branch icon, and
 * gotoControlPage returns false without opening anything.
 */
package com.galmevo.ifmt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.ifmt.R;

public class InfrMagnetBranch extends BranchDev<InfrMagnetSlave> {
    public final static String sBranchId = "branch.InfrMagnetSlave";

    @Override
    public int getIconRid() {
        return R.drawable.ifmt_ic_device_branch;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean showPage) {
        return false;
    }
}
