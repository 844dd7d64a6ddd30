/*
 * Device type that creates CbenGwInfo objects for the given wifi and extended types, so its
 * devices get CbenGwDev interfaces by default.
 */
package com.galmevo.mcbgw.cben.dev;

import com.galmevo.mcbgw.cben.data.CbenGwInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class CbenGwDevType extends DevType {

    /** Cben网关的扩展类型 */
    public static final int EXTTYPE_CBEN_GATEWAY_V2 = 0xB8;

    public CbenGwDevType(int[] wifiTypes, int[][] extTypes) {
        super(wifiTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new CbenGwInfo();
    }
}
