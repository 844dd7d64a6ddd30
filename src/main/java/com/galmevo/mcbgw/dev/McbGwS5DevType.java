/*
 * Device type for the G501 and G502 gateway subtypes. It passes the type and class-id tables to
 * DevType unchanged and creates an McbGwS3Info, so these devices share the S3 info layout.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * S5种类设备类型类.
 */
public class McbGwS5DevType extends DevType {
    public static final int EXTTYPE_MACBEE_GATEWAY_G501 = 4;    /**< G501L网关 */
    public static final int EXTTYPE_MACBEE_GATEWAY_G502 = 245;  /**< G502L网关 */

    public McbGwS5DevType(int[] typeArray, int[][] devClsids) {
        super(typeArray, devClsids);
    }

    // 创建自己类型的DevInfo
    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
