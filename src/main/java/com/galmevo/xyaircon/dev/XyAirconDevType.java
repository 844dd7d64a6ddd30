/*
 * Describes the device type supported by this module, with its sub-type and ext-type codes.
 * `createDevInfo` supplies an empty `XyAirconInfo` for each matching device.
 */
package com.galmevo.xyaircon.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.xyaircon.data.XyAirconInfo;

public class XyAirconDevType extends DevType {
    public static final int EXTTYPE_XY_AIRCON_1 = 6;
    public static final int SUBTYPE_XY_AIRCON_1 = 84;
    public static final int EXTTYPE_XY_AIRCON_2 = 3;
    public static final int SUBTYPE_XY_AIRCON_2 = 96;

    /**
     * Each row of `exeTypes` lists the ext types accepted for the sub-type at the same index.
     */
    public XyAirconDevType(int[] subTypes, int[][] exeTypes) {
        super(subTypes, exeTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new XyAirconInfo();
    }
}
