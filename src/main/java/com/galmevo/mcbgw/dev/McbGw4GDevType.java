/*
 * Device type that builds a fresh McbGw4GInfo for each device created under it, so those devices
 * carry 4G gateway info.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbGw4GDevType extends DevType {

    public static final int EXTTYPE_MACBEE_GATEWAY_4G = 6;

    public McbGw4GDevType(int[] phones, int[][] types) {
        super(phones, types);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGw4GInfo();
    }
}
