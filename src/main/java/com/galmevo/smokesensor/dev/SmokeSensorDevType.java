/*
 * Device type for the smoke sensor; its constants feed SmokeSensorModule.run, and createDevInfo
 * yields SmokeSensorInfo.
 */
package com.galmevo.smokesensor.dev;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.smokesensor.data.SmokeSensorInfo;
import com.galmevo.wukit.dev.DevType;

public class SmokeSensorDevType extends DevType {
    public static final int EXTTYPE_SMOKE_SENSOR = 56;

    public static final int SUBTYPE_SMOKE_SENSOR = 30;

    public SmokeSensorDevType(int[] subType, int[][] extTypes) {
        super(subType, extTypes);
    }

    @Override
    public HmSensorInfo createDevInfo() {
        return new SmokeSensorInfo();
    }
}
