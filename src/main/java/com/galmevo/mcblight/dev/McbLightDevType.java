/*
 * Builds the Clib info object that matches a light's numeric extra type, and registers extra types
 * 1 to 9 with the DevExtraType base. The no-argument factory returns null, so an info object is
 * only produced when an extra type is given.
 */
package com.galmevo.mcblight.dev;

import com.galmevo.mcblight.data.ClibMcbLightBeltInfo;
import com.galmevo.mcblight.data.ClibMcbLightCOnlyInfo;
import com.galmevo.mcblight.data.ClibMcbLightLayerInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbCInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.mcblight.data.ClibMcbLightSwitchInfo;
import com.galmevo.mcblight.data.ClibMcbLightWcOnlyInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

public class McbLightDevType extends DevExtraType {
    /** Mcb灯的设备大类值 */
    public static final int SUBTYPE_MCB_LIGHT_DEV = 30;
    public static final int ETYPE_MCB_LIGHT     = 34;
    public static final int ETYPE_MCB_LIGHT_HEF = 42;
    public static final int ETYPE_MCB_LIGHT_DWYSTGQ = 77;

    /** Mcb设备额外类型起始 */
    public static final int ETYPE_MCB_LIGHT_EXTRA_START = 80;
    /** Mcb设备额外类型结束 */
    public static final int ETYPE_MCB_LIGHT_EXTRA_END = 95;

    /** Mcb设备扩展类型起始 */
    public static final int ETYPE_MCB_LIGHT_EXT_START = 192;
    /** Mcb设备扩展类型结束 */
    public static final int ETYPE_MCB_LIGHT_EXT_END = 223;

    public McbLightDevType(int[] subTypeArray, int[][] extraTypesArray) {
        // The third array holds extra types 1 to 9, the same values handled by createDevInfo(int)
        // below, so the two lists are edited together.
        super(subTypeArray, extraTypesArray, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9});
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // Without an extra type there is no way to choose a light variant, so null is returned.
        return null;
    }

    @Override
    public DevInfoInterface createDevInfo(int extraType) {
        // Types 1 and 3 both build the RGB plus WC info. Any value outside 1 to 9 reaches the
        // default and yields null, so callers check the result before use.
        switch (extraType) {
            case 1:
            case 3:
                return new ClibMcbLightRgbWcInfo();
            case 2:
                return new ClibMcbLightWcOnlyInfo();
            case 4:
                return new ClibMcbLightLayerInfo();
            case 5:
                return new ClibMcbLightSwitchInfo();
            case 6:
                return new ClibMcbLightCOnlyInfo();
            case 7:
                return new ClibMcbLightRgbCInfo();
            case 8:
                return new ClibMcbLightRgbInfo();
            case 9:
                return new ClibMcbLightBeltInfo();
            default:
                break;
        }
        return null;
    }
}
