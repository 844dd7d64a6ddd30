/*
 * Gas sensor device wrapper on top of HmSensorSlave. It supplies the slave type, the name and icon
 * resources, the list branch, page navigation and the communication-alarm notification. Unbound
 * devices are placed in a separate unbind branch, and bound ones in GasSensorBranchSlave. Every
 * page it opens is GasSensorTabFragment: the history flag is false for the control view and true
 * for the history view.
 */
package com.galmevo.gassensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.gassensor.R;
import com.galmevo.gassensor.ui.GasSensorTabFragment;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;

public class GasSensorSlave extends HmSensorSlave{
	public GasSensorSlave(HmSensorInfo devInfo) {
		super(devInfo);
	}
	
	@Override
	public @NonNull McbSlaveType getSlaveType() {
		return McbSlaveType.GAS_SENSOR;
	}
	@Override
	public String branchId() {
		// An unbound device is listed under the unbind branch and not under the gas sensor group.
		if (isUnBound()) {
			return "branch.MacbeeUnbindSlave";
		}
		else {
			return GasSensorBranchSlave.sBranchId;
		}
	}

	@Override
	public int getNameRid() {
		return R.string.gasr_dev_name;
	}

	@Override
	public int getIconRid() {
		return R.drawable.gasr_dev_ic;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.gasr_dev_ic_in_gw;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean checkOnline) {
		// All three conditions must hold; when checkOnline is false, nothing opens and false is
		// returned.
		if (checkOnline && isOnline() && isDataValid()) {
			UserAnalysisAgent.Dev.mcbGas(context);
			GasSensorTabFragment.showThisPage(context, getHandle(), false);
			return true;
		}
		return false;
	}

	@Override
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
		// The history record item is not used; the tab page always opens in history mode and true
		// is returned.
		GasSensorTabFragment.showThisPage(context, getHandle(), true);
		return true;
	}

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // When mInfo is null, the message text stays null, but a notification pointing to
        // GasSensorTabFragment is still built.
        String comm = null;
        if (mInfo != null) {
            comm = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(comm)
               .setGotoPage(GasSensorTabFragment.class);
        return builder.create();
    }
}
