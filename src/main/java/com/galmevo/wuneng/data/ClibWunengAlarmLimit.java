/*
 * Holds alarm thresholds for power, voltage, humidity and temperature, each given as an enable
 * flag plus a maximum or a minimum value. Power (1 W) and voltage (0.1 V) are shorts; humidity
 * (1%) and temperature (1 ℃) are signed bytes. memberSequence lists every pair with the enable
 * flag before its value. clone is a plain field copy, which is enough because every field is
 * primitive. The rest of the class is one getter and one setter per field.
 */
package com.galmevo.wuneng.data;

/**
 * 物能报警门限值.
 */
public class ClibWunengAlarmLimit implements Cloneable {
    // 功率报警最大使能
    public boolean mPowerMaxEnable;
    // 功率报警最大值     (单位:1W)
    public short mPowerMaxValue;
    // 功率报警最小使能
    public boolean mPowerMinEnable;
    // 功率报警最小值     (单位:1W)
    public short mPowerMinValue;
    // 电压报警最大使能
    public boolean mVoltMaxEnable;
    // 电压报警最大值    (单位:0.1V)
    public short mVoltMaxValue;
    // 电压报警最小使能
    public boolean mVoltMinEnable;
    // 电压报警最小值     (单位:0.1V)
    public short mVoltMinValue;
    // 湿度报警最大使能
    public boolean mHumiMaxEnable;
    // 湿度报警最大值    (单位:1%)
    public byte mHumiMaxValue;
    // 湿度报警最小使能
    public boolean mHumiMinEnable;
    // 湿度报警最小值     (单位:1%)
    public byte mHumiMinValue;
    // 温度最大值     (单位:1℃)
    public byte mTempMaxValue;
    // 温度最大使能
    public boolean mTempMaxEnable;
    // 温度最小值     (单位:1℃)
    public byte mTempMinValue;
    // 温度最小使能
    public boolean mTempMinEnable;


    /**
     * For the temperature pairs this order differs from the declaration order, because the enable
     * flag comes before the value here while the fields declare the value first.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mPowerMaxEnable",
                "mPowerMaxValue",
                "mPowerMinEnable",
                "mPowerMinValue",
                "mVoltMaxEnable",
                "mVoltMaxValue",
                "mVoltMinEnable",
                "mVoltMinValue",
                "mHumiMaxEnable",
                "mHumiMaxValue",
                "mHumiMinEnable",
                "mHumiMinValue",
                "mTempMaxEnable",
                "mTempMaxValue",
                "mTempMinEnable",
                "mTempMinValue"
        };
    }

    /**
     * These two int fields are not named in memberSequence, and the shallow clone copies them
     * along with everything else.
     */
    public int mUiTempMinValue;
    public int mUiTempMaxValue;

    @Override
    protected ClibWunengAlarmLimit clone() throws CloneNotSupportedException {
        // Every field is primitive, so the shallow copy from Object.clone already yields an
        // independent object.
        return (ClibWunengAlarmLimit) super.clone();
    }


    public boolean isPowerMaxEnable() {
        return mPowerMaxEnable;
    }

    public void setPowerMaxEnable(boolean powerMaxEnable) {
        this.mPowerMaxEnable = powerMaxEnable;
    }

    public short getPowerMaxValue() {
        return mPowerMaxValue;
    }

    /**
     * A short caps the power threshold at 32767 W.
     */
    public void setPowerMaxValue(short powerMaxValue) {
        this.mPowerMaxValue = powerMaxValue;
    }

    public boolean isPowerMinEnable() {
        return mPowerMinEnable;
    }

    public void setPowerMinEnable(boolean powerMinEnable) {
        this.mPowerMinEnable = powerMinEnable;
    }

    public short getPowerMinValue() {
        return mPowerMinValue;
    }

    public void setPowerMinValue(short powerMinValue) {
        this.mPowerMinValue = powerMinValue;
    }

    public boolean isVoltMaxEnable() {
        return mVoltMaxEnable;
    }

    public void setVoltMaxEnable(boolean voltMaxEnable) {
        this.mVoltMaxEnable = voltMaxEnable;
    }

    public short getVoltMaxValue() {
        return mVoltMaxValue;
    }

    /**
     * Voltage is in 0.1 V steps, so 2200 means 220.0 V; the short range reaches 3276.7 V.
     */
    public void setVoltMaxValue(short voltMaxValue) {
        this.mVoltMaxValue = voltMaxValue;
    }

    public boolean isVoltMinEnable() {
        return mVoltMinEnable;
    }

    public void setVoltMinEnable(boolean voltMinEnable) {
        this.mVoltMinEnable = voltMinEnable;
    }

    public short getVoltMinValue() {
        return mVoltMinValue;
    }

    public void setVoltMinValue(short voltMinValue) {
        this.mVoltMinValue = voltMinValue;
    }

    public boolean isHumiMaxEnable() {
        return mHumiMaxEnable;
    }

    public void setHumiMaxEnable(boolean humiMaxEnable) {
        this.mHumiMaxEnable = humiMaxEnable;
    }

    public byte getHumiMaxValue() {
        return mHumiMaxValue;
    }

    /**
     * A signed byte holds -128 to 127, which covers the 0–100% humidity range.
     */
    public void setHumiMaxValue(byte humiMaxValue) {
        this.mHumiMaxValue = humiMaxValue;
    }

    public boolean isHumiMinEnable() {
        return mHumiMinEnable;
    }

    public void setHumiMinEnable(boolean humiMinEnable) {
        this.mHumiMinEnable = humiMinEnable;
    }

    public byte getHumiMinValue() {
        return mHumiMinValue;
    }

    public void setHumiMinValue(byte humiMinValue) {
        this.mHumiMinValue = humiMinValue;
    }

    public byte getTempMaxValue() {
        return mTempMaxValue;
    }

    /**
     * Temperature is a signed byte, so thresholds below zero are possible, down to -128 ℃, and the
     * upper limit is 127 ℃.
     */
    public void setTempMaxValue(byte tempMaxValue) {
        this.mTempMaxValue = tempMaxValue;
    }

    public boolean isTempMaxEnable() {
        return mTempMaxEnable;
    }

    public void setTempMaxEnable(boolean tempMaxEnable) {
        this.mTempMaxEnable = tempMaxEnable;
    }

    public byte getTempMinValue() {
        return mTempMinValue;
    }

    public void setTempMinValue(byte tempMinValue) {
        this.mTempMinValue = tempMinValue;
    }

    public boolean isTempMinEnable() {
        return mTempMinEnable;
    }

    public void setTempMinEnable(boolean tempMinEnable) {
        this.mTempMinEnable = tempMinEnable;
    }

}
