/*
 * Groups SOS sensor slaves into their own branch, identified by sBranchId, and gives that branch
 * its group icon.
 */
package com.galmevo.sos.dev;

import com.galmevo.hmsensor.dev.HmSensorBranchSlave;
import com.galmevo.sos.R;

public class SosBranchSlave extends HmSensorBranchSlave {

    public final static String sBranchId = "branch.SosSlave";

    @Override
    public int getIconRid() {
        return R.drawable.sosr_dev_ic_group;
    }
}
