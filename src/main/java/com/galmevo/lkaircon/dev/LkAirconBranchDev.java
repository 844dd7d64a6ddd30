/*
 * Groups LkAirconDev devices under one group icon and sends each air-conditioner control command
 * on to every member device of the group.
 */
package com.galmevo.lkaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.lkaircon.R;

public class LkAirconBranchDev extends BranchDev<LkAirconDev> implements ILkAirconCtrl {
	public static final String sBranchId = "branch.LkAirconDev";
	
	@Override
	public int getIconRid() {
		return R.drawable.lkac_dev_icon_group;
	}

    @Override
    public int ctrlLkAircon(byte action, int value) {
        // 任一设备控制成功即返回成功
        int ret  = -1;
        // The loop keeps going after a success, so every device gets the command. An empty list
        // returns -1.
        for (LkAirconDev dev: mDevList) {
            if (dev.ctrlLkAircon(action, value) == 0) {
                ret = 0;
            }
        }
        return ret;
    }
}
