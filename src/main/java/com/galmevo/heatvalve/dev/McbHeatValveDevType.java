/*
 * Device type whose createDevInfo yields a fresh McbHeatValveInfo on each call; the main and sub
 * type tables go straight to DevType, and the constants give one subtype code and three extended
 * type codes.
 */
package com.galmevo.heatvalve.dev;

import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbHeatValveDevType extends DevType {
    /**温控阀子类型*/
    public static final int SUBTYPE_MCB_AIRCON = 0x1E;
    /**V1版本的协议*/
    public static final int EXTTYPE_MCB_AIRCON_V1 = 0x35;
    /**V2版本的协议*/
    public static final int EXTTYPE_MCB_AIRCON_V2 = 0x6E;
    /**V3版本的协议*/
    public static final int EXTTYPE_MCB_AIRCON_V3 = 0x7A;


    public McbHeatValveDevType(int[] mainTypes, int[][] subTypes) {
        super(mainTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbHeatValveInfo();
    }
}
