/*
 * Supplies the texts the timer edit page shows: fixed row titles and HH:MM renderings of a timer's
 * on and off times, with no extra description or action text. The edit page falls back to its own
 * titles when a title getter returns empty, so subclasses can override only the pieces they
 * change.
 */
package com.galmevo.timer.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.R;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 默认的时间 {@link TimerUiParser <i>解析接口</i>} 实现<br>
 *
 * <p>其它设备间可通过继承并重写解析接口达到自定义UI显示的目的</p>
 *
 * @see TimerUiParser
 */
public class DefaultTimerParser implements TimerUiParser {

    @Override
    public String getPointDesc(ClibTimer timer) {
        // Row titles ignore the timer and always return the same resource string.
        return ThemeManager.getString(R.string.cmtm_edit_time);
    }

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_start_time);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_end_time);
    }

    @Override
    public String getRepeatDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_repeat);
    }

    @NonNull
    @Override
    public String parseStartTime(ClibTimer timer) {
        // Both fields are zero-padded to two digits, so hour 7 and minute 5 give "07:05".
        return SysUtils.Format.formatText("%02d:%02d", timer.getHour(), timer.getMin());
    }

    @NonNull
    @Override
    public String parseEndTime(ClibTimer timer) {
        return SysUtils.Format.formatText("%02d:%02d", timer.getOffHour(), timer.getOffMin());
    }

    @NonNull
    @Override
    public String parseWeekRepeat(ClibTimer timer) {
        return UiUtils.TimeEnh.getShortWeek(timer.getWeek());
    }

    @Nullable
    @Override
    public String parseExtraDesc(ClibTimer timer) {
        // Returns null for every timer; subclasses override this to add text.
        return null;
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        return null;
    }
}
