/*
 * Light record whose state is an RGB payload: clone deep-copies that payload, getBaseLight
 * substitutes a default when it is null, and createDevInterface delegates to a static generator
 * that can be swapped.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.mcblight.dev.McbLightRgbSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightRgbInfo extends ClibMcbLight {

    public LightRgbInfo mMcbLightRgb;

    /**
     * Field names as strings, base fields first and mMcbLightRgb last; spelling and order have to
     * track the fields above.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mRemotes",
                "mSupportNewScene",
                "mSupportNewFd",
                "mSupportNewLightLock",
                "mMcbLightRgb",
        };
    }

    @Override
    public ClibMcbLightRgbInfo clone() {
        ClibMcbLightRgbInfo cloned = (ClibMcbLightRgbInfo) super.clone();
        try {
            // If the payload cannot be cloned, the trace is printed and the copy is returned
            // anyway.
            cloned.mMcbLightRgb = mMcbLightRgb == null ? null : mMcbLightRgb.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @NonNull
    @Override
    public LightRgbInfo getBaseLight() {
        LightRgbInfo lightRgb = this.mMcbLightRgb;
        // With no payload a new default object comes back on each call, and changes to it are
        // dropped.
        return lightRgb == null ? new LightRgbInfo() : lightRgb;
    }

    // 设备对象生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast restricts this default generator to RGB records; any other record throws
            // ClassCastException.
            return new McbLightRgbSlave((ClibMcbLightRgbInfo)devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // Shared by all RGB records, so a replacement applies to existing ones too.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
