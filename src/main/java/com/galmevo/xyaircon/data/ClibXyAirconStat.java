/*
 * Holds the air conditioner's reported status as plain primitive fields. `memberSequence` lists
 * them in declaration order for mapping, and `XyAirconDev` reads them to build the device's
 * description.
 */
package com.galmevo.xyaircon.data;

/**
 * 用于接收空调的状态<br>
 * 空调映射类，字段顺序见memberSequence<br>
 */
public class ClibXyAirconStat implements Cloneable {
    /**
     * These are the values `XyAirconDev` matches against `mMode` to pick the label and target
     * temperature.
     */
    public static final int XY_MODE_CONSTTEMP = 1;  /** 恒温模式 */
    public static final int XY_MODE_SMART = 2;      /** 智能模式 */
    public static final int XY_MODE_HOLIDAY = 3;    /** 离家模式 */

    /** 空调电源状态 */
    public boolean mOnoff;
    /** 空调工作模式（恒温、智能、离家） */
    public byte mMode;
    /** 当前室温 */
    public short mRoomTemp;
    /** 控制温度 */
    public byte mCurTemp;
    /** 是否锁定 */
    public boolean mIslock;
    /** 恒温温度 */
    public byte mConsTemp;
    /** 外出温度 */
    public byte mHolidayTemp;
    /** 剩余时间 */
    public short mRemainTime;

    /**
     * Field names are given as strings, so renaming a field without updating this list breaks the
     * mapping.
     */
    public static String[] memberSequence() {
        return new String[] {
            "mOnoff",
            "mMode",
            "mRoomTemp",
            "mCurTemp",
            "mIslock",
            "mConsTemp",
            "mHolidayTemp",
            "mRemainTime",
        };
    }

    @Override
    protected ClibXyAirconStat clone() throws CloneNotSupportedException {
        // Every field is primitive, so the shallow copy from `Object.clone` is already complete.
        return (ClibXyAirconStat)super.clone();
    }
}
