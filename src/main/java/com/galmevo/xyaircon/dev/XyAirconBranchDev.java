/*
 * Identifies the air-conditioner branch by its id string and icon. `XyAirconDev` and the module's
 * registration use the same id.
 */
package com.galmevo.xyaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.xyaircon.R;

public class XyAirconBranchDev extends BranchDev<XyAirconDev> {
    public static final String sBranchId = "branch.XyAirconDev";

    @Override
    public int getIconRid() {
        return R.drawable.xyac_dev_icon;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }
}
