/*
 * Builds a small red oval label with white centred text that stays hidden until shown. When given
 * a target view, it moves that view into a new FrameLayout so the label can sit over the target's
 * top-end corner. The constructor styles the label first and then calls attach. If the target has
 * no parent yet, the wrapper is left detached.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 贴在目标视图右上角的红色小标, 可带文字, 默认隐藏。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.RED);
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // The 8dp minimum lets an empty label still show as a small dot; at density 3 the minimum
        // is 24 px.
        int size = (int) (8 * density);
        setMinWidth(size);
        setMinHeight(size);
        setVisibility(View.GONE);
        if (target != null) {
            attach(context, target);
        }
    }

    /** 用一个FrameLayout代替目标在其父布局中的位置, 目标和角标都放进去 */
    private void attach(Context context, View target) {
        // The wrapper takes the target's index and layout params so siblings keep their order and
        // the wrapper fills the same space. The target is removed before it is added to the
        // wrapper, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(context);
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        // The target goes in first so the label, added after it, draws on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        container.addView(this, lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }


    /** 显示与隐藏之间切换 */
    public void toggle() {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
