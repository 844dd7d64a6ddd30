/*
 * Light record whose state is a belt payload: clone deep-copies that payload, getBaseLight never
 * returns null, and createDevInterface builds the device object through a generator shared by all
 * belt records that can be swapped.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.mcblight.dev.McbLightBeltSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightBeltInfo extends ClibMcbLight {

    public LightBeltInfo mBeltInfo;

    /**
     * Field names as strings, base fields first and the belt payload last; renaming a field
     * without updating this list makes the two disagree.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mRemotes",
                "mSupportNewScene",
                "mSupportNewFd",
                "mSupportNewLightLock",
                "mBeltInfo",
        };
    }

    @Override
    public ClibMcbLightBeltInfo clone() {
        ClibMcbLightBeltInfo cloned = (ClibMcbLightBeltInfo) super.clone();
        try {
            // If the payload clone throws, the trace is printed and the clone is still returned.
            cloned.mBeltInfo = mBeltInfo == null ? null : mBeltInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @NonNull
    @Override
    public LightBeltInfo getBaseLight() {
        LightBeltInfo beltInfo = this.mBeltInfo;
        // A missing payload yields a fresh default object on every call, so writes to it are not
        // kept by this record.
        return beltInfo == null ? new LightBeltInfo() : beltInfo;
    }

    // 设备对象生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // Unlike the other light types, the info is passed on without a cast.
            return new McbLightBeltSlave(devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // Replaces the generator for every belt record, including ones already created.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
