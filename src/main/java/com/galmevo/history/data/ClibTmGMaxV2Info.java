/*
 * Holds V2 max-value info: a type count, a reset count, four index bounds and an array of type
 * bytes. containType scans that array for one type byte. toString summarises the fields for
 * logging.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 欢电8指令查询最大值数据信息
 */
public class ClibTmGMaxV2Info implements Cloneable {
    public short mTypeCount; // 最大值总长度
    public int mResetCount; // 复位标识
    public long mIndexFrom;
    public long mIndexTo;
    public long mIndexMax; // 当前最大 index
    public long mIndexMin; // 当前最小 index
    public byte[] mType; // 最大值类型数组

    public static String[] memberSequence() {
        return new String[]{"mTypeCount","mResetCount","mIndexFrom","mIndexTo","mIndexMax","mIndexMin","mType"};
    }

    @Override
    protected ClibTmGMaxV2Info clone() throws CloneNotSupportedException {
        // Object.clone copies the reference to mType, so the clone and the original share one type
        // array.
        return (ClibTmGMaxV2Info) super.clone();
    }

    /** 是否包含指定详细信息 */
    public boolean containType(byte type) {
        // A null or empty type array, as SysUtils.Arrays.isEmpty reports it, means no type is
        // contained.
        if (SysUtils.Arrays.isEmpty(mType)) {
            return false;
        }

        // Linear scan that stops at the first matching byte, so duplicates in the array do not
        // change the result.
        for (byte typeInfo : mType) {
            if (typeInfo == type) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ClibTmGMaxV2Info{");
        builder.append("mTypeCount=").append(mTypeCount);
        builder.append(", mResetCount=").append(mResetCount);
        builder.append(", mIndexFrom=").append(mIndexFrom);
        builder.append(", mIndexTo=").append(mIndexTo);
        builder.append(", mIndexMax=").append(mIndexMax);
        builder.append(", mIndexMin=").append(mIndexMin);
        // Shows only the first type, or 0 when there is none; for example, types {3,5} print as
        // mType=3.
        builder.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0: mType[0]);
        builder.append('}');
        return builder.toString();
    }
}
