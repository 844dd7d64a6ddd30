/*
 * Exposes the library curtain view under this package. It adds an enum for the curtain type, a
 * listener alias, and setCurtain and setScreen overloads that take a fromUser flag but pass only
 * the percentage to the base methods.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 窗帘(天窗与窗纱)动画视图, 即com.galmevo.view.custom.CurtainView, 窗帘类型以枚举设置。
 */
public class CurtainView extends com.galmevo.view.custom.CurtainView {

    /** 窗帘类型 */
    public enum CurtainType {
        /** 左右开合 */
        LEFT_RIGHT,
        /** 上下开合 */
        UP_DOWN
    }

    public interface OnCurtainChangeListener extends com.galmevo.view.custom.CurtainView.OnCurtainChangeListener {
    }

    public CurtainView(Context context) {
        super(context);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurtainType(CurtainType type) {
        // Any value other than UP_DOWN, including null, selects the left-right constant.
        setCurtainType(type == CurtainType.UP_DOWN ? CURTAIN_TYPE_UD : CURTAIN_TYPE_LR);
    }

    /**
     * 天窗移到指定开度
     *
     * @param fromUser 是否由用户拖动引起; 两种情况都以动画移到该开度
     */
    public int setCurtain(int percent, boolean fromUser) {
        return setCurtain(percent);
    }

    /**
     * 窗纱移到指定开度
     *
     * @param fromUser 是否由用户拖动引起; 两种情况都以动画移到该开度
     */
    public int setScreen(int percent, boolean fromUser) {
        return setScreen(percent);
    }
}
