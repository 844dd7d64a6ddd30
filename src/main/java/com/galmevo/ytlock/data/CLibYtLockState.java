/*
 * Holds the lock's guard, door-open and saved-password flags. memberSequence names these three
 * instance fields in a fixed order without the static constant, and clone is a shallow copy, which
 * suffices because every field is a boolean.
 */
package com.galmevo.ytlock.data;

/**
 *  迅腾智能门锁，与数据交互使用的状态子结构
 */
public class CLibYtLockState implements Cloneable{
    /** 是否布防 */
    public boolean mIsGuard;
    /** 密码长度*/
    public static final int DF_PWD_LENGTH = 6;
    /** 是否开门*/
    public boolean mIsDoorOpen;
    /** 是否保存密码*/
    public boolean mIsSavedPwd;

    public static String[] memberSequence() {
        return new String[] {
                "mIsGuard",
                "mIsDoorOpen",
                "mIsSavedPwd",
        };
    }

    @Override
    public CLibYtLockState clone() throws CloneNotSupportedException {
        return (CLibYtLockState) super.clone();
    }
}
