/*
 * Wraps an array of history items for the generic history base class. clone copies the array and
 * every item, so the copy shares no item with the original, and takeDevHisItems never returns
 * null.
 */
package com.galmevo.wukong.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 * 悟空历史记录集合
 * 
 */
public class ClibWukongHisRecdInfo extends BaseHisRecdInfo<ClibWukongHisRecdItem> {
    /**记录集合*/
    public ClibWukongHisRecdItem[] mItems = null;

    public static String[] memberSequence() {
        return new String[] {"mCurrentIndex", "mMaxCount", "mIndex", "mItems"};
    }

    @Override
    public ClibWukongHisRecdInfo clone() throws CloneNotSupportedException {
        ClibWukongHisRecdInfo result = (ClibWukongHisRecdInfo) super.clone();
        if (mItems != null) {
            result.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                // Each element is cloned without a null check, so every entry of mItems must be
                // non-null.
                result.mItems[i] = mItems[i].clone();
            }
        }
        return result;
    }

    @Override
    public ClibWukongHisRecdItem[] takeDevHisItems() {
        // An empty array is returned when mItems is null, so callers can loop without checking.
        return mItems != null ? mItems : new ClibWukongHisRecdItem[0];
    }
}
