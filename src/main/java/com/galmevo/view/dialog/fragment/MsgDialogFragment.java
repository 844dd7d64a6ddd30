/*
 * Shows a vertically centered message dialog with an optional icon and an optional text, placed
 * side by side or stacked. newInstance stores the content and drawable id as arguments, and
 * initArguments fills only the fields still empty. initSelfStyle picks the text color for the
 * style. getContentView inflates the layout and applies the icon, tint, animation, text and
 * gravity. An Animation given through setAnimation is started on the icon when the view is built
 * and canceled in dismiss before the base class dismisses.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 默认提供的 MessageDialog.<p>
 * 详细方法 {@link BaseDialogFragment}.
 */
public class MsgDialogFragment extends BaseDialogFragment {
    private static final String KEY_CONTENT = "key.mdf.content";
    private static final String KEY_IMAGE = "key.mdf.image";

    private ImageView mImgVIcon = null;
    private String mMsgContent = null;
    private int mMsgTxtSize = 18;
    private int mMsgTxtColor = 0;
    /**
     * Integer.MAX_VALUE marks that no gravity was set, which lets getContentView choose one from
     * the icon and the mode.
     */
    private int mMsgTxtGravity = Integer.MAX_VALUE;
    /**
     * A zero drawable id means no icon, and a zero drawable color means no tint.
     */
    private int mDrawableRid = 0;
    private int mDrawableColor = 0;
    private boolean mHorizontalMode = true;
    private Animation mAnimation = null;

    public MsgDialogFragment() {
        // Starts with the light text color; initSelfStyle overwrites it for styles 0, 1 and 2.
        mMsgTxtColor = ThemeManager.getColor(R.color.comm_read_gray);
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
    }

    static MsgDialogFragment newInstance(String msgContent, int drawableRid) {
        MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

        Bundle bundle = new Bundle();
        // Empty content and a zero drawable id are not stored, and getString and getInt read them
        // back later as null and 0.
        if (!TextUtils.isEmpty(msgContent)) {
            bundle.putString(KEY_CONTENT, msgContent);
        }
        if (drawableRid != 0) {
            bundle.putInt(KEY_IMAGE, drawableRid);
        }
        msgDialogFragment.setArguments(bundle);
        return msgDialogFragment;
    }

    @Override
    public void dismiss() {
        // Cancels the icon animation before handing off to the base dismiss.
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        super.dismiss();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout
                .bsvw_dialog_fragment_msg, container, false);
        rootView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        TextView txtMsg = (TextView) rootView.findViewById(R.id.bsvw_txt_dialog_msg);
        mImgVIcon = (ImageView) rootView.findViewById(R.id.bsvw_imgv_dialog_icon);

        if (mHorizontalMode) {
            rootView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            rootView.setOrientation(LinearLayout.VERTICAL);
        }

        rootView.setClickable(true);
        // The tint and the animation apply only when an icon is shown; with no icon the view is
        // GONE.
        if (mDrawableRid != 0) {
            mImgVIcon.setVisibility(View.VISIBLE);
            Drawable iconDrawable = ThemeManager.getDrawable(mDrawableRid);
            mImgVIcon.setImageDrawable(iconDrawable);

            if (mDrawableColor != 0) {
                mImgVIcon.setColorFilter(mDrawableColor, PorterDuff.Mode.SRC_IN);
            }
            if (mAnimation != null) {
                mImgVIcon.startAnimation(mAnimation);
            }
        } else {
            mImgVIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mMsgContent)) {
            // 修改text内容
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(mMsgContent);
            txtMsg.setTextSize(mMsgTxtSize);
            txtMsg.setTextColor(mMsgTxtColor);

            int gravity;
            // Without an explicit gravity, the text aligns to the start and centers vertically
            // beside an icon in horizontal mode. In vertical mode it centers horizontally at the
            // top below the icon, and with no icon it centers both ways.
            if (mMsgTxtGravity != Integer.MAX_VALUE) {
                gravity = mMsgTxtGravity;
            } else {
                gravity = mDrawableRid != 0 ? (mHorizontalMode ?
                        Gravity.START|Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL|Gravity.TOP)
                        : Gravity.CENTER;
            }
            txtMsg.setGravity(gravity);
        } else {
            txtMsg.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // Values already set through setMsgContent or setDrawableRid take precedence over the
        // arguments.
        if (TextUtils.isEmpty(mMsgContent)) {
            mMsgContent = bundle.getString(KEY_CONTENT);
        }
        if (mDrawableRid == 0) {
            mDrawableRid = bundle.getInt(KEY_IMAGE);
        }
        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // Overwrites mMsgTxtColor unconditionally for styles 0 to 2, so a setTextColor call made
        // before this runs is lost. Any other style keeps the current color.
        switch (getStyle()) {
            case 0:
            case 1:
                mMsgTxtColor = ThemeManager.getColor(R.color.comm_read_gray);
                break;
            case 2:
                mMsgTxtColor = ThemeManager.getColor(R.color.comm_white_85);
                break;
            default:
                break;
        }
    }

    /**
     * 设置动画对象.
     *
     * @param animation 动画对象.
     */
    public void setAnimation(@NonNull Animation animation) {
        this.mAnimation = animation;
    }

    /**
     * 设置drawable颜色.
     *
     * @param drawableColor ARGB格式的颜色.
     */
    public void setDrawableColor(@ColorInt int drawableColor) {
        this.mDrawableColor = drawableColor;
    }

    /**
     * 设置drawable 资源.
     *
     * @param drawableRid drawable 资源Id.
     */
    public void setDrawableRid(@DrawableRes int drawableRid) {
        this.mDrawableRid = drawableRid;
    }

    /**
     * 设置Msg text 字符串内容.
     *
     * @param msgRid msg字符串资源
     */
    public void setMsgContent(@StringRes int msgRid) {
        // The string is resolved at once through ThemeManager, and only the resulting text is
        // kept.
        this.mMsgContent = ThemeManager.getString(msgRid);
    }

    /**
     * 设置Msg内容.
     * @param msgContent msg内容
     */
    public void setMsgContent(String msgContent) {
        this.mMsgContent = msgContent;
    }

    /**
     * 设置文字的对齐方式.
     *
     * @param gravity 对齐方式 {@link Gravity}
     */
    public void setMsgGravity(int gravity) {
        // Passing Integer.MAX_VALUE restores the automatic gravity choice.
        this.mMsgTxtGravity = gravity;
    }

    /**
     * 设置字体颜色.
     *
     * @param textColor ARGB格式的颜色.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.mMsgTxtColor = textColor;
    }

    /**
     * 设置字体大小.
     *
     * @param textSize 字体尺寸.
     */
    public void setTextSize(int textSize) {
        this.mMsgTxtSize = textSize;
    }

    /**
     * 设置ViewMode 模式 水平 or 垂直.
     *
     * @param hzMode 为true 水平显示 false 垂直显示.
     */
    public void setViewHzMode(boolean hzMode) {
        this.mHorizontalMode = hzMode;
        // Also sets the base class's auto padding in pixels: the 20 dimension in horizontal mode
        // and the 64 one in vertical mode.
        setAutoPaddingPx(ThemeManager.getDimens(mHorizontalMode ? R.dimen.fmwk_dimen_20 : R.dimen.fmwk_dimen_64));
    }
}
