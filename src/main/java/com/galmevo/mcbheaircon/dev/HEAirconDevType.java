/*
 * Device type for the given subtype and ext-type lists that creates an empty McbHEAirconInfo for
 * each matched device.
 */
package com.galmevo.mcbheaircon.dev;

import com.galmevo.mcbheaircon.data.McbHEAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class HEAirconDevType extends DevType {
    public HEAirconDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbHEAirconInfo();
    }

    /**
     * Both constants are what McbHEAirconModule.run registers this type with.
     */
    public static final int SUBTYPE_HE_AIRCON   = 30; // 一体式空调主类型（从设备）
    public static final int EXTTYPE_HE_AIRCON   = 149; // 一体式空调从类型
}
