/*
 * One member record of the lock: indices, name, create ID, permission type, reminder flag and
 * picture. HtlLockHelper derives the lock method type and the fallback display name from the
 * create ID, and it also decides isDataValid. A record whose index equals its parent index counts
 * as a user object; if its name is also empty, it is an unnamed user.
 */
package com.galmevo.htllock.data;

import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * 智能门锁成员管理信息
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibUserManage implements Serializable, Cloneable {
    /* ID无效 */
    public static final byte TYPE_ID_NONE = 0;
    /* 管理员 */
    public static final byte TYPE_ID_ADMIN = 1;
    /* 已绑定用户 */
    public static final byte TYPE_ID_USER = 2;
    /* 门锁强制绑定未绑定的用户 */
    public static final byte TYPE_ID_FORCE = 3;

    /*无类型*/
    public static final byte TYPE_LOCK_NONE         = 0;
    /*指纹*/
    public static final byte TYPE_LOCK_FINGER       = 1;
    /*密码*/
    public static final byte TYPE_LOCK_PASSWORD     = 2;
    /*卡*/
    public static final byte TYPE_LOCK_CARD         = 3;
    /* 临时密码 */
    public static final byte TYPE_LOCK_TEMP_PWD     = 4;
    /* 远程门锁 */
    public static final byte TYPE_LOCK_REMOTE_LOCK  = 5;

    // hub 内唯一索引
    public int mIndex;
    // 子设备内唯一索引
    public int mParentIndex;
    // APP 用户名称
    public String mName;
    // 创建 ID 表示类型
    public short mCreateId;
    // 成员权限类型
    public byte mIdType;
    // 状态提醒
    public boolean mStatReminder;
    // APP 用户图片
    public short mPicId;

    /**
     * Derived from mCreateId by HtlLockHelper on each call rather than stored.
     */
    public byte getLockType() {
        return HtlLockHelper.getLockType(mCreateId);
    }

    public int getIndex() {
        return mIndex;
    }

    public int getParentIndex() {
        return mParentIndex;
    }

    public String getName() {
        return mName;
    }

    public short getCreateId() {
        return mCreateId;
    }

    public byte getIdType() {
        return mIdType;
    }

    public boolean isStatReminder() {
        return mStatReminder;
    }

    public short getPicId() {
        return mPicId;
    }

    public void setPicId(short picId) {
        this.mPicId = picId;
    }

    /**
     * 获取显示名称
     *
     * @return 如果用户没有设置名字则返回对应类型的名称
     */
    public String getShowName() {
        // When mName is empty, falls back to the label that HtlLockHelper derives from mCreateId;
        // a non-empty name is returned as is.
        return SysUtils.Text.isEmpty(mName) ? HtlLockHelper.parseLockTypeID(mCreateId) : mName;
    }

    /**
     * 是否为未设置名字的用户对象
     */
    public boolean isUnRelationUserObj() {
        // Needs both conditions: index 3, parent 3 and an empty name gives true, while the same
        // indices with a name set give false.
        return mIndex == mParentIndex && SysUtils.Text.isEmpty(mName);
    }

    /**
     * Same index test as isUnRelationUserObj, without the name check.
     */
    public boolean isUserObj() {
        return mIndex == mParentIndex;
    }

    /**
     * 成员数据是否有效
     */
    public boolean isDataValid() {
        return HtlLockHelper.checkCreateIdValid(mCreateId);
    }

    public ClibUserManage() {
    }

    @Override
    protected ClibUserManage clone() throws CloneNotSupportedException {
        return (ClibUserManage) super.clone();
    }

    /**
     * The order differs from the declaration order: mStatReminder and mName come first.
     */
    public static String[] memberSequence() {
        return new String[] {"mStatReminder", "mName", "mIndex", "mParentIndex", "mCreateId", "mIdType", "mPicId"};
    }
}
