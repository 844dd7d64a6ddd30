/*
 * Groups S8 devices under one branch entry. Power commands go to every device in the list, and the
 * branch counts as on when any member is on. A single-device control request opens the S8 control
 * fragment, while a multi-device request uses the parent's handling.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.ui.WunengS8ControlFragment;

/**
 * 悟能S8 设备分支对象.
 */
public class WunengS8BranchDev extends BranchDev<WunengS8Dev> implements IWunengCtrl {

    /**
     * Returned by WunengS8Dev.branchId, which links every S8 device to this branch.
     */
    public static final String sBranchId = "branch.WunengS8Dev";

    @Override
    public int ctrlPower(boolean on) {
        // Stays -1 unless at least one device returns 0, and the loop never stops early, so every
        // device still gets the command; results of -1, 0 and -5 give 0, and an empty list gives
        // -1.
        int ret = -1;
        for (WunengS8Dev s8Dev : mDevList) {
            if (s8Dev.ctrlPower(on) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public boolean isPowerOn() {
        // Returns true at the first device that is on; an empty list gives false.
        for (WunengS8Dev s8Dev : mDevList) {
            if (s8Dev.isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean multiDevice) {
        if (multiDevice) {
            return super.gotoControlPage(fragment, true);
        }
        return showBranchPage(fragment, WunengS8ControlFragment.class);
    }

    @Override
    public int getNameRid() {
        return R.string.wung_device_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_group_s8;
    }
}
