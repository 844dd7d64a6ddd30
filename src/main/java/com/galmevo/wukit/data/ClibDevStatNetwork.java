/*
 * Holds device network status: the client count, several durations in seconds, server addresses
 * stored as ints, the domain name, Wi-Fi credentials and signal values, and the wired WAN address.
 * Only the three String fields have getters. clone yields a full copy because all fields are
 * primitives or immutable Strings.
 */
package com.galmevo.wukit.data;

/**
 *    功能： 设备网络状态
 */
public class ClibDevStatNetwork implements Cloneable{

    /*! 当前连接手机客户端数量 */
    public int mPhoneClientNum;

    /*! 当前和云端的通信链路已正常工作的时间，单位：秒 */
    public int mNetLinkTime;

    /*! 设备上电启动以来的时间，单位：秒 */
    public int mOnlineTime;

    /*! 已连接特定WiFi的时间，单位：秒 */
    public int mWifiConnTime;

    /*! Dispatch 服务器IP */
    public int mDispatchIp;

    /*! 业务服务器IP */
    public int mDevServerIp;

    /*! 设备专属DOMAIN名称 */
    public String mServerDoName;

    /*! WiFi接入名称 */
    public String mApSsid;

    /*! WiFi接入密码 */
    public String mApPwd;

    /*! WiFi信号强度 */
    public int mWifiRssi;

    /*! 网络模式 */
    public int mWifiMode;

    /*! WIFI版本 */
    public String mWifiVersion;

    /* 有线WAN口IP */
    public int mWiredWanIp;


    //region get/set接口

    public String getServerDoName() {
        return mServerDoName;
    }

    public String getApSsid() {
        return mApSsid;
    }

    public String getApPwd() {
        return mApPwd;
    }

    //endregion 


    // region 公共方法

    @Override
    public ClibDevStatNetwork clone() throws CloneNotSupportedException {
        return (ClibDevStatNetwork) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Thirteen entries in declaration order. A field added to the class needs its name
        // inserted here at the matching position, or copies will not line up.
        return new String[]{"mPhoneClientNum", "mNetLinkTime", "mOnlineTime",
                "mWifiConnTime", "mDispatchIp", "mDevServerIp", "mServerDoName",
                "mApSsid", "mApPwd", "mWifiRssi", "mWifiMode", "mWifiVersion", "mWiredWanIp"};
    }

    // endregion

}
