/*
 * Keeps a local list of linkage history items, seeded from the database, and fills gaps in it by
 * asking the native layer for missing index ranges. startForceQuery adds the event hook and
 * queries from the stored last index plus one. The hook reacts to event 2169 for this handle by
 * running procCommLnkgHisRecd, and to event 2173 by querying up to the announced index.
 * procCommLnkgHisRecd saves new items and then calls startRealQuery again. The list, the stored
 * last index and mLastQueryIndex are read and changed only inside blocks synchronized on
 * mHisRecdInfo.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.SuperHisRecdUI;
import com.galmevo.history.data.ClibLnkgHisRecdInfo;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 公共联动历史记录UI实现
 * 用于公共联动设备的历史记录获取
 */
public class CommLnkgHisRecdUIImpl extends SuperHisRecdUI<ClibLnkgHisRecdItem> {
	/**
	 * Default per-query record count, handed to setQueryCount in the constructor.
	 */
	private final static int DEF_QUERY_COUNT = 50;
	// 联动历史记录Hook名称
	private final static String HIS_RECD_LNKG_HOOK_NAME = "history_record_lnkg_hook_";
	/**
	 * Added by startForceQuery through addProcHook and removed by name in stopQuery.
	 */
	private CommLnkgHisRecdHook mLnkgHisRecdHook;
	// 本地存储的联动历史记录
	private List<ClibLnkgHisRecdItem> mLnkgHisSets = new LinkedList<ClibLnkgHisRecdItem>();
	
	/**
	 * Seeds mLnkgHisSets from the database so that duplicate filtering and the gap check in
	 * startRealQuery also cover items stored in earlier sessions.
	 */
	public CommLnkgHisRecdUIImpl(int handle, int maxCount) {
		super(handle, ClibLnkgHisRecdItem.class, maxCount);
		mHisRecdInfo = new ClibLnkgHisRecdInfo();
		mHisRecdInfo.setHandle(handle);
		mHisRecdInfo.setDataType(HisRecdDataType.LINKAGE);
		
		setQueryCount(DEF_QUERY_COUNT);
		
		List<ClibLnkgHisRecdItem> devHisRecds = mCommDevDBHisHelper.queryAllHisItems();
		if (!SysUtils.Arrays.isEmpty(devHisRecds)) {
			mLnkgHisSets.addAll(devHisRecds);
		}
		
		mLnkgHisRecdHook = new CommLnkgHisRecdHook(getHookName(HIS_RECD_LNKG_HOOK_NAME));
	}

	/**
	 * The current index is stored as the last index before the batch is taken, so it moves forward
	 * even when the batch turns out empty.
	 */
	private void procCommLnkgHisRecd() {
		Log.History.e("proc comm linkage history，oldLastIndex = %d, %s: ", mCommDevDBHisHelper.getLastIndex(), mHisRecdInfo);
		synchronized (mHisRecdInfo) {
			int currentIndex = mHisRecdInfo.getCurrentIndex();
			// 更新最后一条待查询的历史记录索引
			mCommDevDBHisHelper.setLastIndex(currentIndex);
			
			ClibLnkgHisRecdItem[] devHisRecdInfos = mHisRecdInfo.takeDevHisItems();
			// An empty batch returns here, so no follow-up query is sent.
			if (SysUtils.Arrays.isEmpty(devHisRecdInfos)) {
				return;
			}
			
			List<ClibLnkgHisRecdItem> loadItems = new LinkedList<ClibLnkgHisRecdItem> ();
			for (ClibLnkgHisRecdItem item : devHisRecdInfos) {
				// Duplicates are judged by the item's equals, against every item kept so far.
				if (!mLnkgHisSets.contains(item)) {
					loadItems.add(item);
				}
			}
			
			// 更新数据库
			if (mCommDevDBHisHelper.saveHisRecdItems(loadItems)) {
				// 保存成功之后再更新历史
				mLnkgHisSets.addAll(loadItems);
			}
			
			Log.History.w("add new item to local databases,size = %d,lastIndex = %d.", loadItems.size(), currentIndex);
			startRealQuery(currentIndex);
		}
	}

	/**
	 * Sorts the list newest first and walks down from cmdIndex while item indexes keep matching
	 * one by one; the first mismatch ends the contiguous run and marks a gap. With an empty list
	 * it asks for cmdIndex alone. Example: cmdIndex 10 and stored indexes 10, 9, 6 give
	 * needMaxIndex 8 and needMinIndex 6, so two records are requested from index 8.
	 */
	private boolean startRealQuery(int cmdIndex) {
		synchronized (mHisRecdInfo) {
			int lastIndex = mCommDevDBHisHelper.getLastIndex();
			Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s", 
					lastIndex, mHisRecdInfo);
			
			/* 优先检查未查询的记录 */
			// 排序后查询范围内是否是连续的
			if (!SysUtils.Arrays.isEmpty(mLnkgHisSets)) {
				// Descending order by mIndex, which the decrementing walk below depends on.
				Collections.sort(mLnkgHisSets, new Comparator<ClibLnkgHisRecdItem>() {
	                public int compare(ClibLnkgHisRecdItem obj1, ClibLnkgHisRecdItem obj2) {
	                    return obj2.mIndex - obj1.mIndex;
	                }
	            });
				
				int needMaxIndex = 0, needMinIndex = 0;
				int currentIndex = cmdIndex;		//第一个索引是需要查询的最新索引
				needMinIndex = currentIndex;		//默认最小索引等于最大索引
				
				Iterator<ClibLnkgHisRecdItem> it = mLnkgHisSets.iterator();
				while (it.hasNext()) {
					ClibLnkgHisRecdItem histItem = it.next();
					// If cmdIndex is newer than every stored item, the first item already
					// mismatches. Example: cmdIndex 12 with newest item 10 gives a range from 12
					// down to 10.
					if (histItem.mIndex != currentIndex) {	//如果当前索引值是错的，那可以查询最小值了
						needMinIndex = histItem.mIndex;
						break;
					}
					
					//正常的话，应该是递减
					currentIndex--;
				}
				
				needMaxIndex = currentIndex;
				Log.History.e("check need query range form %d to %d.", needMinIndex, needMaxIndex);
				
				// Skips the query when the range is empty or its top index is already the one last
				// requested.
				if (needMaxIndex != needMinIndex && mLastQueryIndex != needMaxIndex) {
					// 发送丢失的最小索引
					int queryCount = Math.abs(needMaxIndex - needMinIndex);
					// 如果查询范围大于单次查询数,或者缺失的查询范围和本地缓存的范围相当
					if (queryCount > mMaxQueryCount || queryCount == mLnkgHisSets.size()) {
						queryCount = mMaxQueryCount;
					}
					
					int value = HistoryRecordModule.jniCommQueryHistory(mHandle, needMaxIndex, queryCount, HisReqQueryType.LINKAGE.ordinal());
					int result = KitRs.clibRsMap(value);
					Log.History.e("send cmd to query history,cmd : %d. result : %d.", needMaxIndex, result);
					if (result == 0) {
						// 记录已经下发查询的最小索引
						mLastQueryIndex = needMaxIndex;
						return false;
					}
				}
				return false;
			}
			
			// With no local items, only the single record at cmdIndex is requested.
			int value = HistoryRecordModule.jniCommQueryHistory(mHandle, cmdIndex, 1, HisReqQueryType.LINKAGE.ordinal());
			int result = KitRs.clibRsMap(value);
			Log.History.e("send cmd to query history,cmd : %d. result : %d.", cmdIndex, result);
			if (result == 0) {
				// 记录已经下发查询的最小索引
				mLastQueryIndex = cmdIndex;
			}
		}
		return false;
	}
	
	/**
	 * Unread count is the device's current index minus the last read index, clamped at 0. It is 0
	 * when updateHisInfo fails.
	 */
	@Override
	public int getUnReadCount() {
		int unreadCount = 0;
		if (updateHisInfo()) {
			unreadCount = mHisRecdInfo.getCurrentIndex() - mCommDevDBHisHelper.getLastReadIndex();
		}
		
		return unreadCount >= 0 ? unreadCount : 0;
	}
	
	@Override
	public boolean startForceQuery() {
		if (!updateHisInfo()) {
			return false;
		} 
		addProcHook(mLnkgHisRecdHook);
		
		// mLastQueryIndex is reset to the stored last index before querying from the next one.
		mLastQueryIndex = mCommDevDBHisHelper.getLastIndex();
		return startRealQuery(mLastQueryIndex + 1);
	}
	
	@Override
	public boolean startSingleQuery() {
		// Acts only when mHasAddHook is false; otherwise it does nothing and returns false.
		if (!mHasAddHook) {
			return startForceQuery();
		}
		return false;
	}
	
	@Override
	public boolean stopQuery() {
		removeProcHook(mLnkgHisRecdHook.name());
		return super.stopQuery();
	}
	
	/**
	 * 历史记录Hook 
	 */
	private class CommLnkgHisRecdHook extends ClibEventHook {

		/**
		 * Both registrations pass 0 as the first argument; procEvent handles 2169 and 2173 from
		 * these ranges.
		 */
		private CommLnkgHisRecdHook(String hookName) {
			super(hookName);
			// 联动历史记录事件
			registerCareEvent(0, 2169, 2170);
			// 历史记录提前通知事件
			registerCareEvent(0, 2173, 2174);
		}

		@Override
		public boolean procEvent(int msgId, int subHandle, int param) {
			switch (msgId) {
				case 2169: {
					// For 2169, param carries a device handle, so events for other devices are
					// ignored.
					if (CommLnkgHisRecdUIImpl.this.mHandle != param) {
						return false;
					}

					if (updateHisInfo()) {
						procCommLnkgHisRecd();
						return true;
					}
					return false;
				}
					
				case 2173: {
					// 提前通知，查询历史记录
					if (mCommDevDBHisHelper.getLastIndex() < param) {
						startRealQuery(param);
						return false;
					}
					break;
				}
				default:
					break;
			}

			return false;
		}
	}
}
