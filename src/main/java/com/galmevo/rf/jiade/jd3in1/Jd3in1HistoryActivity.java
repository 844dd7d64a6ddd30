/*
 * Filtered history screen for the three-in-one detector. Its data lives in a helper held as a
 * static field on Jd3in1TabActivity, shared with other screens; every access checks it for null,
 * and the group and child lists come straight from it. The device handle is read from the intent
 * extras, resolved to a device object, and resolved again on status callbacks. Choosing a filter
 * rebuilds the helper's lists for that filter and then runs the base refresh.
 */
package com.galmevo.rf.jiade.jd3in1;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.filter.CommFilterHistoryActivity;
import com.galmevo.history.filter.HistoryFilterData;

import java.util.ArrayList;
import java.util.List;

public class Jd3in1HistoryActivity extends CommFilterHistoryActivity {
	private int handle;
	private DevInfo dev;
	private Slave slave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisibility(false);
		getExtraData();
		// Filter type 0 is the "all" entry in getFilters, and the helper's isSameType matches it
		// for every record.
		refreshData();

		// 默认显示全部记录
		setFilterType(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
			Jd3in1TabActivity.sharedJd3in1HistoryHelper.setLeaveHistoryPage(false);
		}
		checkStatus(0, handle, dev);
	}

	@Override
	protected void refreshHistory() {
		// The helper filters by the current type before super.refreshHistory, so the base refresh
		// works on lists that already match the filter.
		if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
			Jd3in1TabActivity.sharedJd3in1HistoryHelper.filterAllHistory2UiData(getCurrFilterType());
		}
		super.refreshHistory();
	}

	@Override
	protected List<List<CommHistoryUiItem>> getChildData() {
		return Jd3in1TabActivity.sharedJd3in1HistoryHelper != null ? Jd3in1TabActivity.sharedJd3in1HistoryHelper.getChildData() : null;
	}

	@Override
	protected List<Integer> getGroupData() {
		return Jd3in1TabActivity.sharedJd3in1HistoryHelper != null ? Jd3in1TabActivity.sharedJd3in1HistoryHelper.getGroupData() : null;
	}
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				refreshData();
				checkStatus(what, arg1, dev);
				break;
			// 1285 starts a history query in the helper; 1286 calls obtainHisFromSDK and then
			// filters and redraws the result.
			case 1285:
				if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
					Jd3in1TabActivity.sharedJd3in1HistoryHelper.startQueryHistory();
				}
				break;
			case 1286:
				if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
					Jd3in1TabActivity.sharedJd3in1HistoryHelper.obtainHisFromSDK();
					refreshHistory();
				}
				break;
			default:
				break;
		}
	}
	
	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
	}
	
	private boolean refreshData() {
		// If the lookup fails, dev and slave keep values from an earlier call, and the returned
		// flag reports whether a slave has ever been resolved.
		Obj o = UserManager.getObjByHandle(handle, isPhoneUser);
		if (o != null && o.dev_info != null) {
			dev = o.dev_info;
			if (o instanceof Slave) {
				slave = (Slave) o;
			}
		}
		return slave != null;
	}

	@Override
	protected PopMenuItemClickListener getFilterClickListener() {
		return new PopMenuItemClickListener() {
			@Override
			public void onItemClick(String item) {
				// Picking the filter already in use, or a null item, does nothing; otherwise the
				// list is filtered again and scrolled back to the top.
				if (null == item
						|| item.equals(getCurrFilterDesc())) {
					return;
				}
				setFilterDesc(item);
				refreshHistory();
				backToTop();
			}
		};
	}

	@Override
	protected @NonNull List<HistoryFilterData> getFilters() {
		List<HistoryFilterData> filterTitles = new ArrayList<>();
		filterTitles.add(new HistoryFilterData(
				0,
				getString(R.string.rf_jiade_3in1_his_filter_item_all)));
		filterTitles.add(new HistoryFilterData(
				Jd3in1HistoryHelper.UI_TYPE_CO,
				getString(R.string.rf_jiade_3in1_his_filter_item_co)));
		filterTitles.add(new HistoryFilterData(
				Jd3in1HistoryHelper.UI_TYPE_GAS,
				getString(R.string.rf_jiade_3in1_his_filter_item_gas)));
		filterTitles.add(new HistoryFilterData(
				Jd3in1HistoryHelper.UI_TYPE_SMOKE,
				getString(R.string.rf_jiade_3in1_his_filter_item_smoke)));

		return filterTitles;
	}
}
