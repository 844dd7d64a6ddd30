/*
 * Shows a waiting or progress dialog in which the tip text, the center text, the center image, and
 * either an outer ring image or a donut progress ring are each shown or hidden on their own. The
 * setters only store fields. refreshDialog copies those fields onto the views, and getContentView
 * calls it once after looking the views up, so any change made after that needs another
 * refreshDialog call. initSelfStyle picks the background and tint colors for the chosen style.
 * dismiss cancels both animations before closing.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.progress.CustomDonutProgress;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 数据初始化, 刷新等待, 进度显示 对话框
 * <p>提示文字, 中心文字, 中心图片, 外环图片(或进度圆环) 各自独立显示; 中心图片与外环图片可设置动画</p>
 */
public class WaitDialogFragment extends BaseDialogFragment{
    /**
     * Bundle key for the tip text; newInstance writes it and initArguments reads it back.
     */
    private static final String KEY_CONTENT = "key.wdf.content";

    //UI
    private TextView mTxtTips;                  // 提示文字控件
    private TextView mCenterText;               //圆环中心文字显示
    private ImageView mImgVRound;               // 加载图片外环控件
    private ImageView mImgVClear;               // 加载图片中心控件
    private CustomDonutProgress mDonutProgress;//圆环进度

    // 进度配置
    private int mCurProgress = 0; //当前进度
    private int mMaxProgress = 100;//总进度
    /**
     * When true, the donut ring takes the place of the outer ring image, and refreshDialog hides
     * mImgVRound even if mRoundRid is set.
     */
    private boolean mShowProgress = false;//是否显示圆环

    @DrawableRes private int mRoundRid = 0;     //圆环资源
    @DrawableRes private int mCenterRid = 0;//圆环中心图标

    /**
     * A value of 0 here or in mCenterColor means no tint, because refreshDialog applies a color
     * filter only for nonzero colors; a fully transparent tint therefore cannot be requested.
     */
    @ColorInt private  int mRoundColor = 0;     // 圆环颜色
    @ColorInt private int mCenterColor = 0;    //中心图片颜色

    // UI 的颜色配置
    @ColorInt private int mContentColor = 0;   // 提示语文字颜色
    /**
     * Set by initSelfStyle and applied as the view background in getContentView, so it must be
     * chosen before the view is created.
     */
    @DrawableRes private int mShapeBgRid = 0;  // 对话框背景资源

    // 动画
    private Animation mAnimationCenter = null;   // 内圈动画
    private Animation mAnimationRound = null;   // 外圈动画

    private String mCenterMsg;  //圆环中心文字
    private String mContentTips; // 提示语

    /**
     * Defaults to the bundled ring and center drawables, so both images show unless a setter
     * clears them with 0. The padding is a quarter of the screen width, for example 270 px on a
     * 1080 px wide screen. Style 2 matches the initSelfStyle case with the black background and
     * white colors.
     */
    public WaitDialogFragment() {
        mRoundRid = R.drawable.bsvw_comm_dialog_round;
        mCenterRid = R.drawable.bsvw_comm_dialog_clear;

        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
        setAutoPaddingPx(SysUtils.Screen.getScreenWidth() / 4);

        setTouchCancelEnable(false);
        setStyle((byte) 2);
    }


    /**
     * Stores the tips only when they are non-empty; for null or empty text the bundle has no key,
     * and initArguments then reads null.
     */
    static WaitDialogFragment newInstance(String tips) {
        WaitDialogFragment fragment = new WaitDialogFragment();
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(tips)){
            bundle.putString(KEY_CONTENT, tips);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void dismiss() {
        // Cancelling and clearing both animations means a later show will not animate unless new
        // ones are passed to setAnimationCenter or setAnimationRound.
        if (mAnimationRound != null) {
            mAnimationRound.cancel();
            mAnimationRound = null;
        }
        if (mAnimationCenter != null) {
            mAnimationCenter.cancel();
            mAnimationCenter = null;
        }
        super.dismiss();
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bsvw_dialog_fragment_wait, container, false);
        mImgVRound = (ImageView) view.findViewById(R.id.bsvw_imgv_dialog_round);
        mImgVClear = (ImageView) view.findViewById(R.id.bsvw_imgv_dialog_clear);
        mTxtTips = (TextView) view.findViewById(R.id.bsvw_txt_dialog_tips);
        mDonutProgress = (CustomDonutProgress) view.findViewById(R.id.bsvw_donut_progress);
        mCenterText = (TextView) view.findViewById(R.id.bsvw_donut_center_txt);

        //设置背景
        view.setBackgroundResource(mShapeBgRid);

        // Applies every stored setting now that the views exist; before this point refreshDialog
        // returns without doing anything.
        refreshDialog();
        return view;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // A tip already given through setContentTips wins over the one stored in the arguments.
        if(TextUtils.isEmpty(mContentTips)){
            mContentTips = bundle.getString(KEY_CONTENT);
        }
        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // Cases 0 and 1 share the light look; any other style value leaves the colors and
        // background as they were, which is 0 unless set before.
        switch (getStyle()) {
            case 0:
            case 1:
                // 背景
                mShapeBgRid = R.drawable.bsvw_shape_round_wait_dialog_white;
                // 文字颜色
                mContentColor = ThemeManager.getColor(R.color.comm_black);
                // 外环颜色
                mRoundColor = ThemeManager.getColor(R.color.comm_black);
                // 中心图片颜色
                mCenterColor = ThemeManager.getColor(R.color.comm_black);
                break;

            case 2:
                // 背景
                mShapeBgRid = R.drawable.bsvw_shape_round_wait_dialog_black;
                // 文字颜色
                mContentColor = ThemeManager.getColor(R.color.comm_white);
                // 外环颜色
                mRoundColor = ThemeManager.getColor(R.color.comm_white);
                // 中心图片颜色
                mCenterColor = ThemeManager.getColor(R.color.comm_white);
                break;
        }
    }

    public void refreshDialog() {
        // Returns early while the views are not yet created, so values set before getContentView
        // reach the screen through its own call.
        if (mTxtTips == null || mImgVRound == null || mImgVClear == null || mDonutProgress == null) {
            return;
        }

        //设置弹出框文字信息
        if (!TextUtils.isEmpty(mContentTips)) {
            mTxtTips.setVisibility(View.VISIBLE);
            mTxtTips.setText(mContentTips);
            mTxtTips.setTextColor(mContentColor);
        } else {
            mTxtTips.setVisibility(View.GONE);
        }

        //设置圆环中心文字信息
        if(!TextUtils.isEmpty(mCenterMsg)){
            mCenterText.setText(mCenterMsg);
            mCenterText.setVisibility(View.VISIBLE);
        }else{
            mCenterText.setVisibility(View.GONE);
        }

        //图片控件是否显示
        if (mCenterRid != 0) {
            mImgVClear.setVisibility(View.VISIBLE);
            mImgVClear.setImageResource(mCenterRid);
            if (mCenterColor != 0) {
                mImgVClear.setColorFilter(mCenterColor, PorterDuff.Mode.SRC_IN);
            }

            // hasStarted stays true once an animation has begun, so repeated refreshes do not
            // restart it from the beginning.
            if (mAnimationCenter != null && !mAnimationCenter.hasStarted()) {
                mImgVClear.startAnimation(mAnimationCenter);
            }
        } else {
            mImgVClear.setVisibility(View.GONE);
        }

        // 圆环滚动是否显示
        if (mShowProgress) {
            mDonutProgress.setVisibility(View.VISIBLE);
            mDonutProgress.setMax(mMaxProgress);
            mDonutProgress.setProgress(mCurProgress);
        } else {
            mDonutProgress.setVisibility(View.GONE);
            // 外环
            if (mRoundRid != 0) {
                mImgVRound.setVisibility(View.VISIBLE);
                mImgVRound.setImageResource(mRoundRid);
                if (mRoundColor != 0) {
                    mImgVRound.setColorFilter(mRoundColor, PorterDuff.Mode.SRC_IN);
                }

                if (mAnimationRound != null && !mAnimationRound.hasStarted()) {
                    mImgVRound.startAnimation(mAnimationRound);
                }
                // Returning skips the final line that hides the ring image, which is therefore
                // reached only when progress is shown or no ring resource is set.
                return;
            }
        }
        mImgVRound.setVisibility(View.GONE);
    }


    /**
     * 设置动画中心
     */
    public void setAnimationCenter(@NonNull Animation mAnimationCenter) {
        this.mAnimationCenter = mAnimationCenter;
    }

    /**
     * 设置外环动画
     */
    public void setAnimationRound(@NonNull Animation mAnimationRound) {
        this.mAnimationRound = mAnimationRound;
    }

    /**
     * 设置中心图片颜色
     */
    public void setCenterColor(@ColorInt int mCenterColor) {
        this.mCenterColor = mCenterColor;
    }

    public void setCenterMsg(String centerMsg){
        mCenterMsg = centerMsg;
    }

    /**
     * 设置中心图片
     */
    public void setCenterRid(@DrawableRes int mCenterRid) {
        this.mCenterRid = mCenterRid;
    }

    /**
     * 设置提示语文字颜色
     */
    public void setContentColor(@ColorInt int mContentColor) {
        this.mContentColor = mContentColor;
    }

    /**
     * 设置文字提示
     */
    public void setContentTips(String tips) {
        mContentTips = tips;
    }

    /**
     * Only stored; on an open dialog the new value appears after the next refreshDialog call.
     * Nothing checks it against mMaxProgress.
     */
    public void setCurProgress(int curProgress){
        mCurProgress = curProgress;
    }

    public void setMaxProgress(int maxProgress){
        mMaxProgress = maxProgress;
    }

    public void setRoundColor(@ColorInt int color){
        mRoundColor = color;
    }


    /**
     * 设置外环资源
     */
    public void setRoundRid(@DrawableRes int mRoundRid) {
        this.mRoundRid = mRoundRid;
    }

    /**
     * Only stored; refreshDialog reads it to choose between the donut and the ring image.
     */
    public void setShowProgress(boolean showProgress){
        mShowProgress = showProgress;
    }
}
