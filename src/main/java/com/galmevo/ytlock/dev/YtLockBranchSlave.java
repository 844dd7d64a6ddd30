/*
 * Group controller that fans each lock command out to every YtLockSlave in mDevList, in list
 * order, and returns 0 without combining the per-device result codes. An empty list sends nothing
 * and still returns 0.
 */
package com.galmevo.ytlock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ytlock.R;

/**
 * 迅腾锁分支控制类
 */
public class YtLockBranchSlave extends BranchDev<YtLockSlave> implements IYtLockCtrl {
    public static final String sBranchId = "branch.YtLockSlave";


    @Override
    public int getIconRid() {
        return R.drawable.ylck_dev_ic_group;
    }


    @Override
    public int setLock(boolean open, int pwd) {
        for (YtLockSlave slave : mDevList) {
            slave.setLock(open, pwd);
        }
        return 0;
    }

    @Override
    public int setGuard(boolean guard) {
        for (YtLockSlave slave : mDevList) {
            slave.setGuard(guard);
        }
        return 0;
    }

    @Override
    public int modifyPassword(int oldPwd, int newPwd) {
        for (YtLockSlave slave : mDevList) {
            slave.modifyPassword(oldPwd, newPwd);
        }
        return 0;
    }

    @Override
    public int createPassword(int pwd) {
        for (YtLockSlave slave : mDevList) {
            slave.createPassword(pwd);
        }
        return 0;
    }
}
