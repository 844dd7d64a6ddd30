/*
 * Groups control box slave devices under one branch and gives the branch its group icon.
 */
package com.galmevo.mcbctrlbox.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbctrlbox.R;

public class McbCtrlBoxBranch extends BranchDev<McbCtrlBoxSlave> {
    @Override
    public int getIconRid() {
        return R.drawable.cbox_ic_group;
    }
}
