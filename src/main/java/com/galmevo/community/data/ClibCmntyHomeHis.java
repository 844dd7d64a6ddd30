/*
 * Records one ownership-transfer history entry: a type byte matching the LHT_ constants, a role
 * byte, a time and two user names. Copies are made with a plain shallow clone.
 */
package com.galmevo.community.data;

public class ClibCmntyHomeHis implements Cloneable {
    // 归属操作 无
    public static final int LHT_NONE = 0;
    // 用户转移到其它用户
    public static final int LHT_2_USER = 1;
    // 用户转移到管理员
    public static final int LHT_2_ADMIN = 2;
    // 用户拒绝转移到管理员
    public static final int LHT_REFUSE = 4;

    public byte mType;
    public byte mUserRoleId;
    // 操作时间
    public int mTime;
    // 操作用户
    public String mUserName;
    // 归属用户
    public String mInviteUserName;

    public static String[] memberSequence() {
        return new String[] {
                "mType",
                "mUserRoleId",
                "mTime",
                "mUserName",
                "mInviteUserName",
        };
    }

    @Override
    public ClibCmntyHomeHis clone() {
        // The class implements Cloneable, so super.clone does not throw here and null is not
        // returned. A shallow copy is complete because the fields are primitives and immutable
        // Strings.
        ClibCmntyHomeHis his = null;
        try {
            his = (ClibCmntyHomeHis) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return his;
    }
}
