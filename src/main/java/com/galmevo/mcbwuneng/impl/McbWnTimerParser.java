package com.galmevo.mcbwuneng.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class McbWnTimerParser extends DefaultTimerParser {

    @Override
    @Nullable
    public String parseAction(ClibTimer timerInfo) {
        // Only ClibMcbWnTimer is read this way; other timer types use the default parsing.
        if (timerInfo instanceof ClibMcbWnTimer) {
            int rid = ((ClibMcbWnTimer)timerInfo).isOnOff(0) ?
                    R.string.mbpg_power_on : R.string.mbpg_power_off;
            return ThemeManager.getString(rid);
        }
        return super.parseAction(timerInfo);
    }

    @Override
    public String getStartDesc(ClibTimer timerInfo) {
        // The label does not depend on the timer passed in.
        return ThemeManager.getString(R.string.mbpg_timer_on_desc);
    }

    @Override
    public String getEndDesc(ClibTimer timerInfo) {
        return ThemeManager.getString(R.string.mbpg_timer_off_desc);
    }
}
