/*
 * Device type that the module registers so the data manager accepts light sensors under the given
 * sub type and extended type. Each record it creates is an empty `LuminSensorInfo`.
 */
package com.galmevo.luminsensor.dev;

import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class LuminSensorDevType extends DevType {
    /**
     * 设备子类型
     */
    public static final int SUBTYPE_LUMIN_SENSOR = 0x1E;

    public static final int EXTTYPE_LUMIN_SENSOR = 100;

    /**
     * The module passes `SUBTYPE_LUMIN_SENSOR` together with a list holding only
     * `EXTTYPE_LUMIN_SENSOR`.
     */
    public LuminSensorDevType(int[] subTypeOfMainDev, int[][] extTypeListOfSubDev) {
        super(subTypeOfMainDev, extTypeListOfSubDev);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new LuminSensorInfo();
    }

}
