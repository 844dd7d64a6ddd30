/*
 * Adds an index range to the max-value request. Only the no-arg constructor exists, so the reset
 * count stays 0 until it is assigned.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 欢电8 请求单位数据查询V2
 **/
public class ClibTmRMaxV2Param extends ClibTmRMaxParam {
    /**
     * Bounds of the index range whose max values are queried, from mIndexFrom to mIndexTo.
     */
    public long mIndexFrom; // 查询 mIndexFrom 到 mIndexTo 的最大值
    public long mIndexTo;

    public static String[] memberSequence() {
        return new String[]{"mResetCount","mType","mIndexFrom","mIndexTo"};
    }

    @Override
    public ClibTmRMaxV2Param clone() throws CloneNotSupportedException {
        // The parent's clone returns an object of this runtime class, so the cast holds; mType is
        // still shared with the original.
        ClibTmRMaxV2Param clone = (ClibTmRMaxV2Param) super.clone();
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ClibTmRMaxV2Param{");
        builder.append("mIndexFrom=").append(mIndexFrom);
        builder.append(", mIndexTo=").append(mIndexTo);
        builder.append(", mResetCount=").append(mResetCount);
        // Shows only the first type, or 0 when the array is empty.
        builder.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0: mType[0]);
        builder.append('}');
        return builder.toString();
    }
}
