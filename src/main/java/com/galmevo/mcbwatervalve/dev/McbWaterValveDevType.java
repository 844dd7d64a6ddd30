/*
 * Device type entry for water valves: the constructor hands the type code tables to DevType, and
 * createDevInfo returns a new, empty McbWaterValveInfo for each created device. The two code
 * constants are only declared in this class.
 */
package com.galmevo.mcbwatervalve.dev;

import com.galmevo.mcbwatervalve.data.McbWaterValveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 *@class         McbWaterValveDevType
 *@description   可创建水阀设备类型定义
 */
public class McbWaterValveDevType extends DevType {

    public static final int EXTTYPE_WATER_VALUE = 0xF7;
    public static final int SUBTYPE_WATER_VALUE = 0x1E;

    public McbWaterValveDevType(int[] extTypeCode, int[][] subTypeCodeInfos) {
        super(extTypeCode, subTypeCodeInfos);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbWaterValveInfo();
    }
}
