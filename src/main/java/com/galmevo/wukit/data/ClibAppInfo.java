package com.galmevo.wukit.data;

/**
 *    功能： APP 信息
 */
public class ClibAppInfo {

    // region 变量

    /**
     *  /brief 设备硬件类型
     */
    public byte mHardwareType;

    /**
     *  /brief 厂商信息
     */
    public String mManufacturerInfo;

    /**
     *  /brief 操作系统信息, 如 android7.0
     */
    public String mOsInfo;

    /**
     *  /brief app版本信息, 如app_1.2.0
     */
    public String mAppVersionInfo;

    // endregion


    // region 静态常量

    public static final String NULL_DATA = "unkown";

    // endregion


    // region 公共方法

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Follows declaration order. Unlike the other data classes here, this class has no
        // clone().
        return new String[]{"mHardwareType", "mManufacturerInfo", "mOsInfo", "mAppVersionInfo"};
    }

    // endregion
}
