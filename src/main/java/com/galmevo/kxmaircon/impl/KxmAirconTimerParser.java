/*
 * Turns a KxmAircon timer into its action text: the power-off text alone, or the power-on text
 * followed by mode and temperature, each part separated by two spaces. Other timers fall back to
 * DefaultTimerParser.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.timer.data.ClibTimer;

/**
 * 温控设备定时解析: 关机, 或开机 模式 温度
 */
public class KxmAirconTimerParser extends DefaultTimerParser {
    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibKxmAirconTimer) {
            ClibKxmAirconTimer kxmTimer = (ClibKxmAirconTimer) timer;
            // An off timer shows only the off text, without mode or temperature.
            if (!kxmTimer.isOnoff()) {
                return ThemeManager.getString(R.string.cmac_power_off);
            }
            // The mode name comes from KxmAirconUtil and the temperature from the stored
            // centigrade value through UiUtils.
            return ThemeManager.getString(R.string.cmac_power_on) + "  "
                    + KxmAirconUtil.parseModeDesc(kxmTimer.getMode()) + "  "
                    + UiUtils.TempHum.getCentTempDesc(kxmTimer.getTemp());
        }
        // Any other timer type, null included, goes to DefaultTimerParser.
        return super.parseAction(timer);
    }
}
