/*
 * Device type for the S1001 and S1003 gateway subtypes, whose codes are the two constants below;
 * it passes the type and class-id tables to DevType and creates an McbGwS3Info for each device.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbGwS10DevType extends DevType {
    public static final int EXTTYPE_MACBEE_GATEWAY_S1001 = 157;                     /**< S1001网关 */
    public static final int EXTTYPE_MACBEE_GATEWAY_S1003 = 159;                     /**< S1003网关 */

    public McbGwS10DevType(int[] typeArray, int[][] devClsids) {
        super(typeArray, devClsids);
    }

    // 创建自己类型的DevInfo
    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
