/*
 * Holds one batch of a plug's history record items along with the position fields inherited from
 * BaseHisRecdInfo, and hands the items to the history API through takeDevHisItems.
 */
package com.galmevo.wuneng.data;

import com.galmevo.history.api.BaseHisRecdInfo;

public class ClibWunengHisRecdInfo extends BaseHisRecdInfo<ClibWunengHisRecdItem> {

    //项目列表
    public ClibWunengHisRecdItem[] mItems = null;

    /**
     * mCurrentIndex, mMaxCount and mIndex come from the base class and are listed before this
     * class's own item array.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mCurrentIndex",
                "mMaxCount",
                "mIndex",
                "mItems"
        };
    }

    @Override
    protected ClibWunengHisRecdInfo clone() throws CloneNotSupportedException {
        ClibWunengHisRecdInfo info = (ClibWunengHisRecdInfo) super.clone();
        if(mItems != null) {
            // The array is cloned first and then each element is cloned, so the copy shares no
            // items; a null element would raise NullPointerException here.
            info.mItems = mItems.clone();
            for(int i=0; i<mItems.length; i++ ) {
                info.mItems[i] = mItems[i].clone();
            }
        }

        return info;
    }

    @Override
    public ClibWunengHisRecdItem[] takeDevHisItems() {
        // This returns the live array rather than a copy, and an empty array when none is set, so
        // callers never receive null.
        if(mItems != null) {
            return mItems;
        }

        return new ClibWunengHisRecdItem[0];
    }
}
