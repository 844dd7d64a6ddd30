package com.galmevo.mcbheaircon.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbheaircon.R;

/**
 * The device list's entry for the integrated air conditioners: registered by the module under
 * {@link HEAirconSlave#sBranchId}, which the bound slaves return.
 */
public class HEAirconBranchSlave extends BranchDev<HEAirconSlave> {
    @Override
    public int getIconRid() {
        // Same drawable as HEAirconSlave.getIconRid.
        return R.drawable.heac_dev_icon;
    }
}
