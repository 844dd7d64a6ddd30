/*
 * Device type that creates S0CbenGwInfo objects, whose generator picks McbGwS0CbenDev or
 * McbGwS0Dev depending on whether sub-device data is valid.
 */
package com.galmevo.mcbgw.cben.dev;

import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * S0网关设备类型，创建S0CbenGwInfo
 *
 */
public class McbS0DevType extends DevType {

    /** S0网关的扩展类型 */
    public static final int EXTTYPE_MACBEE_GATEWAY_S0 = 0xE6;

    public McbS0DevType(int[] wifiTypes, int[][] extTypes) {
        super(wifiTypes, extTypes);
    }


    @Override
    public DevInfoInterface createDevInfo() {
        return new S0CbenGwInfo();
    }
}
