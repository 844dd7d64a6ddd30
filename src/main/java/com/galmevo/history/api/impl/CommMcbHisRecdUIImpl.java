/*
 * Pulls common alarm history by index in pages and saves it with rewritten indexes and timestamps
 * that never go backwards. startRealQuery asks for mMaxQueryCount records after the stored last
 * index and arms a delay task whose callback runs startRealQuery again. The hook handles event
 * 1285, an early notice that triggers a query, and event 1286, which delivers a batch to
 * procCommRFHisRecd. That method saves the batch, advances the stored last index and requests the
 * next page. Index bookkeeping and queries run inside blocks synchronized on mHisRecdInfo.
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
import java.util.List;

/**
 * 公共报警历史记录UI实现
 * 
 */
public class CommMcbHisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {
	private final static int DEF_QUERY_COUNT = 3;
	private final static String HIS_RECD_COMM_RF_HOOK_NAME = "history_record_comm_rf_hook_";
	private CommMcbHisRecdHook mMcbHisRecdHook;
	/**
	 * Timestamp of the newest stored item; later items older than it are raised to it.
	 */
	private int mLastTimestamp = 0;
	
	public CommMcbHisRecdUIImpl(int handle) {
		super(handle);
		mHisRecdInfo = new ClibMcbHisRecdInfo();
		mHisRecdInfo.setHandle(handle);
		mHisRecdInfo.setDataType(HisRecdDataType.MCB_COMM);
		
		setQueryCount(DEF_QUERY_COUNT);
		mCommDevDBHisHelper.addTableColume("c_curve", new byte[0] );
		ClibMcbHisRecdItem lastItem = getLastHisItem();
		if (null != lastItem) {
			mLastTimestamp = lastItem.mTimeStamp;
		}
		
		mMcbHisRecdHook = new CommMcbHisRecdHook(getHookName(HIS_RECD_COMM_RF_HOOK_NAME));
	}

	/**
	 * Accepts a batch only if its rebuilt start index equals mLastQueryIndex. It then renumbers
	 * items, saves the valid ones and moves the stored last index forward by validSize.
	 */
	private void procCommRFHisRecd() {
		if (mHisRecdInfo == null) {
			return;
		}
		
		synchronized (mHisRecdInfo) {
			int lastIndex = mCommDevDBHisHelper.getLastIndex();
			// 低16位取设备返回的起始索引，高16位沿用本地索引
			int itemIndex = mHisRecdInfo.getFirstIndex() & 0x0000ffff;
			// Example: device first index 0x0003 and local last index 0x00010002 give 0x00010003.
			itemIndex |= lastIndex & 0xffff0000;
			
			// A reply for a start other than the last request is dropped before its items are
			// taken.
			if (mLastQueryIndex !=itemIndex) {
				Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
				return;
			}
			
			ClibMcbHisRecdItem[] devHisRecdInfos = mHisRecdInfo.takeDevHisItems();
			if (null == devHisRecdInfos || devHisRecdInfos.length <=0) {
				Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
				return;
			}
			List<ClibMcbHisRecdItem> statList = new ArrayList<ClibMcbHisRecdItem>();
			// Caps the batch at the gap between the device's current index and the stored last
			// index. Example: 3 items with current 101 and last 100 keep 1.
			int validSize = Math.min(devHisRecdInfos.length, mHisRecdInfo.getCurrentIndex() - lastIndex);
			for (int i = 0; i < validSize; i++) {
				ClibMcbHisRecdItem item = devHisRecdInfos[i];
				// Invalid items still receive an index and count toward validSize, so the last
				// index moves past them.
				item.mIndex = itemIndex++;
				if (!devHisRecdInfos[i].mValid) {
					continue;
				}
				
				// Only timestamps after the cutoff are raised; earlier or -1 times pass through
				// unchanged.
				if (devHisRecdInfos[i].mTimeStamp > 946656000
						&& devHisRecdInfos[i].mTimeStamp < mLastTimestamp) {
					devHisRecdInfos[i].mTimeStamp = mLastTimestamp;
					Log.History.e("reset history item timestamp to %d, item : %s", mLastTimestamp, devHisRecdInfos[i]);
				}
				statList.add(devHisRecdInfos[i]);
				mLastTimestamp = devHisRecdInfos[i].mTimeStamp;
			}
			
			// Only logs the mismatch; the stored index still advances by validSize.
			if (itemIndex > lastIndex + validSize) {
				Log.History.e("find device response range, validSize : %d, mLastQueryIndex : %d, lastIndex : %d, itemIndex : %d.",
						validSize, mLastQueryIndex, lastIndex + validSize, itemIndex);
			}

			//TODO 减去无效的记录数
			lastIndex += validSize;
			
			mCommDevDBHisHelper.saveHisRecdItems(statList);
			// 这里更新查询索引，可能跟底层查询到的最后一条索引有出入。这样的话后续查询的时候就比较麻烦了
			mCommDevDBHisHelper.setLastIndex(lastIndex);
			
			Log.History.w("add new item to local databases,size = %d,lastIndex = %d.", statList.size(), lastIndex);
			// The stored last index has moved, so lastIndex + 1 no longer equals mLastQueryIndex
			// and the next page is requested without force.
			startRealQuery(false);
		}
	}

	/**
	 * When the device reports a positive max count, the stored last index is pulled into the range
	 * from current minus max to current. Example: current 120, max 50 and stored 10 reset it to 70
	 * and query from 71. Returns true only when a query is sent.
	 */
	private boolean startRealQuery(boolean force) {
		if (mHisRecdInfo == null) {
			return false;
		}
		
		synchronized (mHisRecdInfo) {
			int lastIndex = mCommDevDBHisHelper.getLastIndex();
			Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s", 
					lastIndex, mHisRecdInfo);
			
			if (mHisRecdInfo.getMaxCount() > 0 ) {
				// 异常情况处理，索引超出范围时重置
				if (lastIndex > mHisRecdInfo.getCurrentIndex()
						|| lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
					lastIndex = mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount();
					mCommDevDBHisHelper.setLastIndex(lastIndex);
					Log.History.e("reset The last index to %d.", lastIndex);
				}
				
				// 查询指定范围内的记录
				if ((mLastQueryIndex != lastIndex + 1|| force) 
						&& lastIndex < mHisRecdInfo.getCurrentIndex()
						&& lastIndex >= mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
					
					int value = HistoryRecordModule.jniCommQueryHistory(mHandle, 
							lastIndex + 1, mMaxQueryCount, HisReqQueryType.INDEX.ordinal());
					int result = KitRs.clibRsMap(value);
					Log.History.e("send cmd to query history,cmd : %d, ignoreRepeatReq : %s, result : %d.", 
							lastIndex + 1, force, result);
					if (result == 0) {
						// 记录已经下发查询的索引
						mLastQueryIndex = lastIndex + 1;
						// 设置一个延时检查任务
						startDelayTask(10000L);
						return true;
					}
				}
			}
		}

		return false;
	}
	
	@Override
	protected void doDelayTask() {
		super.doDelayTask();
		// mHasDelayTask, read after the base call, decides whether the retry is forced.
		startRealQuery(mHasDelayTask);
	}
	

	@Override
	public boolean startForceQuery() {
		if (!updateHisInfo()) {
			return false;
		}
		// The hook is added before the forced query so the reply event is caught.
		addProcHook(mMcbHisRecdHook);
		// 强制查询数据
		return startRealQuery(true);
	}
	
	@Override
	public boolean startSingleQuery() {
		// Acts only when mHasAddHook is false; otherwise it returns false.
		if (!mHasAddHook) {
			return startForceQuery();
		}
		return false;
	}
	
	@Override
	public boolean stopQuery() {
		removeProcHook(mMcbHisRecdHook.name());
		return super.stopQuery();
	}
	
	/**
	 * 历史记录Hook 
	 */
	private class CommMcbHisRecdHook extends ClibEventHook {

		private CommMcbHisRecdHook(String hookName) {
			super(hookName);
			// Registers this device's handle for the 1285–1287 range; procEvent handles 1285 and
			// 1286.
			registerCareEvent(CommMcbHisRecdUIImpl.this.mHandle, 1285,
					1287);
		}

		@Override
		public boolean procEvent(int msgId, int subHandle, int param) {
			switch (msgId) {
				case 1285: {
					//收到历史提前通知
					if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(subHandle)
							&& updateHisInfo()) {
						// Clears mHasDelayTask, which doDelayTask passes as the force flag to
						// startRealQuery.
						mHasDelayTask = false;
						
						startRealQuery(false);
						return true;
					}
					break;
				}
				case 1286: {
					//收到了历史
					if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(subHandle)
							&& updateHisInfo()) {
						procCommRFHisRecd();
						
						return true;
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
