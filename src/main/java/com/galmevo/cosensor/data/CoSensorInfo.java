/*
 * Device data for CO sensors, reusing the HmSensorInfo layout. createDevInterface hands the object
 * to a shared, replaceable generator that picks the device object by extended type.
 */
package com.galmevo.cosensor.data;

import com.galmevo.cosensor.dev.CoSensorDevType;
import com.galmevo.cosensor.dev.CoSensorSlave;
import com.galmevo.cosensor.dev.CoWuanSensorSlave;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class CoSensorInfo extends HmSensorInfo{

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            // 应用扩展类型
            int coExtType = ((CoSensorInfo)info).getDigest().getExttype();
            // Extended type 0x78 yields CoWuanSensorSlave, while 0x36 and any other value fall
            // back to CoSensorSlave. The casts assume the generator is only called with a
            // CoSensorInfo.
            switch (coExtType) {
                case CoSensorDevType.EXTTYPE_CO_SENSOR:
                    return new CoSensorSlave((CoSensorInfo) info);
                case CoSensorDevType.EXTTYPE_CO_WUAN_SENSOR:
                    return new CoWuanSensorSlave((CoSensorInfo)info);
                default:
                    return new CoSensorSlave((CoSensorInfo) info);
            }
        }
    };

    public static String[] memberSequence() {
        return new String[] {"mDigest", "mCommonInfo", "mSensor", "mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
                                "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    /**
     * Because the field is static, this replaces the generator for every CoSensorInfo, including
     * ones created before the call.
     */
    public static void setDevGenerator(DevGenerator devGenerator){
        sDevGenerator = devGenerator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
