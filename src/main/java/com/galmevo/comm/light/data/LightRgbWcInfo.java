/*
 * State for lamps with an RGB channel and a warm/cold channel. memberSequence appends both channel
 * names after the base six, and clone copies each channel object. toString adds the two channels,
 * on a new line, to the base description.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.data.element.LightWc;

/**
 * 用于彩光冷暖灯类型的灯. <p>
 */
public class LightRgbWcInfo extends BaseLight {
    public LightRgb mLightRgb = new LightRgb();
    public LightWc mLightWc = new LightWc();

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightRgb",
                "mLightWc"
        };
    }

    @Override
    public LightRgbWcInfo clone() throws CloneNotSupportedException {
        LightRgbWcInfo info = (LightRgbWcInfo) super.clone();
        info.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
        info.mLightWc = mLightWc == null ? null : mLightWc.clone();
        return info;
    }

    @Override
    public String toString() {
        // Starts from the base text, which ends with isSupportPowerDelay. The channel text comes
        // from each channel's own toString; a null channel prints as "null".
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\n");
        builder.append("mcbLightRgb:").append(mLightRgb);
        builder.append(",mcbLightWc:").append(mLightWc);

        return builder.toString();
    }

}
