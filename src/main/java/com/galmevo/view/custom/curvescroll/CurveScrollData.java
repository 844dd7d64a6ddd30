/*
 * Holds one item's display values, read by CurveScrollView: the action text, the date text and the
 * dot color. setTimeDesc builds the date text from a timestamp in seconds.
 */
package com.galmevo.view.custom.curvescroll;

import android.graphics.Color;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

/**
 * 滚动适配器提供提供滚动列表的适配器数据
 *
 */
public final class CurveScrollData {
    public String mAction = null;
    public String mTime = null;
    public int mPointColor = Color.TRANSPARENT;

    public void setTimeDesc(int second) {
        Calendar calendar = Calendar.getInstance();
        // The value is widened to long before multiplying, so large second counts don't overflow
        // int.
        calendar.setTimeInMillis(second * 1000L);

        String monthTxt = UiUtils.TimeEnh.getShortMonth(calendar.get(Calendar.MONTH));
        String dayTxt = SysUtils.Time.getFormatTime("dd", second);

        mTime = monthTxt + " " + dayTxt;
    }

}
