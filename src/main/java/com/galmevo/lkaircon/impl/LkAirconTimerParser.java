/*
 * Turns an aircon timer into its action text. An off timer shows only the power-off string. An on
 * timer shows power on, then run mode, temperature, wind speed and scene, separated by two spaces.
 * Any other timer goes to the default parser.
 */
package com.galmevo.lkaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * 空调定时解析: 关机, 或开机 运行模式 温度(送风没有) 风速 场景
 */
public class LkAirconTimerParser extends DefaultTimerParser {
    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibLkAirconTimer) {
            ClibLkAirconTimer lkTimer = (ClibLkAirconTimer) timer;
            // For an off timer, mode, temperature, wind and scene are not shown at all.
            if (!lkTimer.isOpen()) {
                return ThemeManager.getString(R.string.cmac_power_off);
            }
            StringBuilder builder = new StringBuilder(ThemeManager.getString(R.string.cmac_power_on));
            builder.append("  ").append(LkAirconUtil.parseRunMode(lkTimer.getRunMode()));
            // Uses the same aeration rule as the timer editor, so the list text and the editor
            // rows agree.
            if (lkTimer.getRunMode() != ClibLkAirconStat.LK_WM_AERATION) {
                builder.append("  ").append(UiUtils.TempHum.getCentTempDesc(lkTimer.getTemp(), ClibLkAirconStat.LK_TEMP_DIGIT));
            }
            builder.append("  ").append(LkAirconUtil.parseWindSpeed(lkTimer.getWindSpeed()));
            builder.append("  ").append(LkAirconUtil.parseWorkMode(lkTimer.getSceneMode()));
            return builder.toString();
        }
        // Timers that are not aircon timers use the default text.
        return super.parseAction(timer);
    }
}
