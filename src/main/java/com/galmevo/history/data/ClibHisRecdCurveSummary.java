/*
 * Holds the curve items of a history summary, with a deep clone and a check for a non-empty list.
 */
package com.galmevo.history.data;

/**
 *
 * 历史记录概要,包含各种曲线的当前索引和最大存储数等信息
 */
@Deprecated
public class ClibHisRecdCurveSummary implements Cloneable {
	/** @see ClibHisRecdCurveItem */
	public ClibHisRecdCurveItem[] mItems;

	public ClibHisRecdCurveSummary() {}

	@Override
	public ClibHisRecdCurveSummary clone() throws CloneNotSupportedException {
		ClibHisRecdCurveSummary newSummary = (ClibHisRecdCurveSummary) super.clone();
		if (mItems != null) {
			// Copies the array and then each element, so the clone shares no item with the
			// original; every element must be non-null here.
			newSummary.mItems = mItems.clone();
			for (int i = 0; i < mItems.length; i++) {
				newSummary.mItems[i] = mItems[i].clone();
			}
		}
		return newSummary;
	}

	/**
	 *
	 * 是否存在概要的曲线信息
	 * @return true-是
	 */
	public boolean existSummaryItems() {
		return mItems != null && mItems.length > 0;
	}

	public static String[] memberSequence() {
		return new String[]{ "mItems" };
	}
}
