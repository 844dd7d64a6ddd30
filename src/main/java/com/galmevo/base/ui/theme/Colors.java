/*
 * Colour arithmetic: alphaColor keeps a colour's RGB and swaps in a new alpha.
 */
package com.galmevo.base.ui.theme;

import android.graphics.Color;
import android.support.annotation.ColorInt;

/**
 * 颜色计算工具
 */
public final class Colors {

    private Colors() {}

    /**
     * 用指定透明度替换颜色原有的透明度
     * @param alpha 0.0 - 1.0
     */
    @ColorInt
    public static int alphaColor(float alpha, @ColorInt int color) {
        // Clamps to 0..1, then scales; e.g. 0.5 gives round(127.5) = 128, and 1.5 gives 255.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
