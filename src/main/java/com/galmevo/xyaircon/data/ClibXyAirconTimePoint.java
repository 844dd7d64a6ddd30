/*
 * Holds one smart-mode time slot: whether it is valid, its start and end indices, and its
 * temperature. The field order for mapping is given by `memberSequence`.
 */
package com.galmevo.xyaircon.data;

/**
 * 用于接收空调的智能时间点信息<br>
 * 空调映射类，字段顺序见memberSequence<br>
 */
public class ClibXyAirconTimePoint implements Cloneable {
    /** 是否有效 */
    public boolean mValid;
    /** 起始时间 */
    public byte mStartIndex;
    /** 结束时间 */
    public byte mEndIndex;
    /** 智能温度 */
    public byte mTemp;

    public static String[] memberSequence() {
        return new String[] {
            "mValid",
            "mStartIndex",
            "mEndIndex",
            "mTemp",
        };
    }

    @Override
    protected ClibXyAirconTimePoint clone() throws CloneNotSupportedException {
        // All fields are primitives, so a shallow copy fully detaches the clone.
        return (ClibXyAirconTimePoint)super.clone();
    }

}
