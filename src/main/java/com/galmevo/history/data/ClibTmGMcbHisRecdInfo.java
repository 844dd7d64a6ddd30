/*
 * Adds an array of history items to the parent info. takeDevHisItems returns this array when it is
 * set and otherwise falls back to the parent's items. clone copies the array and each item.
 */
package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 * 智能欢机历史数据信息
 */
public class ClibTmGMcbHisRecdInfo extends ClibTmGHisRecdInfo {
	public ClibTmGHisRecdItem[] mItems;


    public static String[] memberSequence() {
        // Lists the parent field names ahead of mItems.
        return new String[]{"mCurrentIndex","mMaxCount","mIndex","mCurveItems","mItems"};
    }

    @Override
    protected BaseHisRecdInfo clone() throws CloneNotSupportedException {
        ClibTmGMcbHisRecdInfo clone = (ClibTmGMcbHisRecdInfo) super.clone();
        if (null != mItems) {
            clone.mItems = mItems.clone();
            // Clones each element, so edits to items in the copy do not reach the original.
            for (int ii = 0; ii < mItems.length; ii++) {
                clone.mItems[ii] = mItems[ii].clone();
            }
        }
        return clone;
    }

    @Override
    public ClibTmGHisRecdItem[] takeDevHisItems() {
        if (null != mItems) {
            return mItems;
        }
        return super.takeDevHisItems();
    }
}
