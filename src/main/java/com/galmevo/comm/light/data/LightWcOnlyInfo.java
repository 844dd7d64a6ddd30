/*
 * State for lamps with only a warm/cold channel. It appends "mLightWc" to the base field order,
 * and clone copies that channel. getDAStatus and setDAStatus read and write the FLAGS_DATA and
 * FLGAS_USE_DA bits of mFlag.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightWc;

/**
 * 用于只有冷暖小灯的类型. <p>
 */
public class LightWcOnlyInfo extends BaseLight {
    public LightWc mLightWc = new LightWc();

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightWc"
        };
    }

    @Override
    public LightWcOnlyInfo clone() throws CloneNotSupportedException {
        LightWcOnlyInfo info = (LightWcOnlyInfo) super.clone();
        info.mLightWc = mLightWc == null ? null : mLightWc.clone();
        return info;
    }

    /** 获取DA状态. */
    public boolean getDAStatus() {
        // Only bit 0x02 is tested, so mFlag 0x03 or 0x42 gives true and 0x01 gives false.
        return (mFlag & BaseLight.FLAGS_DATA) == BaseLight.FLAGS_DATA;
    }

    /** 设置DA状态. */
    public void setDAStatus(boolean enable) {
        // The whole flag byte is overwritten, not just two bits: true sets mFlag to 0x03 and false
        // sets it to 0x01. Any other bits, such as FLAGS_LIGHT_LOCK (0x40), are cleared either
        // way.
        mFlag = enable ? (BaseLight.FLGAS_USE_DA | BaseLight.FLAGS_DATA) : BaseLight.FLGAS_USE_DA;
    }

}
