/*
 * Holds the state of one bottom tab (icon, business action id, enabled, selected, visible) both
 * before and after it is bound to an ImageView. Each setter stores its value and, once a view is
 * bound, pushes it to that view. attachIv then replays the stored state onto the new view. The
 * alpha is 1.0 only when the tab is both enabled and selected, and 0.6 otherwise. The
 * LightControlTabUiAction mode decides whether enable affects the alpha and whether a disabled tab
 * can still be clicked.
 */
package com.galmevo.view.custom.light;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

/**
 * 灯控界面功能tab按钮的Attache
 */
public class LightControlTabViewAttache {
    /**
     * This dimmed alpha is used whenever the tab is disabled or unselected.
     */
    private static final float DEF_ALPHA = 0.6f;
    private static final float DEF_NO_ALPHA = 1.0f;
    /**
     * 不同状态下功能按钮的交互不一样, 该配置决定了按钮的交互
     * @see LightControlTabUiAction
     */
    private LightControlTabUiAction mUiAction = LightControlTabUiAction.ACTION_ALPHA_NO_CLICK;
    /** 点击tab按下后, 需要执行的业务逻辑, 具体的tab作用为业务层根据action自己区分 */
    private int mAction;
    /** 是否可用 */
    private boolean mEnable;
    /** 是否选中 */
    private boolean mSelected = true;
    /** 图标 */
    private int mIcRes;
    /** 是否可见 */
    private boolean mVisible = true;
    /** 绑定的ImageView */
    private ImageView mIvTabItem;

    public LightControlTabViewAttache(@DrawableRes int resId, int action) {
        mAction = action;
        // No view is bound yet, so this only stores the icon.
        setIcRes(resId);
    }

    public LightControlTabViewAttache(@DrawableRes int resId, int action, @NonNull LightControlTabUiAction uiAction) {
        mAction = action;
        mUiAction = uiAction;
        setIcRes(resId);
    }

    /**
     * 设置ImageView以及对应的属性
     */
    void attachIv(ImageView ivTabItem) {
        mIvTabItem = ivTabItem;
        // The tag lets the owning view's shared click listener recover this attache from the
        // clicked ImageView.
        mIvTabItem.setTag(this);
        setIcRes(mIcRes);
        setVisible(mVisible);
        // mEnable starts false, so in the two alpha modes a tab attached before any
        // setEnable(true) call shows dimmed, and in ACTION_ALPHA_NO_CLICK it also cannot be
        // clicked.
        setEnable(mEnable);
    }

    public int getAction() {
        return mAction;
    }

    public boolean isAction(int action) {
        return mAction == action;
    }

    /**
     * 设置是否选中
     */
    public void setSelected(boolean selected) {
        this.mSelected = selected;
        // In ACTION_ALL_HIGH_LIGHT mode, selection only records the flag and leaves the alpha
        // unchanged.
        if (mUiAction != LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT) {
            setAlphaStyle();
        }
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
        // Before attachIv, the value is only kept so it can be replayed later.
        if (mIvTabItem == null) {
            return;
        }
        switch (mUiAction) {
            case ACTION_ALL_HIGH_LIGHT:
                // 始终高亮
                mIvTabItem.setAlpha(DEF_NO_ALPHA);
                break;
            case ACTION_ALPHA_NO_CLICK:
            case ACTION_ALPHA_CLICK:
                // 设置alpha
                setAlphaStyle();
                // 设置是否可点击
                boolean actionEnable = enable || mUiAction == LightControlTabUiAction.ACTION_ALPHA_CLICK;
                mIvTabItem.setEnabled(actionEnable);
                break;
            default:
                break;
        }
    }

    public void setIcRes(@DrawableRes int icRes) {
        this.mIcRes = icRes;
        // A resource id of 0 leaves the current image in place.
        if (mIcRes != 0 && mIvTabItem != null) {
            mIvTabItem.setImageResource(mIcRes);
        }
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
        if (mIvTabItem != null) {
            // Hidden tabs use INVISIBLE, so they keep their place in the tab row.
            mIvTabItem.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 根据当前选中状态设置合适的alpha
     */
    private void setAlphaStyle() {
        if (mIvTabItem == null) {
            return;
        }
        // For example, an enabled but unselected tab still gets 0.6.
        float alpha = mEnable && mSelected ? DEF_NO_ALPHA : DEF_ALPHA;
        mIvTabItem.setAlpha(alpha);
    }
}
