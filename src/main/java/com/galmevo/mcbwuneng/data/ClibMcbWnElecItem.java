/*
 * One timestamped electricity reading. Items sort newest first, and isValid rejects the all-ones
 * marker, negative readings and non-positive timestamps.
 */
package com.galmevo.mcbwuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibMcbWnElecItem implements Cloneable, Comparable<ClibMcbWnElecItem> {
    public static final float ELE_POWER_UNIT = 1000f; // 补充单位1000
    /**
     * As an int, 0xffffffff equals -1, so the mEle >= 0 test in isValid would reject it on its
     * own.
     */
    private static final int ELE_INVALID = 0xffffffff; // 无效值

    public int mTimestamp;
    public int mEle;

    public static String[] memberSequence() {
        return new String[] {
                "mTimestamp",
                "mEle",
        };
    }

    @Override
    protected ClibMcbWnElecItem clone() throws CloneNotSupportedException {
        return (ClibMcbWnElecItem) super.clone();
    }

    public boolean isValid() {
        // For example, mEle 0 with timestamp 5 is valid, while mEle -1 or a timestamp of 0 is not.
        return mEle != ELE_INVALID && mEle >= 0 && mTimestamp > 0;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public int getEle() {
        return mEle;
    }

    @Override
    public int compareTo(@NonNull ClibMcbWnElecItem another) {
        // Subtracting in reverse order sorts descending: an item stamped 200 comes before one
        // stamped 100.
        return another.mTimestamp - mTimestamp;
    }

    @Override
    public String toString() {
        return "ClibMcbWnElecItem{" +
                "mTimestamp=" + SysUtils.Time.getDefaultTime(mTimestamp) +
                ", mEle=" + mEle +
                '}';
    }
}
