/*
 * Groups YmtAirconMultiDev instances so a control command reaches every device in mDevList, and
 * supplies the group icon. sBranchId equals the branch id those devices return.
 */
package com.galmevo.ymtaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ymtaircon.R;

public class YmtAirconMultiBranchDev extends BranchDev<YmtAirconMultiDev> implements IYmtAirconCtrl{
    public static final String sBranchId = "branch.YmtAirconMultiDev";

    /**
     * 控制分组内所有空调
     * @param whichSet 控制的属性
     * @param value 设置的值
     * @return 任一设备触发成功返回 0；否则返回 -1
     */
    @Override
    public int ctrlKxmAircon(byte whichSet, byte value) {
        // Starts at -1, so an empty list returns -1. Every device is still tried after one
        // succeeds, and a failure does not stop the rest.
        int result = -1;
        for (YmtAirconMultiDev dev : mDevList) {
            if (dev.ctrlKxmAircon(whichSet, value) == 0) {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_group_icon_multi;
    }
}
