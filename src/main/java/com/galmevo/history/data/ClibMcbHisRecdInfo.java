/*
 * Wraps the sub-controller history items from a server query, with a deep clone and an item array
 * that is never null for callers.
 */
package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 *
 * 分控历史记录的封装类,服务器查询的信息
 */
public class ClibMcbHisRecdInfo extends BaseHisRecdInfo<ClibMcbHisRecdItem> {

	/** Item Infos */
	public ClibMcbHisRecdItem[] mItems = null;

	public static String[] memberSequence() {
		return new String[]{ "mCurrentIndex", "mMaxCount" , "mIndex" , "mItems" };
	}

	@Override
	public ClibMcbHisRecdInfo clone() throws CloneNotSupportedException {
		ClibMcbHisRecdInfo newInfo = (ClibMcbHisRecdInfo) super.clone();
		if (mItems != null) {
			// Copies the array and each item, so changes to the copy leave this info untouched.
			newInfo.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				newInfo.mItems[i] = mItems[i].clone();
			}
		}
		return newInfo;
	}

	@Override
	public ClibMcbHisRecdItem[] takeDevHisItems() {
		// Returns the live array when present, else a new empty one.
		if (mItems != null) {
			return mItems;
		}
		return new ClibMcbHisRecdItem[0];
	}
}
