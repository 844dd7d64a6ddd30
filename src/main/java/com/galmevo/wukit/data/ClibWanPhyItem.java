/*
 * Describes one WAN port: its index, wired or wireless mode, the network type in use, and the
 * config items it offers, each tagged with a network type. The two lookups scan mWanConfig by
 * network type. clone copies the port with a fresh array of cloned items.
 */
package com.galmevo.wukit.data;

import android.support.annotation.Nullable;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 单个WAN口信息
 */
public class ClibWanPhyItem implements Cloneable {
    //wan当前工作模式 1:有线 2：无线
    public final static byte WAN_TYPE_WIRED = 1;
    //wan当前工作模式 1:有线 2：无线
    public final static byte WAN_TYPE_WIRELESS = 2;
    //网络类型：0 未配置 1 静态IP 2 DHCP 3 PPPOE
    public final static byte NET_TYPE_NONE = 0;
    //网络类型：0 未配置 1 静态IP 2 DHCP 3 PPPOE
    public final static byte NET_TYPE_STATIC = 1;
    //网络类型：0 未配置 1 静态IP 2 DHCP 3 PPPOE
    public final static byte NET_TYPE_DHCP = 2;
    //网络类型：0 未配置 1 静态IP 2 DHCP 3 PPPOE
    public final static byte NET_TYPE_PPPOE = 3;
    //wan口索引
    public byte mIndex;
    //当前wan口的工作模式（1:有线 2：无线）
    public byte mWanType;
    //wan口网络类型（0 未配置 1 静态IP 2 DHCP 3 PPPOE)
    public byte mNetworkType;
    //wan口信息
    public ClibWanConfigItem[] mWanConfig;


    public ClibWanPhyItem() {
    }

    public static String[] memberSequence() {
        return new String[]{
                "mIndex", "mWanType", "mNetworkType",
                "mWanConfig"
        };
    }

    public byte getIndex() {
        return mIndex;
    }

    public byte getWanType() {
        return mWanType;
    }

    public byte getNetworkType() {
        return mNetworkType;
    }

    public void setIndex(byte index) {
        this.mIndex = index;
    }

    public void setNetworkType(byte networkType) {
        this.mNetworkType = networkType;
    }

    public ClibWanConfigItem[] getWanConfig() {
        return mWanConfig;
    }

    /** 检测是否支持传入的网络类型 */
    public boolean checkSupportNetworkType(byte type) {
        // Returns true as soon as any item's type equals type. An array that
        // SysUtils.Arrays.isEmpty reports as empty gives false, and a null entry throws
        // NullPointerException.
        if (!SysUtils.Arrays.isEmpty(mWanConfig)) {
            for (ClibWanConfigItem item : mWanConfig) {
                if (item.getNetworkType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 找不到返回null */
    @Nullable
    public ClibWanConfigItem findCurrentConfigItem() {
        // Returns the first item whose type equals mNetworkType. For example, with mNetworkType
        // NET_TYPE_DHCP (2) and item types 1 then 2, the second item is returned; with
        // NET_TYPE_NONE and no item of type 0, it returns null.
        if (!SysUtils.Arrays.isEmpty(mWanConfig)) {
            for (ClibWanConfigItem item : mWanConfig) {
                if (item.getNetworkType() == mNetworkType) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public ClibWanPhyItem clone() throws CloneNotSupportedException {
        ClibWanPhyItem newObj = (ClibWanPhyItem) super.clone();
        // Each item is cloned through its own clone, so a ClibWanConfigReqItem entry stays that
        // type in the copy. A null entry throws NullPointerException.
        if (mWanConfig != null) {
            newObj.mWanConfig = mWanConfig.clone();
            for (int i = 0; i < mWanConfig.length; i++) {
                newObj.mWanConfig[i] = mWanConfig[i].clone();
            }
        }
        return newObj;
    }
}
