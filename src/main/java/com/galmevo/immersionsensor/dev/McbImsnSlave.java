/*
 * Immersion sensor slave built on HmSensorSlave. It supplies its name, icons, branch id and slave
 * type, and chooses which pages to open. The control and history paths both open ImsnTabFragment
 * for this device's handle, passing false from the control path and true from the history path.
 */
package com.galmevo.immersionsensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.immersionsensor.R;
import com.galmevo.immersionsensor.ui.ImsnTabFragment;
import com.galmevo.mcbgw.McbSlaveType;

public class McbImsnSlave extends HmSensorSlave {

    public McbImsnSlave(HmSensorInfo hmInfo) {
        super(hmInfo);
    }

    @Override
    public int getNameRid() {
        return R.string.imsn_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.imsn_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.imsn_dev_ic_in_gw;
    }

    @Override
    public String branchId() {
        // An unbound slave is grouped under a separate shared branch id instead of
        // McbImsnBranchDev's id.
        if(isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return McbImsnBranchDev.sBranchId;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isMoreBtnStye) {
        // Only the more-button style logs the analytics event and opens the page. The return value
        // reports whether that happened.
        if (isMoreBtnStye) {
            UserAnalysisAgent.Dev.mcbWater(context);
            ImsnTabFragment.showThisPage(context, getHandle(), false);
        }
        return isMoreBtnStye;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem recdItem) {
        ImsnTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.IMMERSION_SENSOR;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // When mInfo is null, the message is built with null text but still points to
        // ImsnTabFragment.
        String contentString = null;
        if(mInfo != null) {
            contentString = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }
		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(contentString)
                .setGotoPage(ImsnTabFragment.class);
        return builder.create();
	}
}
