/*
 * Extends the non-repeating period with a weekday entry at index 2. The description appends the
 * short weekday text, or an execute-once text when that text is empty, and the selection page
 * opens with its last flag set to true.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.uitype.fragment.CmtyTpTimeSelectFragment;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * UI样式 - 带重复选项的时间段
 */
public class CmtyTpUiTypeTimerPeriodData extends CmtyTpUiTypeTimerPeriodNoreptData {

    public CmtyTpUiTypeTimerPeriodData(BaseFragment baseFragment) {
        super(baseFragment);
    }

    private String getWeekDesc(int week) {
        String weekDesc = UiUtils.TimeEnh.getShortWeek(week);
        if (SysUtils.Text.isEmpty(weekDesc)) {
            // 没有重复的星期时显示只执行一次
            weekDesc = ThemeManager.getString(R.string.lnkg_execute_once);
        }
        return weekDesc;
    }

    @Override
    protected String getTimeDesc() {
        int week = getValueById(2);

        // Six spaces separate the period from the weekday part, e.g. "08:00 - 18:00" followed by
        // the weekday text.
        return super.getTimeDesc() + "      " + getWeekDesc(week);
    }

    @Override
    protected void showSelectPage() {
        CmtyTpTimeSelectFragment.showThisPage(mBsFragment, getValue(), getRequestCode(), true);
    }

    @Override
    public int getRequestCodeIdx() {
        return 1;
    }
}
