/*
 * Holds a plug's configuration state: its on/off switch, two indicator lights, restart behaviour
 * and message configuration. Each optional part has a support flag that says whether its value
 * means anything, and mIsValid governs all of them. memberSequence names the fields in a fixed
 * order: the validity flag comes first, and each support flag sits directly before the field it
 * guards. clone gives the copy its own message configuration, so the copy can be changed without
 * touching the original.
 */
package com.galmevo.wuneng.data;

import com.galmevo.wukit.data.ClibMsgConfig;

/**
 * 物能插座配置状态.
 */
public class ClibWuneng implements Cloneable {
    //插座开关状态
    public boolean mOnoff;
    //灯的开关状态
    public byte mLedOnOff;
    //灯2的开关状态
    public byte mLed2OnOff;
    //发生故障后重新启动时的操作类型
    public byte mRebootActionType;
    //消息配置
    public ClibMsgConfig mMsgConfig;

    //是否为有效,注意，当这个值不为true时，以前面的字段值全部无效
    public boolean mIsValid;
    //是否支持led指示灯控制，关闭或开启，为false时，mLedOnOff值无效
    public boolean mSupportLedCtrl;
    //是否支持led2指示灯控制，关闭或开启，为false时，mLed2OnOff值无效
    public boolean mSupportLed2Ctrl;
    //是否支持消息配置字段，为false时，mMsgConfig的值无效
    public boolean mSupportMsgConfig;
    //是否支持重启动后操作，为false时，mRebootActionType的值无效
    public boolean mSupportRebootAction;

    /**
     * These are the values for mRebootActionType, and they apply only when mSupportRebootAction is
     * true; 1 keeps the plug off after restart and 2 restores the earlier state.
     */
    public static final byte POWER_OFF_KEEP = 1; //设备发生故障后重新启动时，恢复到关闭状态
    public static final byte POWER_OFF_RECOVER = 2; //设备发生故障后重新启动时，恢复到上次操作前的状态

    /**
     * These are the values for mLedOnOff, and they count only when mSupportLedCtrl is true.
     */
    public static final byte LED_STATE_OFF = 0;   //灯处于关闭状态
    public static final byte LED_STATE_ON = 1;    //灯处于开启状态
    public static final byte LED_STATE_SMART = 2; //灯处于智能模式，根据实际情况开启或关闭

    /**
     * Light 2 reuses light 1's numbers, so its ON is 1 and its SMART is 2.
     */
    public static final byte LED2_STATE_ON = LED_STATE_ON;
    public static final byte LED2_STATE_SMART = LED_STATE_SMART;

    /**
     * A new array is built on every call, so a caller may change the returned array without
     * affecting later calls.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mIsValid",
                "mOnoff",
                "mSupportLedCtrl",
                "mLedOnOff",
                "mSupportLed2Ctrl",
                "mLed2OnOff",
                "mSupportMsgConfig",
                "mMsgConfig",
                "mSupportRebootAction",
                "mRebootActionType"
        };
    }

    @Override
    protected ClibWuneng clone() throws CloneNotSupportedException {
        ClibWuneng info = (ClibWuneng) super.clone();
        // super.clone copies the reference to mMsgConfig, so it is replaced with its own clone to
        // keep the two objects apart; a null configuration stays null.
        info.mMsgConfig = mMsgConfig == null ? null : mMsgConfig.clone();
        return info;
    }

    public boolean isOnoff() {
        return mOnoff;
    }

    public byte getLedOnOff() {
        return mLedOnOff;
    }

    public void setLedOnOff(byte ledOnOff) {
        this.mLedOnOff = ledOnOff;
    }

    public byte getLed2OnOff() {
        return mLed2OnOff;
    }

    public void setLed2OnOff(byte led2OnOff) {
        this.mLed2OnOff = led2OnOff;
    }

    public byte getRebootActionType() {
        return mRebootActionType;
    }

    public void setRebootActionType(byte rebootActionType) {
        this.mRebootActionType = rebootActionType;
    }

    public ClibMsgConfig getMsgConfig() {
        return mMsgConfig;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public boolean isSupportLedCtrl() {
        return mSupportLedCtrl;
    }

    public boolean isSupportLed2Ctrl() {
        return mSupportLed2Ctrl;
    }

    public boolean isSupportMsgConfig() {
        return mSupportMsgConfig;
    }

    public boolean isSupportRebootAction() {
        return mSupportRebootAction;
    }

}
