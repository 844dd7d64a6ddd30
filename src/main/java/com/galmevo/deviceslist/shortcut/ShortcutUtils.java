/*
 * Maps a 1-based quick-button slot number to the string resource shown when that slot has no name:
 * 1, 2 and 3 get return home, away from home and rest, and any other value, including 0 or a
 * negative number, gets the generic default name.
 */
package com.galmevo.deviceslist.shortcut;

import com.galmevo.airplug.R;

/**
 * <pre>
 *     工具类
 * </pre>
 *
 */

public class ShortcutUtils {
    public static int getDefaultName(int i) {
        int defName = R.string.quick_btn_def_name;
        switch (i) {
            case 1:
                defName = R.string.quick_btn_def_return_home;
                break;
            case 2:
                defName = R.string.quick_btn_def_away_from_home;
                break;
            case 3:
                defName = R.string.quick_btn_def_rest;
                break;
            default:
                break;
        }

        return defName;
    }
}
