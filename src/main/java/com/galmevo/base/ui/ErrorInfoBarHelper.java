/*
 * Shows an error bar in a fragment's root layout, made of a container, a text view and a dim
 * background view that are looked up by id. The enable flag, dim flag, dim listener and both
 * messages live in fields, so they can be set before attachToRootView and are replayed onto the
 * views by initErrInfoViews. setErrorInfoEnable reads mBaseFragment, which is only assigned in
 * attachToRootView, so attaching must come first.
 */
package com.galmevo.base.ui;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 错误信息提示条控制辅助类
 *
 */
public final class ErrorInfoBarHelper {
    private BaseFragment mBaseFragment;
    /** 错误信息控制 */
    private boolean mErrInfoEnable = true;
    /** 半透明区域开关 */
    private boolean mDimEnable = false;
    //顶部错误信息
    private ViewGroup mVgErrInfo;
    private TextView mTvErrInfo;
    /** 顶部半透明区域 */
    private View mViewBgErrInfo;
    /** 暗色区域点击事件 */
    private View.OnClickListener mDimViewClick;
    /** 随系统状态切换的错误信息 */
    private String mCurErrInfo;
    private String mFixErrInfo;

    ErrorInfoBarHelper() {}

    private void initErrInfoViews(){
        // 错误信息条
        setErrorInfoEnable(mErrInfoEnable);
        // 半透明区域
        setErrorInfoDimEnable(mDimEnable, mDimViewClick);
        refreshErrorText();
    }

    private void refreshErrorText() {
        // The fixed message wins over the state-driven one. For example, with fixed "A" and
        // current "B" the bar shows "A", and setting fixed back to null falls back to "B".
        String errInfo = mFixErrInfo != null ? mFixErrInfo : mCurErrInfo;
        // Before attaching, only the fields change, and the views pick up these values later
        // through initErrInfoViews.
        if (mVgErrInfo == null) {
            return;
        }

        // 刷新显示
        if (errInfo == null) {
            mTvErrInfo.setVisibility(View.INVISIBLE);
            mViewBgErrInfo.setVisibility(View.INVISIBLE);
        } else {
            mTvErrInfo.setVisibility(View.VISIBLE);
            mTvErrInfo.setText(errInfo);
            // The dim view shows only when there is a message and dimming is enabled.
            mViewBgErrInfo.setVisibility(mDimEnable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    void attachToRootView(@NonNull BaseFragment baseFragment, @NonNull ViewGroup rootLayout) {
        mBaseFragment = baseFragment;
        mVgErrInfo = rootLayout.findViewById(R.id.fmwk_fl_err_info);
        mTvErrInfo = rootLayout.findViewById(R.id.fmwk_tv_err_info);
        mViewBgErrInfo = rootLayout.findViewById(R.id.fmwk_view_bg);

        // Runs after the view fields are assigned, so stored settings reach the real views.
        initErrInfoViews();
    }

    void resetDimViewPadding() {
        if (mVgErrInfo != null) {
            // 底部留白设为tab栏高度
            mVgErrInfo.setPadding(0, mVgErrInfo.getPaddingTop(), 0,
                    ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        }
    }

    /**
     * 设置是否需要显示错误信息条
     *
     * @param enable 错误信息条开关状态
     */
    public void setErrorInfoEnable(boolean enable) {
        // The fragment can veto the bar, and false is stored so later replays keep it off.
        if (enable && mBaseFragment.isForbiddenErrInfo()) {
            enable = false;
        }

        mErrInfoEnable = enable;

        if (mVgErrInfo != null) {
            mVgErrInfo.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置是否需要显示半透明区域
     *
     * @param enable   半透明区域开关状态
     * @param listener 半透明点击事件
     */
    public void setErrorInfoDimEnable(boolean enable, View.OnClickListener listener) {
        mDimEnable = enable;
        mDimViewClick = listener;

        if (mVgErrInfo == null) {
            return;
        }
        // 设置暗色为可点击区域
        if (enable) {
            // 未设置监听器，就默认覆盖，点击finishFragment
            if (listener == null) {
                // When no listener is given, a tap on the dim area finishes the fragment. It is
                // stored in mDimViewClick so a later replay reuses it.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBaseFragment.finish();
                    }
                };
                mDimViewClick = listener;
            }
            mViewBgErrInfo.setOnClickListener(listener);
        }
        refreshErrorText();
    }

    /**
     * 设置通过系统状态动态切换的错误信息
     *
     * @param errorInfo 错误提示信息，为null表示不显示错误提示条
     */
    public void setErrorInfo(String errorInfo) {
        mCurErrInfo = errorInfo;
        refreshErrorText();
    }

    /**
     * 设置anchor绑定的固定不会变化的错误信息
     *
     * @param errorInfo 错误提示信息，为null表示不显示用户固定错误提示
     */
    public void setFixErrorInfo(String errorInfo) {
        mFixErrInfo = errorInfo;
        refreshErrorText();
    }
}
