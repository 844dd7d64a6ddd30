/*
 * Groups McbNormalWnSlave members into one branch whose power state and commands are aggregated
 * across the list, and routes its control page to a branch-specific fragment.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.ui.McbWnNewControlFragment;

/**
 * 悟能分组设备
 */
public class McbWnNormalBranchSlave extends BranchDev<McbNormalWnSlave> implements IMcbWunengCtrl {

    /**
     * McbNormalWnSlave.branchId returns this for bound slaves, linking them to this branch.
     */
    public final static String sBranchId = "branch.McbNormalWnSlave";

    @Override
    public boolean isPowerOn() {
        // True if any member is on; an empty group reads as off.
        for (McbNormalWnSlave wnSlave : mDevList) {
            if (wnSlave.isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int ctrlPower(boolean on) {
        // 任一设备控制成功即返回成功
        int ret = -1;
        // Every member gets the command, with no early exit; -1 is returned only if no member
        // returns 0, including when the group is empty.
        for (McbNormalWnSlave wnSlave : mDevList) {
            if (wnSlave.ctrlPower(on) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbpg_dev_icon_group;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isEmpty) {
        // isEmpty delegates to the default page; otherwise the branch page hosts
        // McbWnNewControlFragment.
        if (isEmpty) {
            return super.gotoControlPage(fragment, true);
        }
        return super.showBranchPage(fragment, McbWnNewControlFragment.class);
    }

}
