/*
 * State for lamps with only a cold-light channel. It appends "mLightC" to the base field order,
 * and its clone copies the LightC object instead of sharing it.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightC;

/**
 * 用于只有冷光小灯的类型. <p>
 */
public class LightCOnlyInfo extends BaseLight {
    public LightC mLightC = new LightC();

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightC"
        };
    }

    @Override
    public LightCOnlyInfo clone() throws CloneNotSupportedException {
        LightCOnlyInfo info = (LightCOnlyInfo) super.clone();
        // A null channel stays null in the copy; otherwise the copy gets its own LightC.
        info.mLightC = mLightC == null ? null : mLightC.clone();
        return info;
    }
}
