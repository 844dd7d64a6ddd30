/*
 * Device info for the immersion sensor. It reuses the HmSensorInfo fields and creates its device
 * object through a static factory that can be swapped.
 */
package com.galmevo.immersionsensor.data;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.immersionsensor.dev.McbImsnSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ImsnInfo extends HmSensorInfo {

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbImsnSlave((ImsnInfo) info);
        }
    };

    /**
     * Lists fields by name in a fixed order; renaming any listed field without editing this list
     * makes the two disagree.
     */
    public static String[] memberSequence(){
        return new String[]{"mDigest", "mCommonInfo", "mSensor",
                "mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
                "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    /**
     * Replaces the factory for every ImsnInfo, including those already created, because
     * createDevInterface reads the static field at call time.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
