/*
 * Adds live power, voltage and current readings to the plug info, plus a load threshold and a
 * current threshold, each with an enable flag. memberSequence repeats WunengInfo's seven names in
 * the same order and then appends the new fields. Because the new fields are primitive,
 * WunengInfo.clone copies them as they are.
 */
package com.galmevo.wuneng.data;

public class WunengF1PdxInfo extends WunengInfo {

    // 当前功率
    public int mCurrentMilPower;
    // 当前电压
    public int mCurrentMilVoltage;
    // 当前电流
    public int mCurrentMilCurrent;

    // 负载最大线使能
    public boolean mLoadThresholdEnable;
    // 负载线最大值
    public int mLoadThreshold;

    // 电流最大线使能
    public boolean mCurrentThresholdEnable;
    // 电流最大值
    public int mCurrentThreshold;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mEplug",
                "mTimerInfo",
                "mElecricInfo",
                "mIsSupportHisRecd",
                "mErrInfo",
                "mCurrentMilPower",
                "mCurrentMilVoltage",
                "mCurrentMilCurrent",
                "mLoadThresholdEnable",
                "mLoadThreshold",
                "mCurrentThresholdEnable",
                "mCurrentThreshold"
        };
    }

    @Override
    public WunengF1PdxInfo clone() {
        // If cloning fails in WunengInfo.clone, it can return null, and in that case null is
        // returned here too.
        WunengF1PdxInfo info = (WunengF1PdxInfo) super.clone();
        return info;
    }

    public boolean isLoadThresholdEnable() {
        return mLoadThresholdEnable;
    }

    public int getLoadThreshold() {
        return mLoadThreshold;
    }

    public boolean isCurrentThresholdEnable() {
        return mCurrentThresholdEnable;
    }

    public int getCurrentThreshold() {
        return mCurrentThreshold;
    }
}
