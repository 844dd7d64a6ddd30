/*
 * Platform-set temporary password made of a remaining time in minutes, a remaining use count and
 * the password text, stored in signed Java types but read back as unsigned. The hour and minute
 * accessors split and rebuild the same minute count. isDataValid rejects a zero time, a zero count
 * or an empty password.
 */
package com.galmevo.htllock.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 智能门锁用于平台设置参数的临时密码, 主要用于平台设置临时密码
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibHtlLockSetPin implements Cloneable {
    public static final String PREFIX_PASSWORD = "10";
    // 最大临时密码支持的有效时间
    public static final int MAX_TIME_TEMP_PWD = 60 * 101;
    // 最大临时密码支持的使用次数
    public static final short MAX_CNT_TEMP_PWD = 246;
    // 不限次数
    public static final short NO_LIMIT_CNT = 255;
    // 不限时间
    public static final int NO_LIMIT_TIME = 0xFFFF;

    // 密码的有效时间, 单位分钟
    public short mRemainTime;
    // 密码的可用次数
    public byte mRemainCount;
    // 字符密码
    public String mPwd;

    /**
     * Masks to 0..65535, so a stored (short) -1 reads as 65535, the NO_LIMIT_TIME value.
     */
    public int getRemainTime() {
        return 0xFFFF & mRemainTime;
    }

    public int getHour() {
        return getRemainTime() / 60;
    }

    public int getMinute() {
        return getRemainTime() % 60;
    }

    /**
     * Masks to 0..255, so a stored byte -1 reads as 255, the NO_LIMIT_CNT value.
     */
    public short getRemainCount() {
        return (short) (mRemainCount & 0xFF);
    }

    public String getPassword() {
        return SysUtils.Text.stringNotNull(mPwd);
    }

    public void setRemainTime(int remainTime) {
        this.mRemainTime = (short) remainTime;
    }

    /**
     * Keeps the current minutes: with 90 stored (1 h 30 min), setHour(2) stores 30 + 2 * 60 = 150.
     */
    public void setHour(int hour) {
        mRemainTime = (short) (getMinute() + hour * 60);
    }

    /**
     * Keeps the current hours: with 150 stored, setMinute(5) stores 2 * 60 + 5 = 125.
     */
    public void setMinute(int minute) {
        mRemainTime = (short) (getHour() * 60 + minute);
    }

    public void setRemainCount(short remainCount) {
        this.mRemainCount = (byte) remainCount;
    }

    public void setPassword(String password) {
        this.mPwd = password;
    }

    public String getShowPwd() {
        return PREFIX_PASSWORD + getPassword();
    }

    /**
     * 判断密码数据是否完整而有效
     */
    public boolean isDataValid() {
        if (mRemainTime == 0 || mRemainCount == 0 || SysUtils.Text.isEmpty(mPwd)) {
            return false;
        }
        return true;
    }

    public ClibHtlLockSetPin() {
    }

    @Override
    protected ClibHtlLockSetPin clone() throws CloneNotSupportedException {
        return (ClibHtlLockSetPin) super.clone();
    }

    public static String[] memberSequence() {
        return new String[] {"mRemainTime", "mRemainCount", "mPwd"};
    }

}
