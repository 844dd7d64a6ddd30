/*
 * Shows the state of three switch lines as three circle images, a center image and a center label,
 * all taken from one bit mask. Every constructor calls init, which loads the closed and open
 * drawables for each circle, inflates the layout, attaches it and draws the default mask. After
 * that, setLineState stores a new mask and redraws. The redraw reads bits 0 to 2, picks an image
 * for each circle, dims the center image when all lines are off, and builds the label from theme
 * strings. setCenterTextColor then sets a fixed size and recolors the first "|" in the label, if
 * there is one.
 */
package com.galmevo.mcbctrlbox.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;

public class SwitchPanelView extends RelativeLayout {
    private View mRootView;
    private ImageView mImgCenter, mCircleOne, mCircleTwo, mCircleThree;
    private Drawable[] mImg1Resource, mImg2Resource, mImg3Resource;
    private TextView mCurText;

    /**
     * Index into each two-element drawable array: slot 0 holds the closed image and slot 1 the
     * open one, so init must fill the arrays in that order.
     */
    private static final int POSTION_CLOSE = 0;
    private static final int POSTION_OPEN = 1;
    private Context mContext;
    /**
     * Default mask 0x0D is binary 1101, so lines one and three show open and line two shows
     * closed; bit 3 and higher bits are never read.
     */
    private int mRoadState = 0x0D;

    private static final int BIT_ONE = 1;
    private boolean onoff1, onoff2, onoff3;
    /**
     * Size in dip, applied again on every redraw.
     */
    private int normalTxtSize = 48;

    public SwitchPanelView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SwitchPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SwitchPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private Drawable getDrawabel(int res) {
        return ThemeManager.getDrawable(res);
    }

    private String getString(@StringRes int res) {
        return ThemeManager.getString(res);
    }

    private void init() {
        mImg1Resource = new Drawable[] { getDrawabel(R.drawable.cbox_line_close_1), getDrawabel(R.drawable.cbox_line_open_1) };
        mImg2Resource = new Drawable[] { getDrawabel(R.drawable.cbox_line_close_2), getDrawabel(R.drawable.cbox_line_open_2) };
        mImg3Resource = new Drawable[] { getDrawabel(R.drawable.cbox_line_close_3), getDrawabel(R.drawable.cbox_line_open_3) };

        // Inflating with a null parent ignores the layout root's own layout params, so the view is
        // sized here instead: MATCH_PARENT and centered in this RelativeLayout.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.cbox_switch_panel_view, null);
        mImgCenter = (ImageView) mRootView.findViewById(R.id.cbox_switch_center);
        mCircleOne = (ImageView) mRootView.findViewById(R.id.cbox_switch_1);
        mCircleTwo = (ImageView) mRootView.findViewById(R.id.cbox_switch_2);
        mCircleThree = (ImageView) mRootView.findViewById(R.id.cbox_switch_3);
        mCurText = (TextView) mRootView.findViewById(R.id.cbox_tv_switch_center);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mRootView, layoutParams);
        // Draws the default mask once, so the view never shows the raw layout.
        resetImgAndTextByState();
    }

    private void resetImgAndTextByState() {
        StringBuilder localStringBuilder = new StringBuilder();
        // Bit n gives line n+1. For example, mask 0x06 (binary 110) gives onoff1 false and onoff2
        // and onoff3 true, so the mixed branch runs and the label becomes path two, separator,
        // path three.
        onoff1 = (mRoadState >> 0 & BIT_ONE) == BIT_ONE;
        onoff2 = (mRoadState >> 1 & BIT_ONE) == BIT_ONE;
        onoff3 = (mRoadState >> 2 & BIT_ONE) == BIT_ONE;
        // When all three lines are on or all are off, one summary label replaces the list of
        // paths.
        if (onoff1 && onoff2 && onoff3) {
            localStringBuilder.append(getString(R.string.bsvw_swpn_all_open));
            mImgCenter.setAlpha(0xFF);
            mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
            mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
        } else if (!onoff1 && !onoff2 && !onoff3) {
            localStringBuilder.append(getString(R.string.bsvw_swpn_all_close));
            // Alpha 0x32 is 50 out of 255, which dims the center image only when every line is
            // off.
            mImgCenter.setAlpha(0x32);
            mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
            mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
        } else {
            mImgCenter.setAlpha(0xFF);
            if (onoff1) {
                mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                localStringBuilder.append(getString(R.string.bsvw_swpn_path_one));
            } else {
                mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
            }
            if (onoff2) {
                mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                // A separator is added only after some text exists, so the label never starts with
                // one.
                if (localStringBuilder.length() > 0) {
                    localStringBuilder.append(getString(R.string.bsvw_swpn_separ));
                }
                localStringBuilder.append(getString( R.string.bsvw_swpn_path_two));
            } else {
                mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
            }
            if (onoff3) {
                mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
                if (localStringBuilder.length() > 0) {
                    localStringBuilder.append(getString(R.string.bsvw_swpn_separ));
                }
                localStringBuilder.append(getString(R.string.bsvw_swpn_path_three));
            } else {
                mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
            }
        }
        setCenterTextColor(mCurText, localStringBuilder.toString(), normalTxtSize);
    }

    private void setCenterTextColor(TextView tv, String str, int textSize) {
        // The size is set on every call, so any size changed elsewhere is overwritten on the next
        // redraw.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        if (!str.contains("|")) {
            tv.setText(str);
        } else {
            SpannableString localSpannableString = new SpannableString(str);
            int index = str.indexOf("|");
            // 0x80FFFFFF is white at about half opacity, and flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Only the one character at the first "|" is tinted;
            // any later "|" keeps the normal color.
            localSpannableString.setSpan(new ForegroundColorSpan(0x80FFFFFF), index, index + 1, 33);
            tv.setText(localSpannableString);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Takes any int, and only its low three bits matter. The redraw runs at once and changes
     * views, so call this on the UI thread.
     */
    public void setLineState(int stat) {
        mRoadState = stat;
        resetImgAndTextByState();
    }
}
