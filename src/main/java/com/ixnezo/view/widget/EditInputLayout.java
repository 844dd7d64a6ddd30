/*
 * Wraps the single EditText declared inside it and adds a tinted eye icon at its right edge that
 * switches the text between masked and plain display. After inflation it gives the EditText a
 * rounded outline that depends on focus, widens its right padding to make room for the icon, and
 * shows the icon only while the field has focus. mIsChecked holds the toggle state. Icon clicks
 * and setChecked both go through refreshEditStatus, which swaps the transformation method and
 * keeps the cursor where it was. Backgrounds set on this layout are passed to the EditText
 * instead.
 */
package com.ixnezo.view.widget;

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

import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;
import com.galmevo.airplug.R;

/**
 * 带有开关密码显示图标的 EditText 视图容器，位于 editText 的右侧
 */

public class EditInputLayout extends RelativeLayout{

    private EditText mEdit;
    private FreeTintImageViewLib mEyesIcon;
    private boolean mIsChecked;


    public EditInputLayout(Context context) {
        this(context, null);
    }

    public EditInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Tint list for the eye icon, built by ViewUtils from read_gray and main_color, with
     * main_color passed for two of the states.
     */
    private ColorStateList buildDefColorList() {
        final int black = getResources().getColor(R.color.main_color);
        return ViewUtils.buildColorStateListDrawable(0, getResources().getColor(R.color.read_gray), black, black);
    }

    /**
     * All three outlines share a transparent fill, a 1 dp stroke and 5 dp corners; nor_bg and
     * dis_bg use the grayer stroke, pre_bg uses main_color, and ViewUtils combines them by focus
     * state.
     */
    private static Drawable buildRectEditBgDrawable(Context context) {

        final int TRANS = context.getResources().getColor(R.color.transparent);
        final int nor_color = context.getResources().getColor(R.color.grayer);
        final int pre_color = context.getResources().getColor(R.color.main_color);
        final int stroke_width = ScreenUtil.dp2px(context, 1);
        final int solid_r = ScreenUtil.dp2px(context, 5);

        Drawable nor_bg = ViewUtils.buildShapeStrokeDrawable(nor_color, TRANS, stroke_width, solid_r);
        Drawable pre_bg = ViewUtils.buildShapeStrokeDrawable(pre_color, TRANS, stroke_width, solid_r);
        Drawable dis_bg = ViewUtils.buildShapeStrokeDrawable(nor_color, TRANS, stroke_width, solid_r);

        return ViewUtils.buildFocuseStateDrawable(nor_bg, pre_bg, dis_bg);

    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 密码状态转换
     * 
     * @param removePassword true 隐藏密码, false 显示密码
     */
    private void refreshEditStatus(boolean removePassword) {
        mIsChecked = removePassword;
        // If called before onFinishInflate, only the flag is stored, and the text display is not
        // changed until a later toggle.
        if (null != mEyesIcon) {
            // The selection end is saved here and put back after the transformation method
            // changes.
            int seleEnd = mEdit.getSelectionEnd();
            // true masks the text; false shows it plainly through HideReturnsTransformationMethod.
            if (removePassword) {
                mEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mEdit.setSelection(seleEnd);
            mEyesIcon.setSelected(removePassword);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Throws unless the layout holds exactly one child and that child is an EditText; it also
        // throws if the icon was already added.
        if (getChildCount() != 1
                || !(getChildAt(0) instanceof EditText)
                || null != mEyesIcon) {
            throw new RuntimeException("EditInputLayout only for one EditText ");

        } else {
            mEdit = (EditText) getChildAt(0);
            mEdit.setBackgroundDrawable(buildRectEditBgDrawable(getContext()));

            LayoutParams editLp = (LayoutParams) mEdit.getLayoutParams();


            // The EditText's layout height is used as a pixel size for the square icon and the
            // extra right padding, and a fifth of it pads the icon; for example, 50 px gives a 50
            // px icon with 10 px padding.
            final int height = editLp.height;
            final int padding = height / 5;


            mEdit.setPadding(mEdit.getPaddingLeft(), mEdit.getPaddingTop(),
                    mEdit.getPaddingRight() + height , mEdit.getPaddingBottom());

            LayoutParams iconLp = new LayoutParams(height, height);
            iconLp.addRule(ALIGN_PARENT_RIGHT);

            mEyesIcon = new FreeTintImageViewLib(getContext());
            mEyesIcon.setPadding(padding,padding,padding,padding);
            mEyesIcon.setColorStateList(buildDefColorList());
            mEyesIcon.setImageResource(getToggleRes());
            mEyesIcon.setFocusable(true);
            mEyesIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the state, then applies it to both the text display and the icon's
                    // selected state.
                    mIsChecked = !mIsChecked;
                    refreshEditStatus(mIsChecked);
                }
            });

            addView(mEyesIcon, iconLp);

            initEditText();
        }
    }

    @DrawableRes
    private int getToggleRes() {
        return R.drawable.ic_eye;
    }

    private void initEditText() {

        // Hidden until the EditText gains focus; INVISIBLE keeps the icon's space in the layout.
        mEyesIcon.setVisibility(INVISIBLE);

        mEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEyesIcon.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            }
        });
    }

    /**
     * Backgrounds are redirected to the EditText, so the layout itself receives none from this
     * call, and any set before inflation finishes are dropped.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mEdit != null) {
            mEdit.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (mEdit != null) {
            mEdit.setBackgroundDrawable(background);
        }
    }

    public void setChecked(boolean checked) {
        refreshEditStatus(checked);
    }

    /**
     * The image is set again after the new tint list is applied; nothing happens before the icon
     * exists.
     */
    public void setToggleColorList(@NonNull ColorStateList csl) {
        if (null != mEyesIcon) {
            mEyesIcon.setColorStateList(csl);
            mEyesIcon.setImageResource(getToggleRes());
        }
    }
}
