/*
 * Supplies fixed labels for on/off timer screens by overriding four description getters of
 * OnOffTimerUiParser with string resources. Each getter ignores its timer argument.
 */
package com.galmevo.wuneng.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.OnOffTimerUiParser;
import com.galmevo.wuneng.R;

public class WunengTimerUiParser extends OnOffTimerUiParser {

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.wung_timer_off_desc);
    }

    @Override
    public String getRepeatDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_repeat);
    }

    @Override
    public String getPointDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_time);
    }

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.wung_timer_on_desc);
    }
}
