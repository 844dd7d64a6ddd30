/*
 * Formats light timers for the timer list. The action is power on or power off, taken from the
 * timer's stat, and the extra description shows brightness as a percentage only while that stat is
 * on. Other timers, and light timers without a stat, fall back to DefaultTimerParser.
 */
package com.galmevo.ledelight.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class LedeLightTimerParser extends DefaultTimerParser {
    @Nullable
    @Override
    public String parseAction(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibLedeLightTimer) {
            // 解析定时器动作，用于定时器列表展示
            ClibLedeLightTimer timer = (ClibLedeLightTimer) clibTimer;
            if (timer.mTimerStat != null) {
                return ThemeManager.getString(timer.mTimerStat.isOnoff() ?
                        R.string.wlgt_lede_power_on : R.string.wlgt_lede_power_off);
            }
        }
        return super.parseAction(clibTimer);
    }

    @Nullable
    @Override
    public String parseExtraDesc(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibLedeLightTimer) {
            ClibLedeLightTimer timer = (ClibLedeLightTimer) clibTimer;
            if (timer.mTimerStat != null && timer.mTimerStat.isOnoff()) {
                // getTimerLight of 60, for example, gives "60%".
                return timer.getTimerLight() + "%";
            }
        }
        return super.parseExtraDesc(clibTimer);
    }
}
