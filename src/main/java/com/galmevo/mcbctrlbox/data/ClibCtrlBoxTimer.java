/*
 * Describes one control-box timer on top of the shared ClibTimer fields. It adds the switch
 * target, a mask and an on/off value, with plain getters and setters. It also treats a timer as
 * periodic only when it has a duration.
 */
package com.galmevo.mcbctrlbox.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * 定时
 */
public class ClibCtrlBoxTimer extends ClibTimer {

    public byte mSwitchWhat;
    public byte mMask;
    public byte mValue;

    /**
     * The inherited timer fields come first, then the three fields added here, in this exact
     * order.
     */
    public static String[] memberSequence() {
        String[] sequence = {
                "mId", "mEnable", "mType", "mHour", "mMin",
                "mWeek", "mDuration", "mSwitchWhat", "mMask","mValue",
        };
        return sequence;
    }

    @Override
    public ClibCtrlBoxTimer clone() throws CloneNotSupportedException {
        ClibCtrlBoxTimer copy = (ClibCtrlBoxTimer)super.clone();

        return copy;
    }

    @Override
    public void setType(short type) {
        super.setType(type);

        // Type 5 is the only type ClibCtrlBoxTimerInfo supports. Setting it clears the duration,
        // so isPeriod returns false for such a timer.
        if (type == 5) {
            mDuration = 0;
        }
    }

    @Override
    public boolean isPeriod() {
        return mDuration > 0;
    }

    public byte getTimerOnOff() {
        return mValue;
    }

    public void setTimerOnOff(byte on) {
        mValue = on;
    }

    public byte getMask() {
        return mMask;
    }

    public void setMask(byte mask) {
        mMask = mask;
    }

    public byte getSwitchWhat() {
        return mSwitchWhat;
    }

    public void setSwitchWhat(byte what) {
        mSwitchWhat = what;
    }
}
