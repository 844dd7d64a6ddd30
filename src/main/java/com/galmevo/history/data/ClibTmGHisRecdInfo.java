/*
 * Holds the curve descriptions of a TmG device's history next to the base info fields, with a deep
 * clone over the curves and a string form that appends them.
 */
package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

import java.util.Arrays;

/**
 *
 * 通用冰箱信息
 */
public class ClibTmGHisRecdInfo extends BaseHisRecdInfo<ClibTmGHisRecdItem> {
	/** @see ClibHisRecdCurveItem */
	public ClibHisRecdCurveItem[] mCurveItems;

	@Override
	protected BaseHisRecdInfo clone() throws CloneNotSupportedException {
		ClibTmGHisRecdInfo newInfo = (ClibTmGHisRecdInfo) super.clone();
		if (mCurveItems != null) {
			// The method's return type is the base type, but the object is a ClibTmGHisRecdInfo
			// whose curve array and each curve are copied.
			newInfo.mCurveItems = mCurveItems.clone();
			for (int i = 0; i < mCurveItems.length; i++) {
				newInfo.mCurveItems[i] = mCurveItems[i].clone();
			}
		}
		return newInfo;
	}

	public static String[] memberSequence() {
		// Base fields first and mCurveItems last, in the order used on the JNI side.
		return new String[]{ "mCurrentIndex", "mMaxCount" , "mIndex" , "mCurveItems" };
	}

	@Override
	public ClibTmGHisRecdItem[] takeDevHisItems() {
		// 不返回设备历史记录,数据通过曲线获取
		return new ClibTmGHisRecdItem[0];
	}

	@Override
	public String toString() {
		// Arrays.toString prints each curve through its own toString, or null when there is no
		// array.
		return super.toString() + "--->mCurveItems=" + Arrays.toString(mCurveItems);
	}
}
