/*
 * Holds one flag for each device feature, with the two alarm settings kept as bytes.
 * setDefaultOnOff sets every flag at once from a single choice, while setOnOff changes only the
 * on/off flag. All fields are primitives, so clone gives an independent copy.
 */
package com.galmevo.wukit.data;

/**
 * Lan网设备内容配置信息
 */
public class ClibMsgConfig implements Cloneable {
    //是否支持开关控制
    public boolean mOnOff;
    //是否支持手动定时/倒计时设置
    public boolean mTimer;
    //是否支持控制同步功能
    public boolean mSync;
    //是否支持温度控制
    public boolean mTempCtrl;
    //是否支持曲线控制
    public boolean mCurve;
    //是否支持睡眠模式
    public boolean mSleep;
    //是否支持智能开机
    public boolean mSmartOn;
    //是否支持加电记忆
    public boolean mPowerOnRestore;
    //是否支持联动设置
    public boolean mLinkageCtrl;
    //是否支持硬件开关设置
    public boolean mHwCtrl;
    //是否支持低温报警
    public byte mAlarmMinEnable;
    //是否支持高温报警
    public byte mAlarmMaxEnable;

    public ClibMsgConfig() {}

	public static String[] memberSequence() {
		return new String[]{
				"mOnOff", "mTimer", "mSync",
				"mTempCtrl", "mCurve", "mSleep",
				"mSmartOn", "mPowerOnRestore", "mLinkageCtrl",
				"mHwCtrl", "mAlarmMinEnable", "mAlarmMaxEnable"
		};
	}

    public boolean isOnOff() {
        return mOnOff;
    }

    public boolean isTimer() {
        return mTimer;
    }

    public boolean isSync() {
        return mSync;
    }

    public boolean isTempCtrl() {
        return mTempCtrl;
    }

    public boolean isCurve() {
        return mCurve;
    }

    public boolean isSleep() {
        return mSleep;
    }

    public boolean isSmartOn() {
        return mSmartOn;
    }

    public boolean isPowerOnRestore() {
        return mPowerOnRestore;
    }

    public boolean isLinkageCtrl() {
        return mLinkageCtrl;
    }

    public boolean isHwCtrl() {
        return mHwCtrl;
    }
    public byte getAlarmMinEnable() {
        return mAlarmMinEnable;
    }
    public byte getAlarmMaxEnable() {
        return mAlarmMaxEnable;
    }

    /**
     * Sets mOnOff first, then copies it into each other flag, so every boolean ends equal to
     * onOff. The two alarm bytes become (byte)0xFF, which is -1, when onOff is true and 0 when it
     * is false. For example, setDefaultOnOff(false) leaves all ten booleans false and both bytes
     * 0.
     */
    public void setDefaultOnOff(boolean onOff){
        setOnOff(onOff);
        mTimer = mOnOff;
        mSync = mOnOff;
        mTempCtrl = mOnOff;
        mCurve = mOnOff;
        mSleep = mOnOff;
        mSmartOn = mOnOff;
        mPowerOnRestore = mOnOff;
        mLinkageCtrl = mOnOff;
        mHwCtrl = mOnOff;
        mAlarmMinEnable = (byte)(mOnOff?0xFF:0x00);
        mAlarmMaxEnable = (byte)(mOnOff?0xFF:0x00);
    }

    /**
     * Changes only mOnOff; every other flag keeps its value.
     */
    public void setOnOff(boolean onOff){
        mOnOff = onOff;
    }

    @Override
    public ClibMsgConfig clone() throws CloneNotSupportedException {
        return (ClibMsgConfig) super.clone();
    }
}
