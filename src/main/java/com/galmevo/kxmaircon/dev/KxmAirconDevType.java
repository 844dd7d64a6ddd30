/*
 * Declares the subtype and extension type numbers for the thermostat and its BS variant. It passes
 * the caller's subtype and extension type arrays to DevType and builds a new empty KxmAirconInfo
 * on each createDevInfo call.
 */
package com.galmevo.kxmaircon.dev;

import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 温控设备类型。
 */
public class KxmAirconDevType extends DevType {
    /** 设备子类型 */
    public static final int SUBTYPE_KXM_AIRCON = 0x60;
    /** 设备扩展类型 */
    public static final int EXTTYPE_KXM_AIRCON = 8;
    /** BS 设备扩展类型 */
    public static final int EXTTYPE_KXM_AIRCON_BS = 10;

    public KxmAirconDevType(int[] subTypeArray, int[][] extTypeArray) {
        super(subTypeArray, extTypeArray);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new KxmAirconInfo();
    }
}
