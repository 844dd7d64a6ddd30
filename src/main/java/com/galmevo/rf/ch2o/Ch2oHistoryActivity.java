/*
 * Shows the formaldehyde sensor's history tab. A Ch2oHistoryHelper filters the RF history records
 * and supplies the grouped rows that CommHistoryActivity lists, with a title, colour and
 * description for each record. Event 1285 starts a history query in the helper, and 1286 pulls the
 * results from the SDK and redraws, so new records appear only after that pair. onResume and
 * onPause tell the helper whether the page is shown, and device events refresh mDev for
 * checkStatus.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.CommRfFilterHistoryHelper;

import java.util.List;

/**
 * The formaldehyde sensor's history tab: its alarms, recoveries and battery records, by day.
 */
public class Ch2oHistoryActivity extends CommHistoryActivity {
	/**
	 * Built in onCreate, then used by the lifecycle calls and callbacks.
	 */
	private Ch2oHistoryHelper mHistoryHelper;
	/**
	 * Stays null until the handle resolves to an object with dev_info; a later failed lookup keeps
	 * the last value.
	 */
	private DevInfo mDev;

	/** The records the tab shows, with the panel's texts and colours. */
	private static class Ch2oHistoryHelper extends CommRfFilterHistoryHelper {
		Ch2oHistoryHelper(Context context, int handle) {
			super(context, handle);
		}

		@Override
		protected boolean isValidHisInfo(@NonNull RfCommHistoryItem item) {
			// Uses the rule in Ch2oTabActivity, so both pages accept the same records.
			return Ch2oTabActivity.isValidHisInfo(item);
		}

		@Override
		protected int getHistoryItemTitleBgColor(@NonNull RfCommHistoryItem item) {
			switch (item.type) {
			case 8:// 报警恢复
				return mContext.getResources().getColor(R.color.ch2o_alarm_safe);
			case 3:// 电池
				// A battery record with value 1 gets the low-battery colour; any other value gets
				// the safe colour.
				return mContext.getResources().getColor(item.value == 1 ? R.color.ch2o_alarm_battery_low
						: R.color.ch2o_alarm_safe);
			default:// 报警
				return mContext.getResources().getColor(R.color.ch2o_alarm_alarm);
			}
		}

		@Override
		@NonNull
		protected String getHistoryItemTitle(@NonNull RfCommHistoryItem item) {
			// Titles split the types exactly as the colours do, so each row's text and colour
			// agree.
			switch (item.type) {
			case 8:
				return mContext.getString(R.string.hcho_history_ctrl_normal);
			case 3:
				return mContext.getString(item.value == 1 ? R.string.guard_desp_low_power
						: R.string.guard_desp_normal_power);
			default:
				return mContext.getString(R.string.hcho_history_ctrl_alrm);
			}
		}

		@Override
		@NonNull
		protected String getHistoryItemDesc(@NonNull RfCommHistoryItem item) {
			String desc = RfCommHistoryItem.getHistoryDesc(mContext, item,
					(byte) RfCommHistoryItem.DEVICE_TYPE_CH2O, 0);
			// A null description becomes empty to keep the @NonNull promise.
			return desc != null ? desc : "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisibility(false);
		mHistoryHelper = new Ch2oHistoryHelper(this, mHandle);
		refreshDev();
	}

	private void refreshDev() {
		Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			mDev = obj.dev_info;
		}
	}

	@Override
	protected void onResume() {
		// The flag is cleared before super.onResume runs and set again only after super.onPause,
		// so the helper counts the page as shown for all of the base class's resume work.
		mHistoryHelper.setLeaveHistoryPage(false);
		super.onResume();
		checkStatus(0, mHandle, mDev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHistoryHelper.setLeaveHistoryPage(true);
	}

	@Override
	protected void refreshHistory() {
		// The helper's UI data is rebuilt before the base class redraws, because the base class
		// reads it through getGroupData and getChildData.
		mHistoryHelper.filterAllHistory2UiData();
		super.refreshHistory();
	}

	@Override
	protected List<Integer> getGroupData() {
		return mHistoryHelper.getGroupData();
	}

	@Override
	protected List<List<CommHistoryUiItem>> getChildData() {
		return mHistoryHelper.getChildData();
	}

	@Override
	protected void CallbackHandler(int event, int handle, int err) {
		super.CallbackHandler(event, handle, err);
		// Once the page is finishing, only the base class handles the event.
		if (isFinishing()) {
			return;
		}
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshDev();
			// Unlike onResume, which passes 0 and mHandle, this passes the event and its handle.
			checkStatus(event, handle, mDev);
			break;
		case 1285:// 有新的历史记录
			mHistoryHelper.startQueryHistory();
			break;
		case 1286:// 历史记录查询完成
			// Results are read only after the query finishes, then shown at once.
			mHistoryHelper.obtainHisFromSDK();
			refreshHistory();
			break;
		default:
			break;
		}
	}
}
