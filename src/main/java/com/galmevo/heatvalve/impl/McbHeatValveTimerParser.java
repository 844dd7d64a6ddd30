/*
 * Turns heat valve timers into list text. Every timer's point is labelled with the start time
 * string. parseAction describes the action of types 1 and 3 itself and passes every other timer to
 * DefaultTimerParser.
 */
package com.galmevo.heatvalve.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class McbHeatValveTimerParser extends DefaultTimerParser {
    @Override
    public String getPointDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_start_time);
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        // Type 1 shows the off label when the timer is an off action, and otherwise the timer
        // temperature. Type 3 shows the start and end temperatures, each under the timer
        // temperature label and separated by a slash. The builder stays empty only for other
        // types, which then fall back to the parent.
        if (timer instanceof ClibHeatValveTimer) {
            ClibHeatValveTimer airConTimer = (ClibHeatValveTimer) timer;
            StringBuilder builder = new StringBuilder();
            if (airConTimer.getType() == 1) {
                if (airConTimer.isTimerOFF()) {
                    builder.append(ThemeManager.getString(R.string.cmtm_action_off));
                } else {
                    builder.append(ThemeManager.getString(R.string.htvl_timer_temp)).append(":");
                    builder.append(UiUtils.TempHum.getCentTempDesc(airConTimer.getTemp(), 1));
                }
            } else if (airConTimer.getType() == 3) {
                builder.append(ThemeManager.getString(R.string.htvl_timer_temp)).append(":");
                builder.append(UiUtils.TempHum.getCentTempDesc(airConTimer.getStartTemp(), 1));
                builder.append("/");
                builder.append(ThemeManager.getString(R.string.htvl_timer_temp)).append(":");
                builder.append(UiUtils.TempHum.getCentTempDesc(airConTimer.getEndTemp(), 1));
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        }
        return super.parseAction(timer);
    }
}
