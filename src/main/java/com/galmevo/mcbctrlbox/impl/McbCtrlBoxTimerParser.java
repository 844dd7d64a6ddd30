/*
 * Turns a control-box timer's action into display text and passes other timers to the default
 * parser. For relay timers it lists, among the three lines whose mask bit is clear, which ones
 * open and which close, using mValue. Other control-box types show the open text when mValue is 1
 * and the close text otherwise.
 */
package com.galmevo.mcbctrlbox.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

/**
 * 定时器动作的描述
 */
public class McbCtrlBoxTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibCtrlBoxTimer) {
            int actRid;
            ClibCtrlBoxTimer cBoxTimer = (ClibCtrlBoxTimer) timer;
            // mSwitchWhat selects the wording; the timer extra impl stamps it from the device
            // status when a timer is edited.
            if (cBoxTimer.mSwitchWhat == ClibCtrlBoxStat.TYPE_RELAY) {
                // 继电器类型
                StringBuilder openSb = new StringBuilder();
                StringBuilder closeSb = new StringBuilder();

                int openNum = 0;
                int closeNum = 0;

                // 各个开关的情况
                for (int i = 0; i < 3; ++i) {
                    // 掩码位为0时处理这个开关
                    if ((cBoxTimer.getMask() & (0x01 << i)) == 0) {
                        // A set bit in mValue means the line opens and a clear bit means it
                        // closes; line numbers are 1-based.
                        if ((cBoxTimer.mValue & (0x01 << i)) > 0) {
                            // 打开
                            openNum += 1;
                            if (!TextUtils.isEmpty(openSb)) {
                                openSb.append("、");
                            }
                            openSb.append(i + 1);
                        } else {
                            // 关闭
                            closeNum += 1;
                            if (!TextUtils.isEmpty(closeSb)) {
                                closeSb.append("、");
                            }
                            closeSb.append(i + 1);
                        }
                    }
                }

                // If all three lines are unmasked and closed, or all are unmasked and open, the
                // text is a single fixed string.
                if (closeNum >= 3) {
                    actRid = R.string.cbox_relay_all_close;
                } else if (openNum >= 3) {
                    actRid = R.string.cbox_relay_all_open;
                } else {
                    String desc = "";
                    // Outside Chinese a space separates the numbers from the word. For example,
                    // mask 0 and mValue 0b011 give "1、2 " plus the open text, a space, then "3 "
                    // plus the close text.
                    if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                        openSb.append(" ");
                        closeSb.append(" ");
                    }
                    if (openNum > 0) {
                        desc = openSb + ThemeManager.getString(R.string.cbox_relay_open);
                    }
                    if (closeNum > 0) {
                        if (!desc.isEmpty()) {
                            desc = desc + " ";
                        }
                        desc = desc + closeSb + ThemeManager.getString(R.string.cbox_relay_close);
                    }

                    // This mixed case returns directly without going through actRid, and it yields
                    // "" when every line is masked.
                    return desc;
                }
            } else {
                // 都是开关类型
                actRid = (cBoxTimer.mValue ==  1 )? R.string.cbox_relay_open : R.string.cbox_relay_close;
            }
            return ThemeManager.getString(actRid);
        }
         else {
        // Timers of any other type are described by the default parser.
        return super.parseAction(timer);
         }
    }
}
