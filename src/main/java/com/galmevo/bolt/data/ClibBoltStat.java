/*
 * Carries a snapshot of the lock's status: door and lock state, guard mode, battery and fault
 * flags, unlock-timeout settings and the last controller used.
 */
package com.galmevo.bolt.data;

public class ClibBoltStat implements Cloneable {
    public static final byte RDL_CTRL_LOCK = 1;
    public static final byte RDL_CTRL_GUARD = 2;

    /** 门磁门打开 */
    public boolean mDoorOpen;
    /** 门锁锁打开 */
    public boolean mLockOpen;
    /** 处于布防模式 */
    public boolean mIsGuard;
    /** 低电量警告 */
    public boolean mLowPowerWarn;
    /** 使能了开锁超时 */
    public boolean mUnlockTimeoutEnable;

    /** 电量 */
    public byte mBattery;
    /** 开锁超时时间 */
    public byte mUnlockTimeout;
    /** 曾经出现到位异常 */
    public boolean mHasLimitFault;
    /** 曾经出现电机异常 */
    public boolean mHasMotorFault;
    /** 最后一次控制对象的遥控器id */
    public byte mLastControllerId;

    /**
     * This order differs from the declaration order, since mBattery comes right after mIsGuard and
     * before mLowPowerWarn.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDoorOpen",
                "mLockOpen",
                "mIsGuard",
                "mBattery",
                "mLowPowerWarn",
                "mUnlockTimeoutEnable",
                "mUnlockTimeout",
                "mHasLimitFault",
                "mHasMotorFault",
                "mLastControllerId"
        };
    }

    @Override
    protected ClibBoltStat clone() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is a primitive.
        return (ClibBoltStat) super.clone();
    }
}
