/*
 * Smoke sensor device that picks its branch from its binding state, builds alarm notifications and
 * opens SmokeSensorTabFragment. It selects either the control panel or the history tab through the
 * showType flag. Icons, name and slave type are fixed resources.
 */
package com.galmevo.smokesensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.smokesensor.R;
import com.galmevo.smokesensor.ui.SmokeSensorTabFragment;

public class SmokeSensorSlave extends HmSensorSlave {

    public SmokeSensorSlave(HmSensorInfo info) {
        super(info);
    }

    @Override
    public String branchId() {
        // An unbound device is grouped under a separate branch id instead of the smoke sensor
        // branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return SmokeSensorBranchSlave.sBranchId;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // When mInfo is null the message is null, but a notification is still built and returned.
        String msg = mInfo == null ? null : ClibAlarm.getCommAlarmString(
                UiUtils.Dev.getDevShowName(this),
                mInfo.mCommAlarmInfo);

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(SmokeSensorTabFragment.class);
        return  builder.create();
    }

    @Override
    public int getIconRid() {
        return R.drawable.smok_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.smok_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.smok_dev_name;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SMOKE_SENSOR;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checkState) {
        // The page opens only when checkState is true and the device is online with valid data, so
        // a call with checkState false always returns false.
        if (checkState && isOnline() && isDataValid()) {
            UserAnalysisAgent.Dev.mcbSmoke(context);
            SmokeSensorTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem historyRecord) {
        // Ignores historyRecord and always passes showType true, which preselects the history tab.
        SmokeSensorTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }
}
