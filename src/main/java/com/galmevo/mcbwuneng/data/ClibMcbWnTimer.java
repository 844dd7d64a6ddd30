/*
 * A timer entry that adds per-channel on/off bits to the base timer fields. mSwitchMask marks
 * which channels the timer covers and mSwitchFlag which of those it switches on. isOnOff reads one
 * channel and setOnOff writes one, keeping mType in step for non-period timers. setType resets
 * both bit fields to the first channel only.
 */
package com.galmevo.mcbwuneng.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibMcbWnTimer extends ClibTimer {
    public short mSwitchFlag; // bit位标识, 该位为1表示打开
    public short mSwitchMask; // bit位标识, 该位为1表示该通道有效

    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mSwitchFlag",
                "mSwitchMask",
        };
    }

    @Override
    public ClibMcbWnTimer clone() throws CloneNotSupportedException  {
        return (ClibMcbWnTimer) super.clone();
    }

    /** 获得指定索引的开关状态, 0表示第一个开关 */
    public boolean isOnOff(int index) {
        if (index >= 0) {
            // A channel reads as on only when both its mask bit and its flag bit are set; index 2
            // tests bit 0x4, and a negative index returns false.
            int flagBit = 1 << index;
            return (mSwitchMask & flagBit) != 0 && (mSwitchFlag & flagBit) != 0;
        }
        return false;
    }

    /**
     * 设置指定索引状态
     * @param index 索引
     * @param onOff 开关 true为打开
     * @return 索引是否有效
     */
    public boolean setOnOff(int index, boolean onOff) {
        if (index < 0) {
            return false;
        }

        int flagBit = 1 << index;
        // Writing a channel also marks it valid in the mask; the casts back to short drop any bits
        // above 15.
        mSwitchMask |= flagBit;
        // 设置标识
        mSwitchFlag = (short) (onOff ? mSwitchFlag | flagBit : mSwitchFlag & ~flagBit);
        // 非周期定时按开关设置类型
        if (!isPeriod()) {
            // For a one-shot timer, on means type 1 and off means type 2, so the last channel
            // written decides the type. mType is assigned directly rather than through setType, so
            // the mask built above is not reset.
            mType = onOff ? (short) 1 : (short) 2;
        }
        return true;
    }

    @Override
    public void setType(short type) {
        // Any type other than 2 is stored as on. Flag and mask are then limited to channel 0,
        // dropping bits that setOnOff set earlier, so a timer from generateTimer starts with only
        // channel 0 valid.
        super.setType(type);
        // 非关闭类型的定时视为打开
        if (type != 2) {
            mSwitchFlag = 1;
        } else {
            mSwitchFlag = 0;
        }
        // 只启用第一个通道
        mSwitchMask = 1;
    }

    @Override
    public String toString() {
        return "ClibMcbWnTimer{" +
                "mSwitchFlag=" + mSwitchFlag +
                ", mSwitchMask=" + mSwitchMask +
                ", mId=" + mId +
                ", mEnable=" + mEnable +
                ", mType=" + mType +
                ", mHour=" + mHour +
                ", mMin=" + mMin +
                ", mWeek=" + mWeek +
                ", mDuration=" + mDuration +
                '}';
    }
}
