/*
 * Describes a curtain timer's action as the open text followed by its percent rounded by
 * getRoundTenPercent. Other timers fall back to the default parser's text.
 */
package com.galmevo.curtain.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtainTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * <p>Description : 窗帽定时器的动作解析实现</p>
 */
public class CurtainTimerParser extends DefaultTimerParser {

    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibCurtainTimer) {
            int percent = CurtainDevUtils.getRoundTenPercent(((ClibCurtainTimer) timer).mPercent);
            return ThemeManager.getString(R.string.crtn_dev_desc_open) + percent + "%";
        } else {
            return super.parseAction(timer);
        }
    }
}
