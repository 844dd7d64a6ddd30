/*
 * Device info for one three-in-one slave, adding sensor state, common alarm info and two history
 * capability flags to McbSlaveInfo. createDevInterface() goes through a static generator that by
 * default wraps the info in Mcb3In1SensorSlave. clone() gives the copy its own nested sensor and
 * alarm objects.
 */
package com.galmevo.multisensor3.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class Mcb3In1SensorInfo extends McbSlaveInfo {

    public static String[] memberSequence() {
        return new String[] {
                "mDigest", "mCommonInfo", "m3In1Sensor", "mCommAlarmInfo", "mSupportHisIndex", "mSupportMacbeeV2"
        };
    }

    public Clib3In1Sensor m3In1Sensor;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    public boolean mSupportHisIndex;
    public boolean mSupportMacbeeV2;

    /**
     * Because the generator is static, setDevGenerator() changes what every instance creates from
     * that point on.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new Mcb3In1SensorSlave((Mcb3In1SensorInfo) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public Mcb3In1SensorInfo clone() {
        Mcb3In1SensorInfo dev = (Mcb3In1SensorInfo)super.clone();
        try {
            // super.clone() copied only references, and these lines replace them so the copy does
            // not share nested objects with the original. On CloneNotSupportedException the trace
            // is printed, and the copy keeps whatever references were left at that point.
            dev.m3In1Sensor = m3In1Sensor == null ? null : m3In1Sensor.clone();
            dev.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return dev;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound slaves leave data untouched; bound ones report their online state.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }
}
