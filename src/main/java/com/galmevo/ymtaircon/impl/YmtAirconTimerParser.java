/*
 * Turns a timer into its one-line action text, falling back to the default parser for timers of
 * other classes. The constructor flag decides whether the PM2.5 target appears in the fresh-air
 * form of the text.
 */
package com.galmevo.ymtaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;

/**
 * 空调定时信息解析类
 *
 */
public class YmtAirconTimerParser extends DefaultTimerParser {
    /**
     * Fixed at construction; when true, the PM2.5 target is added to the extended type 3 text.
     */
    private boolean mXfSupportPm25;

    public YmtAirconTimerParser(boolean xfSupportPm25) {
        this.mXfSupportPm25 = xfSupportPm25;
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibYmtAirconTimer) {
            ClibYmtAirconTimer ymtTimer = (ClibYmtAirconTimer) timer;
            // Type 2 reads as power off, and types 1 and 3 as plain power on; any other type gets
            // the detailed text built below.
            if (ymtTimer.getType() == 2) {
                return ThemeManager.getString(R.string.cmac_power_off);
            } else if (ymtTimer.getType() == 3
                    || ymtTimer.getType() == 1) {
                return ThemeManager.getString(R.string.cmac_power_on);
            } else {
                StringBuilder builder = new StringBuilder();
                // Extended type 3 gives power on, the optional PM2.5 target and the wind, for
                // example power on, two spaces, 35 with its unit, two spaces, then the wind text.
                // Other extended types give power on, mode and temperature, separated by two
                // spaces.
                if (ymtTimer.getYmtExtType() == 3) {

                    builder.append(ThemeManager.getString(R.string.cmac_power_on));
                    builder.append("  ");
                    // 智新风
                    if (mXfSupportPm25) {
                        // 有智新风,就取智新风的 pm2.5
                        int timerPm25 = ymtTimer.getPM25() < 0 ? 0 : ymtTimer.getPM25();
                        builder.append(timerPm25);
                        builder.append(ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit));
                        builder.append("  ");
                    }
                    // 智新风 风速处理
                    builder.append(YmtAirconUtil.getWindStr(ymtTimer.getWind()));
                } else {
                    builder.append(ThemeManager.getString(R.string.cmac_power_on));
                    builder.append("  ");
                    builder.append(KxmAirconUtil.parseModeDesc(ymtTimer.getMode()));
                    builder.append("  ");
                    builder.append(UiUtils.TempHum.getCentTempDesc(ymtTimer.getTemp()));
                }
                return builder.toString();
            }
        }
        // Timers that are not ClibYmtAirconTimer get the default parser's text.
        return super.parseAction(timer);
    }
}
