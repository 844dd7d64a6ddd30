/*
 * Builds the action text shown for a timer, with custom text only for ClibLHAirconTimer; any other
 * timer uses the default parser.
 */
package com.galmevo.lhaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.data.ClibLHAirconTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * 冷暖省电机定时解析
 */
public class McbLHAirconTimerParser extends DefaultTimerParser {
    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        String action = null;
        if (timer instanceof ClibLHAirconTimer) {
            ClibLHAirconTimer curTimer = (ClibLHAirconTimer) timer;

            // Type 2 gives only the power-off text. Any other type gives the power-on text, two
            // spaces and the stored temperature.
            action = curTimer.getType() == 2 ?
                    ThemeManager.getString(R.string.cmac_power_off) :
                    ThemeManager.getString(R.string.cmac_power_on) + "  "
                            + UiUtils.TempHum.getCentTempDesc(curTimer.getTemp());
        } else
            action = super.parseAction(timer);

        return action;
    }
}
