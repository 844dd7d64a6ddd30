/*
 * Device type that groups the G3, CB and MCB gateway subtypes, whose numeric codes are the
 * constants below. Like the S10 and S5 types, it creates an McbGwS3Info for each device.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbGwS3DevType extends DevType {
    public static final int EXTTYPE_MACBEE_GATEWAY_G3 = 3;          /**< G3网关 */
    public static final int EXTTYPE_MACBEE_GATEWAY_CB  = 152;
    public static final int EXTTYPE_MACBEE_GATEWAY_MCB = 153;

    public McbGwS3DevType(int[] typeArray, int[][] devClsids) {
        super(typeArray, devClsids);
    }

    // 创建自己类型的DevInfo
    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
