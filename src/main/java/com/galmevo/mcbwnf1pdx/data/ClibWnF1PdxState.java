package com.galmevo.mcbwnf1pdx.data;

/**
 * Device state filled across JNI in the field order given by memberSequence.
 */
public class ClibWnF1PdxState implements Cloneable {

    /** 无效状态 */
    public static final byte STATE_INVALID = 0;
    /** 打开状态 */
    public static final byte STATE_ON = 1;
    /** 关闭状态 */
    public static final byte STATE_OFF = 2;


    /** 开 */
    public static final byte POWER_ON = 0x01;
    /** 关 */
    public static final byte POWER_OFF = 0x02;

    /** app控制继电器开关 */
    public static final byte ACT_F1PDX_RELAY_CTRL = 0x01;
    /** app清除总电量 */
    public static final byte ACT_F1PDX_CLEAR_ENERGY = 0x02;

    public static final int PIPE_TYPE_HIST = 1;
    public static final int PIPE_TYPE_ELEC = 2;

    // 电流阈值最大值
    public static final int THRESHOLD_MAX_POWER = 14;
    // 电流阈值最小值
    public static final int THRESHOLD_MIN_POWER = 1;

    /* 电压 单位V */
    public int mVoltage;
    /** 功率 单位W */
    public int mPower;
    /** 电量 单位Wh */
    public int mEnergyAll;
    /** 一段时间范围内的电量 unit：Wh */
    public int mEnergyPeriod;
    /** 一段时间范围内的开始时间 UTC time */
    public int  mEnergyPeriodStartTime;

    /** 继电器状态 */
    public byte mRelayState;
    /** 功率因数 */
    public int mPowerFactor;
    /** 当天用电量 unit: Wh */
    public int mEnergyDay;
    /** 负载阈值开关 */
    public boolean mLoadThresholdEnable;
    /** 负载阈值 */
    public int mLoadThreshold;

    /** 电流阈值开关 */
    public boolean mCurrentThresholdEnable;
    /** 电流阈值 */
    public int mCurrentThreshold;

    public static String[] memberSequence() {
        // Each name must match a declared field exactly; renaming a field without updating this
        // list stops it from being copied.
        String seq[] = new String[]{ "mVoltage", "mPower", "mEnergyAll",
                "mEnergyPeriod", "mEnergyPeriodStartTime", "mRelayState",
                "mPowerFactor", "mEnergyDay", "mLoadThresholdEnable", "mLoadThreshold",
                "mCurrentThresholdEnable", "mCurrentThreshold"
        };

        return seq;
    }

    /**
     * A shallow copy is enough because every field is a primitive.
     */
    @Override
    protected ClibWnF1PdxState clone() throws CloneNotSupportedException {
        return (ClibWnF1PdxState)super.clone();
    }

    /**
     说明 ：  获取电压。
     参数 ：   无
     返回 ：   电压 单位v。
     备注 ：   无。
     */
    public int getVoltage()
    {
        // Like the other numeric getters, negative or zero readings are reported as 0.
        return mVoltage > 0 ? mVoltage : 0;
    }

    /**
     说明 ：  获取功率。
     参数 ：   无
     返回 ：  功率 单位w。
     备注 ：   无。
     */
    public int getPower()
    {
        return mPower > 0 ? mPower : 0;
    }

    /**
     说明 ：  获取电量。
     参数 ：  无
     返回 ：   电量 单位 w.h。
     备注 ：   无。
     */
    public int getEnergyAll(){
        return mEnergyAll > 0 ? mEnergyAll : 0;
    }


    /**
     说明 ：  获取一段时间范围内的电量。
     参数 ：  无
     返回 ：   一段时间范围内的电量 单位w.h.
     备注 ：   无。
     */
    public int getEnergyPeriod()
    {
        return mEnergyPeriod > 0 ? mEnergyPeriod : 0;
    }

    /**
     说明 ：  获取一段时间范围内的开始时间。
     参数 ：  无
     返回 ：   一段时间范围内的开始时间 格式为 UTC time
     备注 ：   无。
     */
    public int getEnergyPeriodStartTime() {
        return mEnergyPeriodStartTime > 0 ? mEnergyPeriodStartTime : 0;
    }

    /**
     说明 ：  获取功率因数。
     参数 ：   无
     返回 ：   功率因数
     备注 ：   无。
     */
    public int getPowerFactor()
    {
        return mPowerFactor > 0 ? mPowerFactor : 0;
    }

    /**
     说明 ：  获取电流。
     参数 ：   无
     返回 ：   电流
     备注 ：   无。
     */
    public float getCurrent()
    {
        // Current is derived as power over voltage, e.g. 440 W / 220 V = 2.0. A voltage of 0 or
        // below gives 0 rather than dividing by zero.
        return mVoltage <= 0 ? 0 : (getPower() * 1.0f / mVoltage);
    }

    /**
     说明 ：  获取当天用电量
     参数 ：   无
     返回 ：   当天的用电量
     备注 ：   单位w.h.
     */
    public int getEnergyDay() { return mEnergyDay > 0 ? mEnergyDay : 0; }

    /**
     说明 ：  返回继电器是否打开。
     参数 ：   无
     返回 ：   如果继电器打开，返回 true，否则返回 false。
     备注 ：   无。
     */
    public boolean isPowerOn()
    {
        // Only POWER_ON (0x01) counts as on; STATE_INVALID, POWER_OFF and any other value read as
        // off.
        return mRelayState == POWER_ON;
    }

    public boolean isLoadThresholdEnable()
    {
        return mLoadThresholdEnable;
    }

    /**
     说明 ：  获取负载阈值。
     参数 ：   无
     返回 ：   负载阈值
     备注 ：   无。
     */
    public int getLoadThreshold()
    {
        return mLoadThreshold > 0 ? mLoadThreshold : 0;
    }


    /**
     说明 ：  设置负载阈值开关。
     参数 ：   是否开启负载阈值
     返回 ：   无
     备注 ：   无。
     */
    public void setLoadThresholdEnable(boolean loadThresholdEnable) {
        mLoadThresholdEnable = loadThresholdEnable;
    }

    public boolean isCurrentThresholdEnable() {
        return mCurrentThresholdEnable;
    }

    public void setCurrentThresholdEnable(boolean currentThresholdEnable) {
        mCurrentThresholdEnable = currentThresholdEnable;
    }

    public int getCurrentThreshold() {
        return mCurrentThreshold > 0 ? mCurrentThreshold : 0;
    }

    /**
     说明 ：  设置负载阈值。
     参数 ：   负载阈值
     返回 ：   无
     备注 ：   无。
     */
    public void setLoadThreshold(int loadThreshold) {
        mLoadThreshold = loadThreshold;
    }

    /**
     说明 ：  设置电流阈值。
     参数 ：   电流阈值
     返回 ：   无
     备注 ：   无。
     */
    public void setCurrentThreshold(int currentThreshold) {
        mCurrentThreshold = currentThreshold;
    }
}
