/*
 * Groups water valve slaves under one branch with its own group icon; McbWaterValveSlave.branchId
 * returns this same id string, which links a slave to this group.
 */
package com.galmevo.mcbwatervalve.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbwatervalve.R;

/**
 *@class         McbWaterValveBranchDev
 *@description   水阀组设备
 */
public class McbWaterValveBranchDev extends BranchDev<McbWaterValveSlave> {
    public  static  final String sBranchId = "BranchDev.McbWaterValveSlave";

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mwvl_group_icon_water_valve;
    }
}
