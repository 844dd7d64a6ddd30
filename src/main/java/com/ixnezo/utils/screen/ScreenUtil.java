/*
 * Static helpers for converting between dp, sp and pixels, reading screen and status bar sizes,
 * and measuring text width. Each helper replaces a null context with the application context from
 * CLibApplication, and getTextSp prefers the font scale cached by initTextSizeTable.
 */
package com.ixnezo.utils.screen;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.galmevo.airplug.CLibApplication;

/**
 * 屏幕尺寸与单位换算。
 */
public class ScreenUtil {
    /** initTextSizeTable记下的字体缩放 */
    private static float sScaledDensity = 0;

    private static DisplayMetrics metrics(Context context) {
        // The null fallback lets the no-argument screen size overloads work without a context.
        return (context != null ? context : CLibApplication.getAppContext()).getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        // sp values stay floats and use scaledDensity, which includes the user's font size
        // setting.
        return sp * metrics(context).scaledDensity;
    }

    public static float px2sp(Context context, float px) {
        return px / metrics(context).scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    public static int getStatusBarHeight(Context context) {
        Context ctx = context != null ? context : CLibApplication.getAppContext();
        // Looks up the platform status bar dimension by name; 0 when it is not defined.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 文字按此字号(像素)绘制时的宽度 */
    public static float getTextWidth(String text, float textSizePx) {
        if (text == null) {
            return 0;
        }
        // A fresh Paint uses the default typeface, so the width matches text drawn with that
        // typeface.
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        return paint.measureText(text);
    }

    /** 记下当前屏幕的字体缩放, 供getTextSp换算 */
    public static void initTextSizeTable(Context context) {
        sScaledDensity = metrics(context).scaledDensity;
    }

    /** 像素字号换算为sp */
    public static float getTextSp(int px) {
        // Cached scale if initTextSizeTable ran, else the current one, e.g. 36 px at scale 3 gives
        // 12 sp.
        float scaled = sScaledDensity > 0 ? sScaledDensity : metrics(null).scaledDensity;
        return px / scaled;
    }
}
