/*
 * Holds one month's peak, valley and total electricity figures read from an ElecApi, and orders
 * months by their total.
 */
package com.ixnezo.utils;

import com.ixnezo.typeapis.ElecApi;

/**
 * 一个月的用电量: 峰、谷和总电量。
 */
public class MonthPower implements Comparable<MonthPower> {
    /** 列表中的序号, 0 为最近的月份 */
    public int id;
    /** 月份, 0~11 */
    public int month;
    public int peak;
    public int valley;
    public int power;

    public MonthPower(int id, int month, ElecApi elec) {
        this.id = id;
        this.month = month;
        // With no api or no statistics, all three figures stay 0.
        if (elec != null && elec.getElecStatInfo() != null) {
            peak = elec.getElecValueByMonth(1, month);
            valley = elec.getElecValueByMonth(2, month);
            // The total adds a third figure, read with kind 0, to peak and valley.
            power = peak + valley + elec.getElecValueByMonth(0, month);
        }
    }

    /** 当前月份的用电量 */
    public MonthPower(ElecApi elec) {
        // Calendar.MONTH is zero-based (January is 0), which matches the 0~11 range of month.
        this(0, java.util.Calendar.getInstance().get(java.util.Calendar.MONTH), elec);
    }

    /** 按总电量从小到大 */
    @Override
    public int compareTo(MonthPower other) {
        // Comparing rather than subtracting avoids int overflow; e.g. 30 against 50 gives -1.
        return power < other.power ? -1 : (power == other.power ? 0 : 1);
    }
}
