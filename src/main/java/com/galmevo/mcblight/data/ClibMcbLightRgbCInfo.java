/*
 * Light record whose state is an RGB plus color-temperature payload: clone deep-copies the
 * payload, getBaseLight returns a default when it is null, and the device object is built by a
 * static generator that can be swapped.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.mcblight.dev.McbLightRgbCSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightRgbCInfo extends ClibMcbLight {

    public LightRgbCInfo mRgbCInfo;

    /**
     * Field names as strings, base fields first and mRgbCInfo last; a renamed field needs the same
     * change here.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mRemotes",
                "mSupportNewScene",
                "mSupportNewFd",
                "mSupportNewLightLock",
                "mRgbCInfo",
        };
    }

    @Override
    public ClibMcbLightRgbCInfo clone() {
        ClibMcbLightRgbCInfo cloned = (ClibMcbLightRgbCInfo) super.clone();
        try {
            // A failed payload clone only prints its trace; the clone is still returned.
            cloned.mRgbCInfo = mRgbCInfo == null ? null : mRgbCInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @NonNull
    @Override
    public LightRgbCInfo getBaseLight() {
        LightRgbCInfo rgbCInfo = this.mRgbCInfo;
        // Returns a new default object while the payload is null, so nothing written to it is
        // kept.
        return rgbCInfo == null ? new LightRgbCInfo() : rgbCInfo;
    }

    // 设备对象生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // Casts the info, so passing another record type throws ClassCastException.
            return new McbLightRgbCSlave((ClibMcbLightRgbCInfo)devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // One generator serves all records of this type, so replacing it changes them all.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
