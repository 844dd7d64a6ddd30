/*
 * Light record whose state is a single color-temperature payload: clone deep-copies it,
 * getBaseLight falls back to a default object, and device objects come from a shared generator
 * that can be swapped.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.mcblight.dev.McbLightCOnlySlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightCOnlyInfo extends ClibMcbLight {

    public LightCOnlyInfo mMcbLightC;

    /**
     * Field names as strings, base fields first and mMcbLightC last; they have to follow any
     * rename of those fields.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mRemotes",
                "mSupportNewScene",
                "mSupportNewFd",
                "mSupportNewLightLock",
                "mMcbLightC",
        };
    }

    @Override
    public ClibMcbLightCOnlyInfo clone() {
        ClibMcbLightCOnlyInfo cloned = (ClibMcbLightCOnlyInfo) super.clone();
        try {
            // A clone failure is only printed; the copy is returned either way.
            cloned.mMcbLightC = mMcbLightC == null ? null : mMcbLightC.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @NonNull
    @Override
    public LightCOnlyInfo getBaseLight() {
        LightCOnlyInfo lightC = this.mMcbLightC;
        // When the payload is null, each call returns a new default object, so changes to it are
        // lost.
        return lightC == null ? new LightCOnlyInfo() : lightC;
    }

    // 设备对象生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // Casts the info, so a generator call with any other record type throws
            // ClassCastException.
            return new McbLightCOnlySlave((ClibMcbLightCOnlyInfo)devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // Swaps the generator for all records of this type at once.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
