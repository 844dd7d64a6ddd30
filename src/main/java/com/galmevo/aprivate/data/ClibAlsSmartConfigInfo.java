/*
 * Carries provisioning counters and a per-IP array of ClibAlsSmartConfigItem entries; its clone
 * copies the array and each entry, so the copy can be changed without touching the source.
 */
package com.galmevo.aprivate.data;

/**
 * 设备配网信息.
 */
public class ClibAlsSmartConfigInfo implements Cloneable {

    /**
     * 配网次数.
     */
    public byte                    mConfigTimes;
    /**
     * 本地网络IP数量.
     */
    public byte                    mIpNum;
    /**
     * 各IP信息.
     */
    public ClibAlsSmartConfigItem  mItems[];

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        return new String[] {
                "mConfigTimes", "mIpNum", "mItems"
        };
    }

    @Override
    protected ClibAlsSmartConfigInfo clone() throws CloneNotSupportedException {
        // super.clone alone would leave both objects pointing at one mItems array, so the array
        // and then each element are copied below.
        ClibAlsSmartConfigInfo dst = (ClibAlsSmartConfigInfo) super.clone();
        if (mItems != null) {
            dst.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; ++i) {
                // Every element must be non-null here; a null entry makes this line throw
                // NullPointerException.
                dst.mItems[i] = mItems[i].clone();
            }
        }
        return dst;
    }

    /**
     * 获取配网次数.
     *
     * @return 配网次数
     */
    public byte getConfigTimes() {
        return mConfigTimes;
    }

    /**
     * 获取本地网络IP数量.
     *
     * @return 本地网络IP数量
     */
    public byte getIpNum() {
        return mIpNum;
    }

    /**
     * 获取IP列表.
     *
     * @return IP列表
     */
    public ClibAlsSmartConfigItem[] getItems() {
        return mItems;
    }
}
