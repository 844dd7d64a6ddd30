/*
 * State for colour-only lamps. It appends "mLightRgb" to the base field order, and its clone
 * copies the RGB object instead of sharing it.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightRgb;

/**
 * 用于只有彩光的灯. <p>
 */
public class LightRgbInfo extends BaseLight {
    public LightRgb mLightRgb = new LightRgb();

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightRgb"
        };
    }

    @Override
    public LightRgbInfo clone() throws CloneNotSupportedException {
        LightRgbInfo info = (LightRgbInfo) super.clone();
        // A null channel stays null in the copy; otherwise the copy gets its own LightRgb.
        info.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
        return info;
    }

}
