/*
 * Produces the text shown for air-conditioner controller timers: fixed start and end descriptions
 * from string resources, and an action line built from the timer's type, mode and temperature.
 * Timers of any other class fall back to DefaultTimerParser for the action text.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * 定时器解释器实现类。
 */
public class SubCtrlDevTimerParser extends DefaultTimerParser {
    /**
     * 获取定时执行-开动作时的动作描述
     * @param clibTimer 定时器信息
     * @return 定时器开动作描述
     */
    private String getTimerOnAction(ClibAcCtrlTimer clibTimer) {
        StringBuilder builder = new StringBuilder();
        // A null timer yields an empty string.
        if(clibTimer != null) {
            builder.append(ThemeManager.getString(R.string.cmtm_action_on));
            builder.append(" ");
            // Codes 1 to 5 map to cold, hum, wind, hot and auto, the same order as the edit page's
            // wheel; an unknown code adds no word, which leaves two spaces between the on text and
            // the temperature.
            switch(clibTimer.mMode) {
                case 1:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_cold));
                    break;
                case 2:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_hum));
                    break;
                case 3:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_wind));
                    break;
                case 4:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_hot));
                    break;
                case 5:
                    builder.append(ThemeManager.getString(R.string.cmac_mode_auto));
                    break;
                default:
                    break;
            }
            builder.append(" ");
            // mTemp is shown as stored, without the 16 to 30 or 32 clamping the edit page applies
            // to its row.
            builder.append(UiUtils.TempHum.getCentTempDesc(clibTimer.mTemp));
        }

        return builder.toString();
    }

    @Override
    public String getEndDesc(ClibTimer clibTimer) {
        // Same text for every timer; the argument is not read.
        return ThemeManager.getString(R.string.cmac_timer_end_desc);
    }

    @Override
    public String getStartDesc(ClibTimer clibTimer) {
        return ThemeManager.getString(R.string.cmac_timer_start_desc);
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer clibTimer) {
        if(clibTimer instanceof ClibAcCtrlTimer) {
            ClibAcCtrlTimer acTimer = (ClibAcCtrlTimer)clibTimer;
            StringBuilder builder = new StringBuilder();
            // 类型2为关机动作
            if(acTimer.getType() == 2) {
                builder.append(ThemeManager.getString(R.string.cmac_power_off));
            } else {
                builder.append(getTimerOnAction(acTimer));
            }
            return builder.toString();
        } else {
            // 默认实现
            return super.parseAction(clibTimer);
        }
    }
}
