/*
 * Shows a plain, vertically centered text notice whose view is built in code: a padded vertical
 * LinearLayout holding one full-width TextView. The message comes only from the arguments written
 * by newInstance. initSelfStyle chooses the text and background colors for the style, and
 * getContentView applies them along with an optional text size.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

public class NotDialogFragment extends BaseDialogFragment {
    private static final String NOT_DIALOG_CONTENT = "not.di.content";

    /**
     * Zero in the text color or size means the TextView keeps its own default. mTextBgColor is set
     * only by initSelfStyle.
     */
    private String mMsgString;
    private int mTextBgColor;
    private int mMsgTxtSize;
    private int mMsgTxtColor;

    private TextView mMsgTxt;

    public NotDialogFragment() {
        super();
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
    }

    static NotDialogFragment newInstance(String content) {
        NotDialogFragment dialogFragment = new NotDialogFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(content)) {
            bundle.putString(NOT_DIALOG_CONTENT, content);
        }
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // 显示TextView 即可完成功能
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(mTextBgColor);
        // Horizontal padding uses the 10 dimension and vertical padding the 20 one.
        layout.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mMsgTxt = new TextView(getContext());
        layout.addView(mMsgTxt, params);
        // An empty message hides the TextView, leaving only the padded background.
        if (!TextUtils.isEmpty(mMsgString)) {
            mMsgTxt.setVisibility(View.VISIBLE);
            mMsgTxt.setText(mMsgString);
        } else {
            mMsgTxt.setVisibility(View.GONE);
        }
        // A zero color or size skips the call, so the TextView keeps its default.
        if (mMsgTxtColor != 0) {
            mMsgTxt.setTextColor(mMsgTxtColor);
        }
        if (mMsgTxtSize != 0) {
            mMsgTxt.setTextSize(mMsgTxtSize);
        }
        return layout;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // Always overwrites mMsgString from the bundle; a missing key gives null, which hides the
        // text.
        mMsgString = bundle.getString(NOT_DIALOG_CONTENT);
        return false;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // Styles 0 and 1 use a white background with gray text, and style 2 a dark background with
        // light text. Both overwrite a color set earlier through setMsgTextColor, and other styles
        // keep the current values.
        switch (getStyle()) {
            case 0:
            case 1:
                mMsgTxtColor = ThemeManager.getColor(R.color.comm_read_gray);
                mTextBgColor = ThemeManager.getColor(R.color.comm_white);
                break;
            case 2:
                mMsgTxtColor = ThemeManager.getColor(R.color.comm_white_85);
                mTextBgColor = ThemeManager.getColor(R.color.comm_item_black);
                break;
            default:
                break;
        }
    }

    /**
     * 设置消息文字颜色.
     *
     * @param textColor ARGB格式的颜色.
     */
    public void setMsgTextColor(@ColorInt int textColor) {
        this.mMsgTxtColor = textColor;
    }

    /**
     * The size goes to TextView.setTextSize and is read as sp; zero keeps the default size.
     */
    public void setTextSize(int textSize) {
        mMsgTxtSize = textSize;
    }
}
