/*
 * Group entry under which bound bath heaters are listed, shown with the group icon.
 */
package com.galmevo.mcbbathheater.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbbathheater.R;

public class BathHeaterBranchSlave extends BranchDev<BathHeaterSlave> {
    public static final String sBranchId = "branch.BathHeaterSlave";

    @Override
    public int getIconRid() {
        return R.drawable.bthh_dev_icon_group;
    }
}
