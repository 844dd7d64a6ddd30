/*
 * Static access to the application-wide Resources held by ShareData.sAppContext, so code can read
 * strings, plurals, arrays, booleans, colours, dimensions and drawables without passing a Context.
 * Every getter forwards to getResources(), so each reads the app context's current configuration,
 * including its locale. The View and TextView helpers apply those resources to a view.
 */
package com.galmevo.base.ui.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.galmevo.wukit.ShareData;

/**
 * 界面资源统一入口：字符串、颜色、尺寸、图片等均从应用上下文（含当前语言设置）中读取
 */
public final class ThemeManager {

    private ThemeManager() {}

    @NonNull
    public static Resources getResources() {
        // Requires ShareData.sAppContext to be set before the first call.
        return ShareData.sAppContext.getResources();
    }

    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static String getQuantityString(@PluralsRes int resId, int quantity) {
        return getResources().getQuantityString(resId, quantity);
    }

    @NonNull
    public static String[] getStringArray(@ArrayRes int resId) {
        return getResources().getStringArray(resId);
    }

    @NonNull
    public static int[] getIntArray(@ArrayRes int resId) {
        return getResources().getIntArray(resId);
    }

    public static boolean getBoolean(@BoolRes int resId) {
        return getResources().getBoolean(resId);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        // Uses the theme-less overload, so the colour is read without applying any theme.
        return getResources().getColor(resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        return getResources().getColorStateList(resId);
    }

    /** 尺寸，单位像素 */
    public static int getDimens(@DimenRes int resId) {
        // Rounds to whole pixels, and a non-zero size never rounds down to 0.
        return getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        // Passes a null theme, so the drawable loads without theme attributes.
        return getDrawable(resId, null);
    }

    public static Drawable getDrawable(@DrawableRes int resId, @Nullable Resources.Theme theme) {
        // The two-argument Resources.getDrawable exists from API 21.
        return getResources().getDrawable(resId, theme);
    }

    public static void setBackground(@NonNull View view, @DrawableRes int resId) {
        setBackground(view, getDrawable(resId));
    }

    public static void setBackground(@NonNull View view, @Nullable Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setTextAppearance(@NonNull TextView textView, @StyleRes int resId) {
        // Uses the Context-taking overload; the id-only form needs API 23.
        textView.setTextAppearance(textView.getContext(), resId);
    }
}
