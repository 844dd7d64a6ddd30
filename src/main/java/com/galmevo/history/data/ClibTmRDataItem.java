/*
 * Holds one data request: type, query direction, number of items wanted and the start index.
 */
package com.galmevo.history.data;

/**
 * 欢电8想M3协议发送的数据请求信息
 */
@Deprecated
public class ClibTmRDataItem {
    public byte mType; // 数据类型
    public byte mDir; // 数据查询方向
    public int mReqCount;// 本次请求数数据项个数
    public long mIndex; // 从该index开始后续的数据项

    /**
     * Here forward is 1 and back is 2; ClibTmRDataV2Param uses the reverse values.
     */
    public static final byte DIR_QUERY_FORWARD = 1; //查询正向顺序的下一个值
    public static final byte DIR_QUERY_BACK = 2; //查询反向顺序的上一个值

    public ClibTmRDataItem() {

    }

    /**
     * Always sets the direction to DIR_QUERY_BACK. The no-arg constructor leaves the direction at
     * 0, which matches neither constant.
     */
    public ClibTmRDataItem(byte mType, int mReqCount, long mIndex) {
        this.mType = mType;
        this.mDir = DIR_QUERY_BACK;
        this.mReqCount = mReqCount;
        this.mIndex = mIndex;
    }

    public static String[] memberSequence() {
        return new String[]{"mType", "mDir", "mReqCount", "mIndex"};
    }
}
