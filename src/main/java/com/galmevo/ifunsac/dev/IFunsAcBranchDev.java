/*
 * Groups IFunsAcDev devices under one branch entry, identified by sBranchId, and supplies the icon
 * shown for that group.
 */
package com.galmevo.ifunsac.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ifunsac.R;

/**
 * IFunsAc的分支设备
 *
 * @see com.galmevo.base.api.BaseDev
 */
public class IFunsAcBranchDev extends BranchDev<IFunsAcDev> {
    public static final String sBranchId = "branch.IFunsAcDev";

    @Override
    public int getIconRid() {
        return R.drawable.ifac_dev_icon_group;
    }

}
