/*
 * Holds one execution point (validity flag, weekday, hour, minute), the element type of the
 * BaseTimerInfo mExecTimePoint array.
 */
package com.galmevo.timer.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTimerExecPoint implements Cloneable {
    /** 是否有效 */
    public boolean mValid;
    /** 星期 */
    public byte mDay;
    public byte mHour;
    public byte mMin;

    /**
     * Field names in declared order, matching the fields above.
     */
    public static String[] memberSequence() {
        return new String[]{"mValid", "mDay", "mHour", "mMin" };
    }

    @Override
    public ClibTimerExecPoint clone() throws CloneNotSupportedException {
        return (ClibTimerExecPoint) super.clone();
    }

    public boolean isValid() {
        return mValid;
    }

    public byte getDay() {
        return mDay;
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMin() {
        return mMin;
    }

    /**
     * 获取执行时间
     */
    public String getExecTime() {
        // Pads both parts to two digits, so hour 7 and minute 5 give 07:05.
        return SysUtils.Text.format("%02d:%02d", mHour, mMin);
    }
}
