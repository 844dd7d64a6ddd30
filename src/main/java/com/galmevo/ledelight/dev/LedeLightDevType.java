/*
 * Device type for the LEDE light: it hands its subtype and extended-type tables to DevType and
 * creates an empty LedeLightInfo holder for each device.
 */
package com.galmevo.ledelight.dev;

import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class LedeLightDevType extends DevType {
    public static final int SUBTYPE_LEDE = 0x001A;
    public static final int EXTTYPE_LEDE = 0X01;

    public LedeLightDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new LedeLightInfo();
    }
}
