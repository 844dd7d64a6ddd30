/*
 * Holds the look and click listener of one swipe menu button as a plain value object. Each setter
 * stores its value and returns this, so a button can be set up in one chained expression. Drawable
 * resources are looked up through ThemeManager at the moment they are set. Getters hand back the
 * stored values as they are.
 */
package com.galmevo.view.recyview.swipe;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.ViewGroup;

import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 侧滑菜单按钮, 由{@link BaseSwipeHolder}创建成视图; 设置方法可链式调用
 */
public class SwipeMenuItem {
    /** -1 表示未指定, 按钮编号取其在列表中的位置 */
    private int mIndex = -1;
    /**
     * Set by either background setter; the last call of the two wins.
     */
    private Drawable mBackground;
    private Drawable mImage;
    @ColorInt
    private int mFilterColor = 0;
    /** 未设置颜色时DST保持图标原色 */
    private PorterDuff.Mode mFilterMode = PorterDuff.Mode.DST;
    /**
     * Null until setText is called.
     */
    private String mText;
    /**
     * Null until setTextColor is called.
     */
    private ColorStateList mTitleColor;
    /** 单位sp, 0表示默认大小 */
    private int mTextSize;
    private int mTextAppearance;
    private Typeface mTextTypeface;
    /**
     * Defaults are ViewGroup.LayoutParams constants: the width wraps its content and the height
     * matches the parent.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mWeight;
    private OnSwipeMenuItemClickListener mItemClickListener;

    public SwipeMenuItem setIndex(int index) {
        mIndex = index;
        return this;
    }

    public int getIndex() {
        return mIndex;
    }

    public SwipeMenuItem setBackgroundDrawable(@DrawableRes int resId) {
        // The drawable is resolved now, when set, not when the button view is built.
        mBackground = ThemeManager.getDrawable(resId);
        return this;
    }

    public SwipeMenuItem setBackgroundColor(@ColorInt int color) {
        mBackground = new ColorDrawable(color);
        return this;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public SwipeMenuItem setImage(@DrawableRes int resId) {
        // Resolved through ThemeManager when set, like the background.
        mImage = ThemeManager.getDrawable(resId);
        return this;
    }

    public Drawable getImage() {
        return mImage;
    }

    public SwipeMenuItem setColorFilter(@ColorInt int color) {
        // The one-argument form uses SRC_IN, which tints the icon's visible pixels with the color
        // and keeps the icon's shape.
        return setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public SwipeMenuItem setColorFilter(@ColorInt int color, PorterDuff.Mode mode) {
        mFilterColor = color;
        mFilterMode = mode;
        return this;
    }

    public int getFilterColor() {
        return mFilterColor;
    }

    public PorterDuff.Mode getFilterMode() {
        return mFilterMode;
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    public String getText() {
        return mText;
    }

    public SwipeMenuItem setTextColor(@ColorInt int color) {
        // Wraps one color in a ColorStateList that uses it for every state.
        mTitleColor = ColorStateList.valueOf(color);
        return this;
    }

    public ColorStateList getTitleColor() {
        return mTitleColor;
    }

    public SwipeMenuItem setTextSize(int sp) {
        mTextSize = sp;
        return this;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public int getTextAppearance() {
        return mTextAppearance;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWeight() {
        return mWeight;
    }

    public SwipeMenuItem setItemClickListener(OnSwipeMenuItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public OnSwipeMenuItemClickListener getItemClickListener() {
        return mItemClickListener;
    }
}
