/*
 * Carries the lock's status snapshot: whether the snapshot is valid, the lock state, the battery
 * level, and the settings for auto-lock, language, volume, unlock hold time and push
 * notifications. Getters expose every field. Setters exist only for the six settings, so the
 * status fields change only when they are written directly.
 */
package com.galmevo.hlslock.data;

public class ClibHlsLockStat implements Cloneable {

    // 音量
    public static final int VALUE_VOLUME_MUTE       = 0;
    public static final int VALUE_VOLUME_LOW        = 1;
    public static final int VALUE_VOLUME_MID        = 2;
    public static final int VALUE_VOLUME_HIGH       = 3;
    public static final int VALUE_VOLUME_MAX        = 4;

    // 语言选择
    public static final byte VALUE_LANG_CHINESE = -1;
    public static final byte VALUE_LANG_ENGLISH = 0;

    /**
     * Field names by string in declaration order; they must match the fields exactly.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mStatValid",
                "mLockStat",
                "mBattery",
                "mAutoLock",
                "mLanguage",
                "mVolume",
                "mUnlockHoldTime",
                "mDoorBellPushEnable",
                "mUnlockPushEnable",
        "mUnlockCount"
        };
    }

    // 取值0和1
    public boolean mStatValid;
    public boolean mLockStat;
    public short mBattery;
    public boolean mAutoLock;
    public byte mLanguage;
    /**
     * Holds one of the VALUE_VOLUME_* ints; their values 0 to 4 fit a byte without loss.
     */
    public byte mVolume;
    public byte mUnlockHoldTime;
    public boolean mDoorBellPushEnable;
    public boolean mUnlockPushEnable;
    public byte mUnlockCount;

    @Override
    protected ClibHlsLockStat clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive.
        return (ClibHlsLockStat) super.clone();
    }

    public byte getBattery() {
        // Narrows the short to a byte, keeping its low 8 bits: 100 stays 100, while 200 comes back
        // as -56.
        return (byte) mBattery;
    }

    public byte getLanguage() {
        return mLanguage;
    }

    public byte getUnlockCount() {
        return mUnlockCount;
    }

    public byte getUnlockHoldTime() {
        return mUnlockHoldTime;
    }

    public byte getVolume() {
        return mVolume;
    }

    public boolean isAutoLock() {
        return mAutoLock;
    }

    public boolean isDoorBellPushEnable() {
        return mDoorBellPushEnable;
    }

    public boolean isLockStat() {
        return mLockStat;
    }

    public boolean isStatValid() {
        return mStatValid;
    }

    public boolean isUnlockPushEnable() {
        return mUnlockPushEnable;
    }

    public void setAutoLock(boolean autoLock) {
        mAutoLock = autoLock;
    }

    public void setDoorBellPushEnable(boolean doorBellPushEnable) {
        mDoorBellPushEnable = doorBellPushEnable;
    }

    public void setLanguage(byte language) {
        mLanguage = language;
    }

    public void setUnlockHoldTime(byte unlockHoldTime) {
        mUnlockHoldTime = unlockHoldTime;
    }

    public void setUnlockPushEnable(boolean unlockPushEnable) {
        mUnlockPushEnable = unlockPushEnable;
    }

    public void setVolume(byte volume) {
        mVolume = volume;
    }
}
