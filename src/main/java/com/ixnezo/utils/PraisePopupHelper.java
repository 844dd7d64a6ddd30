/*
 * Decides when to show a rating popup, using a launch counter, an ignore flag and the stored app
 * version, all kept in one private SharedPreferences file. appLaunchCount increments the counter
 * and ignoreShow sets the flag. checkShowPopup first resets counter and flag when the version
 * changed, then answers true only for certain power-of-two counts while the flag is unset. One
 * shared instance is reached through instance().
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

public class PraisePopupHelper {

    private final static String PRAISE_SP_NAME   = "praise_count";
    private final static String PRAISE_LAUNCH_COUNT  = "count";
    private final static String PRAISE_VERSION_NAME = "version";
    private final static String PRAISE_IGNORE_SHOW = "ignore";

    /**
     * A missing count reads as 0, so the first launch stores 1; apply writes asynchronously.
     */
    public void appLaunchCount() {
        applyLaunchCount(getPreferences().getInt(PRAISE_LAUNCH_COUNT, 0) + 1);
    }

    public void ignoreShow() {
        applyIgnore(true);
    }

    public boolean checkShowPopup() {
        /** 如果有新版本重置数据 */
        if (isNewVersion()) {
            // Requires the version name to parse as a float, otherwise parseFloat throws
            // NumberFormatException.
            applyVersion(Float.parseFloat(SystemInfo.getInstance().getVersionName()));
            applyLaunchCount(0);
            applyIgnore(false);
        }
        return isJudgeCount() && !isIgnore();
    }

    private void applyVersion(float version) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(PRAISE_VERSION_NAME, version);
        editor.apply();
    }

    private boolean isNewVersion() {
        // A stored 0 means no version was ever saved and counts as new, as does any difference
        // from the current parsed version name.
        return getPreferences().getFloat(PRAISE_VERSION_NAME, 0) == 0 ||
                (getPreferences().getFloat(PRAISE_VERSION_NAME, 0) - Float.parseFloat(SystemInfo.getInstance().getVersionName())) != 0;

    }

    private void applyLaunchCount(int count) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(PRAISE_LAUNCH_COUNT, count);
        editor.apply();
    }

    /**
     * 判断是否满足弹出的条件，调用次数 2的整次幂（对数取整）大于最小的幂的时候
     */
    private boolean isJudgeCount() {
        // Example: count 8 gives temp 3, 2^3 equals 8 and 3-2 is above 0, so true; count 4 gives
        // temp 2 and fails the last test; count 0 gives log of 0, negative infinity, cast to a
        // negative int, so temp > 0 fails.
        final int count = getPreferences().getInt(PRAISE_LAUNCH_COUNT, 0);
        int temp = (int) (Math.log(count) / Math.log(2));
        return temp > 0 && Math.pow(2, temp) == count && (temp -2) > 0;
    }

    private boolean isIgnore() {
        return getPreferences().getBoolean(PRAISE_IGNORE_SHOW, false);
    }

    private void applyIgnore(boolean ignore) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(PRAISE_IGNORE_SHOW, ignore);
        editor.apply();
    }

    /**
     * Looks up the preferences through the application context on every call.
     */
    private SharedPreferences getPreferences() {
        return CLibApplication.getAppContext().getSharedPreferences(PRAISE_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Holder class: the single helper is created when instance() first touches this class.
     */
    private static class Instance {
        private static final PraisePopupHelper helper = new PraisePopupHelper();
    }

    public static PraisePopupHelper instance() {
        return Instance.helper;
    }
}
