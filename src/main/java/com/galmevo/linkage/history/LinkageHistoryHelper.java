/*
 * Turns the linkage rule log held by LinkageManager into day-grouped UI lists, and paces the
 * queries LinkageManager sends for more entries. obtainAllLnkgRuleLogItem rebuilds mGroupData and
 * mChildData in place, converting each valid entry through buildHistoryUiItem and filterDev2Group
 * into a titled item with trigger and execute device groups. startQuery and startQueryNewOne
 * either query at once or, when the log has not changed since the last check, post a delayed query
 * whose delay grows by 3000 ms per run up to 15000 ms. The two paths keep separate timers but
 * share mLastCount and mLastIndex, so a check by either one moves the baseline for the other.
 */
package com.galmevo.linkage.history;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LnkgRuleLogItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.CommHistoryUiItem.ChildItem;
import com.galmevo.history.CommHistoryUiItem.GroupItem;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

/***
 * 联动日志界面辅助类
 * 
 */
public class LinkageHistoryHelper {
	/** 每组最多显示的设备个数 */
	private final static int MAX_ITEM_GROUP_SHOW = 3;

	/** 延时查询的时间间隔(毫秒) */
	private final static int DF_DELAY_QUERY_TIME = 3000;
	/** 延时递增的最大次数 */
	private final static int DF_DELAY_QUERY_COUNT = 5;

	/**
	 * Handler and pending runnable for the delayed full-log query; mDelayQueryCount counts runs
	 * since the last reset and mDelayQueryTime is the delay in ms for the next post.
	 */
	private Handler mDelayHandler = new Handler();
	private Runnable mDelayEvent = null;
	private int mDelayQueryCount = 0;
	private int mDelayQueryTime = 0;
	
	/**
	 * Same state for the latest-entry digest query, kept apart so each path backs off and resets
	 * on its own.
	 */
	private Handler mQueryNewOneDelayHandler = new Handler();
	private Runnable mQueryNewOneDelayEvent = null;
	private int mQueryNewOneDelayCount = 0;
	private int mQueryNewOneDelayTime = 0;
	
	/** 上次的总数及日志最后索引 */
	private int mLastCount = 0;
	/**
	 * Baseline for isNeedDelayQuery; both values are overwritten on every call that finds a
	 * non-empty log.
	 */
	private int mLastIndex = 0;
	/** 当前联动所属社区ID */
	private int activeCommunityId = 0;

	/** 父类数据数组和子类数据数组 */
	private List<Integer> mGroupData = new ArrayList<Integer>();
	/**
	 * Neither list is reassigned, only cleared and refilled, so references handed out by the
	 * getters stay current.
	 */
	private List<List<CommHistoryUiItem>> mChildData = new ArrayList<List<CommHistoryUiItem>>();

	/**
	 * Builds the lists from whatever log LinkageManager holds now; no query is started here.
	 */
	public LinkageHistoryHelper() {
		//构造函数的时候获取所有的数据
		obtainAllLnkgRuleLogItem();
	}

	/* 数据处理 */
	/** 获取父类数据数组 */
	public List<Integer> getGroupData() {
		return mGroupData;
	}

	/** 获取子类数据数组 */
	public List<List<CommHistoryUiItem>> getChildData() {
		return mChildData;
	}

	/** 是否有记录数据 */
	public boolean hasHistory() {
		return mChildData != null && !mChildData.isEmpty();
	}

	/** 获取第一组的第一条联动日志 */
	public CommHistoryUiItem getNewOneHistoryItem(){
		// Returns the first kept entry of the first group, or null when no entry passed the
		// filters.
		if (mChildData != null && !mChildData.isEmpty()) {
			List<CommHistoryUiItem> todayList = mChildData.get(0);
			if (todayList != null && !todayList.isEmpty()) {
				return todayList.get(0);
			}
		}
		return null;
	}
	
	/**
	 * 判断当前联动所属社区是否发生变更
	 * 
	 * @return	true for 社区变更
	 */
	public boolean isCommunityChange() {
		// Stores the new id as it compares, so a change is reported to one caller only; the field
		// starts at 0, so the first call returns true for any non-zero id.
		int newCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
		if (activeCommunityId != newCommunityId) {
			activeCommunityId = newCommunityId;
			
			return true;
		}
		return false;
	}

	/** 获取日志读取LastIndex */
	public int getLogLastIndex() {
		return LinkageManager.getInstance().getLogLastIndex();
	}
	
	/** 获取未读取日志数量 */
	public int getUnreadRuleLogCount() {
		return LinkageManager.getInstance().getUnreadRuleLogCount();
	}

	/* 事件处理 */
	/** 获取所有的联动日志 */
	public void obtainAllLnkgRuleLogItem() {
		
		//清空当前数据
		mGroupData.clear();
		mChildData.clear();
		
		// Groups follow getRuleLog order. A new group starts whenever an item's date
		// string differs from the previous kept item's. mGroupData.get(i) is the timestamp of the
		// first item in mChildData.get(i), and both lists stay the same length. Example: days 05,
		// 05, 04 give [05: 2 items] and [04: 1 item].
		List<LnkgRuleLogItem> list = LinkageManager.getInstance().getRuleLog();
		if (list != null && !list.isEmpty()) {
			String histroyDay = "";
			List<CommHistoryUiItem> item = new ArrayList<CommHistoryUiItem>();
			for (LnkgRuleLogItem historyItem : list) {
				// 忽略ruld_id<0的异常联动日志
				if (null == historyItem || historyItem.ruld_id < 0) continue;

				// 校验数据有效性
				if(!LinkageManager.getInstance().checkRuleLogItemValid(historyItem)) continue;

				// Entries skipped above never start or split a group, so a rejected entry between
				// two days has no effect on grouping.
				CommHistoryUiItem tmpItem = buildHistoryUiItem(historyItem);

				String tempDay = getDayString(tmpItem.timestamp);
				// 构建用于UI显示的父类item
				if (TextUtils.isEmpty(histroyDay)) {
					histroyDay = tempDay;
					// Only the first kept entry records a header here; the equals test below then
					// adds the item itself, since the day was just assigned.
					mGroupData.add(tmpItem.timestamp);
				} 
				
				if (histroyDay.equals(tempDay)) {					
					// 时间上还是同一天的添加到一个集合中
					item.add(tmpItem);
				} else {					
					//先将之前的同一天的联动放入父类和子类中
					mGroupData.add(tmpItem.timestamp);
					mChildData.add(item);
					// 再构建用于UI显示的子类item
					histroyDay = tempDay;
					item = new ArrayList<CommHistoryUiItem>();
					// 将下一天的第一条添加到新的集合中
					item.add(tmpItem);
				}
			}
			// 将最后一天的添加到子类中
			if (!item.isEmpty()) {
				// The last day is never closed inside the loop, so it is added here; if every
				// entry was skipped, both lists stay empty.
				mChildData.add(item);
			}
		}
	}

	/**
	 * Manual test runs get the manual title and colour and no trigger group; automatic runs list a
	 * timer entry first when is_timer is set, then the trigger devices. Either way an empty group
	 * is left out, so groupItems can be empty.
	 */
	private CommHistoryUiItem buildHistoryUiItem(@NonNull LnkgRuleLogItem historyItem) {
		CommHistoryUiItem item = new CommHistoryUiItem();
		item.timestamp = historyItem.time_stamp;
		item.groupItems = new ArrayList<CommHistoryUiItem.GroupItem>();

		if (historyItem.is_test) {
			item.desc = CLibApplication.getAppContext().getString(R.string.linkage_history_manual);
			item.titleBgColor = CLibApplication.getAppContext().getResources().getColor(R.color.linkage_history_title_manual);
			item.title = CLibApplication.getAppContext().getString(R.string.linkage_history_item_title_manual);
			
		} else {
			item.desc = CLibApplication.getAppContext().getString(R.string.linkage_history_auto);
			item.titleBgColor = CLibApplication.getAppContext().getResources().getColor(R.color.linkage_history_title_auto);
			item.title = CLibApplication.getAppContext().getString(R.string.linkage_history_item_title_auto);
			
			// 触发设备
			GroupItem item2 = new GroupItem();
			item2.desc = CLibApplication.getAppContext().getString(R.string.linkage_history_item_dev_trigger);
			item2.childs = new ArrayList<CommHistoryUiItem.ChildItem>();

			if (historyItem.is_timer) {
				ChildItem childItem = new ChildItem();
				childItem.desc = CLibApplication.getAppContext().getString(R.string.linkage_history_item_timer_trigger);
				item2.childs.add(childItem);
			}
			filterDev2Group(historyItem.pmonitor_sn, item2.childs);

			// 没有可显示的触发设备时不添加该组
			if(!item2.childs.isEmpty()){
				item.groupItems.add(item2);
			}
			
		}
		
		// 执行设备
		GroupItem item3 = new GroupItem();
		item3.desc = CLibApplication.getAppContext().getString(R.string.linkage_history_item_dev_execute);
		item3.childs = new ArrayList<CommHistoryUiItem.ChildItem>();

		filterDev2Group(historyItem.paction_sn, item3.childs);

		// 没有可显示的执行设备时不添加该组
		if(!item3.childs.isEmpty()){
			item.groupItems.add(item3);
		}

		return item;
	}
	
	/***
	 * 数据转显示过滤
	 * 
	 * @param snList	原始设备sn集合,该集合有可能包含主机SN
	 * @param childs	用于在界面显示的已过滤sn设备集合
	 */
	private void filterDev2Group(long[] snList, List<ChildItem> childs) {
		if (null == snList || null == childs) return;
		
		// Gateway devices and SNs of 0 or below are skipped before the limit check, so they never
		// use one of the three slots.
		for (int i = 0; i < snList.length; ++i) {
			long deviceSn = snList[i];
			if (0 >= deviceSn) continue; //无效的SN
			
			DevInfo info = UserManager.sharedUserManager().findDevOrRfBySn(deviceSn);
			//联动日志不显示网关
			if(info != null && MyUtils.isGwDevice(info.sub_type, info.ext_type)){
			    continue;
            }
			// The check runs before each add. Once childs already holds MAX_ITEM_GROUP_SHOW
			// entries, including any timer entry, and another device remains, "......" is
			// appended and the loop stops. That gives at most 4 entries.
			if (MAX_ITEM_GROUP_SHOW <= childs.size()) {
				// 达到3个就不再添加了, 显示点...
				ChildItem childItem4 = new ChildItem();
				// Example with a timer trigger and devices A, B, C: the list becomes timer, A, B,
				// "......", since the timer entry took one of the three slots.
				childItem4.desc = "......";
				childs.add(childItem4);
				
				// 显示最大个数
				break;
			}
			String name = WuDev.getWuDevName(info);
			if(!TextUtils.isEmpty(name)) {
                ChildItem childItem = new ChildItem();
                childItem.desc = name;
                childs.add(childItem);
			} else {
                //无法找到设备名称时显示sn
                ChildItem childItem2 = new ChildItem();
                childItem2.desc = "" + deviceSn;
                childs.add(childItem2);
            }
			
		}
	}

	/** 获取时间戳对应的天 */
	private String getDayString(int timeStamp) {
		// Days compare as yyyyMMdd strings, so entries group together only on the same calendar
		// date; every timestamp of 0 or below maps to "00" and they all share one group.
		return timeStamp <= 0 ? "00" : Timer.getTime(timeStamp, "yyyyMMdd");
	}

	/** 启动查询联动记录 */
	public int startQuery() {
		// Returns 0 when the log is complete or the query is deferred; otherwise the code from
		// queryRuleLog, where non-zero means the query failed and is only logged.
		int ret = 0;
		
		//检测日志是否完整
		if (LinkageManager.getInstance().isLogComplete()) {
			Log.Activity.d("DEBUG has the all log");
			return ret;
		}
		
		//判断是否需要延时查询
		if (isNeedDelayQuery()) {
			// The log has not changed since the last check, so the query is posted after the
			// current backoff instead of being sent now; any earlier pending post is cancelled
			// first.
			handleDelayQueryEvent(true);
		} else {
			// Cancels any pending delayed query and resets the backoff to 0 before querying
			// directly.
			handleDelayQueryEvent(false);
			
			//直接启动查询
			ret = LinkageManager.getInstance().queryRuleLog();
			if (0 != ret) {
				//查询失败
				Log.Activity.e("DEBUG query error, ret = " + ret);
			}
		}
		return ret;
	}
	
	/** 启动查询最新的一条联动记录 */
	public int startQueryNewOne() {
		// Same flow as startQuery, but checks for and queries only the latest entry through
		// queryRuleLogDigest, using the second timer.
		int ret = 0;
		
		//检测最新的一条是否存在
		if (LinkageManager.getInstance().isLatestRuleLogDownloaded()) {
			Log.Activity.d("DEBUG has the new one");
			return ret;
		}
		
		//判断是否需要延时查询
		if (isNeedDelayQuery()) {
			handleDelayQueryNewOneEvent(true);
		} else {
			handleDelayQueryNewOneEvent(false);
			
			//直接启动查询
			ret = LinkageManager.getInstance().queryRuleLogDigest();
			if (0 != ret) {
				//查询失败
				Log.Activity.e("DEBUG query error, ret = " + ret);
			}
		}
		return ret;
	}
	
	/** 是否需要延时查询 */
	public boolean isNeedDelayQuery() {
		// Returns true when the log is empty or when its size and LogLastIndex both match the
		// previous call; for example sizes 10 then 10 with the same index give true, 10 then 12
		// give false. An empty log leaves the baseline untouched.
		boolean isDelayQuery = true;
		List<LnkgRuleLogItem> list = LinkageManager.getInstance().getRuleLog();
		if (list != null && !list.isEmpty()) {
			if (list.size() != mLastCount || (getLogLastIndex() != mLastIndex)) {
				mLastCount = list.size();
				mLastIndex = getLogLastIndex();
				isDelayQuery = false;
			} else {
				mLastCount = list.size();
				mLastIndex = getLogLastIndex();
			}	
		}
		return isDelayQuery;
	}

	/** 使用延时查询获取更多记录 */
	private void handleDelayQueryEvent(boolean isStart) {
		// At most one delayed query is pending: any earlier one is removed before posting or
		// resetting.
		if (null != mDelayEvent) {
			mDelayHandler.removeCallbacks(mDelayEvent);
			mDelayEvent = null;
		}

		if (isStart) {
			// The runnable does not repost itself; another delayed query happens only when
			// startQuery is called again.
			mDelayEvent = new Runnable() {
				@Override
				public void run() {
					Log.Activity.d("DEBUG this is delay query, delay count = " + mDelayQueryCount + ", mDelayQueryTime = " + mDelayQueryTime);

					//直接启动查询
					int ret = LinkageManager.getInstance().queryRuleLog();
					if (0 != ret) {
						//查询失败
						Log.Activity.e("DEBUG query error, ret = " + ret);							
					}
					
					// The backoff grows one step per run and stops at count 5, so successive posts
					// wait 0, 3000, 6000, 9000, 12000, 15000, then 15000 ms from then on.
					if (DF_DELAY_QUERY_COUNT > mDelayQueryCount) {
						++mDelayQueryCount;
						mDelayQueryTime = ((mDelayQueryCount) * DF_DELAY_QUERY_TIME);
					}
				}
			};
			
			mDelayHandler.postDelayed(mDelayEvent, mDelayQueryTime);
			
			Log.Activity.d("DEBUG start delay query, delay count = " + mDelayQueryCount + ", mDelayQueryTime = " + mDelayQueryTime);
		} else {
			Log.Activity.d("DEBUG end delay query, delay count = " + mDelayQueryCount + ", mDelayQueryTime = " + mDelayQueryTime);
			
			// Reset happens whenever a direct query is sent or the page is left, so the next
			// delayed query starts again at 0 ms.
			mDelayQueryCount = 0;
			mDelayQueryTime = 0;
		}
	}

	/** 使用延时查询获取最新的记录 */
	private void handleDelayQueryNewOneEvent(boolean isStart) {
		// Mirrors handleDelayQueryEvent for the digest query, with its own handler, runnable,
		// count and delay.
		if (null != mQueryNewOneDelayEvent) {
			mQueryNewOneDelayHandler.removeCallbacks(mQueryNewOneDelayEvent);
			mQueryNewOneDelayEvent = null;
		}

		if (isStart) {
			mQueryNewOneDelayEvent = new Runnable() {
				@Override
				public void run() {
					Log.Activity.d("DEBUG this is delay query new one, delay count = " + mQueryNewOneDelayCount + ", mDelayQueryTime = " + mQueryNewOneDelayTime);

					//直接启动查询
					int ret = LinkageManager.getInstance().queryRuleLogDigest();
					if (0 != ret) {
						//查询失败
						Log.Activity.e("DEBUG query error, ret = " + ret);							
					}
					
					if (DF_DELAY_QUERY_COUNT > mQueryNewOneDelayCount) {
						++mQueryNewOneDelayCount;
						mQueryNewOneDelayTime = ((mQueryNewOneDelayCount) * DF_DELAY_QUERY_TIME);
					}
				}
			};
			
			mQueryNewOneDelayHandler.postDelayed(mQueryNewOneDelayEvent, mQueryNewOneDelayTime);
			
			Log.Activity.d("DEBUG start delay query new one, delay count = " + mQueryNewOneDelayCount + ", mDelayQueryTime = " + mQueryNewOneDelayTime);
		} else {
			Log.Activity.d("DEBUG end delay query new one, delay count = " + mQueryNewOneDelayCount + ", mDelayQueryTime = " + mQueryNewOneDelayTime);
			
			mQueryNewOneDelayCount = 0;
			mQueryNewOneDelayTime = 0;
		}
	}
	
	/** 离开Activity时处理 */
	public void leaveHistoryPage() {
		// Only the full-log timer is cancelled; a pending latest-entry query stays until
		// leaveHistoryTabPage or releaseAll.
		handleDelayQueryEvent(false);
	}
	
	/** 离开Tab的时候处理 */
	public void leaveHistoryTabPage() {
		handleDelayQueryNewOneEvent(false);
	}
	
	/** 释放所有资源 */
	public void releaseAll() {
		// Cancels both pending queries and resets their backoff, then drops both handlers.
		handleDelayQueryEvent(false);
		handleDelayQueryNewOneEvent(false);
		
		mDelayHandler = null;
		mQueryNewOneDelayHandler = null;
	}
}
