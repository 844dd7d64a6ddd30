/*
 * Builds the settings page for a common detector slave. For device type 21 it adds SOS alarm push
 * controls on top of the inherited alarm-setting row and the optional close and reboot rows.
 * initDevInfo pulls the detector's stat and alarm_time structures from the slave's private data.
 * The row listeners update those local copies, raise an event through cmdHandler and refresh.
 * doSendCmd turns the two detector events into native ClRFDevComCtrl calls, and CallbackHandler
 * answers a failure message with a toast and a reload.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;

public class SensorSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	private CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;
	private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
	private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3;
	private final byte ALARM_TYPE_ALWAYS = 0;
	private final byte ALARM_TYPE_ONCE = 1;
	private boolean mChildExsensible = false;

	/**
	 * Reads the SOS push period in seconds from alarm_time.time[2]. It falls back to 10 when the
	 * array is missing or has fewer than three entries, or when the value lies outside 10..60. For
	 * example, 5 gives 10 and 30 gives 30.
	 */
	private int getPeriodTime(){
		if (alarm_time == null || alarm_time.time == null || alarm_time.time.length < 3) {
			return 10;
		}
		int time = alarm_time.time[2];
		if (time < 10 || time > 60) {
			return 10;
		}
		return time;
	}

	/**
	 * Writes the period back into the same slot, clamping out-of-range input to 10 (for example,
	 * 75 is stored as 10). With no alarm_time array, nothing is stored.
	 */
	private void setPeriodTime(int ntime){
		if (alarm_time == null || alarm_time.time == null || alarm_time.time.length < 3) {
			return;
		}
		if (ntime < 10 || ntime > 60) {
			ntime = 10;
		}
		alarm_time.time[2] = ntime;
	}

	/**
	 * Returns true on every path. When the slave, its RF data or its private data is missing, or
	 * the data is not a CommDetector, commStat and alarm_time keep their previous values.
	 */
	private boolean initDevInfo() {
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
	        	devInfo = slaveInfo.dev_info;
	        	if(slaveInfo.rfdev.dev_priv_data instanceof CommDetector)
	        	{
	        		commStat = ((CommDetector)slaveInfo.rfdev.dev_priv_data).stat;
	        		alarm_time = ((CommDetector)slaveInfo.rfdev.dev_priv_data).alarm_time;
	        	}
        }
		return true;
	}
	@Override
	protected void obtainExtrasData(Bundle bundle) {
		super.obtainExtrasData(bundle);
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected void initUIParams() {
		super.initUIParams();
		setTitleVisibility(false);
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		if(!initDevInfo())
			return items;

		//SOS 报警设置
		if(devType == 21 && commStat != null) {
			List<SmartSettingsItem> childItems = new ArrayList<>();
			childItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_once),
					getString(R.string.sos_alarm_push_once_desp), commStat.is_alarm_once));
			childItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_always),
					getString(R.string.sos_alarm_push_always_desp), !commStat.is_alarm_once));
			String value = commStat.is_alarm_once ? getString(R.string.sos_alarm_push_once) :
					getString(R.string.sos_alarm_push_always);
			SmartSettingsItem<String> sosItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.sos_alarm_push),
					getString(R.string.sos_alarm_push_desp), value, mChildExsensible, childItems, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							// An empty old value with a true/false new value means the row was
							// expanded or collapsed, not that a choice was made. It is stored in
							// mChildExsensible so the rebuilt list keeps the same expansion state.
							if(TextUtils.isEmpty(oldValue)
									&& (String.valueOf(true).equalsIgnoreCase(newValue) || String.valueOf(false).equalsIgnoreCase(newValue))) {
								mChildExsensible = Boolean.valueOf(newValue);
								return;
							}

							// Without permission 2001 the choice is discarded, and the refresh
							// redraws the row from the unchanged commStat.
							if (!PermissionManager.checkPermission(2001)) {
								cmdHandler.doRefreshNow();
								return ;
							}

							if(getString(R.string.sos_alarm_push_once).equalsIgnoreCase(newValue)){
								commStat.is_alarm_once = true;
							} else {
								commStat.is_alarm_once = false;
							}
							// The local flag is set before the event is raised, so the refreshed
							// list shows the new mode. The expansion is closed afterwards.
							cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
							cmdHandler.doRefreshNow();
							mChildExsensible = false;
						}
					});
			sosItem.setTitleMsg(getString(R.string.sos_alarm_push), null, true, commStat.is_alarm_once, null);
			items.add(sosItem);
			// The period row is listed only when the push mode is always, not once.
			if(!commStat.is_alarm_once){
				SmartSettingsItem<String> period = SmartSettingsItem.buildRightMoreItem(getString(R.string.sos_alarm_push_period), null,
						getPeriodTime() + getString(R.string.ele_units_second), new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View v, String oldValue, String newValue) {

								UIHelper.showSosAlertTimerSelectDialog(mActivity, getPeriodTime(),
										new UIHelper.OnTimeSelectedListener() {
											@Override
											public void onTimeSelected(int time) {
												if (!PermissionManager.checkPermission(2001)) {
													cmdHandler.doRefreshNow();
													return ;
												}
												// The stored value is clamped, but the raw selected
												// time is what goes into the event parameter.
												setPeriodTime(time);
												cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, time);
												cmdHandler.doRefreshNow();
											}
										});
							}
						});
				period.setLastItem(true);
				items.add(period);
			}
		}

		//通用报警设置
		SmartSettingsItem asItem = obtainAlarmSetItem();
		asItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(asItem);

		//关闭设备
		if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.isAbilityBitEnable(38)) {
			SmartSettingsItem<String> item = obtainRfAbilityItem(getString(R.string.dev_close), (byte) 1,
					getString(R.string.slave_close_sure), getString(R.string.rf_ds_status_close));
			items.add(item);
		}

		//重启设备
		if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.isAbilityBitEnable(37)) {
			SmartSettingsItem<String> item = obtainRfAbilityItem(getString(R.string.sys_dev_reroot), (byte) 2,
					getString(R.string.slave_reboot_sure), getString(R.string.slave_reboot_reboot));
			items.add(item);
		}
		return items;
	}

	@Override
	protected void doSendCmd(int event, Object param, boolean isSendCmd) {
		super.doSendCmd(event, param, isSendCmd);
		byte mode;
		switch (event) {
			case ACT_COM_DETECTOR_CTRL_REPORT_FREQ:
				// Seconds are sent in units of five: a 30-second period gives mode 6, and 12
				// seconds truncates to 2.
				mode = (byte) ((int) (Integer)param / 5);
				CLib.ClRFDevComCtrl(mHandle, (byte)0, (byte)0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ, mode);
				break;
			case ACT_COM_DETECTOR_CTRL_ALARM_TYPE:
				// true (push once) is sent as mode 1, and false (push always) as mode 0.
				mode = ((Boolean)param)?ALARM_TYPE_ONCE:ALARM_TYPE_ALWAYS;
				CLib.ClRFDevComCtrl(mHandle, (byte)0, (byte)0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, mode);
				break;
			default:
				break;
		}

	}

	@Override
	protected void CallbackHandler(int msg, int flag, int handle) {
		super.CallbackHandler(msg, flag, handle);
		switch (msg) {
			// Message 1298 is answered with a failure toast and a command refresh that reloads the
			// state.
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			default:
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
		// Refreshing on each resume re-reads the device state after the user returns from other
		// pages.
		cmdHandler.doRefreshNow();
	}
}
