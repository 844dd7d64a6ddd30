/*
 * Extends the default texts with an action label: periods always read as on, and single-point
 * timers read as on or off according to isOpen.
 */
package com.galmevo.timer.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.R;
import com.galmevo.timer.data.ClibTimer;

/**
 * 开关类定时的时间解析实现
 *
 * @see DefaultTimerParser
 */

public class OnOffTimerUiParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        return ThemeManager.getString(timer.isPeriod() || timer.isOpen() ?
                R.string.cmtm_action_on : R.string.cmtm_action_off);
    }
}
