/*
 * Aggregates provisioning, DNS, LAN-link and device-connection diagnostics into one object and
 * offers a deep clone of its nested parts. It resolves an IP back to a vendor domain name by
 * scanning the DNS entries, and getLaDom chains these by looking up the LAN link server's IP.
 */
package com.galmevo.aprivate.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibAppAlsInfo implements Cloneable {

    /**
     * Sentinel returned whenever no domain can be found for an IP, including when there are no DNS
     * entries or no LAN info.
     */
    public static final String UNKNOW_DO_NAME = "unknow";
    /**
     * 配网信息.
     */
    public ClibAlsSmartConfigInfo  mSmartConfigInfo;
    /**
     * 域名解析信息.
     */
    public ClibAlsDnsItem          mDnsItems[];
    /**
     * 局域网连接状态信息.
     */
    public ClibAlsLaInfo           mLaInfo;
    /**
     * 内部连接信息.
     */
    public ClibAlsDevItem          mDevItems[];

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        return new String[] {
                "mSmartConfigInfo", "mDnsItems", "mLaInfo", "mDevItems"
        };
    }

    @Override
    public ClibAppAlsInfo clone() throws CloneNotSupportedException {
        // Each nested object and each array element is cloned in turn and null parts stay null,
        // but the mIps arrays inside DNS items and the mReplyIp arrays inside device items remain
        // shared, because those items clone shallowly.
        ClibAppAlsInfo dst = (ClibAppAlsInfo) super.clone();
        dst.mSmartConfigInfo = mSmartConfigInfo == null ? null : mSmartConfigInfo.clone();
        dst.mLaInfo = mLaInfo == null ? null : mLaInfo.clone();

        if (mDnsItems != null) {
            dst.mDnsItems = mDnsItems.clone();
            for (int i = 0; i < mDnsItems.length; ++i) {
                dst.mDnsItems[i] = mDnsItems[i].clone();
            }
        }

        if (mDevItems != null) {
            dst.mDevItems = mDevItems.clone();
            for (int i = 0; i < mDevItems.length; ++i) {
                dst.mDevItems[i] = mDevItems[i].clone();
            }
        }

        return dst;
    }

    /**
     * 获取内部连接信息.
     *
     * @return 内部连接信息
     */
    public ClibAlsDevItem[] getDevItems() {
        return mDevItems;
    }

    /**
     * 获取域名解析信息.
     *
     * @return 域名解析信息
     */
    public ClibAlsDnsItem[] getDnsItems() {
        return mDnsItems;
    }

    /**
     * 获取厂商域名.
     *
     * @param ip ip地址
     * @return 厂商域名
     */
    public String getDomByIp(int ip) {
        // Scans items in order and returns the first domain whose IP list holds ip; e.g. with
        // items A{1,2} and B{2,3}, ip 2 gives A's name and ip 5 falls through to UNKNOW_DO_NAME.
        if (!SysUtils.Arrays.isEmpty(mDnsItems)) {
            for (ClibAlsDnsItem item : mDnsItems) {
                int[] ips = item.getIps();
                if (ips == null || ips.length <= 0) {
                    continue;
                }
                for (int i : ips) {
                    if (i == ip) {
                        return item.getDoName();
                    }
                }
            }
        }

        return UNKNOW_DO_NAME;
    }

    /**
     * 获取局域网服务器连接的厂商域名.
     *
     * @return 厂商域名
     */
    public String getLaDom() {
        if (mLaInfo != null) {
            return getDomByIp(mLaInfo.getLinkServerIp());
        }

        return UNKNOW_DO_NAME;
    }

    /**
     * 获取局域网连接状态信息.
     *
     * @return 局域网连接状态信息
     */
    public ClibAlsLaInfo getLaInfo() {
        return mLaInfo;
    }

    /**
     * 获取配网信息.
     *
     * @return 配网信息
     */
    public ClibAlsSmartConfigInfo getSmartConfigInfo() {
        return mSmartConfigInfo;
    }
}
