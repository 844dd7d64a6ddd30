/*
 * Device info for the SOS sensor; createDevInterface hands itself to a static, replaceable
 * generator that by default wraps it in a SosSlave.
 */
package com.galmevo.sos.data;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SosInfo extends HmSensorInfo {
    /**
     * Shared by all instances; the cast requires that the info passed in is a SosInfo.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dev) {
            return new SosSlave((SosInfo) dev);
        }
    };

    public CLibSosState mState;     // SOS设备特有状态部分信息 !需要进行同步

    /**
     * Replaces the generator for every SosInfo, including instances already created.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public static String[] memberSequence() {
        // mState takes the third position, where SmokeSensorInfo lists mSensor.
        return new String[]{"mDigest", "mCommonInfo", "mState", "mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
                "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
