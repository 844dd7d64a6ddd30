/*
 * Colors views by the app style read from Config: style 1 uses the warm orange resource, and any
 * other value uses the main color. Every setter gets its colors from getStyleRGBColor and
 * getStyleRGBLightColor, so setActivityStyle must run first to pick up the saved style; until then
 * appStyle keeps its default of 0. Backgrounds are state drawables built by ViewUtils, and null
 * views are skipped.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 应用风格: 0 冷色(主色), 1 暖色(橙色)。按风格给按钮、列表项、输入框和文字上色。
 */
public class AppStyleManager {

    /** 当前风格, 由setActivityStyle从配置读取 */
    public static int appStyle = 0;

    public static void setActivityStyle(Activity activity) {
        appStyle = Config.getInstance(activity).getAppStyle();
    }

    public static int getStyleRGBColor(Context context) {
        return context.getResources().getColor(appStyle == 1 ? R.color.orange_warm : R.color.main_color);
    }

    /** 风格色的浅色 */
    public static int getStyleRGBLightColor(Context context) {
        // The warm style derives its light tint from the orange at alpha 0x66, about 40% opaque;
        // the cold style has its own fixed resource.
        if (appStyle == 1) {
            return alpha(getStyleRGBColor(context), 0x66);
        }
        return context.getResources().getColor(R.color.main_color_light);
    }

    private static int alpha(int color, int alpha) {
        // Keeps the RGB channels and replaces only alpha, so an opaque color given 0x66 becomes
        // 102/255 opaque.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int radius(Context context) {
        // Corner radius shared by the button and edit text shapes: 5 dp passed through
        // MyUtils.dip2px.
        return MyUtils.dip2px(context, 5);
    }

    /** 白底, 按下时为浅风格色 */
    public static void setClickWhiteSelectorStyle(Context context, View view) {
        if (view != null) {
            view.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(Color.WHITE,
                    getStyleRGBLightColor(context), getStyleRGBLightColor(context), Color.WHITE));
        }
    }

    /** 风格色圆角按钮, 按下时加深, 不可用时变淡 */
    public static void setBtnClickSelectorStyle(Context context, View... views) {
        int color = getStyleRGBColor(context);
        // The pressed color scales each channel by 4/5 with integer division, e.g. (200, 100, 51)
        // becomes (160, 80, 40); Color.rgb makes it fully opaque.
        int pressed = Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
        int r = radius(context);
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Passes, in this order, the shape at alpha 0x66, null, the darkened shape and the
            // full-color shape; each shape uses one color for both color arguments, with stroke
            // width 1 and radius r.
            view.setBackgroundDrawable(ViewUtils.buildStateListDrawable(
                    ViewUtils.buildShapeStrokeDrawable(alpha(color, 0x66), alpha(color, 0x66), 1, r),
                    null,
                    ViewUtils.buildShapeStrokeDrawable(pressed, pressed, 1, r),
                    ViewUtils.buildShapeStrokeDrawable(color, color, 1, r)));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            }
        }
    }

    /** 透明背景, 按下或选中时为浅风格色 */
    public static void setListItemClickSelectorStyle(Context context, View view) {
        if (view != null) {
            // The light color is computed once and used for both the pressed and the selected
            // slots.
            int light = getStyleRGBLightColor(context);
            view.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(Color.TRANSPARENT, light, light,
                    Color.TRANSPARENT));
        }
    }

    public static void setMenuItemClickSelectorStyle(Context context, View view) {
        setListItemClickSelectorStyle(context, view);
    }

    /** 输入框: 获得焦点时描边为风格色 */
    public static void setEditTextStyle(Context context, EditText... edits) {
        int color = getStyleRGBColor(context);
        // The unfocused outline is gray, the focused outline is the style color, and the third
        // drawable uses gray at alpha 0x66. All three have a transparent fill and a 1 dp stroke.
        int gray = context.getResources().getColor(R.color.read_gray);
        int stroke = MyUtils.dip2px(context, 1);
        int r = radius(context);
        for (EditText edit : edits) {
            if (edit != null) {
                edit.setBackgroundDrawable(ViewUtils.buildFocuseStateDrawable(
                        ViewUtils.buildShapeStrokeDrawable(Color.TRANSPARENT, gray, stroke, r),
                        ViewUtils.buildShapeStrokeDrawable(Color.TRANSPARENT, color, stroke, r),
                        ViewUtils.buildShapeStrokeDrawable(Color.TRANSPARENT, alpha(gray, 0x66), stroke, r)));
            }
        }
    }

    /** 文字: 选中时为风格色, 默认灰色 */
    public static void setTextColorStyle(Context context, TextView... views) {
        int color = getStyleRGBColor(context);
        int gray = context.getResources().getColor(R.color.read_gray);
        // All the given views share one ColorStateList; because ColorStateList is immutable, no
        // copies are needed.
        ColorStateList list = ViewUtils.buildColorStateListDrawable(gray, color, color, gray);
        for (TextView view : views) {
            if (view != null) {
                view.setTextColor(list);
            }
        }
    }

    public static void setProgressBarStyle(Context context, ProgressBar bar) {
        if (bar != null && bar.getIndeterminateDrawable() != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the style
            // color.
            bar.getIndeterminateDrawable().setColorFilter(getStyleRGBColor(context), PorterDuff.Mode.SRC_IN);
        }
    }
}
