/*
 * Plain state record for the air conditioner: power, set temperature, room temperature and wind
 * speed, with getters, setters and a shallow clone. memberSequence lists the fields in the order
 * of the data structure they mirror, so its names must match the field names exactly and keep that
 * order.
 */
package com.galmevo.lhaircon.data;

/**
 * 空调状态信息
 *
 */
public class ClibLHAirconStat implements Cloneable {

    /** 设定温度上限 */
    public static final byte TEMP_MAX = 35;

    /** 设定温度下限 */
    public static final byte TEMP_MIN = 5;

    /** 开关状态 */
    public boolean mOnoff;

    /** 设定温度(5-35) */
    public byte mSettingTemp;

    /** 室内运行温度 */
    public byte mRoomTemp;

    /** 风速 */
    public byte mWind;

    /**
     * 成员顺序, 按数据结构顺序
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        // Adding or reordering a field requires the same change here, since this order follows the
        // data structure.
        return new String[] {
            "mOnoff",
            "mSettingTemp",
            "mRoomTemp",
            "mWind",
        };
    }

    @Override
    protected ClibLHAirconStat clone() throws CloneNotSupportedException {
        return (ClibLHAirconStat) super.clone();
    }

    public boolean getmOnoff() {
        return mOnoff;
    }

    public byte getmSettingTemp() {
        return mSettingTemp;
    }

    public byte getmRoomTemp() {
        return mRoomTemp;
    }

    public byte getmWind() {
        return mWind;
    }

    public void setmOnoff(boolean mOnoff) {
        this.mOnoff = mOnoff;
    }

    public void setmSettingTemp(byte mSettingTemp) {
        this.mSettingTemp = mSettingTemp;
    }

    public void setmRoomTemp(byte mRoomTemp) {
        this.mRoomTemp = mRoomTemp;
    }

    public void setmWind(byte mWind) {
        this.mWind = mWind;
    }
}
