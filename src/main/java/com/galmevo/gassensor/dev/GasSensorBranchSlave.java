/*
 * Device-list group for gas sensors, supplying the group icon and a description with counts.
 * sBranchId is the key that the module registers this branch under and that GasSensorSlave returns
 * for bound devices.
 */
package com.galmevo.gassensor.dev;

import android.content.Context;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;

/**
 * 用来管理wukit中的gassensor设备列表.
 */
public class GasSensorBranchSlave extends HmSensorBranchSlave {
    public final static String sBranchId = "branch.GasSensorSlave";

    @Override
    public int getIconRid() {
        return com.galmevo.gassensor.R.drawable.gasr_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // The format arguments are the recorded count, the online count and then the total list
        // size, in that order.
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }

}
