/*
 * Turns a timer's action into display text. For smart box timers, lines flagged as unchanged are
 * skipped and the others are sorted into open and closed lists of 1-based line numbers joined with
 * 、. The result is either an all-open or all-close string, or the two lists each followed by its
 * label; other timers go to the parent parser.
 */
package com.galmevo.smartbox.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class SmartBoxTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibSmartBoxTimer) {
            // 智能开关定时的特殊格式化
            int closeAll = 0;
            int openAll = 0;
            ClibSmartBoxTimer timer = (ClibSmartBoxTimer) clibTimer;
            StringBuilder openTxt = new StringBuilder();
            StringBuilder closeTxt = new StringBuilder();
            // 先将有变化的定时分成对应的开关两组
            for (int i = 0; i < timer.mLineNum; i++) {
                // Bit 16 + i set marks line i as unchanged; bit i gives its target, 1 for open.
                if ((timer.mOnOffStat & (0x10000 << i)) != 0) {
                    // 代表无变化，不用显示
                    continue;
                } else {

                    if ((timer.mOnOffStat & (0x1 << i)) > 0) {
                        openAll++;
                        if (!TextUtils.isEmpty(openTxt)) {
                            openTxt.append("、");
                        }
                        openTxt.append(i+1);
                    } else {
                        closeAll++;
                        if (!TextUtils.isEmpty(closeTxt)) {
                            closeTxt.append("、");
                        }
                        closeTxt.append(i+1);
                    }
                }
            }
            // 全开或全关
            if (closeAll >= timer.mLineNum) {
                return ThemeManager.getString(R.string.bsvw_swpn_all_close);
            } else if (openAll >= timer.mLineNum) {
                return ThemeManager.getString(R.string.bsvw_swpn_all_open);
            }

            // Example with three lines, 1 and 3 opening and 2 closing, not Chinese: "1、3 " plus
            // the open label, a space, then "2 " plus the close label.
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                openTxt.append(" ");
                closeTxt.append(" ");
            }

            String ret = "";
            if (openAll > 0) {
                ret = openTxt + ThemeManager.getString(R.string.bsvw_swpn_open);
            }

            if (closeAll > 0) {
                if (!ret.isEmpty()) {
                    ret += " ";
                }
                ret += closeTxt + ThemeManager.getString(R.string.bsvw_swpn_close);
            }
            return ret;

        } else {
            return super.parseAction(clibTimer);
        }
    }
}
