/*
 * Holds a door magnet's reported status: validity, battery level, open state, low-battery and
 * removal alarms, and guard state. Its fields are all primitives, so clone gives an independent
 * copy.
 */
package com.galmevo.mcbdoormagnet.data;

public class ClibDoorMagnet implements Cloneable {
    /** 状态是否有效 */
    public boolean mStatValid;
    /** 电池电量 */
    public byte mBattery;
    /** 门磁的开关状态 */
    public boolean mDoorOpen;
    /** 门磁电池电量告警 */
    public boolean mBatteryWarn;
    /** 门磁被非法拆下告警 */
    public boolean mBreakDoor;
    /** 是否布防了 */
    public boolean mIsGuard;

    /**
     * Field names as strings in a fixed order, which must be kept in step with the fields by hand.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mStatValid",
                "mBattery",
                "mDoorOpen",
                "mBatteryWarn",
                "mBreakDoor",
                "mIsGuard" };
    }

    @Override
    protected ClibDoorMagnet clone() throws CloneNotSupportedException {
        return (ClibDoorMagnet) super.clone();
    }

    public boolean isStatValid() {
        return mStatValid;
    }

    /**
     * The byte is signed, so a raw value above 127 reads back as negative.
     */
    public byte getBattery() {
        return mBattery;
    }

    public boolean isDoorOpen() {
        return mDoorOpen;
    }

    public boolean isBatteryWarn() {
        return mBatteryWarn;
    }

    public boolean isBreakDoor() {
        return mBreakDoor;
    }

    public boolean isGuard() {
        return mIsGuard;
    }

    /**
     * The only setter. The other fields are public, so they can still be written directly.
     */
    public void setGuard(boolean guard) {
        this.mIsGuard = guard;
    }
}
