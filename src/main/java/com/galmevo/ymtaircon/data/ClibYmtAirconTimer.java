/*
 * Represents one timer entry copied from native code. It extends the parent timer with a
 * wind-speed byte and a Java-only extended type. YmtAirconTimerInfo stamps the extended type on
 * each timer before handing it out.
 */
package com.galmevo.ymtaircon.data;

import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;

/**
 * 空调定时器类
 * 继承于{@link ClibKxmAirconTimer}
 */
public class ClibYmtAirconTimer extends ClibKxmAirconTimer {
    /**
     * 扩展分类.
     */
    private int mYmtExtType;

    /**
     * 风速
     */
    public byte mWind;

    // JNI字段排列顺序定义
    public static String[] memberSequence() {
        // mYmtExtType is not in this list, so the native copy never fills it and it stays at
        // whatever the Java side last set.
        return new String[]{"mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mMode",
                "mTemp",
                "mWind"};
    }

    @Override
    public ClibYmtAirconTimer clone() throws CloneNotSupportedException {
        // Both fields added here are primitives, so they are copied by value.
        return (ClibYmtAirconTimer) super.clone();
    }

    /**
     * 设置空调设定的温度.
     * @param temp 该值截断为byte保存.
     */
    @Override
    public void setTemp(short temp) {
        // The cast keeps only the low 8 bits, so values outside -128..127 wrap. For example, 300
        // is stored as 44 and 200 as -56.
        this.mTemp = (byte) temp;
    }

    /**
     * 获取风速.
     * @return 风速.
     */
    public byte getWind() {
        return mWind;
    }

    /**
     * 设置扩展分类.
     * @param ymtExtType 扩展分类.
     */
    public void setYmtExtType(int ymtExtType) {
        this.mYmtExtType = ymtExtType;
    }

    /**
     * 获取扩展分类.
     * @return 扩展分类.
     */
    public int getYmtExtType() {
        return mYmtExtType;
    }

    /**
     * 设置风速.
     * @param wind 风速.
     */
    public void setWind(byte wind) {
        this.mWind = wind;
    }
}
