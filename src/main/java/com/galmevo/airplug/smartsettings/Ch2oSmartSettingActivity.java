/*
 * Shows and edits a sensor's alarm settings: a threshold standard chosen from two fixed values or
 * a custom value, plus an alarm interval. refreshData caches the device state from
 * RFCh2oDev.getState, and refreshUI copies it into four list items built once by onProvideItems.
 * User choices made through the item listener or the wheel dialogs are sent with CLib calls,
 * followed by cmdHandler.doRefreshNow. onProvideItems must have run before refreshUI or
 * refreshSelStandard, because both dereference the item fields without null checks.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ch2oSmartSettingActivity extends BaseSmartSettingsActivity {
	private static final float CUSTOM_STD_MIN = 0.01f;
	private static final float CUSTOM_STD_MAX = 0.2f;
	private static final float CUSTOM_STD_STEP = 0.01f;

	private RFCh2oStat mStat;
	/**
	 * Custom threshold in the units sent to the device: the wheel string times 1000, so "0.20" is
	 * stored as 200.
	 */
	private short mCusUgPerStere;
	/**
	 * Standard code: 0 and 1 are the fixed standards and 2 is custom; the CLib threshold call
	 * sends this field.
	 */
	private byte mSelStandard;
	/**
	 * Index into both mAlarmShowItems and mAlarmItemsValue, which are parallel lists.
	 */
	private int mSelAlarmTime;
	/**
	 * Index into mCustomItems that the custom wheel opens on.
	 */
	private int mSelItem;

	private SmartSettingsItem mCnStdItem;
	private SmartSettingsItem mEuStdItem;
	private SmartSettingsItem mCusStdItem;
	private SmartSettingsItem mAlarmItem;
	private SmartSettingsItem mNormalItem;

	private ArrayList<String> mCustomItems;
	private ArrayList<String> mAlarmShowItems;
	private ArrayList<Integer> mAlarmItemsValue;

	private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {
		@Override
		public void onSelected(View v, String tip, String msg) {

			// Items are told apart by comparing the tip text with resource strings, so these must
			// match the tips used in onProvideItems; if the permission check fails, nothing is
			// sent and only a refresh is requested.
			if (getString(R.string.hcho_standard_cn_tip).equals(tip)) {
				if (!PermissionManager.checkPermission(2201)) {
					cmdHandler.doRefreshNow();
				} else {
					mSelStandard = 0;
					refreshSelStandard(mSelStandard, true);
					cmdHandler.doRefreshNow();
				}
			} else if (getString(R.string.hcho_standard_eu_tip).equals(tip)) {
				if (!PermissionManager.checkPermission(2201)) {
					cmdHandler.doRefreshNow();
				} else {
					mSelStandard = 1;
					refreshSelStandard(mSelStandard, true);
					cmdHandler.doRefreshNow();
				}
			} else if (getString(R.string.hcho_standard_custom).equals(tip)) {
				showCustomStandardDialog();
			} else if (getString(R.string.rf_induction_settime).equals(tip)) {
				showAlarmIntervalDialog();
			}
		}
	};

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected void obtainExtrasData(Bundle extras) {
		// 优先检查数据
		if(!refreshData()) {
			AlertToast.showAlert(Ch2oSmartSettingActivity.this, getString(R.string.sys_dev_offline));
			finish();
		}
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_SECURITY;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();


		// 中国标准
		if(mCnStdItem == null) {
			mCnStdItem = SmartSettingsItem.buildRightCheckItem(
					getString(R.string.hcho_standard_cn_tip), null,
					getString(R.string.hcho_standard_cn),
					R.drawable.air_plug_led_stat, true, mItemListener);
			mCnStdItem.setTitleMsg(getString(R.string.hcho_standard_desc),
					null, true, false, null);
			mCnStdItem.setFirtItem(true);
		}
		items.add(mCnStdItem);

		// EU 标准
		if(mEuStdItem == null) {
			mEuStdItem = SmartSettingsItem.buildRightCheckItem(
					getString(R.string.hcho_standard_eu_tip), null,
					getString(R.string.hcho_standard_eu),
					R.drawable.air_plug_led_stat, true, mItemListener);
		}
		items.add(mEuStdItem);

		// 自定义标准
		if(mCusStdItem == null) {
			mCusStdItem = SmartSettingsItem.buildRightCheckItem(
					getString(R.string.hcho_standard_custom), null, "",
					R.drawable.air_plug_led_stat, true, mItemListener);
			mCusStdItem.setLastItem(true);
		}
		items.add(mCusStdItem);

		// 报警间隔
		if(mAlarmItem == null) {
			mAlarmItem = SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_induction_settime), null, "", mItemListener);
			mAlarmItem.setTitleMsg(" ", null, true, true, null);
		}
		items.add(mAlarmItem);

		return items;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshData()) {
			refreshUI();
			cmdHandler.doRefreshNow();
		}
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
	}

	@Override
	protected void CallbackHandler(int event, int devId, int result) {
		super.CallbackHandler(event, devId, result);
		// Callbacks for other devices are ignored; the listed events re-read the state and redraw.
		if (devId != mHandle) {
			return;
		}
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			{
				if(refreshData()) {
					refreshUI();
					cmdHandler.doRefreshNow();
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	protected String obtainListHead() {
		return null;
	}

	private boolean refreshData() {
		// 获取传感器的最新状态
		RFCh2oStat stat = RFCh2oDev.getState(mHandle);
		if (stat != null) {
			mStat = stat;
		}

		return mStat != null && mStat.valid;
	}

	private void refreshUI() {
		if (mStat == null) {
			return;
		}

		// Passes false so that redrawing from device state never sends a command back to the
		// device.
		refreshSelStandard(mStat.std, false);
		refreshCustomStd();
		refreshAlarmPeriod();

	}

	private void refreshSelStandard(byte selStandard, boolean isSend) {


		mCnStdItem.mSelectStat = false;
		mEuStdItem.mSelectStat = false;
		mCusStdItem.mSelectStat = false;

		// The threshold is 80 for code 0, 50 for code 1, and the cached custom value for code 2;
		// any other code clears all three check marks and leaves it at 0.
		short thr = 0;
		switch (selStandard) {
		case 0: { // 国标
			mCnStdItem.mSelectStat = true;
			thr = 0x50; // 80ug/立方米 国标
			break;
		}
		case 1: { // 欧盟
			mEuStdItem.mSelectStat = true;
			thr = 50; // 50ug/立方米 欧盟
			break;
		}
		case 2: { // 用户自定义
			mCusStdItem.mSelectStat = true;
			thr = mCusUgPerStere;
			break;
		}
		}

		if (isSend) {
			// 设置到设备
			if(CLib.ClRfJqSetThreshold(mHandle, mSelStandard, thr) != 0) {
				// 失败，重新刷新数据
				if (refreshData()) {
					// On failure, the check marks are rebuilt from freshly read state with sending
					// off, which avoids a repeat send.
					refreshSelStandard(mStat.std, false);
				}
				AlertToast.showCenterTips(this, getString(R.string.common_fail),
						2000);
			}
		}
	}

	private void refreshCustomStd() {
		// Returns early when the device threshold equals the cached custom value.
		if (mStat == null || mStat.thr_ch2o == mCusUgPerStere) {
			return;
		}
		// 更新用户自定义标准
		String mgPerStereStr = mStat.getCusStdMgPerStere();
		String dspStdStr = String.format(Locale.getDefault(), "%smg/m³",
				mgPerStereStr);
		mCusStdItem.mSelectDesc = dspStdStr;
		// 更新选中项
		prepareDialogItems();
		// The device string is looked up in the same two-decimal list the wheel uses; a value not
		// in the list keeps the previous wheel position.
		int index = mCustomItems.indexOf(mgPerStereStr);
		if (index != -1) {
			mSelItem = index;
		}
	}

	private void refreshAlarmPeriod() {
		prepareAlarmIntervalItems();
		// 更新报警间隔
		mSelAlarmTime = 0;
		// A zero or negative period, or one not in the list, falls back to index 0. For example, a
		// period of 60 maps to index 3, the one-hour entry.
		if (mStat != null && mStat.period > 0) {
			mSelAlarmTime = getAlarmItemIndex(mStat.period);
		}
		mAlarmItem.mSelectDesc = mAlarmShowItems.get(mSelAlarmTime);
	}

	private void showCustomStandardDialog() {
		prepareDialogItems();
		CustomWheelViewHelper.CustomWheelItem customWheelItem = CustomWheelViewHelper
				.buildWheelItem().addDataSource(mCustomItems)
				.currentValue(mSelItem).wheelIndex(0);

		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(customWheelItem);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... values) {
				// The dialog listener expects exactly three values; only the first, the chosen
				// wheel string, is used.
				if (values == null || values.length != 3) {
					return;
				}

				if (!PermissionManager.checkPermission(2201)) {
					cmdHandler.doRefreshNow();
					return;
				}

				int selItem = mCustomItems.indexOf(values[0]);
				// An unmatched string keeps the previous index, so the value sent is always one of
				// the twenty list entries.
				mSelItem = selItem == -1 ? mSelItem : selItem;
				String ugPerStere = String.format(Locale.CHINA, "%smg/m³",
						mCustomItems.get(mSelItem));
				mCusStdItem.mSelectDesc = ugPerStere;
				// "0.20" parses to 0.2 and times 1000 gives 200; the short cast drops any
				// fraction.
				float unitUg = Float.valueOf(mCustomItems.get(mSelItem)) * 1000f;
				mCusUgPerStere = (short) unitUg;
				mSelStandard = 2;
				refreshSelStandard(mSelStandard, true);
				cmdHandler.doRefreshNow();
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(this,
				getString(R.string.hcho_custom_standard_dialog_title), items,
				listener);
	}

	private void showAlarmIntervalDialog() {
		prepareAlarmIntervalItems();
		CustomWheelViewHelper.CustomWheelItem customWheelItem = CustomWheelViewHelper
				.buildWheelItem().addDataSource(mAlarmShowItems)
				.currentValue(mSelAlarmTime).wheelIndex(0);

		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(customWheelItem);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... values) {
				if (values == null || values.length != 3) {
					return;
				}

				if (!PermissionManager.checkPermission(2201)) {
					cmdHandler.doRefreshNow();
					return;
				}

				// The label picked on the wheel is mapped back to its index, and that index reads
				// the minute value from the parallel list.
				mSelAlarmTime = mAlarmShowItems.indexOf(values[0]);
				mAlarmItem.mSelectDesc = values[0];
				int selAlarmTime = mAlarmItemsValue.get(mSelAlarmTime);
				if(CLib.ClRfJqSetAlarmPeriod(mHandle, (short) selAlarmTime) != 0) {
					// 失败，刷新数据
					refreshAlarmPeriod();
					AlertToast.showCenterTips(Ch2oSmartSettingActivity.this,
							getString(R.string.common_fail),
							2000);
				}
				cmdHandler.doRefreshNow();
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(this,
				getString(R.string.rf_induction_settime_set), items, listener);
	}

	/**
	 * The list is built only once, and only if it is null or empty.
	 */
	private void prepareDialogItems() {
		if (mCustomItems == null || mCustomItems.isEmpty()) {
			mCustomItems = new ArrayList<String>();
			float std = CUSTOM_STD_MIN;
			// 0.01 ~ 0.20，共 20 项
			for (int i = 0; i < 20; i++) {
				// Locale.CHINA formats with a dot decimal separator, which Float.valueOf in onSure
				// needs. Rounding to two places also hides the drift from repeated float addition,
				// giving "0.01" up to "0.20".
				String stdStr = String.format(Locale.CHINA, "%.2f", std);
				mCustomItems.add(stdStr);
				std += CUSTOM_STD_STEP;
			}
		}
	}

	private void prepareAlarmIntervalItems() {
		// The two lists are filled in the same order, so entry i of the labels matches entry i of
		// the minute values: 5, 10, 30, 60, 120 and 240.
		if (mAlarmShowItems == null || mAlarmItemsValue == null) {
            mAlarmShowItems = new ArrayList<String>();
            mAlarmItemsValue = new ArrayList<Integer>();
            String unit = getString(R.string.hcho_alarm_time_set_unit_min);
            int num = 5;
            mAlarmShowItems.add(num + unit);
            mAlarmShowItems.add(10 + unit);
            mAlarmShowItems.add(30 + unit);
            mAlarmShowItems.add(1 + getResources().getQuantityString(R.plurals.hcho_alarm_time_set_unit_hour, 1));
            mAlarmShowItems.add(2 + getResources().getQuantityString(R.plurals.hcho_alarm_time_set_unit_hour, 2));
			mAlarmShowItems.add(4 + getResources().getQuantityString(R.plurals.hcho_alarm_time_set_unit_hour, 4));
            mAlarmItemsValue.add(5);
            mAlarmItemsValue.add(10);
            mAlarmItemsValue.add(30);
            mAlarmItemsValue.add(60);
            mAlarmItemsValue.add(120);
            mAlarmItemsValue.add(240);
        }
	}

	private int getAlarmItemIndex(int alarmTime) {
		int index = mAlarmItemsValue.indexOf(alarmTime);
		// Unknown periods map to index 0, the five-minute entry, so the later get on the label
		// list never receives -1.
		return index == -1 ? 0 : index;
	}
}
