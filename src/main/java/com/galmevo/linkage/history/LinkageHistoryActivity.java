/*
 * Shows the linkage rule log as a day-grouped history list, reading its group and child data from
 * the helper kept in a static field of HistorySetActivity, which may be null and is checked at
 * each use. Opening starts a log query, callback events query again and rebuild the lists, pausing
 * marks the log read and saves it, and destroying cancels a pending delayed full-log query.
 */
package com.galmevo.linkage.history;

import android.os.Bundle;

import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.List;

/***
 * 联动记录界面
 * 
 */
public class LinkageHistoryActivity extends CommHistoryActivity {

	@Override
	protected List<List<CommHistoryUiItem>> getChildData() {
		// Hands over the helper's own list, which it refills in place, so this reference stays
		// valid after each rebuild.
		return HistorySetActivity.mLinkageHistoryHelper != null ? HistorySetActivity.mLinkageHistoryHelper.getChildData() : null;
	}
	
	@Override
	protected List<Integer> getGroupData() {
		return HistorySetActivity.mLinkageHistoryHelper != null ? HistorySetActivity.mLinkageHistoryHelper.getGroupData() : null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.linkage_history_item_name);
		setBackButtonVisibility(true);
		
		if (null != HistorySetActivity.mLinkageHistoryHelper) {
			HistorySetActivity.mLinkageHistoryHelper.startQuery();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//从记录界面退出时设置为已读取状态并保存
		LinkageManager.getInstance().setRuleLogRead();		
		LinkageManager.getInstance().saveRuleLog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (null != HistorySetActivity.mLinkageHistoryHelper) {
			HistorySetActivity.mLinkageHistoryHelper.leaveHistoryPage();
		}
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		
		switch (what) {
		// 继续查询并重新获取所有联动日志, 然后刷新界面
		case 2169: {
			if (HistorySetActivity.mLinkageHistoryHelper != null) {
				HistorySetActivity.mLinkageHistoryHelper.startQuery();
				// The lists are rebuilt before refreshHistory, which runs even when there is no
				// helper.
				HistorySetActivity.mLinkageHistoryHelper.obtainAllLnkgRuleLogItem();
			}
			refreshHistory();
			break;
		}
		// 继续查询
		case 2173: {
			if (HistorySetActivity.mLinkageHistoryHelper != null) {
				HistorySetActivity.mLinkageHistoryHelper.startQuery();
			}
			break;
		}
		default:
			break;
		}
	};

}
