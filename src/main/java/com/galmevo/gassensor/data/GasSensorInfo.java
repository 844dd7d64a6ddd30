/*
 * Device info for a gas sensor, built on HmSensorInfo. memberSequence returns a fixed, ordered
 * list of field names. createDevInterface delegates to a static generator, which by default wraps
 * the info in a GasSensorSlave. setDevGenerator replaces that generator for every instance created
 * from then on.
 */
package com.galmevo.gassensor.data;

import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;

public class GasSensorInfo extends HmSensorInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new GasSensorSlave((GasSensorInfo) devInfo);
        }
    };

    public static String[] memberSequence() {
        ArrayList<String> fields = new ArrayList<>();

        // The names come back in the order they are added here.
        fields.add("mDigest");
        fields.add("mCommonInfo");
        fields.add("mSensor");
        fields.add("mAlarmTime");
        fields.add("mAlarmInfo");
        fields.add("mCommAlarmInfo");
        fields.add("mSupportHisIndex");
        fields.add("mSupportMacbeeV2");

        return fields.toArray(new String[fields.size()]);
    }

    public static void setDevGenerator(DevGenerator devGenerator) {
        // The generator is static, so replacing it changes what createDevInterface builds for all
        // GasSensorInfo objects.
        sDevGenerator = devGenerator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
