/*
 * Records, for one local IP, how many broadcast and multicast sends succeeded or failed and the
 * access count seen on each path, all as plain int fields read through getters.
 */
package com.galmevo.aprivate.data;

/**
 * IP配网信息条目.
 */
public class ClibAlsSmartConfigItem implements Cloneable {

    /**
     * IP.
     */
    public int                     mIp;
    /**
     * 广播发送成功次数.
     */
    public int                     mBrSendOkTimes;
    /**
     * 广播发送失败次数.
     */
    public int                     mBrSendFailTimes;
    /**
     * 广播有访问次数.
     */
    public int                     mBrAccess;

    /**
     * 组播发送成功次数.
     */
    public int                     mMulSendOkTimes;
    /**
     * 组播发送失败次数.
     */
    public int                     mMulSendFailTimes;
    /**
     * 组播有访问次数.
     */
    public int                     mMulAccess;

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        // Builds a new array on each call, so callers can't alter a shared copy; the seven names
        // follow the order in which the fields are declared above.
        return new String[] {
                "mIp", "mBrSendOkTimes", "mBrSendFailTimes", "mBrAccess", "mMulSendOkTimes", "mMulSendFailTimes",
                "mMulAccess"
        };
    }

    @Override
    protected ClibAlsSmartConfigItem clone() throws CloneNotSupportedException {
        // Every field is a primitive int, so the field-by-field copy from super.clone already
        // yields a fully independent item; ClibAlsSmartConfigInfo relies on this when it clones
        // its array entries.
        return (ClibAlsSmartConfigItem) super.clone();
    }

    /**
     * 获取广播发送有访问次数.
     *
     * @return 广播发送有访问次数
     */
    public int getBrAccess() {
        return mBrAccess;
    }

    /**
     * 获取广播发送失败次数.
     *
     * @return 广播发送失败次数
     */
    public int getBrSendFailTimes() {
        return mBrSendFailTimes;
    }

    /**
     * 获取广播发送成功次数.
     *
     * @return 广播发送成功次数
     */
    public int getBrSendOkTimes() {
        return mBrSendOkTimes;
    }

    /**
     * 获取IP.
     *
     * @return IP
     */
    public int getIp() {
        return mIp;
    }

    /**
     * 获取组播发送有访问次数.
     *
     * @return 组播发送有访问次数
     */
    public int getMulAccess() {
        return mMulAccess;
    }

    /**
     * 获取组播发送失败次数.
     *
     * @return 组播发送失败次数
     */
    public int getMulSendFailTimes() {
        return mMulSendFailTimes;
    }

    /**
     * 获取组播发送成功次数.
     *
     * @return 组播发送成功次数
     */
    public int getMulSendOkTimes() {
        return mMulSendOkTimes;
    }
}
