/*
 * Unpacks one packed int into three alarm fields: bit 23 is the on/off flag, bits 24–27 the action
 * and bits 28–31 the trigger, each masked and kept as a byte.
 */
package com.galmevo.wuneng.impl;

public class WunengAlarmInfo {
    public byte mOnOff;
    public byte mAction;
    public byte mTrigger;

    public WunengAlarmInfo(int value) {
        mOnOff = (byte) ((value >> 23) & 0x01);
        mAction = (byte) ((value >> 24) & 0x0F);
        mTrigger = (byte) ((value >> 28) & 0x0F);
    }

    public boolean isOnOff() {
        return mOnOff != 0;
    }

    public byte getAction() {
        return mAction;
    }

    public byte getTrigger() {
        return mTrigger;
    }
}
