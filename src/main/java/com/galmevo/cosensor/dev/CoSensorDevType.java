/*
 * Device type for CO sensors that holds the subtype and extended type constants used by the module
 * and the generator, and creates a fresh CoSensorInfo for each device.
 */
package com.galmevo.cosensor.dev;

import com.galmevo.cosensor.data.CoSensorInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * CO 传感器设备类型
 */
public class CoSensorDevType extends DevType{
    /** 子类型. 一氧化碳传感器 */
    public static final int SUBTYPE_CO_SENSOR = 30;
    /** 扩展类型. 一氧化碳传感器 */
    public static final int EXTTYPE_CO_SENSOR = 0x36;
    /** 扩展类型. 一氧化碳传感器（Wuan） */
    public static final int EXTTYPE_CO_WUAN_SENSOR = 0x78;

    public CoSensorDevType(int[] subtypes, int[][] exttypes) {
        super(subtypes, exttypes);
    }

    @Override
    public CoSensorInfo createDevInfo() {
        return new CoSensorInfo();
    }
}
