/*
 * State for strip lamps: the shared base fields plus one RGB channel, a flicker interval and a
 * flicker type (FLICK_PAUSE to FLICK_STROBE, 0 to 3). memberSequence appends these three names
 * after the base six, and clone copies the RGB object so the copy does not share it.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightRgb;

/**
 * 用于灯带类型的灯. <p>
 */
public class LightBeltInfo extends BaseLight {
    /** 暂停 */
    public static final byte FLICK_PAUSE = 0;
    /** 闪烁 */
    public static final byte FLICK_FLASH = 1;
    /** 渐变 */
    public static final byte FLICK_FADE = 2;
    /** 频闪 */
    public static final byte FLICK_STROBE = 3;
    /** 允许设置的最小的闪烁速度. */
    public static final int MIN_SPEED = 1;
    /** 允许设置的最大的闪烁速度. */
    public static final int MAX_SPEED = 255;

    /**
     * Starts non-null, but clone still handles a null value in case the field is reassigned.
     */
    public LightRgb mLightRgb = new LightRgb();
    /** 调整速度参数: 1~255 */
    public int mFlickInterval;
    /** 闪烁类型 */
    public byte mFlickType;

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightRgb",
                "mFlickInterval",
                "mFlickType"
        };
    }

    @Override
    public LightBeltInfo clone() throws CloneNotSupportedException {
        LightBeltInfo info = (LightBeltInfo) super.clone();
        // Without this copy, changing the clone's colour would also change the original's.
        info.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
        return info;
    }

    public int getFlickInterval() {
        return mFlickInterval;
    }

    public byte getFlickType() {
        return mFlickType;
    }

    public LightRgb getMcbLightRgb() {
        return mLightRgb;
    }

    /**
     * The value is stored as given with no clamp, so the caller must keep it within MIN_SPEED to
     * MAX_SPEED (1 to 255).
     */
    public void setFlickInterval(int flickInterval) {
        this.mFlickInterval = flickInterval;
    }

    public void setFlickType(byte flickType) {
        this.mFlickType = flickType;
    }

}
