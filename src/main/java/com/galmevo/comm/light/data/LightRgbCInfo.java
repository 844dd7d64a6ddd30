/*
 * State for lamps with both an RGB channel and a cold-light channel. memberSequence appends
 * "mLightRgb" then "mLightC" after the base six names, and clone copies each channel object so the
 * copy shares neither.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightC;
import com.galmevo.comm.light.data.element.LightRgb;

/**
 * 用于彩光冷光小灯类型的灯. <p>
 */
public class LightRgbCInfo extends BaseLight {
    public LightRgb mLightRgb = new LightRgb();
    public LightC mLightC = new LightC();

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightRgb",
                "mLightC"
        };
    }

    @Override
    public LightRgbCInfo clone() throws CloneNotSupportedException {
        LightRgbCInfo info = (LightRgbCInfo) super.clone();
        // Both copies are null-checked on their own, so one null channel still lets the other be
        // copied.
        info.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
        info.mLightC = mLightC == null ? null : mLightC.clone();
        return info;
    }

}
