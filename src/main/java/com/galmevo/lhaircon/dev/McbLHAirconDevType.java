/*
 * Defines the device type for LH air conditioners, passing extension types and ranges to DevType
 * and making createDevInfo return a fresh McbLHAirconInfo.
 */
package com.galmevo.lhaircon.dev;

import com.galmevo.lhaircon.data.McbLHAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbLHAirconDevType extends DevType {

    /**
     * Masking with 0xff leaves 0x1e, which is 30.
     */
    public static final int SUBTYPE_LH_AIRCON = (0xff & 0x1e);
    public static final int EXTTYPE_LH_AIRCON  = 0xee; // 238
    public static final int EXTTYPE_LH_H5_AIRCON  = 0xf4; // 244


    public McbLHAirconDevType(int[] extTypes, int[][] rangeSet) {
        super(extTypes, rangeSet);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbLHAirconInfo();
    }
}
