/*
 * Aggregates a device's electricity data filled by native code: support flags, current power,
 * adjustment value, total, period and recent consumption, peak, valley and flat windows, and the
 * daily history record. clone copies each nested object so a copy shares no mutable state with the
 * original. The weekly, monthly and per-window queries read from the history record or the window
 * objects and fall back to zeros when that data is absent, and the history-based ones also when it
 * is marked invalid.
 */
package com.galmevo.electric.data;

/**
 * 电能数据信息
 */
public class ElectricInfo implements Cloneable {

    /**
     * JNI 反射按此顺序填充字段
     */
    public static String[] memberSequence(){
        // Native code fills fields in this order, so names must match fields exactly; the two
        // private display flags are not listed and are set only from Java.
        return new String[] {"mIsSupport","mCurPower","mIsSupportAdjust",
                "mAdjustValue","mTotal","mPeriod","mLast", "mPeak",
                "mValley","mFlat","mRecord"};
    }

    /** 每周最大天数 */
    private static final int MAX_DAY_OF_WEEK = 7;
    /** 每个月最大周数 */
    private static final int MAX_WEEK_OF_MONTH = 4;
    /** 每年最大月份 */
    private static final int MAX_MONTH = 12;

    /** 电能率单位 */
    public static final int POWER_RATE_UNIT = 100;

    // JNI数据结构开始

    /**
     * 电能数据是否有效
     */
    public boolean mIsSupport;

    /**
     * 当前功率
     */
    public int mCurPower;

    /**
     * 是否支持电能修正设置
     */
    public boolean mIsSupportAdjust;

    /**
     * 电能修正值 = [ -7428 ~ int16 ] / 100000.00f
     */
    public int mAdjustValue;

    /**
     * 开始统计时间至今的电能
     */
    public ClibElecConsume mTotal;

    /**
     * 当期电能,根据Date分组
     */
    public ClibElecConsume mPeriod;

    /**
     * 近期电能,当前时间点之前的一个月的电能，按天保存
     */
    public ClibElecConsume mLast;

    /**
     * 峰电
     */
    public ClibElecDayPeriod mPeak;

    /**
     * 谷电
     */
    public ClibElecDayPeriod mValley;

    /**
     * 平电
     */
    public ClibElecDayPeriod mFlat;

    /**
     * 电能的历史记录数据
     */
    public ClibElecRecord mRecord;

    // JNI数据结构结束

    /**
     * wnl0001设备是否不支持电量数据显示，默认支持
     */
    private boolean mNotSupportPower = false;

    /**
     * wnl0001设备不支持谷峰电数据显示，默认支持
     */
    private boolean mNotSupportPeakValley = false;

    @Override
    public ElectricInfo clone() throws CloneNotSupportedException {
        ElectricInfo elecInfo = (ElectricInfo) super.clone();

        // Each nested object is cloned on its own, keeping null as null, since super.clone copies
        // only the references.
        elecInfo.mTotal = mTotal == null ? null : mTotal.clone();
        elecInfo.mPeriod = mPeriod == null ? null : mPeriod.clone();
        elecInfo.mLast = mLast == null ? null : mLast.clone();
        elecInfo.mPeak = mPeak == null ? null : mPeak.clone();
        elecInfo.mValley = mValley == null ? null : mValley.clone();
        elecInfo.mFlat = mFlat == null ? null : mFlat.clone();
        elecInfo.mRecord = mRecord == null ? null : mRecord.clone();

        return elecInfo;
    }

    /**
     * 设备是否支持电能数据
     *
     * @return  是否支持
     */
    public boolean isSupport() {
        return mIsSupport;
    }

    /**
     * 获取记录的近期电能数据 单位:mWh
     *
     * @return 电能数据
     */
    public ClibElecConsume getLast() {
        return mLast;
    }

    /**
     * 获取记录的周总电能数据，单位:mWh
     *
     * @return 电能数据
     */
    public ClibElecConsume getPeriod() {
        return mPeriod;
    }

    /**
     * 获取记录的峰电阶段性数据
     *
     * @return 峰电数据
     */
    public ClibElecDayPeriod getPeak() {
        return mPeak;
    }

    /**
     * 获取记录的谷电阶段数据
     *
     * @return 谷电阶段
     */
    public ClibElecDayPeriod getValley() {
        return mValley;
    }

    /**
     * 获取记录的平电阶段数据
     *
     * @return 平电阶段
     */
    public ClibElecDayPeriod getFlat() {
        return mFlat;
    }

    /**
     * 获取设备当前的功率数据
     *
     * @return 设备功率
     */
    public int getCurPower() {
        return mCurPower;
    }

    /**
     * 获取设备开始统计的电能总数据，单位mWh
     *
     * @return 电能数据
     */
    public ClibElecConsume getTotal() {
        return mTotal;
    }

    /**
     * 获取电能的历史记录数据
     * @return 电能历史记录
     */
    public ClibElecRecord getRecord() { return mRecord; }

    /**
     * 设置wn1l设备电量不支持显示
     */
    public void setNotSupportPower(boolean notSupport) { this.mNotSupportPower = notSupport; }

    /**
     * 获取wnl   设备电能数据是否支持
     * @return true:支持， false:不支持
     */
    public boolean isSupportPower() { return !mNotSupportPower; }

    /**
     * 设置wnl1设备峰谷电不支持显示
     */
    public void setNotSupportPeakValley(boolean notSupport) { this.mNotSupportPeakValley = notSupport; }

    /**
     * 获取wnl1设备峰谷电是否支持
     * @return true:支持， false:不支持
     */
    public boolean isSupportPeakValley() { return !mNotSupportPeakValley; }

    /**
     * 按周获取总电量
     *
     * @param year  年份
     * @param month 月份看做0~11
     * @return 各周电量总和的数组
     */
    public int[] getWeekPower(int year, int month) {
        // Four buckets of seven days each, counting from day 1; the last bucket absorbs every day
        // from 22 onward, so in a 31-day month it holds ten days.
        int[] weekList = new int[MAX_WEEK_OF_MONTH];
        // Without a valid history record all buckets stay 0.
        if (mRecord != null && mRecord.isValid()) {
            int[] dayList = mRecord.getMonthPower(year, month);
            int weekIndex = -1;
            for (int i = 0; i < dayList.length; i++) {
                // Index 0 bumps weekIndex from -1 to 0 before the first addition; index 28 would
                // make it 4, which is clamped back to 3.
                if ((i % MAX_DAY_OF_WEEK) == 0) {
                    weekIndex ++;
                    if (weekIndex >= weekList.length) {
                        weekIndex = weekList.length - 1;
                    }
                }

                weekList[weekIndex] += dayList[i];
            }
        }

        return weekList;
    }

    /**
     * 统计指定月份的总用电量
     *
     * @param year  年份
     * @param month 月份看做0~11
     * @return 当月总用电量（单位：mWh）
     */
    public int getMonthTotalPower(int year, int month) {
        int totalPower = 0;
        // Sums the same per-day array that getWeekPower buckets, so both agree on which days
        // belong to the month.
        if (mRecord != null && mRecord.isValid()) {
            int[] monthList = mRecord.getMonthPower(year, month);
            for (int val : monthList) {
                totalPower += val;
            }
        }

        return totalPower;
    }

    /**
     * 获取电能是否支持修正设置
     *
     * @return true:支持,flase:不支持
     */
    public boolean isSupportAdjust() {
        return mIsSupportAdjust;
    }

    /**
     * 是否存在周统计数据
     *
     * @return true:存在,flase:不存在
     */
    public boolean existDayRecord() {
        // Requires both a history record and that record's own validity flag and array.
        return (mRecord != null && mRecord.existDayRecord());
    }

    /**
     * 获取电能修正值，有范围[ -7428 ~ int16 ]
     * 值 =（获取到的修正值 + 7428）/ 100000.00f
     *
     * @return 修正值
     */
    public int getAdjustValue() {
        // Raw int as stored; the real factor is (value + 7428) / 100000.0f, so a stored 0 means
        // 0.07428.
        return mAdjustValue;
    }

    /**
     * 获取特定阶段的月记录电量，单位mWh
     *
     * @param month 0-11月份下标
     * @param type  0:平电量;1:峰电量;2:谷电量
     * @return 阶段电能量
     */
    public int getMonthStatPower(int month, int type) {
        ClibElecDayPeriod info = null;
        // An out-of-range month, an unknown type or a missing window all yield 0.
        if (month >= 0 && month < MAX_MONTH) {
            switch (type) {
                case 0:
                    info = mFlat;
                    break;
                case 1:
                    info = mPeak;
                    break;
                case 2:
                    info = mValley;
                    break;
                default:
                    break;
            }

            // getMonthPower also bounds-checks against the window's own array, which may hold
            // fewer than twelve entries.
            if (info != null) {
                return info.getMonthPower(month);
            } else {
                return 0;
            }
        }

        return 0;
    }

}
