/*
 * State of a multi-channel wuneng switch as filled through JNI: the channel count, one on/off bit
 * per channel, the attached appliance type and an electricity snapshot that clone deep-copies when
 * present.
 */
package com.galmevo.mcbwuneng.data;

public class ClibMcbWuneng implements Cloneable {
    public byte mGroupNum; // 通道数量
    public int mSwitchFlag; // bit位标识, 该位为1表示打开
    public byte mDevType; // 所带的小电器

    public static final byte POWER_OFF = 0;
    public static final byte POWER_ON = 1;
    public static final byte POWER_MASK = 0x01;

    public ClibMcbWnElecInfo mElecInfo;

    public static String[] memberSequence() {
        return new String[] {
                "mGroupNum",
                "mSwitchFlag",
                "mDevType",
                "mElecInfo",
        };
    }

    @Override
    protected ClibMcbWuneng clone() throws CloneNotSupportedException {
        ClibMcbWuneng copy = (ClibMcbWuneng) super.clone();
        copy.mElecInfo = null == mElecInfo ? null : mElecInfo.clone();
        return copy;
    }

    /** 当前序号是否打开 */
    public boolean isOpen(int n) {
        // Channels at or past mGroupNum read as closed even if their bit is set. With mGroupNum 2
        // and mSwitchFlag 0b101, channel 0 is open, while channels 1 and 2 are closed.
        return n < mGroupNum && (mSwitchFlag & (1 << n)) != 0;
    }

    public byte getDevType() {
        return mDevType;
    }

    public ClibMcbWnElecInfo getElecInfo() {
        return mElecInfo;
    }
}
