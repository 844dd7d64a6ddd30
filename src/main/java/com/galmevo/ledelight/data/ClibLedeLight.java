/*
 * Holds the state of one light device as reported by the native layer. That state is a current
 * LedeLightStat, a linkage "turn on" configuration, and capability and delay flags. The accessors
 * derive simple answers from these fields and treat a null stat as off, or as zero brightness.
 * clone() deep-copies both nested objects, so a copy can be edited without touching the live
 * state.
 */
package com.galmevo.ledelight.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibLedeLight implements Cloneable {
    public static final int SF_READ_MODE_LIGHT = 100;
    public static final int SF_READ_MODE_RGB = 0xff90ff9f;

    /** 延时开关灯的延时时间 */
    public static final int POWER_DELAY_VALUE_OFF  = 0;
    /**
     * Delay presets for mOnOffDelay; POWER_DELAY_VALUE_OFF (0) means no delay.
     */
    public static final int POWER_DELAY_VALUE_LOW  = 8;
    public static final int POWER_DELAY_VALUE_MID  = 12;
    public static final int POWER_DELAY_VALUE_HIGH = 20;

    /** 当前状态 */
    public LedeLightStat mStat = null;
    /** 联动开灯参数 */
    public LedeLightOnStat mOnStat = null;
    /** 是否有效 */
    public boolean mSupportValid;
    /** 功能开关标志 */
    public byte mSupportFlag = 0;
    /** 是否支持开关灯延时功能 */
    public boolean mSupportDelayOnOff;
    /** 开关灯延时 */
    public byte mOnOffDelay;

    /** 灯是否处于打开状态 */
    public boolean isPowerOn() {
        // Stays false while mStat is null, for example before the first status arrives.
        boolean isPowerOn = false;
        if (mStat != null) {
            isPowerOn = mStat.isOnoff();
        }
        return isPowerOn;
    }
    /** 当前状态参数，不做null检查，慎重使用 */
    public LedeLightStat getStat() {
        return mStat;
    }
    /** 联动开灯参数，不做null检查，慎重使用 */
    public LedeLightOnStat getOnStat() {
        return mOnStat;
    }
    /** 是否支持开关灯延时功能 */
    public boolean isSupportDelayOnOff() {
        return mSupportDelayOnOff;
    }
    /** 获取开关灯延时的延时时间 */
    public byte getOnOffDelay() {
        return mOnOffDelay;
    }
    /** 获取当前支持的灯参数（色温还是色彩） */
    public int getColorLight() {
        int colorLight = 0;
        if (mStat != null) {
            // The brightness that matters depends on the action. In white or warm mode (isWcMode)
            // it is the cold-light brightness; otherwise it is the colour brightness.
            colorLight = mStat.isWcMode() ? mStat.getColdL() : mStat.getColorL();
        }
        return colorLight;
    }
    /** 获取冷暖白支持性标志 */
    public boolean isSupportWc() {
        // True only when the flags are valid and both bit 0 and bit 1 of mSupportFlag are set. One
        // bit alone is not enough.
        return mSupportValid
                && SysUtils.Format.checkBinaryBit(mSupportFlag, 0)
                && SysUtils.Format.checkBinaryBit(mSupportFlag, 1);
    }

    @Override
    public ClibLedeLight clone() throws CloneNotSupportedException {
        ClibLedeLight light = (ClibLedeLight) super.clone();
        light.mStat = mStat == null ? null : mStat.clone();
        light.mOnStat = mOnStat == null ? null : mOnStat.clone();
        return light;
    }

    public static String[] memberSequence() {
        // Field names given as strings in a fixed order. Renaming or reordering a field without
        // updating this list puts them out of step.
        return new String[] {"mStat", "mOnStat", "mSupportValid", "mSupportFlag", "mSupportDelayOnOff", "mOnOffDelay",};
    }
}
