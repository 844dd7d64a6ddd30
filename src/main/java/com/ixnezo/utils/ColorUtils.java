/*
 * Singleton that resolves color resource ids through the application context and applies them to
 * text or background; null views are ignored.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * 颜色资源工具。
 */
public class ColorUtils {
    private static ColorUtils sInstance;
    private final Context mContext;

    private ColorUtils(Context context) {
        // Holds the application context, so the singleton pins no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ColorUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ColorUtils(context);
        }
        return sInstance;
    }

    /** 用颜色资源设置文字颜色 */
    public void SetTextColor(TextView view, int colorRes) {
        if (view != null) {
            // The color is resolved on each call, so the current resources decide it.
            view.setTextColor(mContext.getResources().getColor(colorRes));
        }
    }

    /** 用颜色资源设置背景颜色 */
    public void SetBackgroundColor(android.view.View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(mContext.getResources().getColor(colorRes));
        }
    }
}
