/*
 * A WAN configuration item with an added index byte, built either empty or from an existing item.
 */
package com.galmevo.wukit.data;

/**
 * WAN配置请求项
 */

public class ClibWanConfigReqItem extends ClibWanConfigItem {
    //索引
    public byte mIndex;

    public ClibWanConfigReqItem() {
        super();
    }

    /**
     * Copies all nine inherited fields through the setters and leaves mIndex at 0 until setIndex
     * is called. A null item throws NullPointerException.
     */
    public ClibWanConfigReqItem(ClibWanConfigItem item) {
        setName(item.getName());
        setPwd(item.getPwd());
        setIp(item.getIp());
        setGatewayIp(item.getGatewayIp());
        setMask(item.getMask());
        setMainDNS(item.getMainDNS());
        setSubDNS(item.getSubDNS());
        setNetworkType(item.getNetworkType());
        setPeerIp(item.getPeerIp());
    }

    /**
     * Hides the parent's static method: it lists the parent's nine names first, then mIndex.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mNetworkType", "mName", "mPwd",
                "mIp", "mPeerIp", "mMask",
                "mGatewayIp", "mMainDNS", "mSubDNS",
                "mIndex"
        };
    }

    public void setIndex(byte index) {
        this.mIndex = index;
    }

    @Override
    protected ClibWanConfigReqItem clone() throws CloneNotSupportedException {
        return (ClibWanConfigReqItem) super.clone();
    }
}
