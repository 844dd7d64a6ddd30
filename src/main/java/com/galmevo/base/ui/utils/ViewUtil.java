/*
 * Builds state-dependent backgrounds and text colours, rounded and oval shapes and tinted image
 * spans, and handles layout params, edit-text copy blocking and the soft keyboard.
 * StateListDrawable and ColorStateList pick the first entry whose state set matches. Each builder
 * therefore adds the specific states first and the empty NORMAL set, which matches everything,
 * last.
 */
package com.galmevo.base.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.span.VerticalImageSpan;

import java.io.File;

/**
 * 控件相关的工具：状态背景、形状、图文混排与软键盘
 */
public final class ViewUtil {
    /**
     * Single-state specs shared by every builder; none of them is modified.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] FOCUSED = {android.R.attr.state_focused};
    /**
     * A negated attribute matches when the view is not enabled.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    /**
     * Empty set matches any state, so it must come last or it would shadow the entries after it.
     */
    private static final int[] NORMAL = {};

    private ViewUtil() {}// Do not new the instance,please use newInstance().

    static ViewUtil newInstance() {
        return new ViewUtil();
    }

    /** 纯色背景：禁用、选中、按下、默认状态的颜色 */
    public Drawable buildColorBackgroundDrawable(@ColorInt int disable, @ColorInt int selected,
                                                 @ColorInt int pressed, @ColorInt int normal) {
        // Disabled wins over selected and pressed; e.g. a disabled, selected view shows the
        // disable colour.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED, new ColorDrawable(disable));
        drawable.addState(SELECTED, new ColorDrawable(selected));
        drawable.addState(PRESSED, new ColorDrawable(pressed));
        drawable.addState(NORMAL, new ColorDrawable(normal));
        return drawable;
    }

    /** 文字颜色：默认、选中（含勾选）、禁用、按下状态的颜色 */
    public ColorStateList buildColorStateListDrawable(@ColorInt int normal, @ColorInt int selected,
                                                      @ColorInt int disable, @ColorInt int pressed) {
        // The selected colour covers both selected and checked; a view that is both checked and
        // pressed shows selected, because CHECKED comes before PRESSED.
        return new ColorStateList(new int[][]{DISABLED, SELECTED, CHECKED, PRESSED, NORMAL},
                new int[]{disable, selected, selected, pressed, normal});
    }

    /** 按下、选中（含勾选）、获得焦点与默认状态的图片，为NULL的状态不设置 */
    public StateListDrawable buildStateListDrawable(@Nullable Drawable pressed, @Nullable Drawable selected,
                                                    @Nullable Drawable focused, @Nullable Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // The selected image also serves the checked state. A null argument adds no entry, so that
        // state falls through to later ones, and with normal null an unmatched state draws
        // nothing.
        addState(drawable, SELECTED, selected);
        addState(drawable, CHECKED, selected);
        addState(drawable, PRESSED, pressed);
        addState(drawable, FOCUSED, focused);
        addState(drawable, NORMAL, normal);
        return drawable;
    }

    /** 输入框背景：获得焦点、禁用与默认状态的图片，为NULL的状态不设置 */
    public StateListDrawable buildFocusStateDrawable(@Nullable Drawable normal, @Nullable Drawable focused,
                                                     @Nullable Drawable disable) {
        StateListDrawable drawable = new StateListDrawable();
        // Disabled comes before focused, so a disabled field never shows the focus image.
        addState(drawable, DISABLED, disable);
        addState(drawable, FOCUSED, focused);
        addState(drawable, NORMAL, normal);
        return drawable;
    }

    private static void addState(StateListDrawable drawable, int[] state, Drawable item) {
        if (item != null) {
            drawable.addState(state, item);
        }
    }

    /** 圆角矩形：描边颜色、填充颜色、描边宽度与圆角半径（像素） */
    public GradientDrawable buildShapeStrokeDrawable(@ColorInt int strokeColor, @ColorInt int solidColor,
                                                     float strokeWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        // The stroke width is rounded to whole pixels; e.g. 1.5f becomes 2.
        drawable.setStroke(Math.round(strokeWidth), strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** 圆形：描边颜色、填充颜色与描边宽度（像素） */
    public GradientDrawable buildShapeStrokeCircleDrawable(@ColorInt int strokeColor, @ColorInt int solidColor,
                                                           float strokeWidth) {
        // Radius 0 plus OVAL gives an ellipse that fills its bounds, so it is a circle only when
        // width equals height.
        GradientDrawable drawable = buildShapeStrokeDrawable(strokeColor, solidColor, strokeWidth, 0);
        drawable.setShape(GradientDrawable.OVAL);
        return drawable;
    }

    /** 按四个角（左上、右上、右下、左下）是否圆角生成的纯色图片 */
    public GradientDrawable createRectDrawable(@ColorRes int colorRes, boolean leftTop, boolean rightTop,
                                               boolean rightBottom, boolean leftBottom) {
        // The corner radius in pixels comes from a dimension resource.
        float r = ThemeManager.getDimens(R.dimen.fmwk_dimen_12);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeManager.getColor(colorRes));
        // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left;
        // e.g. only leftTop set gives [r,r,0,0,0,0,0,0].
        drawable.setCornerRadii(new float[]{leftTop ? r : 0, leftTop ? r : 0, rightTop ? r : 0, rightTop ? r : 0,
                rightBottom ? r : 0, rightBottom ? r : 0, leftBottom ? r : 0, leftBottom ? r : 0});
        return drawable;
    }

    /** 列表项背景：默认与按下两种颜色 */
    public StateListDrawable createNormalSelector(@ColorRes int normalRes, @ColorRes int pressRes, boolean leftTop,
                                                  boolean rightTop, boolean rightBottom, boolean leftBottom) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added before NORMAL so it wins while the view is pressed.
        drawable.addState(PRESSED, createRectDrawable(pressRes, leftTop, rightTop, rightBottom, leftBottom));
        drawable.addState(NORMAL, createRectDrawable(normalRes, leftTop, rightTop, rightBottom, leftBottom));
        return drawable;
    }

    /** 行高为{@code height}像素、着色为{@code color}的图片Span */
    public VerticalImageSpan buildImageSpan(int height, @DrawableRes int drawableRes, @ColorInt int color) {
        // mutate() gives this drawable its own state, so the colour filter doesn't tint other
        // users of the same resource.
        Drawable drawable = ThemeManager.getDrawable(drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        int h = drawable.getIntrinsicHeight();
        // Width keeps the image's aspect ratio, multiplying before dividing for integer precision;
        // e.g. a 48x24 image at height 36 gets width 72. An unknown or zero intrinsic height gives
        // a square.
        int width = h > 0 ? drawable.getIntrinsicWidth() * height / h : height;
        drawable.setBounds(0, 0, width, height);
        return new VerticalImageSpan(drawable);
    }

    /** 把{@code span}设置到文本中第一次出现的{@code target}上，span为NULL或找不到时不处理 */
    public void checkSetSpan(@NonNull Spannable text, @Nullable Object span, @NonNull String target) {
        // Only the first occurrence is marked; EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge outside the span.
        int start = text.toString().indexOf(target);
        if (span != null && start >= 0) {
            text.setSpan(span, start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public Drawable tintDrawable(@NonNull Drawable drawable, ColorStateList colors) {
        // Mutated before wrapping so the tint stays on this copy. Callers must use the returned
        // wrapper, not the original.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public void setLayoutParams(int width, int height, @NonNull View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view that has no params yet gets generic ViewGroup params.
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        // Set again even when lp already existed, because changing fields in place doesn't trigger
        // a new layout.
        view.setLayoutParams(lp);
    }

    public Uri getCompatUri(@NonNull File file) {
        return Uri.fromFile(file);
    }

    /** 禁止长按选择、复制与粘贴 */
    public void setEditTextDisableCopyAndPaste(@NonNull EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode, so no copy/paste toolbar appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    public void tryHideSoftInput(@Nullable Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            // Hides the keyboard through the focused view's window token; nothing happens when no
            // view has focus.
            tryHideSoftInput(activity, activity.getCurrentFocus());
        }
    }

    public void tryHideSoftInput(@NonNull Context context, @Nullable View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 延时{@code delayMs}毫秒后让{@code view}获得焦点并弹出软键盘 */
    public void tryShowSoftInput(@NonNull final Context context, @Nullable final View view, int delayMs) {
        if (view == null) {
            return;
        }
        // Runs on the main thread after delayMs, whatever thread calls it. Focus is requested
        // first because the keyboard attaches to the focused view.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_IMPLICIT marks the request as not explicitly made by the user.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMs);
    }
}
