/*
 * Groups KxmAirconDev instances under the branch id their branchId returns and fans each control
 * command out to every member device.
 */
package com.galmevo.kxmaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.kxmaircon.R;

/**
 * 温控设备分支设备类
 *
 */
public class KxmAriconBranchDev extends BranchDev<KxmAirconDev> implements IKxmAirconCtrl {
    /** 分支类型描述 */
    public static final String sBranchId = "branch.KxmAirconDev";

    @Override
    public int ctrlKxmAircon(byte cmd, byte value) {
        // 任一设备控制成功即返回成功
        int rs = -1;
        for (KxmAirconDev dev : mDevList) {
            int ret = dev.ctrlKxmAircon(cmd, value);
            if (ret == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    @Override
    public int getIconRid() {
        return R.drawable.kmac_dev_icon_group;
    }
}
