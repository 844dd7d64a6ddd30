/*
 * Device info for a smoke sensor; createDevInterface hands itself to a static, replaceable
 * generator that by default wraps it in a SmokeSensorSlave.
 */
package com.galmevo.smokesensor.data;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SmokeSensorInfo extends HmSensorInfo {
    /**
     * Shared by all instances; the cast requires that the info passed in is a SmokeSensorInfo.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dev) {
            return new SmokeSensorSlave((SmokeSensorInfo) dev);
        }
    };

    /**
     * Replaces the generator for every SmokeSensorInfo, including instances already created.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public static String[] memberSequence() {
        // Field names in a fixed order; mSensor sits third, where SosInfo lists mState.
        return new String[]{"mDigest", "mCommonInfo", "mSensor", "mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
                "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
