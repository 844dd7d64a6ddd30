/*
 * Holds the alarm settings of a temperature and humidity sensor: a period, an enable switch for
 * each quantity, and a byte upper and lower threshold for each. The period is checked by
 * isAlarmPeriodValid, and each threshold by a hasSet method that compares it against
 * THRESHOLD_NOT_SET. Two int fields carry the temperature range for the UI alongside the alarm
 * settings.
 */
package com.galmevo.temphumisensor.data;

/**
 * Every field is a primitive, so the field-by-field clone gives a fully independent copy.
 */
public class ClibAlarmRange implements Cloneable {
    /**最大报警周期*/
    public static final int ALARM_PERIOD_MAX = 65535;
    /**最小报警周期*/
    public static final int ALARM_PERIOD_MIN = 1;
    /**最大温度阈值*/
    public static final int TEMP_CENT_MAX = 100;
    /**最小温度阈值*/
    public static final int TEMP_CENT_MIN = 0;
    /**阈值未设置的值*/
    public static final byte THRESHOLD_NOT_SET = (byte) 0x80;

    // 下面这个按成员序列是为方便拷贝时使用, 如果修改该类的字段一定要把序列也做相应的修改
    public static String[] memberSequence() {
        // The names must match the public field names exactly; mUiTempMax and mUiTempMin are not
        // in the list.
        return new String[] {
                "mAlarmPeriod",
                "mAlarmTempEnable",
                "mAlarmTempMax",
                "mAlarmTempMin",
                "mAlarmHumiEnable",
                "mAlarmHumiMax",
                "mAlarmHumiMin",
        };
    }

    // 报警周期
    public int mAlarmPeriod;
    // 温度报警使能开关
    public boolean mAlarmTempEnable;
    // 温度上限阈值(-128表示未设置)
    public byte mAlarmTempMax;
    // 温度下限阈值(-128表示未设置)
    public byte mAlarmTempMin;
    // 湿度报警使能开关
    public boolean mAlarmHumiEnable;
    // 湿度上限阈值(-128表示未设置)
    public byte mAlarmHumiMax;
    // 湿度下限阈值(-128表示未设置)
    public byte mAlarmHumiMin;
    // 表示阈值范围的最大温度
    public int mUiTempMax;
    // 表示阈值范围的最小温度
    public int mUiTempMin;

    @Override
    protected ClibAlarmRange clone() throws CloneNotSupportedException {
        return (ClibAlarmRange) super.clone();
    }

    @Override
    public String toString() {
        // Prints all nine fields, including the two UI range fields that memberSequence leaves
        // out.
        return "ClibAlarmRange{" +
                "mAlarmPeriod=" + mAlarmPeriod +
                ", mAlarmTempEnable=" + mAlarmTempEnable +
                ", mAlarmTempMax=" + mAlarmTempMax +
                ", mAlarmTempMin=" + mAlarmTempMin +
                ", mAlarmHumiEnable=" + mAlarmHumiEnable +
                ", mAlarmHumiMax=" + mAlarmHumiMax +
                ", mAlarmHumiMin=" + mAlarmHumiMin +
                ", mUiTempMax=" + mUiTempMax +
                ", mUiTempMin=" + mUiTempMin +
                '}';
    }

    public byte getAlarmHumiMax() {
        return mAlarmHumiMax;
    }

    public byte getAlarmHumiMin() {
        return mAlarmHumiMin;
    }

    public int getAlarmPeriod() {
        return mAlarmPeriod;
    }

    public byte getAlarmTempMax() {
        return mAlarmTempMax;
    }

    public byte getAlarmTempMin() {
        return mAlarmTempMin;
    }

    public boolean isAlarmHumiEnable() {
        return mAlarmHumiEnable;
    }

    public boolean isAlarmPeriodValid() {
        // Both bounds are inclusive: 1 and 65535 pass, while 0, negative values and 65536 fail.
        return mAlarmPeriod >= ALARM_PERIOD_MIN && mAlarmPeriod <= ALARM_PERIOD_MAX;
    }

    public boolean isAlarmTempEnable() {
        return mAlarmTempEnable;
    }

    /**
     * Setters store values as given with no range check, so a period can be set that
     * isAlarmPeriodValid rejects, and a threshold can be set outside TEMP_CENT_MIN to
     * TEMP_CENT_MAX.
     */
    public void setAlarmHumiEnable(boolean alarmHumiEnable) {
        mAlarmHumiEnable = alarmHumiEnable;
    }

    public void setAlarmHumiMax(byte alarmHumiMax) {
        mAlarmHumiMax = alarmHumiMax;
    }

    public void setAlarmHumiMin(byte alarmHumiMin) {
        mAlarmHumiMin = alarmHumiMin;
    }

    public void setAlarmPeriod(int alarmPeriod) {
        mAlarmPeriod = alarmPeriod;
    }

    public void setAlarmTempEnable(boolean alarmTempEnable) {
        mAlarmTempEnable = alarmTempEnable;
    }

    public void setAlarmTempMax(byte alarmTempMax) {
        mAlarmTempMax = alarmTempMax;
    }

    public void setAlarmTempMin(byte alarmTempMin) {
        mAlarmTempMin = alarmTempMin;
    }

    public boolean hasSetTempMax() {
        // Both sides are bytes, so only the marker itself counts as unset; every other value,
        // including 0, counts as set.
        return mAlarmTempMax != THRESHOLD_NOT_SET;
    }

    public boolean hasSetTempMin() {
        return mAlarmTempMin != THRESHOLD_NOT_SET;
    }

    public boolean hasSetHumiMax() {
        return mAlarmHumiMax != THRESHOLD_NOT_SET;
    }

    public boolean hasSetHumiMin() {
        return mAlarmHumiMin != THRESHOLD_NOT_SET;
    }
}
