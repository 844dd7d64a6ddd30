/*
 * Holds a V2 data request in one flat object: reset count, direction, item count, start index and
 * an array of requested types. The no-arg constructor leaves every field at its default until the
 * caller fills it in.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 欢电8 单位数据点协议请求信息
 **/
public class ClibTmRDataV2Param implements Cloneable {
    /**
     * Forward is 2 and back is 1, the reverse of ClibTmRDataItem. Because of this, a direction
     * value must be read against this class's constants.
     */
    public static final byte DIR_QUERY_FORWARD = 2; //查询正向顺序的下一个值
    public static final byte DIR_QUERY_BACK = 1; //查询反向顺序的上一个值

    public int mResetCount; // 复位标识
    public byte mDir; // 数据查询方向
    public int mReqCount;// 本次请求数数据项个数
    public long mIndex; // 从该index开始后续的数据项
    public byte[] mType; // 请求数据类型

    public ClibTmRDataV2Param() {
    }

    public static String[] memberSequence() {
        return new String[]{"mResetCount","mDir","mReqCount","mIndex","mType"};
    }

    @Override
    public ClibTmRDataV2Param clone() throws CloneNotSupportedException {
        // Object.clone copies the reference to mType, so the clone shares the type array with the
        // original.
        ClibTmRDataV2Param clone = (ClibTmRDataV2Param) super.clone();
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ClibTmRDataV2Param{");
        builder.append("mResetCount=").append(mResetCount);
        builder.append(", mDir=").append(mDir);
        builder.append(", mReqCount=").append(mReqCount);
        builder.append(", mIndex=").append(mIndex);
        // Shows only the first requested type, or 0 when the array is empty.
        builder.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0: mType[0]);
        builder.append('}');
        return builder.toString();
    }
}
