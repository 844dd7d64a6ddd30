/*
 * Dialog for picking a compatibility level: default, level 1 or level 2. showThisDialog sets the
 * listener and the current mode before showing, and getContentView reads both when it builds the
 * three option views. A tap on an option stores the new mode, moves the selection highlight, tags
 * the view with the mode and passes the view to the listener. The dialog then closes.
 */
package com.galmevo.mcbgw.impl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

/**
 *  兼容级别修改.
 */

public class McbGwCompatLevelFragment extends BaseDialogFragment {
    // 默认
    public static final int MODE_DEFAULT = 0;
    // 1级
    public static final int MODE_LEVEL_1 = 1;
    // 2级
    public static final int MODE_LEVEL_2 = 2;

    private TextView mTxtMode1;
    private TextView mTxtMode2;
    private TextView mTxtMode3;
    private View.OnClickListener mOnClickListener = null;
    /**
     * Holds one of the three MODE values. initCurrentMode shows any other value as the default
     * option.
     */
    private int mCurMode = MODE_DEFAULT;

    @Override
    protected View getContentView (LayoutInflater inflater, ViewGroup parent) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.mbgw_dialog_compat_level, null);
        ThemeManager.setBackground(linearLayout, UiUtils.View.createRectDrawable(mColorBgRid, true, true, true, true));
        // Clickable so that taps on the panel background are consumed by the panel rather than
        // passing to views behind it.
        linearLayout.setClickable(true);

        mTxtMode1 = (TextView) linearLayout.findViewById(R.id.txt_compat_level_mode_1);
        mTxtMode2 = (TextView) linearLayout.findViewById(R.id.txt_compat_level_mode_2);
        mTxtMode3 = (TextView) linearLayout.findViewById(R.id.txt_compat_level_mode_3);

        // Each option gets its own state-list drawable from a separate call, outlined in the main
        // colour when selected and in gray otherwise.
        ThemeManager.setBackground(mTxtMode1, createShapeDrawable());
        ThemeManager.setBackground(mTxtMode2, createShapeDrawable());
        ThemeManager.setBackground(mTxtMode3, createShapeDrawable());

        mTxtMode1.setText(ThemeManager.getString(R.string.bsvw_comm_default));
        mTxtMode2.setText(ThemeManager.getString(R.string.mbgw_level) + "1");
        mTxtMode3.setText(ThemeManager.getString(R.string.mbgw_level) + "2");

        // Highlights the preset mode before any click listener is attached.
        initCurrentMode();
        // Without a listener the options are drawn but do not respond to taps, so
        // setOnClickListener must be called before the view is built.
        if (mOnClickListener != null) {
            mTxtMode1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    mCurMode = MODE_DEFAULT;
                    initCurrentMode();
                    // The tag carries the chosen mode as an Integer, for example 1 after a tap on
                    // the level-1 option, for the listener to read.
                    v.setTag(mCurMode);
                    mOnClickListener.onClick(v);
                    dismiss();
                }
            });

            mTxtMode2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    mCurMode = MODE_LEVEL_1;
                    initCurrentMode();
                    v.setTag(mCurMode);
                    mOnClickListener.onClick(v);
                    dismiss();
                }
            });

            mTxtMode3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    mCurMode = MODE_LEVEL_2;
                    initCurrentMode();
                    v.setTag(mCurMode);
                    mOnClickListener.onClick(v);
                    dismiss();
                }
            });
        }

        return linearLayout;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arguments) {
        return false;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setCurrentMode(int curMode) {
        mCurMode = curMode;
    }

    /**
     * Leaves exactly one of the three views selected. The level-1 and default branches clear the
     * third view after the switch, while level 2 sets all three itself and returns early.
     */
    private void initCurrentMode () {
        switch (mCurMode) {
            case MODE_LEVEL_1:
                mTxtMode1.setSelected(false);
                mTxtMode2.setSelected(true);
                break;

            case MODE_LEVEL_2:
                mTxtMode1.setSelected(false);
                mTxtMode2.setSelected(false);
                mTxtMode3.setSelected(true);
                return;

            // Any unknown mode, for example 5, lands here and selects the default option.
            default:
                mTxtMode1.setSelected(true);
                mTxtMode2.setSelected(false);
                break;
        }
        mTxtMode3.setSelected(false);
    }

    private Drawable createShapeDrawable() {
        final int radius = ThemeManager.getDimens(R.dimen.fmwk_dimen_8);
        final int gray = ThemeManager.getColor(R.color.comm_gray);
        final int main = ThemeManager.getColor(R.color.comm_main);
        Drawable normal = UiUtils.View.buildShapeStrokeDrawable(gray, gray, 1, radius);
        Drawable selected = UiUtils.View.buildShapeStrokeDrawable(main, main, 1, radius);
        return UiUtils.View.buildStateListDrawable(null, selected, selected, normal);
    }

    /**
     * curMode arrives as a short and is widened to int. A value outside 0 to 2 is shown as the
     * default option.
     */
    public static void showThisDialog (@NonNull BaseFragment baseFragment, short curMode, View.OnClickListener listener) {
        McbGwCompatLevelFragment dialog = new McbGwCompatLevelFragment();
        dialog.setOnClickListener(listener);
        dialog.setCurrentMode(curMode);
        dialog.show(baseFragment);
    }
}
