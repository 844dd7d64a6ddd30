/*
 * Group for bound Wuan CO sensors that differs from the plain CO group only in its id and icon.
 * Its description uses the same recorded, online and total counts.
 */
package com.galmevo.cosensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.cosensor.R;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;

public class CoWuanSensorBranchSlave extends HmSensorBranchSlave {
    public final static String sBranchId = "branch.CoWuanSensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.cosr_wuan_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context c) {
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(),
                getOnlineDevNum(), mDevList.size());
    }
}
