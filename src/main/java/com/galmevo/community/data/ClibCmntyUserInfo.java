/*
 * Holds a community user's id, account name, nickname, weak-user flag, and role and identity
 * bytes. It has no behaviour beyond the field name list.
 */
package com.galmevo.community.data;

/**
 * 小区用户信息结构体
 */
public class ClibCmntyUserInfo implements Cloneable {
    /**
     * 用户id
     */
    public int mUserId;
    /**
     * 用户账号名
     */
    public String mAccountName;
    /**
     * 用户昵称
     */
    public String mUserNickName;
    /**
     * 是否为弱用户
     */
    public boolean mWeakUser;
    /**
     * 角色id
     */
    public byte mRoldId;
    /**
     * 用户身份id
     */
    public byte mIdentity;

    /**
     * Keep these strings identical to the declared field names and in the same order.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mUserId",
                "mAccountName",
                "mUserNickName",
                "mWeakUser",
                "mRoldId",
                "mIdentity",
        };
    }
}
