/*
 * Wraps exactly one EditText and adds an eye toggle on its right edge that switches the text
 * between masked and plain display. onFinishInflate takes the single child, sizes the toggle from
 * the EditText's layout height and pads the text so it does not run under the toggle. The toggle
 * is shown only while the EditText has focus. Background calls on the container are forwarded to
 * the EditText, and refreshEditStatus keeps the checked flag, the transformation method and the
 * toggle's selected state in step.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 输入框容器
 */
public class EditInputLayout extends RelativeLayout {

    private EditText mEdit;
    private FreeTintImageView mEyesIcon;
    private boolean mIsChecked;

    public EditInputLayout(Context context) {
        this(context, null);
    }

    public EditInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires exactly one EditText child; any other layout, or a second pass once the toggle
        // exists, throws.
        if (getChildCount() == 1 && getChildAt(0) instanceof EditText && mEyesIcon == null) {
            this.mEdit = (EditText) getChildAt(0);
        } else {
            throw new RuntimeException("EditInputLayout only for one EditText ");
        }

        RelativeLayout.LayoutParams editLp = (LayoutParams) mEdit.getLayoutParams();
        // Needs a fixed pixel height, since the toggle is a square of that size. For a height of
        // 50 px the toggle is 50 x 50 with 10 px padding, and the text gains 50 px of right
        // padding.
        int size = editLp.height;
        int padding = size / 5;
        mEdit.setPadding(mEdit.getPaddingLeft(), mEdit.getPaddingTop(), mEdit.getPaddingRight() + size, mEdit.getPaddingBottom());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mEyesIcon = new FreeTintImageView(getContext());
        mEyesIcon.setPadding(padding, padding, padding, padding);
        mEyesIcon.setColorStateList(buildDefColorList());
        mEyesIcon.setImageResource(getToggleRes());
        mEyesIcon.setFocusable(true);
        mEyesIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsChecked = !mIsChecked;
                refreshEditStatus(mIsChecked);
            }
        });
        // Added after the EditText, so it is drawn above it.
        addView(mEyesIcon, lp);

        initEditText();
    }


    @Override
    public void setBackground(Drawable background) {
        // Until onFinishInflate has found the EditText this has no effect, and the container
        // itself never receives the background.
        if(mEdit != null) {
            mEdit.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if(mEdit != null) {
            mEdit.setBackgroundDrawable(background);
        }
    }

    private void initEditText() {
        // Kept hidden until the EditText gains focus.
        mEyesIcon.setVisibility(INVISIBLE);
        mEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEyesIcon.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            }
        });
    }

    private void refreshEditStatus(boolean selected) {
        // Checked means masked: true selects the password transformation and false shows plain
        // text.
        mIsChecked = selected;
        if (mEyesIcon != null) {
            // Saves the cursor's end position so it can be restored after the transformation
            // changes.
            final int selection = mEdit.getSelectionEnd();
            mEdit.setTransformationMethod(selected ?
                    PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            mEdit.setSelection(selection);
            mEyesIcon.setSelected(selected);
        }
    }

    /**
     * Builds two 1 dp outlines with 5 dp corners over a transparent fill, one grey and one in the
     * main colour, and lets UiUtils combine them into one state drawable; the grey outline is
     * reused for the disabled state.
     */
    private static Drawable buildRectEditBgDrawable(Context context) {
        int transColor = context.getResources().getColor(R.color.transparent);
        int normalColor = context.getResources().getColor(R.color.comm_grayer);
        int pressColor = context.getResources().getColor(R.color.comm_main);

        int normalStroke = SysUtils.Dimen.dp2px(context, 1);
        int pressStroke = SysUtils.Dimen.dp2px(context, 1);

        int rect = SysUtils.Dimen.dp2px(context, 5);

        Drawable normalDrawable = UiUtils.View.buildShapeStrokeDrawable(normalColor, transColor, normalStroke, rect);
        Drawable pressDrawable = UiUtils.View.buildShapeStrokeDrawable(pressColor, transColor, pressStroke, rect);
        Drawable disableDrawable = UiUtils.View.buildShapeStrokeDrawable(normalColor, transColor, normalStroke, rect);

        return UiUtils.View.buildFocusStateDrawable(normalDrawable, pressDrawable, disableDrawable);
    }

    private ColorStateList buildDefColorList() {
        int selColor = getResources().getColor(R.color.comm_main);
        int normalColor = getResources().getColor(R.color.comm_read_gray);
        return UiUtils.View.buildColorStateListDrawable(0, normalColor, selColor, selColor);
    }

    /**
     * Does nothing until inflation has created the toggle.
     */
    public void setToggleColorList(@NonNull ColorStateList colorStateList) {
        if (mEyesIcon != null) {
            mEyesIcon.setColorStateList(colorStateList);
            mEyesIcon.setImageResource(getToggleRes());
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Before inflation this only stores the flag and leaves the EditText unchanged.
     */
    public void setChecked(boolean checked) {
        refreshEditStatus(checked);
    }

    private @DrawableRes int getToggleRes() {
        return R.drawable.bsvw_ic_eye;
    }
}
