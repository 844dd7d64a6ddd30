/*
 * Converts sizes between dp, sp and pixels using a context's display metrics. Each conversion
 * multiplies or divides by density or scaledDensity, then adds 0.5 before the int cast, so
 * non-negative results round to the nearest whole value.
 */
package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galmevo.wukit.ShareData;

/**
 * dp, sp and px conversions. The overloads without a context use ShareData.sAppContext.
 */
public final class DimenUtil {

    private DimenUtil() {
    }

    static DimenUtil newInstance() {
        return new DimenUtil();
    }

    /**
     * Read on each conversion rather than cached.
     */
    private DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public int dp2px(float dpValue) {
        return dp2px(ShareData.sAppContext, dpValue);
    }

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 1.5 gives 15px.
     */
    public int dp2px(Context context, float dpValue) {
        return (int) (dpValue * getMetrics(context).density + 0.5f);
    }

    /**
     * Inverse of dp2px: 15px at density 1.5 gives 10dp.
     */
    public int px2dp(Context context, float pxValue) {
        return (int) (pxValue / getMetrics(context).density + 0.5f);
    }

    /**
     * scaledDensity follows the user's font size setting, e.g. 14sp at scaledDensity 3.0 gives
     * 42px.
     */
    public int sp2px(Context context, float spValue) {
        return (int) (spValue * getMetrics(context).scaledDensity + 0.5f);
    }

    public int px2sp(float pxValue) {
        return px2sp(ShareData.sAppContext, pxValue);
    }

    /**
     * Inverse of sp2px: 42px at scaledDensity 3.0 gives 14sp.
     */
    public int px2sp(Context context, float pxValue) {
        return (int) (pxValue / getMetrics(context).scaledDensity + 0.5f);
    }
}
