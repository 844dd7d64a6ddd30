/*
 * Keeps an in-memory cache from emoticon key text to value text, plus the timestamp of each stored
 * value, filled from the native library. startQuerySummary asks the library for a summary.
 * doTmDictSummary compares each summary timestamp with the cache and requests data only for
 * unknown or stale keys. doTmDictData then stores each item that is newer than the cached entry.
 * Every method that touches the cache locks on mTmDictInfo, which is also the buffer that
 * getTmDictInfo fills, so a refill and the cache update happen under one lock.
 */
package com.galmevo.community.tm.event;

import com.galmevo.community.tm.ClibTmDictData;
import com.galmevo.community.tm.ClibTmDictInfo;
import com.galmevo.community.tm.ClibTmDictItem;
import com.galmevo.community.tm.ClibTmDictSummary;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <P>用户中心表情符号管理类</P>
 */
public class UserTmDictManager {

	/**
	 * Lazy singleton with double-checked locking; volatile makes the fully built instance visible
	 * to threads that skip the lock.
	 */
	private static volatile UserTmDictManager sManager = null;

	/**
	 * Refilled in place by each getTmDictInfo call and also used as the lock for both maps.
	 */
	private final ClibTmDictInfo mTmDictInfo = new ClibTmDictInfo();
	/**
	 * Maps key text to the timestamp of the value stored for it; both event handlers compare
	 * incoming timestamps against it.
	 */
	private Map<String, Integer> mCacheKeyTimes = new HashMap<>();
	/**
	 * Holds the same keys as mCacheKeyTimes, because the two maps are written together and cleared
	 * together.
	 */
	private Map<String, String> mCacheValueItems = new HashMap<>();

	private UserTmDictManager() {
	}

	public static UserTmDictManager geManager() {
		if (sManager == null) {
			synchronized (UserTmDictManager.class) {
				if (sManager == null) {
					sManager = new UserTmDictManager();
				}
			}
		}
		return sManager;
	}

	/**
	 * 清除全部表情数据
	 */
	public void cleanAll() {
		synchronized (mTmDictInfo) {
			// Clearing the timestamps as well means the next summary treats every key as unknown
			// and requests all of them.
			mCacheKeyTimes.clear();
			mCacheValueItems.clear();
		}
	}

	/**
	 * 更新全部表情数据
	 *
	 * @param handle 回调的句柄值
	 */
	void doTmDictData(int handle) {
		synchronized (mTmDictInfo) {
			// A nonzero return leaves the cache untouched and is only logged.
			int ret = ClibTmDictInfo.getTmDictInfo(mTmDictInfo);
			if (ret == 0) {
				Log.Tools.i("update tm  dict data, info is [%s]", mTmDictInfo);

				if (!SysUtils.Arrays.isEmpty(mTmDictInfo.mDictItems)) {
					// 遍历对比表情数据，取最新的
					for (ClibTmDictData item : mTmDictInfo.mDictItems) {
						if (!item.checkValid()) {
							Log.Tools.e("update tm dict item failed, invalid. = %s.", item);
							continue;
						}

						final String text = item.getTextKeys();
						Integer localTime = mCacheKeyTimes.get(text);
						// Only strictly newer data wins; for example, a cached time of 100 ignores
						// an item stamped 100, while an item stamped 101 replaces both the time
						// and the value.
						if (localTime == null || localTime < item.getTimestamp()) {
							mCacheKeyTimes.put(text, item.getTimestamp());
							mCacheValueItems.put(text, item.getTextValues());
						}
					}

				}
			} else {
				Log.Tools.e("update tm dict info failed, handle = %d, ret = %d.", handle, ret);
			}
		}
	}

	/**
	 * 更新表情数据概要并请求更新
	 *
	 * @param handle 回调的句柄值
	 */
	void doTmDictSummary(int handle) {
		synchronized (mTmDictInfo) {
			int ret = ClibTmDictInfo.getTmDictInfo(mTmDictInfo);
			if (ret == 0) {
				Log.Tools.i("update tm  dict summary, info is [%s]", mTmDictInfo);

				if (!SysUtils.Arrays.isEmpty(mTmDictInfo.mSummarys)) {
					// 本地需要更新的表情id
					List<String> storeQueryKeys = new LinkedList<>();

					// 遍历表情，期望获取最新表情数据
					for (ClibTmDictSummary summary : mTmDictInfo.mSummarys) {
						if (!summary.checkValid()) {
							Log.Tools.e("update tm dict summary item failed, invalid = %s.", summary);
							continue;
						}

						final String text = summary.getTextKeys();
						Integer localTimestamp = mCacheKeyTimes.get(text);
						// Uses the same newer-than test as doTmDictData; a summary stamped 200 is
						// queried when the cache holds 150, but not when it holds 200.
						if (localTimestamp == null || localTimestamp < summary.getTimestamp()) {
							storeQueryKeys.add(text);
						}
					}

					Log.Tools.d("prepare to query keys : %s.", storeQueryKeys);
					if (!SysUtils.Arrays.isEmpty(storeQueryKeys)) {
						// 请求更新本地表情数据
						ClibTmDictItem[] items = new ClibTmDictItem[storeQueryKeys.size()];
						int index = 0;
						for (String key : storeQueryKeys) {
							items[index] = new ClibTmDictItem().setText(key);
							++index;
						}

						// 请求更新表情数据
						ret = ClibTmDictInfo.queryTmDictData(items);
						Log.Tools.i("query tm dict data, item length = %d, ret = %d.", index, ret);
					}
				}
			} else {
				Log.Tools.e("update tm dict info failed, handle = %d, ret = %d.", handle, ret);
			}
		}
	}

	/**
	 * 获取所有表情关键字符串
	 */
	public Set<String> getAllKeys() {
		synchronized (mTmDictInfo) {
			// Returns a copy, so callers can iterate it without holding the lock.
			return new HashSet<>(mCacheValueItems.keySet());
		}
	}

	/**
	 * 获取所有表情值字符串
	 */
	public List<String> getAllValues() {
		synchronized (mTmDictInfo) {
			// Returns a snapshot copy of the values, in the map's iteration order.
			return new LinkedList<>(mCacheValueItems.values());
		}
	}

	/**
	 * 通过关键字符串获取真实表情字符串
	 *
	 * @param key 关键字字符串
	 */
	public String getValueText(String key) {
		synchronized (mTmDictInfo) {
			return mCacheValueItems.get(key);
		}
	}

	/**
	 * 保存表情数据
	 *
	 * @param key   关键字
	 * @param value 表情字符串
	 */
	public boolean setTmDictData(String key, String value) {
		ClibTmDictItem dictKey = new ClibTmDictItem();
		dictKey.setText(key);
		ClibTmDictItem dictValue = new ClibTmDictItem();
		dictValue.setText(value);

		int ret = ClibTmDictInfo.setTmDictData(dictKey, dictValue);
		Log.Tools.d("prepare to save tm dict data ,key = %s, value = %s, ret = %d.", key, value, ret);

		// True only when the library returns 0; this method does not touch the local cache.
		return ret == 0;
	}

	/**
	 * 请求更新表情
	 */
	public boolean startQuerySummary() {
		// True when the library accepts the request; the cache itself changes only in the event
		// handlers.
		int ret = ClibTmDictInfo.queryTmDictSummary();
		Log.Tools.d("prepare to query tm dict summary, ret = %d.", ret);
		return ret == 0;
	}
}
