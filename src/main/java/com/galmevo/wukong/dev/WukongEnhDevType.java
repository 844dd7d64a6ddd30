/*
 * Device-type descriptor for WukongENHDev devices. It forwards the type tables to DevType,
 * supplies a new WukongEnhInfo as device info, and declares two extended type codes.
 */
package com.galmevo.wukong.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.wukong.data.WukongEnhInfo;

public class WukongEnhDevType extends DevType {
    /* 设备大类:行业属性 */
    public static final int EXTTYPE_HS_ENH_16A = 7;
    public static final int EXTTYPE_HS_ENH_16A_NO_INPUT = 11;

    public WukongEnhDevType(int[] mainTypes, int[][] allSubTypes) {
        super(mainTypes, allSubTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WukongEnhInfo();
    }
}
