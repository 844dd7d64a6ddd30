/*
 * Light record whose state is a layer payload: clone deep-copies that payload, getBaseLight never
 * returns null, and createDevInterface goes through a static generator that setDevGenerator can
 * swap.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.mcblight.dev.McbLightLayerSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightLayerInfo extends ClibMcbLight {

    public LightLayerInfo mLayerInfo;

    /**
     * Field names as strings, base fields first and mLayerInfo last; this list must be kept in
     * step with the field names by hand.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mRemotes",
                "mSupportNewScene",
                "mSupportNewFd",
                "mSupportNewLightLock",
                "mLayerInfo",
        };
    }

    @Override
    public ClibMcbLightLayerInfo clone() {
        ClibMcbLightLayerInfo cloned = (ClibMcbLightLayerInfo) super.clone();
        try {
            // On CloneNotSupportedException the trace is printed and the partly copied clone is
            // returned.
            cloned.mLayerInfo = mLayerInfo == null ? null : mLayerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @NonNull
    @Override
    public LightLayerInfo getBaseLight() {
        LightLayerInfo layerInfo = this.mLayerInfo;
        // A null payload gives a fresh default object each time, so edits made to it do not stick.
        return layerInfo == null ? new LightLayerInfo() : layerInfo;
    }

    // 设备对象生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast means only a layer record can be passed to this default generator.
            return new McbLightLayerSlave((ClibMcbLightLayerInfo)devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // Affects every layer record, since the generator is static.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
