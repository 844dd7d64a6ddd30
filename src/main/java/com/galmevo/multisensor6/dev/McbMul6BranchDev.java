/*
 * Groups McbMul6Slave devices under the id "branch.McbMul6Slave" and gives that group its own icon
 * drawable.
 */
package com.galmevo.multisensor6.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.multisensor6.R;

/**
 * 多功能六合一 从设备分组
 */
public class McbMul6BranchDev extends BranchDev<McbMul6Slave> {
    public static final String sBranchId = "branch.McbMul6Slave";

    @Override
    public int getIconRid() {
        return R.drawable.mul6_dev_icon_group;
    }
}
