/*
 * Holds a smart-mode schedule received from native code. It is a mode code plus an array of time
 * points, and `memberSequence` gives the field order used for mapping.
 */
package com.galmevo.xyaircon.data;

/**
 * 用于接收空调的智能模式<br>
 * 空调映射类，字段顺序见memberSequence<br>
 */
public class ClibXyAirconSmartMode implements Cloneable {
    /**
     * These are the values carried in `mMode`.
     */
    public static final int ONE_SEVEN = 0;
    public static final int FIVE_TWO = 1;
    public static final int FIVE_ONE_ONE = 2;

    /** 智能模式, 参考 ONE_SEVEN/FIVE_TWO/FIVE_ONE_ONE */
    public byte mMode;
    /** 时间点 */
    public ClibXyAirconTimePoint[] mTimePoint;

    public static String[] memberSequence() {
        return new String[] {
                "mMode",
                "mTimePoint",
        };
    }

    @Override
    protected ClibXyAirconSmartMode clone() throws CloneNotSupportedException {
        ClibXyAirconSmartMode clone = (ClibXyAirconSmartMode)super.clone();
        // 时间点数组单独克隆
        if (mTimePoint != null) {
            clone.mTimePoint = mTimePoint.clone();
            for (int i = 0; i < mTimePoint.length; i++) {
                 clone.mTimePoint[i] = mTimePoint[i].clone();
            }
        }
        return clone;
    }
}
