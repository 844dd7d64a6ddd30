/*
 * Groups max-value and data-point info in an old and a V2 form, each held in its own field. clone
 * deep-copies each part that is set. memberSequence names only the two old fields.
 */
package com.galmevo.history.data;

/**
 * 数据点信息，包括最大值信息以及数据信息
 */
@Deprecated
public class ClibTmGInfo implements Cloneable {
    public ClibTmGMaxInfo mMaxInfo; // 最大值信息
    public ClibTmGDataInfo mDataInfo; // 数据信息
    public ClibTmGMaxV2Info mMaxV2Info; // 最大值信息
    public ClibTmGDataV2Info mDataV2Info; // 数据数据点信息

    public static String[] memberSequence() {
        return new String[]{"mMaxInfo","mDataInfo"};
    }

    @Override
    protected ClibTmGInfo clone() throws CloneNotSupportedException {
        ClibTmGInfo clone = (ClibTmGInfo) super.clone();
        // Parts that are null stay null in the copy, while each set part gets its own clone.
        clone.mMaxInfo = null == mMaxInfo ? null : mMaxInfo.clone();
        clone.mDataInfo = null == mDataInfo ? null : mDataInfo.clone();
        clone.mMaxV2Info = null == mMaxV2Info ? null : mMaxV2Info.clone();
        clone.mDataV2Info = null == mDataV2Info ? null : mDataV2Info.clone();
        return clone;
    }
}
