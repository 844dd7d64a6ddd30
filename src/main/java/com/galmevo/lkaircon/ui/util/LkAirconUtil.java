package com.galmevo.lkaircon.ui.util;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;

/**
 * <p>Description : 空调的工具类。</p>
 */
public final class LkAirconUtil {

    /**
     * 解析空调的工作模式
     * @param mode 参考值:
     * <li>1: 制冷</li>
     * <li>2: 送风</li>
     * <li>其他: 制热</li>
     * @return 参考输出值:
     * <li>{@link R.string#cmac_mode_hot}</li>
     * <li>{@link R.string#cmac_mode_cold}</li>
     * <li>{@link R.string#cmac_mode_aeration}</li>
     */
    public static String parseRunMode(byte mode) {
        // Any mode other than 1 or 2 falls back to heating, so 0, negative or unknown bytes are
        // shown as heating rather than rejected.
        int res = R.string.cmac_mode_hot;
        switch (mode) {
            case ClibLkAirconStat.LK_WM_COLD:
                res = R.string.cmac_mode_cold;
                break;
            case ClibLkAirconStat.LK_WM_AERATION:
                res = R.string.cmac_mode_aeration;
                break;
        }
        return ThemeManager.getString(res);
    }

    /**
     * 解析工作风速的值
     * @param speed 参考值: 1 为中风, 2 为高风, 其他为低风
     * @return 参考值:
     * <li>{@link R.string#lkac_wind_low}</li>
     * <li>{@link R.string#lkac_wind_mid}</li>
     * <li>{@link R.string#lkac_wind_high}</li>
     */
    public static String parseWindSpeed(byte speed) {
        // Low speed is the fallback for every value except 1 and 2, including 0 and negative
        // bytes.
        int res = R.string.lkac_wind_low;
        switch (speed) {
            case ClibLkAirconStat.LK_FS_MID:
                res = R.string.lkac_wind_mid;
                break;
            case ClibLkAirconStat.LK_FS_HIGH:
                res = R.string.lkac_wind_high;
                break;
        }
        return ThemeManager.getString(res);
    }

    /**
     * 解析空调的功能
     * @param mode 参考值:
     * <li>1: 低功耗</li>
     * <li>2: 离家</li>
     * <li>其他: 恒温</li>
     * @return 参考值:
     * <li>{@link R.string#lkac_const_temp}</li>
     * <li>{@link R.string#lkac_low_consumption}</li>
     * <li>{@link R.string#lkac_leave_home}</li>
     */
    public static String parseWorkMode(byte mode) {
        // Constant temperature is the fallback for every value other than 1 and 2.
        int res = R.string.lkac_const_temp;
        switch (mode) {
            case ClibLkAirconStat.LK_SM_LOW_CONSUMPTION:
                res = R.string.lkac_low_consumption;
                break;
            case ClibLkAirconStat.LK_SM_LEAVE_HOME:
                res = R.string.lkac_leave_home;
                break;
        }
        return ThemeManager.getString(res);
    }
}
