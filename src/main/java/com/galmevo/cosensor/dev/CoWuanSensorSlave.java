/*
 * Wuan variant of the CO sensor device. It keeps the name, pages and alarm message of
 * CoSensorSlave, but has its own icons, slave type and group, and supplies its own history record
 * parser.
 */
package com.galmevo.cosensor.dev;

import android.support.annotation.NonNull;

import com.galmevo.cosensor.R;
import com.galmevo.cosensor.impl.CoWuanSensorHisRecdParser;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.mcbgw.McbSlaveType;

/**
 * CO 传感器设备对象
 */
public class CoWuanSensorSlave extends CoSensorSlave {


    public CoWuanSensorSlave(HmSensorInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.cosr_wuan_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.cosr_wuan_dev_ic_in_gw;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.CO_WUAN_SENSOR;
    }

    @Override
    public String branchId() {
        return isUnBound() ? "branch.MacbeeUnbindSlave" : CoWuanSensorBranchSlave.sBranchId;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // The parser is looked up once per object, first in the agent's per-handle store. Only if
        // none is stored there is a new CoWuanSensorHisRecdParser created and saved under this
        // handle, so later objects for the same handle reuse it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new CoWuanSensorHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }
}
