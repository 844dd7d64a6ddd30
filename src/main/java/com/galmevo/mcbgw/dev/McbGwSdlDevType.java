/*
 * Device type for the S204 gateway subtype, code 240. Each device info it creates is an
 * McbGwS3Info, the type McbGwSdlDev's constructor takes.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 微联模块的类型.
 */
public class McbGwSdlDevType extends DevType {
    public static final int EXTTYPE_MACBEE_GATEWAY_S204 = 240;  /**< S204网关 */

    public McbGwSdlDevType(int[] typeArray, int[][] devClsids) {
        super(typeArray, devClsids);
    }

    // 创建自己类型的DevInfo
    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
