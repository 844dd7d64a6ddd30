/*
 * Shows the door lock's history grouped by day, using the base history page. DoorLockHistoryHelper
 * filters the records through DoorLockTabActivity.isValidHisItem and gives each one a title,
 * colour and description based on its type and value. The activity passes the helper's group and
 * child data to the base list. Event 1285 starts a query, and event 1286 pulls the results and
 * redraws. onResume and onPause tell the helper whether the page is showing.
 */
package com.galmevo.rf.lock;

import android.content.Context;
import android.graphics.Color;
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
 * The door lock's record tab: door and lock openings and closings, forced-open alerts and low
 * battery, by day, in the control panel's words and colours.
 */
public class DoorLockRecordActivity extends CommHistoryActivity {
	/**
	 * Created in onCreate; onResume, onPause and the callbacks all use it, so they depend on
	 * onCreate having run first.
	 */
	private DoorLockHistoryHelper mHistoryHelper;
	/**
	 * Keeps the last dev_info found; refreshDev leaves it unchanged when the lookup fails.
	 */
	private DevInfo mDev;

	private static class DoorLockHistoryHelper extends CommRfFilterHistoryHelper {
		DoorLockHistoryHelper(Context context, int handle) {
			super(context, handle);
		}

		@Override
		protected boolean isValidHisInfo(@NonNull RfCommHistoryItem item) {
			return DoorLockTabActivity.isValidHisItem(item);
		}

		@Override
		protected int getHistoryItemTitleBgColor(@NonNull RfCommHistoryItem item) {
			// Type 0 with value 1 gives #FF70C7 and any other value #28EDFF. Type 3 gives #FB8797.
			// Type 4 with value 1 gives #FE0770, while type 4 with value 0, type 1 and unknown
			// types all give #FFFF00.
			switch (item.type) {
			case 0:
				return item.value == 1 ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
			case 3:
				return Color.parseColor("#FB8797");
			case 4:
				return item.value == 1 ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
			default:
				return Color.parseColor("#FFFF00");
			}
		}

		@Override
		@NonNull
		protected String getHistoryItemTitle(@NonNull RfCommHistoryItem item) {
			// Unknown types get an empty title.
			switch (item.type) {
			case 1:
				return mContext.getString(R.string.his_type_unexpected_vibrate);
			case 0:
				return mContext.getString(item.value == 1 ? R.string.his_type_door_on : R.string.his_type_door_off);
			case 3:
				return mContext.getString(R.string.his_type_low_power);
			case 4:
				return mContext.getString(item.value == 1 ? R.string.his_type_lock_on : R.string.his_type_lock_off);
			default:
				return "";
			}
		}

		@Override
		@NonNull
		protected String getHistoryItemDesc(@NonNull RfCommHistoryItem item) {
			// Null is turned into an empty string so the @NonNull return holds.
			String desc = RfCommHistoryItem.getHistoryDesc(mContext, item,
					(byte) RfCommHistoryItem.DEVICE_TYPE_MAGNET_DOORLOCK, 0);
			return desc != null ? desc : "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisibility(false);
		mHistoryHelper = new DoorLockHistoryHelper(this, mHandle);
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
		// The flag is cleared before super.onResume, so anything the base resume starts already
		// sees the page as shown.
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
		// The helper's data is rebuilt first, so getGroupData and getChildData return current
		// lists when the base refresh runs.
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
		// Callbacks are ignored once the page is closing.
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
			checkStatus(event, handle, mDev);
			break;
		case 1285:// 有新的历史记录
			mHistoryHelper.startQueryHistory();
			break;
		case 1286:// 历史记录查询完成
			// The finished query's results are loaded into the helper, then refreshHistory filters
			// and redraws them.
			mHistoryHelper.obtainHisFromSDK();
			refreshHistory();
			break;
		default:
			break;
		}
	}
}
