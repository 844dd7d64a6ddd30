/*
 * Adds S8 readings to the plug info: room temperature with a separate fractional part, humidity
 * and power. It also adds the panel display support flag and mask, the alarm thresholds and a
 * ClibCmacInfo. memberSequence repeats WunengInfo's seven names and appends these. clone copies
 * the thresholds and cmac info after the parent's copy.
 */
package com.galmevo.wuneng.data;

import com.galmevo.commonaircon.data.ClibCmacInfo;

/**
 * 物能S8
 */
public class WunengS8Info extends WunengInfo {
    //温度值（单位：℃）
    public byte mRoomTemp;
    //温度小数部分
    public byte mRoomTempDot;
    // 湿度值（单位：％）
    public byte mHumidity;
    // 瞬时功率值
    public int mCurrentMilPower;
    // 是否支持面板显示控制
    public boolean mSupportShowLcd;
    // 面板显示控制掩码
    public byte mLcdShowMask;
    // 是否支持门限值设置
    public boolean mSupportAlarmConfig;
    // 报警门限值
    public ClibWunengAlarmLimit mAlarmLimit;
    // 红外相关（内部计算负载功率，使能）
    public ClibCmacInfo mCmacInfo;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mEplug",
                "mTimerInfo",
                "mElecricInfo",
                "mIsSupportHisRecd",
                "mErrInfo",
                "mRoomTemp",
                "mRoomTempDot",
                "mHumidity",
                "mCurrentMilPower",
                "mSupportShowLcd",
                "mLcdShowMask",
                "mSupportAlarmConfig",
                "mAlarmLimit",
                "mCmacInfo"
        };
    }

    @Override
    public WunengS8Info clone() {
        // The parent has already copied its own children, so only the two extra objects are copied
        // here. On CloneNotSupportedException the stack trace is printed and the copy may still
        // share those objects.
        WunengS8Info info = (WunengS8Info) super.clone();
        try {
            info.mAlarmLimit = mAlarmLimit == null ? null : mAlarmLimit.clone();
            info.mCmacInfo = mCmacInfo == null ? null : mCmacInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
