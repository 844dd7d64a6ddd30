/*
 * Shows the history page for an RF induction device, taking its list data from the static helper
 * held in InductionTabActivity rather than from this activity. onCreate reads the device handle
 * from the intent and looks up the device object. SDK callbacks then do one of three things:
 * refresh device status, ask the helper to re-query the newest records when the summary changes,
 * or pull fetched records and rebuild the lists. onResume and onPause tell the helper whether the
 * page is visible. onDestroy has the helper save its histories before clearing the shared
 * reference.
 */
package com.galmevo.rf.induction;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;

import java.util.List;

public class InductionHistoryV3Activity extends CommHistoryActivity {

	private DevInfo	mMasterDev;
	private Slave mSlave;
	private int mHandle;


	/* 获取扩展数据 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The handle is 0 when the extra is missing.
			mHandle = bundle.getInt("handle");
		}
	}

	/* 刷新数据 */
	private boolean refreshData() {
		// The fields change only when a device object with dev_info is found; a non-Slave object
		// leaves mSlave as it was, and callers here ignore the returned flag.
		Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			mMasterDev = obj.dev_info;
			if (obj instanceof Slave) {
				mSlave = (Slave) obj;
			}
		}
		return mSlave != null;
	}

	@Override
	protected void CallbackHandler(int event, int handle, int err) {
		super.CallbackHandler(event, handle, err);
		if (isFinishing()) {
			return;
		}
		switch (event) {
		// 刷新设备状态
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			checkStatus(event, handle, mMasterDev);
			break;
		// When the summary changes, the helper is first rebound to this handle so that the
		// newest-record query runs against the right device.
		case 1294:
			Log.Activity.d("DEBUG SAE_RF_DEV_HISCURVE_SUMMARY type摘要变化, err_no = " + err);
			if (InductionTabActivity.sharedInductionHelper != null) {
				InductionTabActivity.sharedInductionHelper.initHistoryRecordAgent(mHandle);
				InductionTabActivity.sharedInductionHelper.queryAllNewestHistoryItem(err, true);
			}
			break;
		case 2409:
			Log.Activity.d("DEBUG TM_DATA_QUERY_SUCCESS 数据查询成功，err_no = " + err);
			if (InductionTabActivity.sharedInductionHelper != null) {
				// Records are pulled from the SDK before refreshHistory, so the UI filter sees the
				// new data.
				InductionTabActivity.sharedInductionHelper.obtainHisFromSDK();
				refreshHistory();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected List<List<CommHistoryUiItem>> getChildData() {
		// The result is null once onDestroy has cleared the shared helper.
		List<List<CommHistoryUiItem>> ret = ((InductionTabActivity.sharedInductionHelper != null) ?
					InductionTabActivity.sharedInductionHelper.getChildData() : null);
		return ret;
	}

	@Override
	protected List<Integer> getGroupData() {
		return ((InductionTabActivity.sharedInductionHelper != null) ?
					InductionTabActivity.sharedInductionHelper.getGroupData() : null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtraData();
		refreshData();
		setTitleVisibility(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (InductionTabActivity.sharedInductionHelper != null) {
			InductionTabActivity.sharedInductionHelper.clearRemainCount();
			InductionTabActivity.sharedInductionHelper.saveAllHistories();
			// The helper is saved before the shared reference is dropped; every later helper call
			// in this class sees null and does nothing.
			InductionTabActivity.sharedInductionHelper = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (InductionTabActivity.sharedInductionHelper != null) {
			InductionTabActivity.sharedInductionHelper.setLeaveHistoryPage(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Event 0 is passed as a status check that is not tied to any callback.
		checkStatus(0, mHandle, mMasterDev);
		if (InductionTabActivity.sharedInductionHelper != null) {
			InductionTabActivity.sharedInductionHelper.setQueryNewestState(false);
			InductionTabActivity.sharedInductionHelper.setLeaveHistoryPage(false);
		}
	}

	@Override
	protected void refreshHistory() {
		if (InductionTabActivity.sharedInductionHelper != null) {
			// The helper rebuilds its UI lists before the base class refreshes, so the
			// getGroupData and getChildData calls return current data.
			InductionTabActivity.sharedInductionHelper.filterAllHistory2UiData();
		}
		super.refreshHistory();
	}
}
