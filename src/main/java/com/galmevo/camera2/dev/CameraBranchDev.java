/*
 * Groups camera devices under one branch, with a fixed branch id and a group icon.
 */
package com.galmevo.camera2.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.camera2.R;

/**
 * 摄像机分组的分支设备类
 */
public class CameraBranchDev extends BranchDev<CameraDev> {
    /**
     * branchId() returns this value, so every instance reports the same id.
     */
    public static final String sBranchId = "branch.cameradev";

    @Override
    public String branchId() {
        return sBranchId;
    }


    @Override
    public int getIconRid() {
        return R.drawable.camr2_group_icon;
    }
}
