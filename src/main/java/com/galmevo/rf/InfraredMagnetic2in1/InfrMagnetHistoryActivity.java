/*
 * Shows the stored history of one device, identified by an integer handle passed in the launching
 * intent's extras. onCreate reads the handle, resolves the device object through UserManager and
 * builds an InfrMagnetHistoryHelper. The list data, history queries and saving are all handed to
 * that helper. Callback events then drive the flow: one event pulls records from the SDK and
 * redraws, another restarts the record agent and queries the newest items. onResume and onPause
 * use the helper without a null check, so it must be created in onCreate first.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;

import java.util.List;

public class InfrMagnetHistoryActivity extends CommHistoryActivity {
	public InfrMagnetHistoryHelper mInfrMagnetHistoryHelper;

	private DevInfo mMasterDev;
	private Slave mSlave;

	private int mHandle;

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras the handle stays 0.
			mHandle = bundle.getInt("handle");
		}
	}

	private boolean refreshData() {
		Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			mMasterDev = obj.dev_info;
			if (obj instanceof Slave) {
				mSlave = (Slave) obj;
			}
		}

		// mSlave is only ever assigned, never cleared, so a slave found by an earlier call keeps
		// the result true even when this lookup fails.
		return mSlave != null;
	}

	@Override
	protected void CallbackHandler(int what, int handle, int err) {
		super.CallbackHandler(what, handle, err);
		// onDestroy sets the helper to null, so events that arrive after it are ignored here.
		if (this.isFinishing() || mInfrMagnetHistoryHelper == null) {
			return;
		}

		switch (what) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			checkStatus(what, handle, mMasterDev);
			break;
		// TM_DATA_QUERY_SUCCESS
		case 2409:
			Log.Activity.d("DEBUG TM_DATA_QUERY_SUCCESS 数据查询成功，err_no = " + err);
			if (mInfrMagnetHistoryHelper != null) {
				mInfrMagnetHistoryHelper.obtainHisFromSDK();
				refreshHistory();
			}
			break;

		// SAE_RF_DEV_HISCURVE_SUMMARY
		case 1294:
			Log.Activity.d("DEBUG SAE_RF_DEV_HISCURVE_SUMMARY type摘要变化, err_no = " + err);
			if (mInfrMagnetHistoryHelper != null) {
				mInfrMagnetHistoryHelper.initHistoryRecordAgent(mHandle);
				mInfrMagnetHistoryHelper.queryAllNewestHistoryItem(err, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected List<List<CommHistoryUiItem>> getChildData() {
		return mInfrMagnetHistoryHelper.getChildData();
	}

	@Override
	protected List<Integer> getGroupData() {
		return mInfrMagnetHistoryHelper.getGroupData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		refreshData();
		setTitleVisibility(false);
		mInfrMagnetHistoryHelper = new InfrMagnetHistoryHelper(getApplicationContext(), mHandle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInfrMagnetHistoryHelper != null) {
			mInfrMagnetHistoryHelper.clearRemainCount();
			mInfrMagnetHistoryHelper.saveAllHistories();
			mInfrMagnetHistoryHelper = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInfrMagnetHistoryHelper.setLeaveHistoryPage(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkStatus(0, mHandle, mMasterDev);
		mInfrMagnetHistoryHelper.setQueryNewestState(false);
		mInfrMagnetHistoryHelper.setLeaveHistoryPage(false);
	}

	@Override
	protected void refreshHistory() {
		// Runs before super.refreshHistory so the helper's group and child lists are current when
		// the parent refresh runs.
		mInfrMagnetHistoryHelper.filterAllHistory2UiData();
		super.refreshHistory();
	}
}
