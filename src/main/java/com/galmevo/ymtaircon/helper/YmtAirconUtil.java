/*
 * Static helpers that turn device codes into display strings and back: wind speed to text, mode
 * code to a status or control label, label back to mode code, and a check for whether a PM2.5
 * value is present. String lookups go through ThemeManager, except getWindStr, which reads
 * ShareData.sAppContext.
 */
package com.galmevo.ymtaircon.helper;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.ymtaircon.R;

public class YmtAirconUtil {
    /**
     * getXfSupportPm25 treats this value (32768), or the same bits read as a short (-32768), as
     * "no PM2.5". Every other value, including 0, counts as supported.
     */
    public static final int PM25_DISABLE = 0x8000;

    /**
     * Values 1 to 3 give low, mid and high. 4, 0 and any other value give the auto text, because
     * the default is set before the switch. ShareData.sAppContext must be set before this is
     * called.
     */
    public static String getWindStr(int wind) {
        Context context = ShareData.sAppContext;
        String windStr = context.getString(R.string.ymac_wind_auto);

        switch (wind) {
            case 1:
                windStr = context.getString(R.string.ymac_wind_low);
                break;
            case 2:
                windStr = context.getString(R.string.ymac_wind_mid);
                break;
            case 3:
                windStr = context.getString(R.string.ymac_wind_hi);
                break;
            case 4:
                windStr = context.getString(R.string.ymac_wind_auto);
                break;
            default:
                break;
        }

        return windStr;
    }

    public static String parseModeDesc(byte mode) {
        int resId;
        // Codes 1, 2, 3 and 5 have their own strings. 4 and every other value, including 0, fall
        // through to the hot-water-with-fan text.
        switch (mode) {
            case 1:
                resId = com.galmevo.kxmaircon.R.string.kmac_mode_cold;
                break;
            case 3:
                resId = com.galmevo.kxmaircon.R.string.kmac_mode_hot_water;
                break;
            case 5:
                resId = R.string.ymac_mode_fresh;
                break;
            case 2:
                resId = com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan;
                break;
            default:
                resId = com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan;
                break;
        }
        return ThemeManager.getString(resId);
    }

    /**
     * Same mapping as parseModeDesc, but codes 2, 3 and the default use the control wording; codes
     * 1 and 5 reuse the status strings.
     */
    public static String parseCtrlModeDesc(byte mode) {
        int resId;
        switch (mode) {
            case 1:
                resId = com.galmevo.kxmaircon.R.string.kmac_mode_cold;
                break;
            case 3:
                resId = com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_water;
                break;
            case 5:
                resId = R.string.ymac_mode_fresh;
                break;
            case 2:
                resId = com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_fan;
                break;
            default:
                resId = com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_water_fan;
                break;
        }
        return ThemeManager.getString(resId);
    }

    public static byte getModeByDesc(String desc) {
        // Starting at 1 means null or unmatched text yields the cold code. The checks run in
        // order, so if two strings were equal the earlier code would win.
        byte result = 1;
        if (ThemeManager.getString(R.string.kmac_mode_cold).equals(desc)) {
            result = 1;
        } else if (ThemeManager.getString(R.string.kmac_mode_hot_fan).equals(desc)) {
            result = 2;
        } else if (ThemeManager.getString(R.string.kmac_mode_hot_water).equals(desc)) {
            result = 3;
        } else if (ThemeManager.getString(R.string.kmac_mode_hot_water_fan).equals(desc)) {
            result = 4;
        } else if (ThemeManager.getString(R.string.ymac_mode_fresh).equals(desc)) {
            result = 5;
        }
        return result;
    }

    public static boolean getXfSupportPm25(int pm25) {
        // Both forms are compared because callers pass shorts. A short holding 0x8000 widens to
        // -32768, not 32768, so for example getRoomPm25 returning -32768 gives false here.
        return PM25_DISABLE != pm25 && (short) PM25_DISABLE != pm25;
    }
}
