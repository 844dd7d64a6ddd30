package com.galmevo.wukit.tools.system;

import com.galmevo.wukit.ShareData;

/**
 * Screen size of the current orientation, in pixels, read from ShareData.sAppContext.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    static ScreenUtil newInstance() {
        return new ScreenUtil();
    }

    public int getScreenWidth() {
        return ShareData.sAppContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return ShareData.sAppContext.getResources().getDisplayMetrics().heightPixels;
    }
}
