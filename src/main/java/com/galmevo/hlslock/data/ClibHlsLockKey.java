/*
 * Describes one key entry of a user: which kind of key it is, how many of that kind are enrolled,
 * and whether it is frozen. ClibHlsLockUser counts and checks these entries per key type.
 */
package com.galmevo.hlslock.data;

public class ClibHlsLockKey implements Cloneable {
    // 锁的类型
    public static final byte LOCK_TYPE_PASSWORD         = -128;
    public static final byte LOCK_TYPE_FINGERPRINT      = -112;
    public static final byte LOCK_TYPE_CARD             = -96;

    /**
     * Fields are named by string in field order, so keep this list in step with any rename.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mKeyType",
                "mKeyNum",
        "mIsFreezed"
        };
    }

    public byte mKeyType;
    public byte mKeyNum;

    // 取值0和1
    public boolean mIsFreezed;

    @Override
    protected ClibHlsLockKey clone() throws CloneNotSupportedException {
        ClibHlsLockKey cloneObj = (ClibHlsLockKey) super.clone();

        return cloneObj;
    }

    public byte getKeyNum() {
        return mKeyNum;
    }

    public byte getKeyType() {
        return mKeyType;
    }

    public boolean isFreezed() {
        return mIsFreezed;
    }
}
