/*
 * Turns a switch-panel timer's on/off mask into readable action text, reading mLineNum and
 * mOnOffStat from the timer directly. Bit i marks line i+1 on and bit 16+i marks it skipped.
 * Skipped lines are left out, and line numbers are joined with "、" into an on group and an off
 * group. Full on or full off uses a single fixed string. Any other timer type is handled by
 * DefaultTimerParser.
 */
package com.galmevo.switchpanel.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

/**
 * 开关面板-定时器操作解析
 */
public class SwitchPanelTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibSwitchTimer) {
            ClibSwitchTimer switchTimer = (ClibSwitchTimer) timer;
            // 回路数上线相同或者小于回路数的回路组合
            StringBuilder onLine = new StringBuilder();
            StringBuilder offLine = new StringBuilder();
            // 记录，以确定是否所有回路都已打开或已关闭
            int countOn = 0;
            int countOff = 0;

            for (int i = 0; i < switchTimer.mLineNum; i++) {
                // 无意义，忽略
                if ((switchTimer.mOnOffStat & (0x10000 << i)) != 0) {
                    // Skipped lines are counted in neither group, so a mask with any skipped line
                    // never yields the all-open or all-closed text.
                    continue;
                }

                if ((switchTimer.mOnOffStat & (1 << i)) > 0) {
                    countOn++;

                    if (!TextUtils.isEmpty(onLine)) {
                        onLine.append("、");
                    }
                    onLine.append(i + 1);
                } else {
                    countOff++;

                    if (!TextUtils.isEmpty(offLine)) {
                        offLine.append("、");
                    }
                    offLine.append(i + 1);
                }
            }

            // 全关
            if (countOff >= switchTimer.mLineNum) {
                // Also returned when mLineNum is 0, because 0 >= 0 holds.
                return ThemeManager.getString(R.string.swpn_dhx_all_close);
            }
            // 全开
            else if (countOn >= switchTimer.mLineNum) {
                return ThemeManager.getString(R.string.swpn_dhx_all_open);
            } else {
                // Outside Chinese, a space is added after each number group, e.g. "1、3 " before
                // the open word, so the number and the word are not run together.
                if (!ShareData.sLanguageManager.currentSameLanguage(
                        LanguageManager.LanguageId.LANG_ZH)) {
                    onLine.append(" ");
                    offLine.append(" ");
                }

                String desc = "";
                if (countOn > 0) {
                    desc = onLine + ThemeManager.getString(R.string.swpn_dhx_open);
                }

                if (countOff > 0) {
                    if (!desc.isEmpty()) {
                        desc = desc + " ";
                    }
                    desc = desc + offLine + ThemeManager.getString(R.string.swpn_dhx_close);
                }
                return desc;
            }
        }
        // Timers that are not switch timers get the default parser's text.
        return super.parseAction(timer);
    }
}
