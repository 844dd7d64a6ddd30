/*
 * Device object for a CO sensor. It supplies the name, icons and slave type, sends the device to
 * the CO group or the unbound group, and opens CoSensorTabFragment for control, history and alarm
 * notifications.
 */
package com.galmevo.cosensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.cosensor.R;
import com.galmevo.cosensor.ui.CoSensorTabFragment;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;

/**
 * CO 传感器设备对象
 */
public class CoSensorSlave extends HmSensorSlave {

    public CoSensorSlave(HmSensorInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.cosr_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cosr_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.cosr_dev_ic_in_gw;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.CO_SENSOR;
    }

    @Override
    public String branchId() {
        // Unbound devices go to the shared unbound group, and bound ones go to the group
        // registered under CoSensorBranchSlave.sBranchId.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : CoSensorBranchSlave.sBranchId;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean fromHome) {
        // Returns false, and opens nothing, when not called from home or when the device is
        // offline or its data is not valid. It returns true only after the analytics event and the
        // page launch.
        if(!fromHome){
            return false;
        }
        if (isOnline() && isDataValid()) {
            UserAnalysisAgent.Dev.mcbCo(ctx);
            CoSensorTabFragment.showThisPage(ctx, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context ctx, ClibMcbHisRecdItem record) {
        // The record is not used: the page opens with its flag set to true, where the control path
        // passes false, and the call always reports it was handled.
        CoSensorTabFragment.showThisPage(ctx, getHandle(), true);
        return true;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // With no mInfo, the message text stays null while the builder still targets
        // CoSensorTabFragment.
        String commAlarmString = null;
        if (mInfo != null) {
            commAlarmString = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(commAlarmString)
                .setGotoPage(CoSensorTabFragment.class);
        return builder.create();
    }
}
