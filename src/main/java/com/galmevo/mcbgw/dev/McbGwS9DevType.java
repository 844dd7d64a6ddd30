/*
 * Device type for the G9 gateway subtype, code 104. Unlike the S3-family types, it creates an
 * McbGwS9Info, which is the type McbGwS9Dev's getMcbGwInfo checks for.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS9Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * G9网关的类型.
 */
public class McbGwS9DevType extends DevType {
    public static final int EXTTYPE_MACBEE_GATEWAY_G9 = 104;                        /**< G9 网关 */

    public McbGwS9DevType(int[] typeArray, int[][] devClsids) {
        super(typeArray, devClsids);
    }

    // 创建自己类型的DevInfo
    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS9Info();
    }
}
