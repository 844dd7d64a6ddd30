/*
 * Describes the three-in-one sensor type so the data manager can create its device info.
 */
package com.galmevo.multisensor3.dev;

import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 三合一多传感器 -- 三合一传感器设备类型信息
 */
public class Mcb3In1SensorDevType extends DevType {

    public static final int SUBTYPE_3IN1_SENSOR = 0x1e;

    public static final int EXTTYPE_3IN1_SENSOR = 0x73;

    public Mcb3In1SensorDevType(int[] subtype, int[][] exttypes) {
        super(subtype, exttypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // The fresh info has null sensor and alarm fields until they are filled.
        return new Mcb3In1SensorInfo();
    }
}
