/*
 * Carries a camera's horizontal and vertical angle for the linkage UI, with optional limits for
 * each axis and helpers that step an angle only when the result stays in range.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CameraAngle extends LnkgUiDataBase {
    public static final int UT_CAMERA_ANGLE = 23;
    public static final String KEY_UI_TYPE_CONFIG = "k.ui_type.config";
    public static final String KEY_UI_TYPE_LIST = "k.ui_type.list";

    public int angleH;
    public int angleV;
    public int requestCode;
    public String title;
    public String configName;
    public List<Integer> horizonRanges;
    public List<Integer> verticalRanges;

    public void addAngleH(int addH) {
        // A range counts only with exactly two entries, read as inclusive minimum then maximum;
        // e.g. angleH 10 with range [0, 90]: adding 85 gives 95, so the whole step is dropped
        // rather than clamped.
        if(!SysUtils.Arrays.isEmpty(horizonRanges) && horizonRanges.size() == 2) {
            int newh = angleH + addH;
            if (newh >= horizonRanges.get(0) && newh <= horizonRanges.get(1)) {
                angleH += addH;
            }
        }
    }

    public void addAngleV(int addV) {
        if(!SysUtils.Arrays.isEmpty(verticalRanges) && verticalRanges.size() == 2) {
            int newv = angleV + addV;
            if (newv >= verticalRanges.get(0) && newv <= verticalRanges.get(1)) {
                angleV += addV;
            }
        }
    }
}
