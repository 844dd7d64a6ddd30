/*
 * Groups door-magnet slaves under one branch. Guard commands go to each slave in mDevList. The
 * control page either defers to the parent for one-shot use or shows the branch page.
 */
package com.galmevo.mcbdoormagnet.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetControlFragment;

/**
 * <p>Description : 门磁子设备群组类。</p>
 */
public class DoorMagnetBranchSlave extends BranchDev<DoorMagnetSlave>
        implements IDoorMagnetCtrl {
    /** 门磁子设备群组的分支ID */
    public static final String sBranchId = "branch.DoorMagnetSlave";

    @Override
    public int ctrlGuardState(boolean isGuard) {
        for (DoorMagnetSlave devState : mDevList) {
            devState.ctrlGuardState(isGuard);
        }
        // Each member's result is discarded, so 0 comes back even when a member command fails.
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.drmg_dev_icon_group;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isOneShot) {
        return isOneShot ?
                super.gotoControlPage(fragment, true) :
                showBranchPage(fragment, DoorMagnetControlFragment.class);
    }
}
