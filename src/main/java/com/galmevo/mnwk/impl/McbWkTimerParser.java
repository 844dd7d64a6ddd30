/*
 * Builds the text for device timers: fixed start and end labels, and an action line made of a
 * power word plus, for advanced timers, mode and temperature. Timers of other classes get the
 * default parser's action text.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class McbWkTimerParser extends DefaultTimerParser {

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmac_timer_start_desc);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmac_timer_end_desc);
    }

    @Override
    public @Nullable String parseAction(ClibTimer timer) {

        if (!(timer instanceof ClibMcbWkTimer)) {
            return super.parseAction(timer);
        }
        ClibMcbWkTimer mcbTimer = (ClibMcbWkTimer) timer;
        StringBuilder descBuilder = new StringBuilder();
        // 类型1、5为开机，2为关机
        if (mcbTimer.getType() == 1
                || mcbTimer.getType() == 5) {
            descBuilder.append(ThemeManager.getString(R.string.cmac_power_on));
        } else if (mcbTimer.getType() == 2) {
            descBuilder.append(ThemeManager.getString(R.string.cmac_power_off));
        }
        // Mode and temperature are each preceded by a space, giving for example the power-on word,
        // a space, the mode, a space and then the temperature.
        if (mcbTimer.isAdvance()) {
            descBuilder.append(" ");
            descBuilder.append(AcUiUtil.parseModeDesc(mcbTimer.getMode()));
            descBuilder.append(" ");
            descBuilder.append(AcUiUtil.parseTempDesc(mcbTimer.getTemp()));
        }
        return descBuilder.toString();
    }
}
