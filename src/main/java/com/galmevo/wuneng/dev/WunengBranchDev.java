/*
 * Groups WunengDev devices under one branch and sends power commands to every member. It reports
 * power on if any member is on. It opens a dedicated group control page unless the caller asks for
 * the back-to-main navigation.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.ui.WunengNewControlFragment;

public class WunengBranchDev extends BranchDev<WunengDev> implements IWunengCtrl {
    public static final String sBranchId = "branch.WunengDev";

    @Override
    public int ctrlPower(boolean on) {
        // The result is 0 if at least one member returned 0, and -1 otherwise, including for an
        // empty list. Members after a success are still commanded.
        int ret = -1;
        for (WunengDev dev : mDevList) {
            int tmpResult = dev.ctrlPower(on);
            if (tmpResult == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public boolean isPowerOn() {
        for (WunengDev dev : mDevList) {
            if (dev.isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_group;
    }

    @Override
    public int getNameRid() {
        return R.string.wung_device_name;
    }

    @Override
    public boolean gotoControlPage(BaseFragment baseFragment, boolean isPressBackToMain) {
        // 否则跳转到分组的新控制界面
        if (isPressBackToMain) {
            // When back-to-main is requested, the base class navigation is used; the group control
            // fragment is shown only for other calls.
            return super.gotoControlPage(baseFragment, true);
        } else {
            return showBranchPage(baseFragment, WunengNewControlFragment.class);
        }
    }
}
