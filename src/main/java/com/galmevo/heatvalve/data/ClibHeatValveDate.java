/*
 * Holds a device date and time as byte fields plus a short year, starting from the current time in
 * the default time zone. It formats them as date and time strings, with each field bounded for
 * display.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

public class ClibHeatValveDate implements Cloneable {
    
    public byte mDay;
    public byte mHour;
    public byte mMinute;
    public byte mMonth;
    public short mYear;
    
    
    /**
     * Names the fields as strings in year, month, day, hour, minute order, unlike the declaration
     * order; renaming a field means updating this list.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mYear",
                "mMonth",
                "mDay",
                "mHour",
                "mMinute"
        };
    }
    
    public ClibHeatValveDate() {
        Calendar c = Calendar.getInstance();
        mYear = (short) c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12.
        mMonth = (byte) (c.get(Calendar.MONTH) + 1);
        mDay = (byte) c.get(Calendar.DAY_OF_MONTH);
        mHour = (byte) c.get(Calendar.HOUR_OF_DAY);
        mMinute = (byte) c.get(Calendar.MINUTE);
    }
    
    @Override
    protected ClibHeatValveDate clone() throws CloneNotSupportedException {
        return (ClibHeatValveDate) super.clone();
    }

    public byte getDay() {
        return mDay;
    }
    
    /**
     * 获取设备日期描述
     * YYYY/MM/DD
     */
    public String getDevDate() {
        // Month and day pass through limitValue with bounds 1–12 and 1–31 and are padded to two
        // digits, so month 3 and day 7 print as 03 and 07; the year is not padded.
        StringBuilder sb = new StringBuilder();
        sb.append(mYear).append("/");
        sb.append(SysUtils.Text.format("%02d", BsLogicUtils.Business.limitValue(1, 12, (int) mMonth).intValue())).append("/");
        sb.append(SysUtils.Text.format("%02d", BsLogicUtils.Business.limitValue(1, 31, (int) mDay).intValue()));
        return sb.toString();
    }
    
    /**
     * 获取设备时间描述
     * HH:MM
     */
    public String getDevTime() {
        StringBuilder sb = new StringBuilder();
        // Hour gets bounds 0–23 and minute 0–59, each padded to two digits, e.g. 09:05.
        sb.append(SysUtils.Text.format("%02d", BsLogicUtils.Business.limitValue(0, 23, (int) mHour).intValue())).append(":");
        sb.append(SysUtils.Text.format("%02d", BsLogicUtils.Business.limitValue(0, 59, (int) mMinute).intValue()));
        return sb.toString();
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public byte getMonth() {
        return mMonth;
    }

    public short getYear() {
        return mYear;
    }

    public boolean isDefaultData() {
        // True only when year, month and day are all zero, which the constructor never produces.
        return mYear == 0 && mMonth == 0 && mDay == 0;
    }
    
    public void setDay(byte day) {
        this.mDay = day;
    }
    public void setHour(byte hour) {
        this.mHour = hour;
    }
    public void setMinute(byte minute) {
        this.mMinute = minute;
    }
    public void setMonth(byte month) {
        this.mMonth = month;
    }
    public void setYear(short year) {
        this.mYear = year;
    }

}
