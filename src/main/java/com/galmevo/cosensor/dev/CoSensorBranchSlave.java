/*
 * Group used for bound CO sensors in the list, with its own icon and a description built from the
 * group's recorded, online and total device counts.
 */
package com.galmevo.cosensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.cosensor.R;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;

/**
 * 一氧化碳传感器分组
 */
public class
CoSensorBranchSlave extends HmSensorBranchSlave {
    public final static String sBranchId = "branch.CoSensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.cosr_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context c) {
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(),
                getOnlineDevNum(), mDevList.size());
    }
}
