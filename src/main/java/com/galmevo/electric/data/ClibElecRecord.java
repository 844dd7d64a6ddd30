/*
 * Holds per-day energy history counted backwards from the last record time, and maps it onto the
 * days of a requested calendar month. Index 0 of mRecord is treated as the day of mLastRecordTime
 * and each later index as one day earlier.
 */
package com.galmevo.electric.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

/**
 * 电能历史记录信息
 * <p>
 */
public class ClibElecRecord implements Cloneable {

    /**
     * JNI 反射按此顺序填充字段
     */
    public static String[] memberSequence(){
        return new String[] {"mIsValid","mLastRecordTime","mRecord"};
    }

    /**
     * 电能的历史记录数据是否有效
     */
    public boolean mIsValid;

    /**
     * 最后一条电能的历史记录时间
     */
    public int mLastRecordTime;
    /**
     * 按天记录的电能量数据(附:最多记录31天的数据;mWh)
     */
    public int[] mRecord;

    @Override
    public ClibElecRecord clone() throws CloneNotSupportedException {
        ClibElecRecord elecHistory = (ClibElecRecord) super.clone();
        if (mRecord != null) {
            // Copies the array so the clone does not share daily values with this object.
            elecHistory.mRecord = mRecord.clone();
        } else {
            elecHistory.mRecord = null;
        }
        return elecHistory;
    }

    /**
     * 获取最近一条电能历史记录时间
     *
     * @return 最近一条电能历史记录时间
     */
    public int getLastRecordTime() {
        return mLastRecordTime;
    }

    /**
     * 获取由最近一条历史记录向前，所有的记录是否存在
     *
     * @return true:有电能历史记录，false：没有电能历史记录
     */
    public boolean existDayRecord() {
        return mIsValid && mRecord != null;
    }

    /**
     * 存放一个月的电量数据,方便绘制电量统计表
     *
     * @param year  年
     * @param month 月看做0~11
     * @return 保存了当月的电量数据，如果当月某天没有数据，电量用0表示
     */
    @NonNull
    public int[] getMonthPower(int year, int month) {
        // 获取当前月的总天数
        int days = SysUtils.Time.getMonthDays(year, month + 1);
        // One zero-filled slot per day of the month; days without a matching record stay 0, and
        // this array is returned even when data is missing or invalid.
        int[] monthDayList = new int[days];

        if (mRecord == null || mRecord.length <= 0 || !isValid()) {
            return monthDayList;
        }

        Calendar historyTime = Calendar.getInstance();
        // set(year, month, ...) leaves milliseconds untouched, so they are cleared here to make
        // the window bounds exact.
        historyTime.set(Calendar.MILLISECOND, 0);

        historyTime.set(year, month, 1, 0, 0, 0);
        long queryBeginTime = historyTime.getTimeInMillis();	// 当月开始时间
        historyTime.set(year, month, days, 23, 59, 59);
        long queryEndTime = historyTime.getTimeInMillis();		// 当月最后时间
        // Seconds are widened to long before scaling to milliseconds so the product cannot
        // overflow int.
        historyTime.setTimeInMillis((long) mLastRecordTime * 1000);

        for (int idx = 0; idx < mRecord.length; idx++) {
            long historyTimeInMillis = historyTime.getTimeInMillis();
            // Example: last record on 3 March, query February: indexes 0 to 2 fall after the
            // window and are skipped, index 3 (28 February) fills slot 27, index 30 fills slot 0,
            // and stepping back to 31 January ends the loop.
            if ( historyTimeInMillis >= queryBeginTime && historyTimeInMillis <= queryEndTime ) {
                int dayOfMonth = historyTime.get(Calendar.DAY_OF_MONTH) - 1;
                if (dayOfMonth < monthDayList.length && dayOfMonth >= 0) {
                    monthDayList[dayOfMonth] = mRecord[idx];
                }
            // 当前时间小于当月最初时间得数据，无需再做向前判断操作了
            } else if (historyTimeInMillis < queryBeginTime) {
                break;
            }
            historyTime.add(Calendar.DAY_OF_MONTH, -1);		// 天数减一
        }

        return monthDayList;
    }

    /**
     * 电能的历史记录数据是否有效
     *
     * @return true:数据有效;flase:数据无效
     */
    public boolean isValid() {
        return mIsValid;
    }
}
