/*
 * Wraps the HistoryRecordAgent singleton for one device handle and forwards query, save, delete
 * and read-state calls with mHandle. filterAllHistory2UiData fetches the agent's records, keeps
 * those the subclass accepts and groups them by calendar day. The result is a list of group
 * timestamps and a parallel list of row lists, which getGroupData and getChildData return without
 * copying. Subclasses decide which records are valid and which match a type, and supply each row's
 * title, description and title color. The handle must be set through the two-argument constructor
 * or initHistoryRecordAgent before the other calls, and filtering must run before the data
 * getters.
 */
package com.galmevo.history;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**  
 * @Description: 子设备CommRf协议相关的设备历史记录助手类，非相同类型产品，子类请继承该类实现相关方法
 */
public abstract class CommRfFilterHistoryHelper {
	
	/**
	 * Type value at or below which getAllHistoriesByType skips filtering and returns every record.
	 */
	public static final int UI_TYPE_ALL = 0;
	
	protected Context mContext;
	protected int mHandle;
	
	private List<Integer> mGroupData;
	private List<List<CommHistoryUiItem>> mChildData;
	
	/** 不要使用单参数的构造方法，建议使用双参数的构造函数  */
	public CommRfFilterHistoryHelper(Context context) {
		// Only the application context is kept, so the helper holds no activity. mHandle stays 0
		// until initHistoryRecordAgent runs.
		mContext = context.getApplicationContext();
		mGroupData = new ArrayList<>();
		mChildData = new ArrayList<>();
	}
	
	public CommRfFilterHistoryHelper(Context context, int handle) {
		this(context);
		initHistoryRecordAgent(handle);
	}
	
	/**  
	 * @Description: 初始化HistoryHelper，检查并初始化HistoryAgent
	 */
	public boolean initHistoryRecordAgent(int handle) {
		// The handle is stored even when the agent check fails, so later calls still address this
		// device.
		mHandle = handle;
		if(HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle,
				new HistoryRecordAgent.OnDefaultSupportV1Listener(true))) {
			Log.Activity.i("History Helper init successful.Current Support Macbee 2.0 : " 
					+ HistoryRecordAgent.getInstance().supportMacbeeV2(mHandle));
			return true;
		}
		return false;
	}
	
	/**  
	 * @Description: 获取所有历史记录 
	 */
	@NonNull
	public List<RfCommHistoryItem> getAllHistories() {
		return HistoryRecordAgent.getInstance().getAllHistories(mHandle);
	}
	
	/**  
	 * @Description: 获取所有历史记录，针对子设备，过滤器 
	 */
	@NonNull
	public List<RfCommHistoryItem> getAllHistoriesByType(int type) {
		List<RfCommHistoryItem> tmps = getAllHistories();
		
		Log.Activity.d("DEBUG history size = " + tmps.size());
		
		List<RfCommHistoryItem> hisList = new ArrayList<>();
		
		// A type of 0 or less returns all records. Higher types go through isSameType, which
		// accepts every record unless a subclass overrides it. In both cases the result is a newly
		// built list.
		if(type <= UI_TYPE_ALL) {
			hisList.addAll(tmps);
		} else {
			for(RfCommHistoryItem item : tmps) {
				if(isSameType(type, item)) {
					hisList.add(item);
				}
			}
		}
		return hisList;
	}
	
	/** 构造默认的{@link CommHistoryUiItem}对象 */
	public CommHistoryUiItem buildHistoryUiItem(@NonNull RfCommHistoryItem item, 
			boolean firstItem, boolean lastItem) {
		
		CommHistoryUiItem historyUiItem = new CommHistoryUiItem();
		historyUiItem.timestamp = item.timestamp;
		historyUiItem.titleBgColor = getHistoryItemTitleBgColor(item);
		historyUiItem.title = getHistoryItemTitle(item);
		historyUiItem.desc = getHistoryItemDesc(item);
		// The first row hides the timeline line above it and the last row hides the one below, so
		// the timeline starts and ends at the rows.
		historyUiItem.topLineVisible = firstItem ? View.INVISIBLE : View.VISIBLE;
		historyUiItem.bottomLineVisible = lastItem ? View.INVISIBLE : View.VISIBLE;
		
		return historyUiItem;
	}
	
	/**  
	 * @Description: 过滤所有历史记录，封装成能展示的List（分组形式）
	 * 		子类可以调取 {@link #getGroupData()}和 {@link #getChildData()}获取数据
	 */
	public void filterAllHistory2UiData() {
		filterAllHistory2UiData(UI_TYPE_ALL);
	}
	
	/**
	 * Groups consecutive items by their calendar date string, so items are expected in time order.
	 * Both outputs are cleared first. Example: valid items on days 05, 05, 04 give groups [t1, t3]
	 * and children [[a, b], [c]].
	 */
	public void filterAllHistory2UiData(int type) {
		List<RfCommHistoryItem> items = getAllHistoriesByType(type);
		mGroupData.clear();
		mChildData.clear();

		String lastDay = "";
		int lastValidIndex = -1;
		// Scans from the end for the last valid record so the loop below can flag it. The scan
		// stops at the first hit, and lastValidIndex stays -1 if no record is valid.
		for(int j = items.size() - 1; j >= 0 && lastValidIndex < 0; j--) {
			RfCommHistoryItem candidate = items.get(j);
			if(candidate != null && isValidHisInfo(candidate)) {
				lastValidIndex = j;
			}
		}
		List<CommHistoryUiItem> uiHistoryItems = new ArrayList<>();
		for(int i = 0; i < items.size(); i++) {
			RfCommHistoryItem rawItem = items.get(i);
			if(rawItem != null && isValidHisInfo(rawItem)) {
				// The first and last flags mark the first and last valid items, so skipped items
				// do not count toward these positions.
				CommHistoryUiItem uiItem = buildHistoryUiItem(rawItem, TextUtils.isEmpty(lastDay), lastValidIndex == i);
				
				String currDay = getDayString(uiItem.timestamp);
				// lastDay is empty only before the first valid record, which opens the first group
				// under its own timestamp.
				if(TextUtils.isEmpty(lastDay)) {
					mGroupData.add(uiItem.timestamp);
					lastDay = currDay;
				}
				
				if(lastDay.equals(currDay)) {
					uiHistoryItems.add(uiItem);
				} else {
					// A day change closes the running row list and opens a new group keyed by the
					// timestamp of its first record.
					mGroupData.add(uiItem.timestamp);
					mChildData.add(uiHistoryItems);
					
					uiHistoryItems = new ArrayList<>();
					uiHistoryItems.add(uiItem);
					lastDay = currDay;
				}
			}
		}
		// The last open row list is added after the loop. With no valid records, this leaves no
		// groups and one empty row list.
		mChildData.add(uiHistoryItems);
	}
	
	private String getDayString(int timestamp) {
		// Timestamps of 0 or less all map to "00", so they share one group. Otherwise two times on
		// the same day give the same yyyyMMdd key.
		return timestamp <= 0 ? "00" : Timer.getTime(timestamp, "yyyyMMdd");
	}

	/** 判断是否是用于显示的历史记录，不能，则会被过滤 */
	protected abstract boolean isValidHisInfo(@NonNull RfCommHistoryItem item);
	/** 判断是否为相同类型的历史记录 */
	protected boolean isSameType(int type, @NonNull RfCommHistoryItem item) {
		return true;
	}
	
	/** 获取指定历史记录的 ui 标题颜色 */
	@ColorInt
	protected abstract int getHistoryItemTitleBgColor(@NonNull RfCommHistoryItem item);
	/** 获取指定历史记录的 ui 标题文本 */
	@NonNull
	protected abstract String getHistoryItemTitle(@NonNull RfCommHistoryItem item);
	/** 获取指定历史记录的 ui 主体描述文本 */
	@NonNull
	protected abstract String getHistoryItemDesc(@NonNull RfCommHistoryItem item);
	
	/**
	 * Forwards to the agent with this helper's handle; type and isForce are passed through
	 * unchanged.
	 */
	public void queryAllNewestHistoryItem(int type, boolean isForce) {
		HistoryRecordAgent.getInstance().queryAllNewestHistoryItem(mHandle, type, isForce);
	}

	/** 从SDK接口获取历史数据 */
	public void obtainHisFromSDK() {
		HistoryRecordAgent.getInstance().obtainHisFromSDK(mHandle);
	}

	public void obtainHisFromSDK(int splitType) {
		HistoryRecordAgent.getInstance().obtainHisFromSDK(mHandle, splitType);
	}

	/** 标记已读 */
	public void clearRemainCount() {
		HistoryRecordAgent.getInstance().clearRemainCount(mHandle, true);
	}
	
	/** 删除所有历史记录 */
	public void deleteHistory() {
		HistoryRecordAgent.getInstance().deleteLocalHistory(mHandle);
	}
	
	/** 设置是否离开历史记录界面，true：离开。false：不离开 */
	public void setLeaveHistoryPage(boolean isLeave) {
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, isLeave);
	}
	
	/** 保存所有历史记录 */
	public void saveAllHistories() {
		HistoryRecordAgent.getInstance().saveAllHistories(mHandle);
	}
	
	/** 设置是否从最新的历史数据开始查询 */
	public void setQueryNewestState(boolean queryNewestState) {
		HistoryRecordAgent.getInstance().setQueryNewestState(mHandle, queryNewestState);
	}

	/**  
	 * @Description: 启动查询
	*/
	public void startQueryHistory() {
		HistoryRecordAgent.getInstance().startQueryHistory(mHandle);
	}

	public void startQueryHistory(int originType) {
		HistoryRecordAgent.getInstance().startQueryHistory(mHandle, originType);
	}
	
	public void startQueryHistory(int originType, boolean isHistory) {
		HistoryRecordAgent.getInstance().startQueryHistory(mHandle, originType, isHistory);
	}
	
	/**
	 * Returns the internal list itself. The next filterAllHistory2UiData call clears and refills
	 * it.
	 */
	public List<List<CommHistoryUiItem>> getChildData(){
		return mChildData;
	}
	
	public List<Integer> getGroupData(){
		return mGroupData;
	}
	
}
