/*
 * Builds drawables and color lists in code: shapes with a stroke, state lists for disabled,
 * pressed, selected or checked and default states, and focus backgrounds for inputs. Also shows
 * and hides the soft keyboard. A state list uses the first entry that matches, so the order of
 * addState calls decides which state wins when several apply.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 代码构建的形状、状态背景和文字颜色, 以及软键盘的显示与隐藏。
 * 状态参数的顺序: 不可用、选中、按下、默认; 为null的状态不设置。
 */
public class ViewUtils {

    /** 圆形, 描边色、填充色和描边宽度 */
    public static GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, float strokeWidth) {
        // Argument order differs from buildShapeStrokeDrawable: here the stroke color comes before
        // the fill color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        // The stroke width is truncated to whole pixels, e.g. 1.8f becomes 1.
        drawable.setStroke((int) strokeWidth, strokeColor);
        return drawable;
    }

    /** 圆角矩形, 填充色、描边色、描边宽度和圆角半径 */
    public static GradientDrawable buildShapeStrokeDrawable(int fillColor, int strokeColor, float strokeWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke((int) strokeWidth, strokeColor);
        // The radius applies to all four corners.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static StateListDrawable buildStateListDrawable(Drawable disabled, Drawable selected, Drawable pressed,
                                                           Drawable normal) {
        StateListDrawable list = new StateListDrawable();
        if (disabled != null) {
            // The minus sign matches when enabled is off; it is added first so a disabled view
            // ignores press and selection.
            list.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (pressed != null) {
            // Pressed is added before selected, so a view that is both pressed and selected shows
            // the pressed drawable, whatever the parameter order says.
            list.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            list.addState(new int[]{android.R.attr.state_selected}, selected);
            // The same drawable also serves the checked state, so checkable widgets get it too.
            list.addState(new int[]{android.R.attr.state_checked}, selected);
        }
        if (normal != null) {
            // The empty state set matches everything, so it must stay last as the fallback.
            list.addState(new int[]{}, normal);
        }
        return list;
    }

    public static StateListDrawable buildColorBackgroundDrawable(int disabled, int selected, int pressed, int normal) {
        // Every color gets its own ColorDrawable, so all four states are always set.
        return buildStateListDrawable(new ColorDrawable(disabled), new ColorDrawable(selected),
                new ColorDrawable(pressed), new ColorDrawable(normal));
    }

    public static ColorStateList buildColorStateListDrawable(int disabled, int selected, int pressed, int normal) {
        int[][] states = {
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                {}};
        // Colors line up with the state rows: selected appears twice to cover checked, with the
        // same priority as the drawable version.
        int[] colors = {disabled, pressed, selected, selected, normal};
        return new ColorStateList(states, colors);
    }

    /** 输入框背景: 获得焦点时、不可用时和默认 */
    public static StateListDrawable buildFocuseStateDrawable(Drawable normal, Drawable focused, Drawable disabled) {
        StateListDrawable list = new StateListDrawable();
        if (disabled != null) {
            list.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (focused != null) {
            // Focused comes after disabled, so a disabled field keeps its disabled look even when
            // it has focus.
            list.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (normal != null) {
            list.addState(new int[]{}, normal);
        }
        return list;
    }

    public static void tryHideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token to close the keyboard for that window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 延时delayMs后让view获得焦点并弹出软键盘 */
    public static void tryShowSoftInput(final View view, long delayMs) {
        if (view == null) {
            return;
        }
        // Posting defers the work until after the current message, and delayMs adds further wait
        // before it runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first because showSoftInput acts on the focused view.
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_IMPLICIT marks the request as one the user did not explicitly make.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMs);
    }
}
