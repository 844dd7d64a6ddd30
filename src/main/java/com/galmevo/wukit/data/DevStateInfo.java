/*
 * Gathers the latest state objects of one device into one holder, and any of these parts may be
 * null. memberSequence gives the field names in a fixed order. clone makes a deep copy, so a
 * snapshot can be handed out without sharing the nested state objects with the live instance.
 */
package com.galmevo.wukit.data;

/**
 * 设备状态, {@link ClibDevState}等杂合再一起
 */

public class DevStateInfo implements Cloneable{
    /** 普通子设备最新状态 */
    public ClibDevState mNormalState;
    /** 网络状态  */
    public ClibDevStatNetwork mNetworkState;
    /** 外网卡状态  */
    public ClibDevStateNI mWanCard;
    /** 内网卡状态  */
    public ClibDevStateNI mLanCard;
    /** 局域网内所有在线客户端*/
    public ClibDevStateLanClient[] mLanClient;
    /**  拓展状态 */
    public ClibDevStateAdvance mAdvance;
    /** <p> 下载更新完成设置该值,为更新后的版本 */
    public ClibDevStateUpgrade mUpgrade;
    /** <p> 随:设备 dev_stat_gwdd_read或者读到图片更新 更新 */
    public ClibDevStateImage mImage;
    /** 磁盘信息 */
    public ClibDevDiskInfo mDiskInfo;
    /** 以太网状态*/
    public ClibDevEthInfo  mEthInfo;

    /** 该数据类成员列表，用于生成JNI代码使用 */
    public static String[] memberSequence(){
        // Each string must match a field name above exactly. A field that is added or renamed
        // without updating this list is left out of the name list.
        return new String[]{
                "mNormalState"
                , "mNetworkState"
                , "mWanCard"
                , "mLanCard"
                , "mLanClient"
                , "mAdvance"
                , "mUpgrade"
                , "mImage"
                , "mDiskInfo"
                , "mEthInfo"};
    }

    @Override
    public DevStateInfo clone() throws CloneNotSupportedException {
        // super.clone copies only the references, so each following line swaps in a separate copy
        // of its part. A null part stays null.
        DevStateInfo dst = (DevStateInfo)super.clone();
        dst.mNormalState = mNormalState == null ? null : mNormalState.clone();
        dst.mNetworkState = mNetworkState == null ? null : mNetworkState.clone();
        dst.mWanCard = mWanCard == null ? null : mWanCard.clone();
        dst.mLanCard = mLanCard == null ? null : mLanCard.clone();
        if(mLanClient != null){
            // Cloning the array copies only the element references, so the loop then replaces
            // every element with its own clone.
            dst.mLanClient = mLanClient.clone();
            for (int i = 0; i < mLanClient.length; i++) {
                dst.mLanClient[i] = mLanClient[i].clone();
            }
        }
        dst.mAdvance = mAdvance == null ? null : mAdvance.clone();
        dst.mUpgrade = mUpgrade == null ? null : mUpgrade.clone();
        dst.mImage = mImage == null ? null : mImage.clone();
        dst.mDiskInfo = mDiskInfo == null ? null : mDiskInfo.clone();
        dst.mEthInfo = mEthInfo == null ? null : mEthInfo.clone();
        return dst;
    }

    /** 获取网络状态 **/
    public  ClibDevStatNetwork getNetworkState() {
        return  mNetworkState;
    }

    public  ClibDevStateUpgrade getUpgrade(){
        return mUpgrade;
    }
}
