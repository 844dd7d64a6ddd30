/*
 * Settings-style device info screen for the three-in-one detector, shown without a title or back
 * button and using the smart security UI type.
 */
package com.galmevo.rf.jiade.jd3in1;

import android.os.Bundle;

import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;

public class Jd3in1DevinfoActivity extends BaseSmartSettingsActivity{
	// 是否为RF从机，从扩展信息中获取
	private boolean mIsRFSlave = false;

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
		setBackButtonVisibility(false);
	}

	@Override
	protected void obtainExtrasData(Bundle bd) {
		// 获取主从机通用扩展信息
		mIsRFSlave = bd.getBoolean("is_rf_slave");
	}

	@Override
	protected UIType obtainUIType() {
		// 智能安防
		return UIType.SMART_SECURITY;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		// initDefaultSlaveInfo runs before the list is built; this method itself adds an empty
		// list.
		initDefaultSlaveInfo();
		return new ArrayList<>();
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the shared history helper that the history page has been left; the history screen
		// sets this back to false in its own onResume.
		if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
			Jd3in1TabActivity.sharedJd3in1HistoryHelper.setLeaveHistoryPage(true);
		}
	}
}
