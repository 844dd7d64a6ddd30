/*
 * Turns a KxmAircon working-mode byte into a localized label. Two parallel lookups are provided:
 * one for the control mode and one for the running state. Each starts from a fallback string
 * resource, replaces it when the byte matches one of three ClibKxmAirconStat constants, and
 * resolves the resource through ThemeManager.
 */
package com.galmevo.kxmaircon.ui.util;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;

public final class KxmAirconUtil {
    /**
     * 将控制模式转化为描述
     * @param ctrlMode 控制模式
     */
    public static String parseCtrlModeDesc(byte ctrlMode) {
        // Any byte that matches none of the cases keeps this hot-water-and-fan label, so unknown
        // codes still produce text rather than failing.
        int resId = R.string.kmac_ctrl_hot_water_fan;
        switch (ctrlMode) {
            case ClibKxmAirconStat.KXM_WM_COLD:
                resId = R.string.kmac_mode_cold;
                break;
            case ClibKxmAirconStat.KXM_WM_FAN_HOT:
                resId = R.string.kmac_ctrl_hot_fan;
                break;
            case ClibKxmAirconStat.KXM_WM_WATER_HOT:
                resId = R.string.kmac_ctrl_hot_water;
                break;
            default:
                break;
        }
        return ThemeManager.getString(resId);
    }

    /**
     * 将运行状态转化为描述
     * @param mode 运行模式
     */
    public static String parseModeDesc(byte mode) {
        // Same fallback rule as parseCtrlModeDesc, but with mode-side resources; only the cold
        // case shares a resource with the control-mode mapping.
        int resId = R.string.kmac_mode_hot_water_fan;
        switch (mode) {
            case ClibKxmAirconStat.KXM_WM_COLD:
                resId = R.string.kmac_mode_cold;
                break;
            case ClibKxmAirconStat.KXM_WM_FAN_HOT:
                resId = R.string.kmac_mode_hot_fan;
                break;
            case ClibKxmAirconStat.KXM_WM_WATER_HOT:
                resId = R.string.kmac_mode_hot_water;
                break;
            default:
                break;
        }
        return ThemeManager.getString(resId);
    }
}
