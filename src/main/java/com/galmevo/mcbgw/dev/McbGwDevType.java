/*
 * Device type for the gateway that holds subtype and extended-type constants and creates a fresh
 * McbGwInfo whenever the framework needs an info object. The constructor arrays pass straight to
 * DevType.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Macbee网关设备类型
 */
public class McbGwDevType extends DevType {

    /**
     * Macbee网关
     */
    public static final int SUBTYPE_MACBEE_GATEWAY = 0x1E ;//1e
    /**
     * Macbee网关 G1
     */
    public static final int EXTTYPE_MACBEE_GATEWAY_G1 = 0x01;
    /**
     * Macbee网关 G2
     */
    public static final int EXTTYPE_MACBEE_GATEWAY_G2 = 0x02;

    public McbGwDevType(int[] type, int[][] dataType) {
        super(type, dataType );
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwInfo();
    }
}
