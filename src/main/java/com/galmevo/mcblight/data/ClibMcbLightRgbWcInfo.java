/*
 * Light record whose state is an RGB plus white and color-temperature payload. Besides the payload
 * clone, the null-safe getBaseLight and the swappable static generator shared with the other light
 * types, it adds a second check after each native update. That check returns -12 whenever the
 * extra type is outside a small accepted set, on top of the base class check for a change away
 * from 0.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.mcblight.dev.McbLightRgbWcSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightRgbWcInfo extends ClibMcbLight {

    public LightRgbWcInfo mRgbWcInfo;

    /**
     * Field names as strings, base fields first and mRgbWcInfo last; a field rename needs the same
     * edit here.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mRemotes",
                "mSupportNewScene",
                "mSupportNewFd",
                "mSupportNewLightLock",
                "mRgbWcInfo",
        };
    }

    @Override
    public ClibMcbLightRgbWcInfo clone() {
        ClibMcbLightRgbWcInfo cloned = (ClibMcbLightRgbWcInfo) super.clone();
        try {
            // A clone failure only prints its trace and the clone is returned regardless.
            cloned.mRgbWcInfo = mRgbWcInfo == null ? null : mRgbWcInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @NonNull
    @Override
    public LightRgbWcInfo getBaseLight() {
        LightRgbWcInfo rgbWcInfo = this.mRgbWcInfo;
        // A null payload yields a fresh default object per call, so writes to it are not saved.
        return rgbWcInfo == null ? new LightRgbWcInfo() : rgbWcInfo;
    }

    // 设备对象生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast makes this default generator accept only RGBWC records.
            return new McbLightRgbWcSlave((ClibMcbLightRgbWcInfo)devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // Replaces the generator for all RGBWC records at once.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    // 是否为支持的 RGBWC 扩展类型
    private boolean isSupportExtraType(int extraMode) {
        // Only extra types 0, 1 and 3 are accepted; any other value is rejected.
        if (0 == extraMode
                || 1 == extraMode
                || 3 == extraMode) {
            return true;
        }
        return false;
    }

    @Override
    public int jniUpdate(int macData) {
        // The base update runs first and may already return -12 for a change away from 0.
        int ret = super.jniUpdate(macData);

        ClibDevDigest digest = getDigest();
        // A null digest skips this check. Example: extra type 0 before and 3 after gives -12 from
        // super, 3 passes here, so -12 is returned; extra type 2 gives -12 here whatever super
        // returned.
        if (digest != null && !isSupportExtraType(digest.getExtratype())) {
            return -12;
        }

        return ret;
    }

}
