/*
 * Stores MACBEE_V2 history for one device, using a set of already stored items to avoid saving
 * duplicates. startForceQuery adds the event hook, requests mMaxQueryCount records from the stored
 * last index and turns history display on in the native layer. The hook saves each batch that
 * arrives with event 1291. stopQuery turns display off, removes the hook, and moves the stored
 * last index across the contiguous run of stored indexes so the next query resumes there.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdInfo;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommMacbeeV2HisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {

	private final static String HIS_RECD_MACBEE_V2_HOOK_NAME = "history_record_macbee_v2_hook_";
	/**
	 * 需要检查的历史记录数
	 */
	private final static int MAX_CHECK_COUNT = 128;
	/**
	 * 每次查询的历史记录数
	 */
	private final static int MAX_QUERY_COUNT = 200;
	private MacbeeV2HisRecdHook mMacbeeV2HisRecdHook;
	/**
	 * Membership relies on the item's equals and hashCode; it mirrors what the database holds and
	 * is emptied by clearHisItems.
	 */
	private Set<ClibMcbHisRecdItem> mLocalHisRecds = new HashSet<ClibMcbHisRecdItem>();

	public CommMacbeeV2HisRecdUIImpl(int handle) {
		super(handle);
		mHisRecdInfo = new ClibMcbHisRecdInfo();
		mHisRecdInfo.setHandle(handle);
		mHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V2);

		// 设置每次查询的历史记录数
		setQueryCount(MAX_QUERY_COUNT);

		// 添加曲线字段
		mCommDevDBHisHelper.addTableColume(
		        "c_curve", new byte[0]);

		// Loads existing rows so that items received again after a restart are not saved twice.
		List<ClibMcbHisRecdItem> devHisRecds = mCommDevDBHisHelper
		        .queryAllHisItems();
		if (devHisRecds != null && !devHisRecds.isEmpty()) {
			mLocalHisRecds.addAll(devHisRecds);
		}

		mMacbeeV2HisRecdHook = new MacbeeV2HisRecdHook(
		        getHookName(HIS_RECD_MACBEE_V2_HOOK_NAME));
	}

	/**
	 * Keeps only items with a positive timestamp that are not yet in the set. They are added to
	 * the set before saving, and the save result is ignored.
	 */
	private void procMacbeeV2HisRecd() {
		if (mHisRecdInfo == null) {
			return;
		}

		synchronized (mHisRecdInfo) {
			Log.History.i("proc macbee v2 history item." + mHisRecdInfo);
			ClibMcbHisRecdItem[] devHisRecdInfos = mHisRecdInfo
			        .takeDevHisItems();
			if (null == devHisRecdInfos || devHisRecdInfos.length <= 0) {
				return;
			}

			List<ClibMcbHisRecdItem> saveList = new ArrayList<ClibMcbHisRecdItem>(
			        devHisRecdInfos.length);
			for (ClibMcbHisRecdItem item : devHisRecdInfos) {
				if (item.mTimeStamp > 0 && !mLocalHisRecds.contains(item)) {
					saveList.add(item);
				}
			}

			// 更新数据库
			if (!saveList.isEmpty()) {
				mLocalHisRecds.addAll(saveList);

				// 保存本地历史记录
				mCommDevDBHisHelper.saveHisRecdItems(saveList);
				Log.History.w("add new item to local databases,size = %d.",
				        saveList.size());
			}
		}
	}

	/**
	 * Emptying the set means items received again after a clear are stored again.
	 */
	@Override
	public boolean clearHisItems() {
		mLocalHisRecds.clear();
		return super.clearHisItems();
	}

	@Override
	public boolean startForceQuery() {
		addProcHook(mMacbeeV2HisRecdHook);
		// The query starts at the stored last index itself, the value stopQuery wrote.
		int lastIndex = mCommDevDBHisHelper.getLastIndex();
		int value = HistoryRecordModule.jniCommQueryHistory(mHandle, lastIndex,
		        mMaxQueryCount, HisReqQueryType.MACBEE_V2.ordinal());
		int result = KitRs.clibRsMap(value);

		// The display toggle's result is mapped but not used; the return value reflects only the
		// query result.
		value = HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle, true);
		KitRs.clibRsMap(value);

		Log.History.e("prepare to query history,index : %d.result : %d.",
		        lastIndex, result);
		return result == 0;
	}

	@Override
	public boolean startSingleQuery() {
		if (!mHasAddHook) {
			return startForceQuery();
		}
		return false;
	}

	@Override
	public boolean stopQuery() {
		int value = HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle, false);
		KitRs.clibRsMap(value);

		removeProcHook(mMacbeeV2HisRecdHook.name());

		List<ClibMcbHisRecdItem> recds = getAllHisItems();
		if (recds == null || recds.isEmpty()) {
			Log.History.e("the local history items is empty.");
			return true;
		}

		// Start of a MAX_CHECK_COUNT-wide window ending at the first item's index. Example: first
		// index 500 gives 373, and a stored last index of 400 raises it to 400.
		int startIndex = recds.get(0).mIndex - MAX_CHECK_COUNT + 1;
		int lastIndex = mCommDevDBHisHelper.getLastIndex();
		Log.History.i("local last index is %d . calculate start index : %d. "
		        + "item.length : %d", lastIndex, startIndex, recds.size());

		if (lastIndex > startIndex) {
			startIndex = lastIndex;
		}

		// Items are taken in list order. Those below startIndex are skipped, each item equal to it
		// advances it by one, and the first higher item stops the walk. Example: start 400 with
		// items 400, 401, 403 ends at 402.
		for (ClibMcbHisRecdItem item : recds) {
			if (item.mIndex < startIndex) {
				continue;
			}

			if (item.mIndex == startIndex) {
				startIndex++;
			} else {
				break;
			}
		}

		Log.History.i("modify last index form %d to %d.", lastIndex, startIndex);
		// Persisted, so the next startForceQuery begins its query at this index.
		mCommDevDBHisHelper.setLastIndex(startIndex);

		return super.stopQuery();
	}

	/**
	 * 历史记录Hook 
	 */
	private class MacbeeV2HisRecdHook extends ClibEventHook {

		private MacbeeV2HisRecdHook(String hookName) {
			super(hookName);
			// Registers this device's handle for the 1291–1292 range; procEvent acts only on 1291.
			registerCareEvent(CommMacbeeV2HisRecdUIImpl.this.mHandle,
			        1291,
			        1292);
		}

		@Override
		public boolean procEvent(int msgId, int subHandle, int param) {
			boolean res = false;
			switch (msgId) {
				// 收到历史记录
				case 1291: {
					// The device and history info must refresh, and subHandle must be one the
					// device cares about, before the batch is processed.
					if (updateDevInfo() && mBaseDev != null
					        && mBaseDev.isCareHandle(subHandle)
					        && updateHisInfo()) {
						procMacbeeV2HisRecd();
						res = true;
					}
					break;
				}
	
				default:
					break;
			}

			return res;
		}
	}

}
