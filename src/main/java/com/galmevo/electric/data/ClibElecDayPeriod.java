/*
 * Describes one daily tariff window, its price, and per-month usage totals in mWh; clone copies
 * the month array so a copy never shares it with the original.
 */
package com.galmevo.electric.data;

/**
 * 每日特定阶段用电量信息
 * <p>
 */
public class ClibElecDayPeriod implements Cloneable {

    /**
     * JNI 反射按此顺序填充字段
     */
    public static String[] memberSequence(){
        return new String[] {"mBeginMinute","mDuration","mPrice", "mMonthTotal"};
    }

    /**
     * 起始时间（分钟数）
     */
    public short mBeginMinute;

    /**
     * 周期时间（分钟数）
     */
    public short mDuration;

    /**
     * 阶段电价，单位厘:如10.00厘/kWh=1000
     */
    public int mPrice;

    /**
     * 按月电能使用情况，单位mWh
     */
    public int[] mMonthTotal;

    @Override
    public ClibElecDayPeriod clone() throws CloneNotSupportedException {
        ClibElecDayPeriod elecDayInfo = (ClibElecDayPeriod) super.clone();
        if (mMonthTotal != null) {
            // The array is copied so editing the clone's month totals leaves this object
            // untouched.
            elecDayInfo.mMonthTotal = mMonthTotal.clone();
        } else {
            elecDayInfo.mMonthTotal = null;
        }

        return elecDayInfo;
    }

    /**
     * 获取阶段时间的起始时间
     * 时间为前12点零分过后的分钟数
     *
     * @return 起始时间
     */
    public short getBeginMinute() {
        return mBeginMinute;
    }

    /**
     * 获取阶段时间的结束时间
     * 时间为前12点零分过后的分钟数
     *
     * @return 结束时间
     */
    public short getFinishMinute() {
        // The sum is cast to short with no wrap at the end of a day: begin 1320 plus duration 600
        // gives 1920.
        return (short) (mBeginMinute + mDuration);
    }

    /**
     * 获取特定阶段的电价
     *
     * @return 电价
     */
    public int getPrice() {
        return mPrice;
    }

    /**
     * 获取当月特定阶段的用电量，单位mWh
     *
     * @param month 月份下标
     * @return 用电量
     */
    public int getMonthPower(int month) {
        // A null array or an index outside the array yields 0 rather than an exception.
        if (mMonthTotal != null && month >= 0 && month < mMonthTotal.length) {
            return mMonthTotal[month];
        }
        return 0;
    }

    /**
     * 获取用户当前各月份记录的用电量总和，单位mWh
     *
     * @return 用电量
     */
    public int getMonthTotal() {
        int total = 0;
        // A null or empty array gives 0; otherwise every month entry is added.
        if (mMonthTotal != null && mMonthTotal.length > 0) {
            for (int month : mMonthTotal) {
                total += month;
            }
        }
        return total;
    }
}
