/*
 * Device-type descriptor for WukongDev devices. It passes the main and sub type tables to DevType
 * unchanged and supplies a new WukongInfo whenever a device info object is needed. The EXTTYPE
 * constants are the extended type codes declared for this family. SUBTYPE_WUKONG is its sub type.
 */
package com.galmevo.wukong.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.wukong.data.WukongInfo;

public class WukongDevType extends DevType {
    /* 设备大类:行业属性 */
    public static final int EXTTYPE_HOUSE = 1;
    public static final int EXTTYPE_BUSINESS = 2;
    public static final int EXTTYPE_HS_WX_10A = 3;
    public static final int EXTTYPE_BS_10A = 4;
    public static final int EXTTYPE_HS_10A = 5;
    public static final int EXTTYPE_HS_16A = 6;
    public static final int EXTTYPE_INTERNATIONAL = 9;
    public static final int EXTTYPE_AJ = 12;
    public static final int EXTTYPE_GERMAN = 14;
    public static final int EXTTYPE_HS_WK_16A = 49;
    public static final int EXTTYPE_BS_WK_16A = 50;
    /* 子类型 */
    public static final int SUBTYPE_WUKONG = 16;

    public WukongDevType(int[] mainTypes, int[][] allSubTypes) {
        super(mainTypes, allSubTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WukongInfo();
    }
}
