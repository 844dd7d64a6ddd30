/*
 * Recognizes multi-function sensors from the type and sub-type tables given to the base class, and
 * creates a new McbMul4Info to hold each device's data.
 */
package com.galmevo.mul4.dev;

import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 宏博多功能传感器设备类型识别类
 *
 */
public class McbMul4DevType extends DevType {
    public static final int ETYPE_MCB_MUL4 = 116;

    public McbMul4DevType(int[] types, int[][] jniSubTypes) {
        super(types, jniSubTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbMul4Info();
    }
}
