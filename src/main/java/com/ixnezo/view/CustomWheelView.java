/*
 * Wraps the base wheel view so both listener kinds call back with this subclass, and adds a
 * horizontal shift given as a fraction of the width. The shift is applied as a translation when it
 * is set and again on every size change. A value set before layout, while the width is still zero,
 * therefore takes effect once the view is measured.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 竖直滚轮(基于com.galmevo.view.custom.CustomWheelView), 监听者以本类回调; 可整体水平偏移。
 */
public class CustomWheelView extends com.galmevo.view.custom.CustomWheelView {

    /** 滚动中值变化 */
    public interface OnValueChangeListener {
        void onValueChange(CustomWheelView picker, int oldVal, int newVal);
    }

    /** 用户滚动停止且值变化 */
    public interface OnValueChangeFinishListener {
        void onValueChange(CustomWheelView picker, int value);
    }

    /** 水平偏移, 为宽度的比例 */
    private float mOffsetX = 0;

    public CustomWheelView(Context context) {
        super(context);
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // The adapter passes this view instead of the base picker; null clears the base listener.
        setOnValueChangedListener(listener == null ? null
                : new com.galmevo.view.custom.CustomWheelView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(com.galmevo.view.custom.CustomWheelView picker, int oldVal, int newVal) {
                        listener.onValueChange(CustomWheelView.this, oldVal, newVal);
                    }
                });
    }

    public void setOnValueChangeFinishListener(final OnValueChangeFinishListener listener) {
        setOnValueChangeFinishListener(listener == null ? null
                : new com.galmevo.view.custom.CustomWheelView.OnValueChangeFinishListener() {
                    @Override
                    public void onValueChange(com.galmevo.view.custom.CustomWheelView picker, int value) {
                        listener.onValueChange(CustomWheelView.this, value);
                    }
                });
    }

    /** 深色背景上的默认竖直滚轮: 白色文字、标签和分隔线 */
    public void getWhiteDefaultVerticalWheel() {
        // Sets the base style flag and white colours on this view in place; it returns nothing.
        setWheelStyle(true);
        setNormalTextColor(Color.WHITE);
        setNormalLabelColor(Color.WHITE);
        // Divider lines are white at 0x66 alpha, about 40% opaque.
        setNormalLineColor(0x66FFFFFF);
    }

    /** 整体水平偏移offset倍的宽度, 正数向右 */
    public void setOffsetX(float offset) {
        mOffsetX = offset;
        // The translation is in pixels; an offset of 0.25 on a 400 px view moves it 100 px to the
        // right.
        setTranslationX(getWidth() * mOffsetX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTranslationX(w * mOffsetX);
    }
}
