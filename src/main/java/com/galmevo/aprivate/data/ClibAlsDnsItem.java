/*
 * Holds one vendor domain name together with the integer IPs it resolved to, exposing both through
 * getters plus a null-tolerant count; clone gives a new item but, being shallow, shares the same
 * mIps array with the source.
 */
package com.galmevo.aprivate.data;

/**
 * 厂商域名解析条目.
 */
public class ClibAlsDnsItem implements Cloneable {

    /**
     * 厂商域名.
     */
    public String                  mDoName;
    /**
     * 域名解析的IP列表.
     */
    public int[]                   mIps;

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDoName", "mIps"
        };
    }

    @Override
    protected ClibAlsDnsItem clone() throws CloneNotSupportedException {
        return (ClibAlsDnsItem) super.clone();
    }

    /**
     * 获取厂商域名.
     *
     * @return 厂商域名
     */
    public String getDoName() {
        return mDoName;
    }

    /**
     * 获取域名解析的IP数量.
     *
     * @return 获取域名解析的IP数量
     */
    public int getIpCnt() {
        // A null list counts as zero IPs rather than throwing.
        return mIps == null ? 0 : mIps.length;
    }

    /**
     * 获取域名解析的IP列表.
     *
     * @return 域名解析的IP列表
     */
    public int[] getIps() {
        return mIps;
    }
}
