/*
 * Device type descriptor for this family. It holds the subtype code and four extended type codes,
 * and passes the type arrays unchanged to DevType. createDevInfo returns a new YmtAirconInfo on
 * every call.
 */
package com.galmevo.ymtaircon.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.ymtaircon.data.YmtAirconInfo;

public class YmtAirconDevType extends DevType {

    /** 设备子类 0x66 */
    public static final int SUBTYPE_YMT_AIRCON = 0x66;

    /** 设备扩展类型，中央空调 */
    public static final int EXTTYPE_YMT_AIRCON_ZYKT = 1;

    /** 设备扩展类型，地暖 */
    public static final int EXTTYPE_YMT_AIRCON_DN = 2;

    /** 设备扩展类型，新风空调 */
    public static final int EXTTYPE_YMT_AIRCON_XF = 3;

    /** 设备扩展类型，多联机空调 */
    public static final int EXTTYPE_YMT_AIRCON_DGN = 4;


    public YmtAirconDevType(int[] devTypes, int[][] extTypes) {
        super(devTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new YmtAirconInfo();
    }
}
