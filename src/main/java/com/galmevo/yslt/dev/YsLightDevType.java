/*
 * Maps light sub-type codes to the info objects that hold each kind of light's data. The
 * constructor registers the fixed sub-type list 1 to 9 with DevExtraType along with the given type
 * tables. createDevInfo(esubtype) then picks the info class with a switch. Codes outside the
 * switch, and the no-argument createDevInfo, both yield null.
 */
package com.galmevo.yslt.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;
import com.galmevo.yslt.data.ClibYsBeltInfo;
import com.galmevo.yslt.data.ClibYsCOnlyInfo;
import com.galmevo.yslt.data.ClibYsLayerInfo;
import com.galmevo.yslt.data.ClibYsRgbCInfo;
import com.galmevo.yslt.data.ClibYsRgbOnlyInfo;
import com.galmevo.yslt.data.ClibYsRgbWcInfo;
import com.galmevo.yslt.data.ClibYsSwitchInfo;
import com.galmevo.yslt.data.ClibYsWcOnlyInfo;

public class YsLightDevType extends DevExtraType {
    public static final int ETYPE_YS_WIFI_LIGHT = 2;

    public static final int SUBTYPE_YS_WIFI_LIGHT = 113;

    public YsLightDevType(int[] etype_support, int[][] esubtype_support) {
        super(etype_support, esubtype_support,
                new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // Without a sub-type there is no way to choose an info class, so null is returned.
        return null;
    }

    @Override
    public DevInfoInterface createDevInfo(int esubtype) {
        DevInfoInterface devInfo = null;
        switch (esubtype) {
            // 彩光加白光灯
            case 1:
            // Codes 1 and 3 both build the RGB plus white info, so they share one data layout.
            case 3:
                devInfo = new ClibYsRgbWcInfo();
                break;
            // 白光灯
            case 2:
                devInfo = new ClibYsWcOnlyInfo();
                break;
            // 灯层
            case 4:
                devInfo = new ClibYsLayerInfo();
                break;
            // 开关
            case 5:
                devInfo = new ClibYsSwitchInfo();
                break;
            // 仅C光灯
            case 6:
                devInfo = new ClibYsCOnlyInfo();
                break;
            // 彩光加C光灯
            case 7:
                devInfo = new ClibYsRgbCInfo();
                break;
            // 彩光灯
            case 8:
                devInfo = new ClibYsRgbOnlyInfo();
                break;
            // 灯带
            case 9:
                devInfo = new ClibYsBeltInfo();
                break;
            default:
                // An unknown code leaves devInfo null, and null is what the caller gets back.
                break;
        }
        return devInfo;
    }
}
