/*
 * Group entry for smoke sensors, supplying the group icon and a description built from device
 * counts.
 */
package com.galmevo.smokesensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;
import com.galmevo.smokesensor.R;

public class SmokeSensorBranchSlave extends HmSensorBranchSlave {
    /**
     * SmokeSensorSlave.branchId returns this id for bound devices, and SmokeSensorModule.run
     * registers under it.
     */
    public static final String sBranchId = "branch.SmokeSensorSlave";
    @Override
    public int getIconRid() {
        return R.drawable.smok_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // Fills the format with the recorded count, the online count and the total size of
        // mDevList, in that order.
        return ThemeManager.getString(R.string.bsvw_group_defence_desc,
                getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }
}
