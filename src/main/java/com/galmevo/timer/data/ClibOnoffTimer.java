/*
 * Adds an explicit on/off flag to ClibTimer and keeps it in step with the type: setType derives
 * the flag from the type, and setOnOff rewrites a non-period type to TYPE_ON or TYPE_OFF.
 */
package com.galmevo.timer.data;

public class ClibOnoffTimer extends ClibTimer {
    public boolean mOnoff;

    public static String[] memberSequence() {
        return new String[]{"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration", "mOnoff" };
    }

    @Override
    public ClibOnoffTimer clone() throws CloneNotSupportedException {
        return (ClibOnoffTimer) super.clone();
    }

    @Override
    public boolean isOpen() {
        return mOnoff;
    }

    public void setOnOff(boolean onoff) {
        mOnoff = onoff;
        // 非周期定时， 保持类型与操作统一
        if (!isPeriod()) {
            // Assigns mType directly, so hour, minute and duration are kept.
            mType = mOnoff ? TYPE_ON : TYPE_OFF;
        }
    }

    @Override
    public void setType(short type) {
        super.setType(type);
        // 根据类型同步开关状态
        mOnoff = mType != TYPE_OFF;
    }
}
