/*
 * Wraps the linkage history items from a server query, adding a deep clone and an item array that
 * is never null for callers.
 */
package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 *
 * 设备联动的历史记录,服务器查询的信息
 */
public class ClibLnkgHisRecdInfo extends BaseHisRecdInfo<ClibLnkgHisRecdItem> {

	public ClibLnkgHisRecdItem[] mItems;

	public static String[] memberSequence() {
		// Names the base fields first and mItems last, giving the field order used on the JNI
		// side.
		return new String[]{ "mCurrentIndex", "mMaxCount" , "mIndex" , "mItems" };
	}

	@Override
	protected ClibLnkgHisRecdInfo clone() throws CloneNotSupportedException {
		ClibLnkgHisRecdInfo newInfo = (ClibLnkgHisRecdInfo) super.clone();
		if (mItems != null) {
			newInfo.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				newInfo.mItems[i] = mItems[i].clone();
			}
		}
		return newInfo;
	}

	@Override
	public ClibLnkgHisRecdItem[] takeDevHisItems() {
		if (mItems == null) {
			// A new empty array on null lets callers loop without a check; otherwise the live
			// array itself is returned, not a copy.
			return new ClibLnkgHisRecdItem[0];
		}
		return mItems;
	}
}
