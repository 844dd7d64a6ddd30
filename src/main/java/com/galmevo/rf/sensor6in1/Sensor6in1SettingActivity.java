/*
 * Builds the settings page for a six-in-one RF sensor and turns the user's choices into device
 * commands. onProvideItems reads the device info into mInfo. It then lists the night light, the
 * induction frequency, the alarm switches and links to threshold pages, showing only the items
 * whose sensor types isTypeSupport reports. Each listener checks a permission and passes a control
 * key and value to cmdHandler.onHappened, and doSendCmd maps the same keys to RFSensor6in1Dev
 * setters called with mInfo and mHandle. The frequency item opens a wheel dialog whose labels and
 * seconds values are parallel arrays built in onCreate.
 */
package com.galmevo.rf.sensor6in1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelItem;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

import static com.ixnezo.common.CustomWheelViewHelper.buildWheelItem;

public class Sensor6in1SettingActivity extends BaseSmartSettingsActivity {

	/**
	 * Control keys shared by the listeners and doSendCmd; each value must stay distinct so the
	 * switch picks the right setter.
	 */
	private static final int CTRL_KEY_LED = 1;							// 夜间灯
	private static final int CTRL_KEY_INDUCTION_FREQ = 2;				// 感应频率
	private static final int CTRL_KEY_INDUCTION = 3;					// 感应开关
	private static final int CTRL_KEY_ALARM_WATER = 4;					// 水浸报警
	private static final int CTRL_KEY_ALARM_VIBRATE = 5;				// 震动报警
	private static final int CTRL_KEY_ALARM_NOISE = 6;					// 异常噪音报警

	/**
	 * Read again in each onProvideItems; doSendCmd passes the last one read to every setter.
	 */
	private RFMultiSensorInfo mInfo;
	/**
	 * Whether the night-light item is expanded. It is passed to buildExtensibleItem so a rebuilt
	 * list keeps the expanded state, and it is cleared after a mode is sent.
	 */
	private boolean mLedExsensible = false;

	/**
	 * Frequency choices in seconds. mInductionFreqDesc holds their labels at the same index, so a
	 * label found by indexOf maps straight back to the value sent.
	 */
	private int mInductionFreqTime[];
	private ArrayList<String> mInductionFreqDesc;

	@Override
	protected void initUIParams() {
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onProvideItems reads mInductionFreqTime, so both tables are filled before super.onCreate
		// runs.
		mInductionFreqTime = new int[] { 5, 10, 30, 45, 60, 2 * 60, 3 * 60, 5 * 60, 10 * 60, 15 * 60 };
		mInductionFreqDesc = new ArrayList<String>();
		for (int i = 0; i < mInductionFreqTime.length; i++) {
			// The unit for every label is chosen from the first entry. With 5 first, each label is
			// the raw seconds count plus the seconds suffix, e.g. 120 gives "120" and the seconds
			// text.
			if (60 > mInductionFreqTime[0])
				mInductionFreqDesc.add(String.valueOf(mInductionFreqTime[i]) 
						+ getString(R.string.timeformat_second));
			else
				mInductionFreqDesc.add(String.valueOf(mInductionFreqTime[i] / 60) 
						+ getString(R.string.timeformat_mins));	
		}

		super.onCreate(savedInstanceState);

		mTitleColor = 0x00;
		mParentDrawable = R.drawable.shape_sensor_6in1_panel_bg;
		setBackButtonVisibility(false);
		setTitleBackgroudColor(mTitleColor);
		getBaseView().setBackgroundDrawable(getResources().getDrawable(mParentDrawable));

		// 底部外边距设为标签栏高度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlContent.getLayoutParams();
		lp.bottomMargin = (int) getResources().getDimension(R.dimen.custom_tab_size);
	}

	/**
	 * Returns false when no info exists for mHandle or when initDefaultSlaveInfo fails;
	 * onProvideItems then yields an empty list.
	 */
	private boolean initDevInfo() {
		mInfo = RFMultiSensorInfo.getDevInfo(mHandle);
		if (null == mInfo)
			return false;
		return initDefaultSlaveInfo();
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();
		// Without device info nothing is listed and the empty list is returned.
		if (initDevInfo()) {
			// 夜间灯
			List<SmartSettingsItem> childList = new ArrayList<SmartSettingsItem>();
			childList.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.rf_6in1_setting_night_light_smart),
					getString(R.string.rf_6in1_setting_night_light_smart_desc),
					false));
			childList.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.rf_6in1_setting_night_light_on),
					getString(R.string.rf_6in1_setting_night_light_on_desc),
					false));
			childList.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.rf_6in1_setting_night_light_off),
					getString(R.string.rf_6in1_setting_night_light_off_desc),
					true));
			// Current LED mode text, shown on the collapsed item.
			String desc = RFSensor6in1Dev.getLedModeDesc(getApplicationContext(), mInfo);
			SmartSettingsItem<String> item = SmartSettingsItem.buildExtensibleItem(
					getString(R.string.rf_6in1_setting_night_light), null, desc, mLedExsensible, childList,
					new OnSelectedListener<String>() {

						@Override
						public void onSelected(View v, String key, String value) {
							// 展开指令不验证权限
							if (TextUtils.isEmpty(key)
									&& ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)))
								mLedExsensible = Boolean.valueOf(value);
							else {
								// When the permission check fails the page is refreshed instead of
								// sending, and the expansion state is left as it is.
								if (!PermissionManager.checkPermission(3201))
									cmdHandler.doRefreshNow();
								else {
									cmdHandler.onHappened(CTRL_KEY_LED, value);
									// Collapses the item after a mode is sent.
									mLedExsensible = false;
								}
							}
						}
					});
			// Heads the first group with the settings tab title.
			item.setTitleMsg(getString(R.string.rf_6in1_tab_setting), "", true, false, null);
			list.add(item);

			// 感应频率
			int freq = RFSensor6in1Dev.getInductionFreq(mInfo);
			String freqTxt = null;
			// Uses the same unit rule as the wheel labels, so the text has the form that
			// showInductionFreqTimeDialog looks up with indexOf.
			if (60 > mInductionFreqTime[0]) {
				freqTxt = String.valueOf(freq) + getString(R.string.timeformat_second);
			} else
				freqTxt = String.valueOf(freq) + getString(R.string.timeformat_mins);

			list.add(SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_6in1_setting_induction_freq),
					null, freqTxt, new OnSelectedListener<String>() {

						@Override
						public void onSelected(View v, String key, String value) {
							// Without permission the tap is ignored and nothing is refreshed.
							if(PermissionManager.checkPermission(1701)) {
								showInductionFreqTimeDialog(value);
							}
						}
					}));

			// 空气报警阀
			if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 0)
					|| RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 1)
					|| RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 2)
					|| RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 3)) {
				list.add(SmartSettingsItem.buildRightMoreItem(
						getString(R.string.rf_6in1_setting_harmful_alarm_valve),
						null, null, new OnSelectedListener<String>() {

							@Override
							public void onSelected(View v, String key, String value) {
								// Sensor6in1SettingActivity2 receives the device handle and the
								// title text as extras; the three links to it differ only in
								// title.
								Intent intent = new Intent(mActivity, Sensor6in1SettingActivity2.class);
								intent.putExtra("handle", mHandle);
								intent.putExtra("title", getString(R.string.rf_6in1_setting_harmful_alarm_valve));
								startActivity(intent);
							} 
						}));
			}

			// 噪音阀
			if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 4))
				list.add(SmartSettingsItem.buildRightMoreItem(
						getString(R.string.rf_6in1_setting_noise_valve),
						null, null, new OnSelectedListener<String>() {

							@Override
							public void onSelected(View v, String key, String value) {
								Intent intent = new Intent(mActivity, Sensor6in1SettingActivity2.class);
								intent.putExtra("handle", mHandle);
								intent.putExtra("title", getString(R.string.rf_6in1_setting_noise_valve));
								startActivity(intent);
							} 
						}));

			// Marks the end of the first group before the alarm group starts. The list cannot be
			// empty here, since the night-light and frequency items were always added.
			if (!list.isEmpty())
				list.get(list.size() - 1).setLastItem(true);

			// 震动报警
			boolean vibrate = RFSensor6in1Dev.isAlarmVibrateEnable(mInfo);
			// Toggle items pass the new Boolean; doSendCmd turns it back into a boolean through
			// its text.
			SmartSettingsItem<Boolean> cell = SmartSettingsItem.buildProSingleChoiceItem(
					getString(R.string.rf_6in1_setting_vibrate_alarm),
					null, vibrate, null, null, new OnSelectedListener<Boolean>() {

						@Override
						public void onSelected(View v, Boolean key, Boolean value) {
							if (!PermissionManager.checkPermission(3201))
								cmdHandler.doRefreshNow();
							else
								cmdHandler.onHappened(CTRL_KEY_ALARM_VIBRATE, value);
						} 
					});
			// Starts the alarm group with its own header.
			cell.setTitleMsg(getString(R.string.waring_setting), "", true, false, null);
			list.add(cell);

			// 噪音报警
			if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 4)) {
				boolean noise = RFSensor6in1Dev.isAlarmNoiseEnable(mInfo);
				list.add(SmartSettingsItem.buildProSingleChoiceItem(
						getString(R.string.rf_6in1_setting_noise_alarm),
						null, noise, null, null, new OnSelectedListener<Boolean>() {

							@Override
							public void onSelected(View v, Boolean key, Boolean value) {
								if (!PermissionManager.checkPermission(3201))
									cmdHandler.doRefreshNow();
								else
									cmdHandler.onHappened(CTRL_KEY_ALARM_NOISE, value);
							} 
						}));
			}

			// 感应开关
			boolean induction = RFSensor6in1Dev.isInductionEnable(mInfo);
			list.add(SmartSettingsItem.buildProSingleChoiceItem(
					getString(R.string.rf_6in1_setting_induction),
					null, induction, null, null, new OnSelectedListener<Boolean>() {

						@Override
						public void onSelected(View v, Boolean key, Boolean value) {
							if (!PermissionManager.checkPermission(3201))
								cmdHandler.doRefreshNow();
							else
								cmdHandler.onHappened(CTRL_KEY_INDUCTION, value);
						} 
					}));

			// 危险气体报警
			if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 5))
				list.add(SmartSettingsItem.buildRightMoreItem(
						getString(R.string.rf_6in1_setting_dangerous_gas_alarm),
						null, null, new OnSelectedListener<String>() {

							@Override
							public void onSelected(View v, String key, String value) {
								Intent intent = new Intent(mActivity, Sensor6in1SettingActivity2.class);
								intent.putExtra("handle", mHandle);
								intent.putExtra("title", getString(R.string.rf_6in1_setting_dangerous_gas_alarm));
								startActivity(intent);
							} 
						}));

			// 有害气体报警
			if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 0)
					|| RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 1)
					|| RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 2)
					|| RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 3))
				list.add(SmartSettingsItem.buildRightMoreItem(
						getString(R.string.rf_6in1_setting_harmful_gas_alarm),
						null, null, new OnSelectedListener<String>() {

							@Override
							public void onSelected(View v, String key, String value) {
								Intent intent = new Intent(mActivity, Sensor6in1SettingActivity2.class);
								intent.putExtra("handle", mHandle);
								intent.putExtra("title", getString(R.string.rf_6in1_setting_harmful_gas_alarm));
								startActivity(intent);
							} 
						}));

			// Marks the end of the alarm group.
			if (!list.isEmpty())
				list.get(list.size() - 1).setLastItem(true);
		}
		return list;
	}

	/**
	 * Opens a single-column wheel of frequency labels positioned at currentTitle; indexOf gives -1
	 * when that text is not in the list.
	 */
	private void showInductionFreqTimeDialog(String currentTitle) {
		List<CustomWheelItem> list = new ArrayList<CustomWheelItem>();
		int index = mInductionFreqDesc.indexOf(currentTitle);
		list.add(buildWheelItem().addDataSource(mInductionFreqDesc).wheelIndex(0).currentValue(index));

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... values) {
				// Ignores a dialog result with no value or an empty first value.
				if (null == values || 0 >= values.length || TextUtils.isEmpty(values[0]))
					return;
				int sel = mInductionFreqDesc.indexOf(values[0]);
				// Only a label from the list sends a value; e.g. the label at index 2 sends 30
				// seconds.
				if (0 <= sel && sel < mInductionFreqTime.length)
					cmdHandler.onHappened(CTRL_KEY_INDUCTION_FREQ, mInductionFreqTime[sel]);
			}
		};
		CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.rf_6in1_setting_induction_freq), list,
				listener);
	}

	@Override
	protected void doSendCmd(int cmd, Object value, boolean bCtrlFinishRefresh) {
		// Base handling runs before the device call.
		super.doSendCmd(cmd, value, bCtrlFinishRefresh);
		int ret;
		switch (cmd) {
		// 夜间灯
		case CTRL_KEY_LED: {
			// 2: 关, 1: 开, 0: 智能
			byte mode = 2;
			if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(value.toString()))
				mode = 1;
			else if (getString(R.string.v3_led_mode_smart).equalsIgnoreCase(value.toString()))
				mode = 0;
			Log.Activity.d("DEBUG CTRL_KEY_LED mode = " + mode);

			ret = RFSensor6in1Dev.setLedValue(mInfo, mHandle, mode);
			// A nonzero result is a failure code. It is logged and shown to the user, and no retry
			// follows.
			if (ret != 0) {
				Log.Activity.e("DEBUG CTRL_KEY_LED ret = " + ret);
				CLib.showRSErro(getBaseContext(), ret);
			}
			break;
		}
		// 感应频率
		case CTRL_KEY_INDUCTION_FREQ: {
			// value arrives from the wheel as an Integer; text that is not a whole number would
			// throw NumberFormatException.
			int freq = Integer.valueOf(value.toString());
			Log.Activity.d("DEBUG CTRL_KEY_INDUCTION_FREQ freq = " + freq);

			ret = RFSensor6in1Dev.setInductionFreq(mInfo, mHandle, freq);
			if (ret != 0) {
				Log.Activity.e("DEBUG CTRL_KEY_INDUCTION_FREQ ret = " + ret);
				CLib.showRSErro(getBaseContext(), ret);
			}

			// Only this case schedules a refresh after sending, and it does so even when the call
			// failed.
			cmdHandler.doRefresh();
			break;
		}
		// 感应开关
		case CTRL_KEY_INDUCTION: {
			// Any text other than "true", in any letter case, gives false.
			boolean induction = Boolean.valueOf(value.toString());
			Log.Activity.d("DEBUG CTRL_KEY_INDUCTION inductionEnable = " + induction);

			ret = RFSensor6in1Dev.setInductionEnable(mInfo, mHandle, induction);
			if (ret != 0) {
				Log.Activity.e("DEBUG CTRL_KEY_INDUCTION ret = " + ret);
				CLib.showRSErro(getBaseContext(), ret);
			}
			break;
		}
		// 水浸报警
		case CTRL_KEY_ALARM_WATER: {
			boolean alarm = Boolean.valueOf(value.toString());
			Log.Activity.d("DEBUG CTRL_KEY_ALARM_WATER alarmWater = " + alarm);

			ret = RFSensor6in1Dev.setAlarmWaterEnable(mInfo, mHandle, alarm);
			if (ret != 0) {
				Log.Activity.e("DEBUG CTRL_KEY_ALARM_WATER ret = " + ret);
				CLib.showRSErro(getBaseContext(), ret);
			}
			break;
		}
		// 震动报警
		case CTRL_KEY_ALARM_VIBRATE: {
			boolean alarm = Boolean.valueOf(value.toString());
			Log.Activity.d("DEBUG CTRL_KEY_ALARM_VIBRATE alarmVibrate = " + alarm);

			ret = RFSensor6in1Dev.setAlarmVibrateEnable(mInfo, mHandle, alarm);
			if (ret != 0) {
				Log.Activity.e("DEBUG CTRL_KEY_ALARM_VIBRATE ret = " + ret);
				CLib.showRSErro(getBaseContext(), ret);
			}
			break;
		}
		// 异常噪音报警
		case CTRL_KEY_ALARM_NOISE: {
			boolean alarm = Boolean.valueOf(value.toString());
			Log.Activity.d("DEBUG CTRL_KEY_ALARM_NOISE alarmNoise = " + alarm);

			ret = RFSensor6in1Dev.setAlarmNoiseEnable(mInfo, mHandle, alarm);
			if (ret != 0) {
				Log.Activity.e("DEBUG CTRL_KEY_ALARM_NOISE ret = " + ret);
				CLib.showRSErro(getBaseContext(), ret);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is taken from slaveInfo on each resume, after the base class has resumed.
		setTitle(WuDev.getWuDevName(slaveInfo));
	}
}
