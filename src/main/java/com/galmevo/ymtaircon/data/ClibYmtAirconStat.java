/*
 * Holds one air conditioner's status as filled by the JNI copy, adding child lock, two PM2.5
 * readings, VOC and filter state to the inherited status fields. memberSequence gives the field
 * order for the copy, and the accessors read or write the fields. YmtAirconTimerInfo reads this
 * status to prefill new timers.
 */
package com.galmevo.ymtaircon.data;

import com.galmevo.kxmaircon.data.ClibKxmAirconStat;

/**
 * 空调状态类
 * 继承于{@link ClibKxmAirconStat}
 */
public class ClibYmtAirconStat extends ClibKxmAirconStat {

    /**
     * PM2.5最小值.
     */
    public static final int YMT_PM25_MIN = 0;

    /**
     * PM2.5最大值.
     */
    public static final int YMT_PM25_MAX = 255;

    /**
     * 儿童锁是否打开.
     */
    public boolean mChildLock;

    /**
     * 房间内PM2.5值.
     */
    public short mRoomPm25;

    /**
     * 设置的PM2.5值.
     */
    public short mSettingPm25;

    /**
     * VOC浓度值
     */
    public short mVocValue;

    /**
     * 滤网是否需要清洗.
     */
    public boolean mFilterClean;


    // JNI字段排列顺序定义
    public static String[] memberSequence() {
        // The first six names are inherited fields and the last five are declared here. Each
        // string names a field, so renaming a field means renaming it in this list as well.
        return new String[]{
                "mOnoff"
                , "mWorkMode"
                , "mSetTemp"
                , "mRoomTemp"
                , "mFanSpeed"
                , "mEnergyCons"
                , "mChildLock"
                , "mRoomPm25"
                , "mSettingPm25"
                , "mVocValue"
                , "mFilterClean"
        };
    }

    @Override
    protected ClibYmtAirconStat clone() throws CloneNotSupportedException {
        // The five fields added here are primitives, so the copy gets its own values of them from
        // super.clone().
        return (ClibYmtAirconStat) super.clone();
    }

    /**
     * 是否开启儿童锁.
     * @return true表示开启儿童锁.
     */
    public boolean isChildLock() {
        return mChildLock;
    }

    /**
     * 获取房间内PM2.5值.
     * @return 房间内PM2.5值.
     */
    public short getRoomPm25() {
        // YmtAirconTimerInfo.generateTimer passes this value to the timer's setTemp, which keeps
        // only the low byte. For example, 200 becomes -56.
        return mRoomPm25;
    }

    /**
     * 获取设置的PM2.5值.
     * @return 设置的PM2.5值.
     */
    public short getSettingPm25() {
        return mSettingPm25;
    }

    /**
     * 获取VOC浓度值.
     * @return VOC浓度值.
     */
    public short getVocValue() {
        return mVocValue;
    }

    /**
     * 获取滤网是否需要清洗.
     * @return true 表示需要清洗.
     */
    public boolean isFilterClean() {
        return mFilterClean;
    }

    /**
     * 设置儿童锁是否打开.
     * @param turnOn true表示打开儿童锁.
     */
    public void setChildLock(boolean turnOn) {
        this.mChildLock = turnOn;
    }

    /**
     * 设置房间内PM2.5值.
     * @param pm25 PM2.5值.
     */
    public void setRoomPm25(short pm25) {
        // The value is stored as given, without being compared against YMT_PM25_MIN or
        // YMT_PM25_MAX.
        this.mRoomPm25 = pm25;
    }

    /**
     * 设置设定的PM2.5值.
     * @param pm25 PM2.5值.
     */
    public void setSettingPm25(short pm25) {
        this.mSettingPm25 = pm25;
    }

}
