/*
 * Holds two daily heating periods, each a heat start followed by an economy start, as hour and
 * minute bytes. Getters bound hours to 0–23 and minutes to 0–59, and the minute totals, display
 * strings and handleDatas all read those getters rather than the raw fields. handleDatas pushes
 * the four times into order, moving a time ten minutes past the one before it when needed.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class ClibHeatValvePeriod implements Serializable, Cloneable {
    private static final byte MAX_HOUR_VALUE = 23;
    private static final byte MAX_MINUTE_VALUE = 59;
    private static final byte MIN_VALUE = 0;

    public byte mEconomyHour1;
    public byte mEconomyHour2;
    public byte mEconomyMinute1;
    public byte mEconomyMinute2;
    public byte mHeatHour1;
    public byte mHeatHour2;
    public byte mHeatMinute1;
    public byte mHeatMinute2;

    /**
     * Field order as strings: heat 1, economy 1, heat 2, economy 2, each with hour before minute;
     * renaming a field means updating this list.
     */
    public static String[] memberSequence() {
        return new String[]{"mHeatHour1", "mHeatMinute1", "mEconomyHour1",
                "mEconomyMinute1", "mHeatHour2", "mHeatMinute2",
                "mEconomyHour2", "mEconomyMinute2"};
    }

    @Override
    protected ClibHeatValvePeriod clone() throws CloneNotSupportedException {
        return (ClibHeatValvePeriod) super.clone();
    }

    /** 获取第一段节能时间分钟数 */
    public int getEconomy1Minutes() {
        // Minutes since midnight from the bounded getters, e.g. 8:30 gives 510.
        return getEconomyHour1() * 60 + getEconomyMinute1();
    }

    /** 获取第二段节能时间分钟数 */
    public int getEconomy2Minutes() {
        return getEconomyHour2() * 60 + getEconomyMinute2();
    }

    public byte getEconomyHour1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_HOUR_VALUE,
                mEconomyHour1).byteValue();
    }

    public byte getEconomyHour2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_HOUR_VALUE,
                mEconomyHour2).byteValue();
    }

    public byte getEconomyMinute1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_MINUTE_VALUE,
                mEconomyMinute1).byteValue();
    }

    public byte getEconomyMinute2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_MINUTE_VALUE,
                mEconomyMinute2).byteValue();
    }

    public String getEconomyTime1Desc() {
        // Formatting is left to SysUtils.Time.getFormatTime, given the bounded hour and minute.
        return SysUtils.Time.getFormatTime(getEconomyHour1(),
                getEconomyMinute1());
    }

    public String getEconomyTime2Desc() {
        return SysUtils.Time.getFormatTime(getEconomyHour2(),
                getEconomyMinute2());
    }

    /** 获取第一段加热时间分钟数 */
    public int getHeat1Minutes() {
        return getHeatHour1() * 60 + getHeatMinute1();
    }

    /** 获取第二段加热时间分钟数 */
    public int getHeat2Minutes() {
        return getHeatHour2() * 60 + getHeatMinute2();
    }

    public byte getHeatHour1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_HOUR_VALUE,
                mHeatHour1).byteValue();
    }

    public byte getHeatHour2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_HOUR_VALUE,
                mHeatHour2).byteValue();
    }

    public byte getHeatMinute1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_MINUTE_VALUE,
                mHeatMinute1).byteValue();
    }

    public byte getHeatMinute2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE,
                MAX_MINUTE_VALUE,
                mHeatMinute2).byteValue();
    }

    public String getHotTime1Desc() {
        return SysUtils.Time.getFormatTime(getHeatHour1(), getHeatMinute1());
    }

    public String getHotTime2Desc() {
        return SysUtils.Time.getFormatTime(getHeatHour2(), getHeatMinute2());
    }

    /**
     * Steps run in order heat 1, economy 1, heat 2, economy 2, each compared with the one before
     * it, so a change early on can cascade to every later time.
     */
    public void handleDatas() {

        // 设置加热时间段开始时间
        if (getHeat1Minutes() <= 0) {
            setHeatMinute1((byte) 10);
        }

        // 设置节能段时间
        if (getEconomy1Minutes() <= getHeat1Minutes()) {
            // When economy 1 is not after heat 1 it moves ten minutes past it; e.g. heat 8:20 and
            // economy 8:00 give economy 8:30.
            setEconomyHour1(getHeatHour1());
            setEconomyMinute1((byte) (getHeatMinute1() + 10));
            // Minutes above 50 roll to the next whole hour, so heat 8:45 gives economy 9:00, not
            // 8:55.
            if (getEconomyMinute1() > 50) {
                setEconomyMinute1((byte) 0);
                setEconomyHour1((byte) (getEconomyHour1() + 1));
            }
            // An hour of 23 or later pins the time to 23:50, so heat 23:05 yields economy 23:50
            // rather than 23:15.
            if (getEconomyHour1() >= 23) {
                setEconomyHour1((byte) 23);
                setEconomyMinute1((byte) 50);
            }
        }

        // 设置加热时间段2
        if (getHeat2Minutes() <= getEconomy1Minutes()) {
            setHeatHour2(getEconomyHour1());
            setHeatMinute2((byte) (getEconomyMinute1() + 10));
            if (getHeatMinute2() > 50) {
                setHeatMinute2((byte) 0);
                setHeatHour2((byte) (getHeatHour2() + 1));
            }
            if (getHeatHour2() >= 23) {
                setHeatHour2((byte) 23);
                setHeatMinute2((byte) 50);
            }
        }

        // 设置节能段2
        if (getEconomy2Minutes() <= getHeat2Minutes()) {
            setEconomyHour2(getHeatHour2());
            setEconomyMinute2((byte) (getHeatMinute2() + 10));
            if (getEconomyMinute2() > 50) {
                setEconomyMinute2((byte) 0);
                setEconomyHour2((byte) (getEconomyHour2() + 1));
            }
            if (getEconomyHour2() >= 23) {
                setEconomyHour2((byte) 23);
                setEconomyMinute2((byte) 50);
            }
        }
    }

    public boolean isTimeFinish() {
        // Reads the raw fields, not the bounded getters, and is true only for economy 2 at exactly
        // 23:59.
        return mEconomyHour2 == MAX_HOUR_VALUE && mEconomyMinute2 == MAX_MINUTE_VALUE;
    }

    public void setEconomyHour1(byte economyHour1) {
        mEconomyHour1 = economyHour1;
    }

    public void setEconomyHour2(byte economyHour2) {
        mEconomyHour2 = economyHour2;
    }

    public void setEconomyMinute1(byte economyMinute1) {
        mEconomyMinute1 = economyMinute1;
    }

    public void setEconomyMinute2(byte economyMinute2) {
        mEconomyMinute2 = economyMinute2;
    }

    public void setHeatHour1(byte heatHour1) {
        mHeatHour1 = heatHour1;
    }

    public void setHeatHour2(byte heatHour2) {
        mHeatHour2 = heatHour2;
    }

    public void setHeatMinute1(byte heatMinute1) {
        mHeatMinute1 = heatMinute1;
    }

    public void setHeatMinute2(byte heatMinute2) {
        mHeatMinute2 = heatMinute2;
    }

}
