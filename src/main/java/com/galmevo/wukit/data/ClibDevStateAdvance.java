/*
 * Holds detailed device diagnostics: current and voltage readings with their AD, K and B values,
 * standby and delay current settings, light-sensor readings and calibration flags. Several values
 * are each preceded by their own validity flag. The class has no accessors, so callers read the
 * public fields directly. clone and memberSequence support copying, and the sequence lists all 41
 * fields in declaration order.
 */
package com.galmevo.wukit.data;

public class ClibDevStateAdvance implements Cloneable{

    /*! 有效标志位，true=有效，false=无效 */
    public boolean mValid;

    /*! 当前设备状态 */
    public byte mDevToServerStat;

    /*! 当前设备SVN */
    public int mDevSvn;

    /*! 当前电流（mA） */
    public int mCur;

    /*! 当前电流AD */
    public int mCurAd;

    /*! 当前电流计算K值 */
    public int mCurK;

    /*! 当前电流计算B值 */
    public int mCurB;

    /*! 当前待机最大平均值 */
    public int myCurStandbyAvg;

    /*! 当前待机最大电流值 */
    public int mCurStandbyMax;

    /*! 当前待机最大电流AD */
    public int mCurIdleAd;

    /*! 开机延时 */
    public int mCurPowerOnDelay;

    /*! 关机延时 */
    public int mCurPowerOffDelay;

    /*!	制冷开机电流保护 */
    public int mCurPowerOnCoolDelay;

    /* 制冷关机电流保护 */
    public int mCurPowerOffCoolDelay;

    /* 制热开机电流保护 */
    public int mCurPowerOnHeatDelay;

    /*! 制热关机电流保护 */
    public int mCurPowerOffHeatDelay;

    /*! 电压（mV） */
    public int mVol;

    /*! 电压AD */
    public int mVolAd;

    /*! 电压计算K值 */
    public int mVolK;

    /*! 电压计算B值 */
    public int mVolB;

    /*! 感光电阻当前AD */
    public int mPhotosensitiveAd;

    /*! 感光电阻昨天值 */
    public int mPhotosensitiveYesterday;

    /*! 感光电阻今天值 */
    public int mPhotosensitiveToday;

    /*! 感光电阻采样今天值 */
    public int[] mPhotosensitiveSample;

    /*! IR模块版本 */
    public int mIrId;

    /*! true=曾经校正过，false=未校正过 */
    public boolean mAdjusted;

    /*! 01校正状态，工装使用 */
    public int mPtStatFlag;

    /*! 有效标志位，true=有效，false=无效 */
    public boolean mPowerFactorValid;

    /*! 当前功率因数 */
    public int mPowerFactor;

    /*! 有效标志位，true=有效，false=无效 */
    public boolean mTimezoneValid;

    /*! 时区 */
    public int mTimezone;

    /*! 有效标志位，true=有效，false=无效 */
    public boolean mSccOnOffValid;

    /*! 秒变恒功率开关，true=开启，false=关闭 */
    public boolean mSccOnOff;

    /*! 重启次数有效标志，true=有效，false=无效 */
    public boolean mRebootNumValid;

    /*! 重启次数 */
    public int mRebootNum;

    /*! 有效标志 */
    public boolean mMasterSnValid;

    /*! 智能高级开关主机SN值 */
    public long mMasterSn;

    /*! 有效标志，true=有效，false=无效 */
    public boolean mWiFiMac1Valid;

    /*! #1无线，STA模式(路由器)MAC地址 */
    public byte[] mWiFiMac1;

    /*! 有效标志，true=有效，false=无效 */
    public boolean mWiFiMac2Valid;

    /*! #2无线，AP模式(SoftAP)MAC地址 */
    public byte[] mWiFiMac2;

    // region 公共方法

    @Override
    public ClibDevStateAdvance clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy and the original hold the same
        // mPhotosensitiveSample, mWiFiMac1 and mWiFiMac2 arrays. Writing into one object's array
        // elements changes both, while assigning a new array to a field affects only that object.
        return (ClibDevStateAdvance) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Each name must match its field exactly, including myCurStandbyAvg. Each validity flag
        // sits just before the value it guards, as in the declarations.
        return new String[]{"mValid", "mDevToServerStat", "mDevSvn", "mCur",
                "mCurAd", "mCurK", "mCurB", "myCurStandbyAvg", "mCurStandbyMax",
                "mCurIdleAd", "mCurPowerOnDelay", "mCurPowerOffDelay", "mCurPowerOnCoolDelay",
                "mCurPowerOffCoolDelay", "mCurPowerOnHeatDelay", "mCurPowerOffHeatDelay", "mVol",
                "mVolAd", "mVolK", "mVolB", "mPhotosensitiveAd",
                "mPhotosensitiveYesterday", "mPhotosensitiveToday", "mPhotosensitiveSample", "mIrId",
                "mAdjusted", "mPtStatFlag", "mPowerFactorValid", "mPowerFactor",
                "mTimezoneValid", "mTimezone", "mSccOnOffValid", "mSccOnOff",
                "mRebootNumValid", "mRebootNum", "mMasterSnValid", "mMasterSn",
                "mWiFiMac1Valid", "mWiFiMac1", "mWiFiMac2Valid", "mWiFiMac2"};
    }

    // endregion
}
