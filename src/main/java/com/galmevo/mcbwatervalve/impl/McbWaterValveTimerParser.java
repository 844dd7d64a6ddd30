/*
 * Describes a timer's action. Any on/off timer is shown with the valve's watering text, while
 * every other timer type falls back to the default parser's wording.
 */
package com.galmevo.mcbwatervalve.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwatervalve.R;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class McbWaterValveTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibOnoffTimer) {
            return ThemeManager.getString(R.string.mwvl_timer_water);
        }
        return super.parseAction(timer);
    }
}
