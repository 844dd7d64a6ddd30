/*
 * Carries a reset count and an array of max-value items. existTmGMax is true only for a non-null,
 * non-empty array. clone copies the array and clones every element, so the copy shares no item
 * objects.
 */
package com.galmevo.history.data;

/**
 * 欢电8指令查询最大值数据信息
 */
@Deprecated
public class ClibTmGMaxInfo implements Cloneable {
    public int mResetCount; // 复位标识
    public ClibTmGMaxItem[] mItems; // 最大值详细信息

    public static String[] memberSequence() {
        return new String[]{"mResetCount","mItems"};
    }

    @Override
    protected ClibTmGMaxInfo clone() throws CloneNotSupportedException {
        ClibTmGMaxInfo clone = (ClibTmGMaxInfo) super.clone();
        if (null != mItems) {
            clone.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                clone.mItems[i] = mItems[i].clone();
            }
        }
        return clone;
    }

    /** 是否存在最大值项 */
    public boolean existTmGMax() {
        return null != mItems && mItems.length > 0;
    }
}
