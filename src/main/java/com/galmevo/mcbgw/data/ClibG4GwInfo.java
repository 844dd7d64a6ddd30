/*
 * Holds a gateway's 4G module state as public fields: data used since the start date, signal
 * strength, operator, Wi-Fi and 4G switches, network priority, and an optional per-network
 * link-state array. memberSequence lists those field names in declaration order. getLinkState
 * reads the array using the TYPE_ constants as indices and returns one of the LINK_STATE_ values.
 */
package com.galmevo.mcbgw.data;

/**
 * C语言网关 4G模块信息
 */
public class ClibG4GwInfo implements Cloneable {
    public static final int LINK_STATE_NONE = 0;
    public static final int LINK_STATE_CONNECTED = 1;
    public static final int LINK_STATE_DISCONNECT = 2;
    public static final int LINK_STATE_CONNECTING = 3;
    public static final int LINK_STATE_FAIL = 4;
    public static final int LINK_STATE_DISABLE = 5;

    public static final int TYPE_WIFI_STATE = 0;
    public static final int TYPE_ETH_STATE = 1;
    public static final int TYPE_4G_STATE = 2;

    // 运营商类型定义
    public static final byte OPERATOR_MOBILE = 1; // 移动
    public static final byte OPERATOR_UNICOM = 2; // 联通
    public static final byte OPERATOR_TELECOM = 3; // 电信
    // 网络优先级
    public static final byte PRIORITY_WIFI = 1;
    public static final byte PRIORITY_4G = 2;

    /**
     * Returns a new array on each call, naming every public field in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mMonthUsedData",
                "mRssi",
                "mOperatorType",
                "mSwitchWifi",
                "mSwitch4g",
                "mNetPriority",
                "mSupportDevLinkState",
                "mDevLinkState"
        };
    }

    // 起始日期的数据使用
    public long mMonthUsedData;
    // 信号强度
    public byte mRssi;
    // 运营商类型
    public byte mOperatorType;

    // wifi与4g开关状态
    public boolean mSwitchWifi;
    public boolean mSwitch4g;
    // 网络优先级
    public byte mNetPriority;

    // 是否支持上报联网模式下设备连接状态
    public boolean mSupportDevLinkState;
    // 保存连接状态数组
    public byte[] mDevLinkState;

    /**
     * Shallow copy: the copy shares the mDevLinkState array with the original.
     */
    @Override
    protected ClibG4GwInfo clone() throws CloneNotSupportedException {
        return (ClibG4GwInfo) super.clone();
    }

    public long getMonthUsedData() {
        return mMonthUsedData;
    }

    public byte getRssi() {
        return mRssi;
    }

    public byte getOperatorType() {
        return mOperatorType;
    }

    public boolean isSwitchWifi() {
        return mSwitchWifi;
    }

    public boolean isSwitch4g() {
        return mSwitch4g;
    }

    public void setSwitch4g(boolean switch4g) {
        this.mSwitch4g = switch4g;
    }

    public void setSwitchWifi(boolean switchWifi) {
        this.mSwitchWifi = switchWifi;
    }

    public byte getNetPriority() {
        return mNetPriority;
    }

    public void setNetPriority(byte netPriority) {
        this.mNetPriority = netPriority;
    }

    public void setOperatorType(byte operatorType) {
        this.mOperatorType = operatorType;
    }

    public boolean isSupportDevLinkState() {
        return mSupportDevLinkState;
    }

    /**
     * Falls back to LINK_STATE_NONE when reporting is unsupported, the array is missing or nwkType
     * is out of bounds. For example, TYPE_4G_STATE (2) with a three-entry array returns entry 2,
     * widened to int.
     */
    public int getLinkState(int nwkType){
        if (mSupportDevLinkState && (mDevLinkState != null)
            && (nwkType >= 0) && (nwkType < mDevLinkState.length)) {
            return mDevLinkState[nwkType];
        } else {
            return LINK_STATE_NONE;
        }
    }
}
