/*
 * Database entity for table t_local_dev, one row per device SN, holding the nickname, encrypted
 * password, type codes and a soft-delete flag that DevLocalDBManager reads and writes.
 */
package com.galmevo.wukit.dev;

import android.text.TextUtils;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.annotation.Unique;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * 本地设备的DB实体类, 记录离线设备,设备类型和昵称等.
 */
@Table(name = "t_local_dev")
public final class DevLocalUser implements Serializable {
    //@off
    public static final String C_NAME_DEV_SN        = "dev_sn";
    public static final String C_NAME_DELETE        = "c_delete";       // 是否被删除,  true:已删除
    private static final String C_NAME_NICK_NAME    = "nickname";       // 昵称
    private static final String C_NAME_PASSWORD     = "password";       // 设备密码, 已加密
    private static final String C_NAME_DEV_TYPE     = "dev_type";       // 设备子类型
    private static final String C_NAME_EXT_TYPE     = "ext_type";       // 设备扩展类型
    private static final String C_NAME_EXTRA_TYPE   = "extra_type";     // 设备额外类型
    //notice @on

    public int _id;// 不用赋值
    /**
     * Unique, so DevLocalDBManager's lookup by this column finds at most one row per SN.
     */
    @Column(column = C_NAME_DEV_SN)
    @Unique
    public long devSn;
    @Column(column = C_NAME_NICK_NAME)
    public String nickName;
    @Column(column = C_NAME_PASSWORD)
    public String password;
    @Column(column = C_NAME_DEV_TYPE)
    public int devType;
    @Column(column = C_NAME_EXT_TYPE)
    public int extType;
    @Column(column = C_NAME_EXTRA_TYPE)
    public int extraType;
    /**
     * Set by DevLocalDBManager.deleteUser instead of removing the row, and cleared again by its
     * add methods.
     */
    @Column(column = C_NAME_DELETE)
    public boolean delete;

    /**
     * Decrypts with devSn as input, matching how DevLocalDBManager.addSimpleUser encrypted it.
     */
    String getSimplePwd() {
        return SysUtils.Crypt.decryptPassword(devSn, password);
    }

    /**
     * True only for a live row with a nonzero SN and a stored password; rows saved by addFullUser
     * alone have no password and so are not restored.
     */
    boolean isWiFiAddDev() {
        return !delete && devSn != 0 && !TextUtils.isEmpty(password);
    }

    @Override
    public String toString() {
        // 密码不输出, 避免写入日志
        return "DevLocalUser{" +
                "_id=" + _id +
                ", devSn=" + devSn +
                ", nickName='" + nickName + '\'' +
                ", password='" + (password == null ? null : "***") + '\'' +
                ", devType=" + devType +
                ", extType=" + extType +
                ", extraType=" + extraType +
                ", delete=" + delete +
                '}';
    }
}
