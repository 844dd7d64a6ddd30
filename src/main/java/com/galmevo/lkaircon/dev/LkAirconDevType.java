/*
 * Declares this air conditioner's device type with extended type 9 and subtype 0x60, and creates a
 * new LkAirconInfo whenever the framework asks for device info.
 */
package com.galmevo.lkaircon.dev;

import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 中央空调设备类型
 */
public class LkAirconDevType extends DevType {
    /** 扩展类型 */
    public static final int EXTTYPE_LIK_AIRCON = 9;
    /** 次类型 */
    public static final int SUBTYPE_LK_AIRCON = 0x60;

    public LkAirconDevType(int[] extType, int[][] uuidMap) {
        super(extType, uuidMap);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new LkAirconInfo();
    }
}
