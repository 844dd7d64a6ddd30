/*
 * Builds an abstract dialog fragment that wraps a content view supplied by a subclass in a shared
 * frame with an optional title, up to three bottom buttons and separator lines. Setters store the
 * configuration in fields. onCreateView later reads those fields once: it passes the arguments to
 * initArguments, inflates the frame, applies the page-style colors, asks for the content view,
 * then shows or hides the title and buttons and picks rounded backgrounds based on which parts
 * have text. Button clicks, the back key and outside taps all go through the overridden dismiss,
 * which plays a hide animation before the real dismissal, and they report to an optional
 * OnDialogListener. onStart makes the window full width at the chosen gravity with a transparent
 * background. show(Fragment) uses the normal show when the host is resumed and a commit that
 * tolerates state loss otherwise.
 */
package com.galmevo.view.dialog.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.reflect.ReflectUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Dialog Framework Dialog框架. 根据需求,面板包括标题栏和底部控制按钮两个部分. 子类只需要继承该类,然后实现{@link #getContentView(LayoutInflater,
 * ViewGroup)}返回子类需要展现的View就可以.该类会自动处理展现样式和按钮逻辑等<br/>
 * <p>
 * 1. 标题栏没有标题就不显示.<br/>
 * 2. 底部按钮没有文字内容就不显示.<br/>
 * 3. 开启自动布局时,Content会根据Title和Button的显示情况自动填充圆角背景.<br/>
 * <p>
 * 该Dialog被设计成用代码创建的方式, 通过{@link #show(Fragment)} 或者 {@link #show(FragmentManager, String)}
 * 显示, 尽量不要在Layout中让其作为View 的根 View 或者子 View 显示
 */
public abstract class BaseDialogFragment extends DialogFragment implements IPageStyle {
    /**
     * Subclass view from getContentView; initBaseUiData may replace its background, so it must be
     * set before that method runs.
     */
    private View mContentView = null;
    private View mRootView = null;

    /**
     * Read twice: once in onCreateView for setCanceledOnTouchOutside, and again on every touch by
     * the decor-view listener installed in onStart.
     */
    private boolean mTouchCancel = true;

    private String mTitle = null;
    private TextView mTxtTitle = null;

    private String mPositiveMsg = null;
    private View.OnClickListener mPositiveListener = null;
    private Button mBtnPositive = null;
    private View mLine1 = null;

    /**
     * A value of 0 means no custom color, so setButtonTextColor leaves the button's layout color
     * in place.
     */
    private
    @ColorRes
    int mPositiveTextColorRid = 0;

    private String mNegativeMsg = null;
    private View.OnClickListener mNegativeListener = null;
    private Button mBtnNegative = null;
    private View mLine2 = null;

    private
    @ColorRes
    int mNegativeTextColorRid = 0;
    private View mLineTop = null;
    private View mLineTitle = null;

    private String mNeutralMsg = null;
    private View.OnClickListener mNeutralListener = null;
    private Button mBtnNeutral = null;

    private
    @ColorRes
    int mNeutralTextColorRid = 0;
    private LinearLayout mLlBottom = null;

    private OnDialogListener mDialogListener = null;
    private LinearLayout mLlContentView = null;
    private int mContentGravity = Gravity.CENTER;
    private boolean mAutoHandleLayout = false;
    private boolean mAutoPadding = true;
    /**
     * Evaluated when the instance is constructed, so the theme dimension is resolved then and not
     * at view creation.
     */
    private int mAutoPaddingPx = ThemeManager.getDimens(R.dimen.fmwk_dimen_20);
    private boolean mAutoDismiss = true;

    /**
     * Style 2 selects the black colors, 0 and 1 select the white ones, and createWhiteSelector
     * uses a fixed white selector only for 1.
     */
    private byte mPageStyle = 1;
    /// 外部主动设置的风格
    private boolean mUserSetPage = true;

    /**
     * When null, onCreateView installs the default back-key handler. A listener set earlier
     * replaces that handler entirely.
     */
    private DialogInterface.OnKeyListener mKeyListener = null;

    protected
    @ColorRes
    int mColorBgRid = R.color.comm_item_white;
    protected
    @ColorRes
    int mColorLineRid = R.color.bsvw_dialog_seperator_white;

    /**
     * 获取子类的Content内容
     *
     * @param inflater  The LayoutInflater
     * @param container The parent at View
     * @return 要展示的内容
     */
    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 初始化子类传递的参数
     *
     * @param bdl 所有的参数
     * @return 初始化结果
     */
    protected abstract boolean initArguments(@NonNull Bundle bdl);

    /**
     * 在{@link #show(Fragment)}中当fragment未处于resumed状态时被调用，
     * 通过反射设置显示状态后添加到FragmentManager并允许状态丢失的提交
     *
     * @param manager FragmentManager instance
     * @param tag     tag of the transaction
     */
    private void compatShow(FragmentManager manager, String tag) {
        // Sets the same two DialogFragment flags that the library's own show sets before it
        // commits, so dismissal bookkeeping behaves as if show had been used.
        ReflectUtils.setField(this, "mDismissed", false, true, true);
        ReflectUtils.setField(this, "mShownByMe", true, true, true);
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
            // after the host has saved its state. Any exception here is printed and swallowed, so
            // the dialog simply does not appear.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回子Content的layout params，子Dialog可以设置更高权值参数，默认宽度填充父容器
     *
     * @param parent 子Content的父容器
     * @return 子Content的layout params
     */
    @SuppressWarnings("WeakerAccess")
    protected LinearLayout.LayoutParams getChildContentLayoutParams(LinearLayout parent) {
        // Full width and wrap-content height. The result is used once, when the content view is
        // added to the frame in onCreateView.
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 页面风格初始化之后调用，子类可以在此处理自己的风格
     */
    protected void initSelfStyle() {
    }

    /**
     * Runs once, from onCreateView after the content view exists, so setter changes made after
     * that are not reflected in the views.
     */
    private void initBaseUiData() {
        if (TextUtils.isEmpty(mTitle)) {
            mTxtTitle.setVisibility(View.GONE);
            mLineTitle.setVisibility(View.GONE);
            // 内容View增加无标题的圆角
            if (mAutoHandleLayout) {
                // With no title the content becomes the top edge, so only its top corners are
                // rounded. If there are also no buttons, the branch below overwrites this with all
                // four corners rounded.
                mContentView.setBackgroundDrawable(UiUtils.View.createRectDrawable(
                        mColorBgRid, true, true, false, false));
            }
        } else {
            mTxtTitle.setVisibility(View.VISIBLE);
            mLineTitle.setVisibility(View.VISIBLE);
            mTxtTitle.setText(mTitle);
            // The title itself carries the top rounding, and the content's background is left as
            // the subclass set it.
            mTxtTitle.setBackgroundDrawable(UiUtils.View.createRectDrawable(
                    mColorBgRid, true, true, false, false));
        }

        boolean canPositive = !TextUtils.isEmpty(mPositiveMsg);
        boolean canNeutral = !TextUtils.isEmpty(mNeutralMsg);
        boolean canNegative = !TextUtils.isEmpty(mNegativeMsg);

        // Text decides visibility: a button whose message is null or empty is hidden even if it
        // has a listener.
        if (!canPositive && !canNeutral && !canNegative) {
            mLlBottom.setVisibility(View.GONE);
            mLineTop.setVisibility(View.GONE);
            // 内容View增加圆角
            if (mAutoHandleLayout) {
                if (TextUtils.isEmpty(mTitle)) {
                    // 上下都要填充圆角
                    mContentView.setBackgroundDrawable(UiUtils.View.createRectDrawable(
                            mColorBgRid, true, true, true, true));
                }else {
                    // 只要填充底部的圆角
                    mContentView.setBackgroundDrawable(UiUtils.View.createRectDrawable(
                            mColorBgRid, false, false, true, true));
                }
            }
        } else {
            mLlBottom.setVisibility(View.VISIBLE);
            mLineTop.setVisibility(View.VISIBLE);
            // The last visible button always gets the bottom-right corner and the first the
            // bottom-left. mLine2 shows whenever a button follows positive, and mLine1 only when
            // neutral and negative both show.
            if (canPositive && canNeutral && canNegative) {
                setButtonParams(mBtnPositive, mPositiveMsg, mPositiveListener);
                mBtnPositive.setBackgroundDrawable(createWhiteSelector(false, false, true, false));
                mLine2.setVisibility(View.VISIBLE);

                setButtonParams(mBtnNeutral, mNeutralMsg, mNeutralListener);
                mBtnNeutral.setBackgroundDrawable(createWhiteSelector(false, false, false, false));
                mLine1.setVisibility(View.VISIBLE);

                setButtonParams(mBtnNegative, mNegativeMsg, mNegativeListener);
                mBtnNegative.setBackgroundDrawable(createWhiteSelector(false, false, false, true));
            } else if (canPositive && canNeutral && !canNegative) {
                setButtonParams(mBtnPositive, mPositiveMsg, mPositiveListener);
                mBtnPositive.setBackgroundDrawable(createWhiteSelector(false, false, true, false));
                mLine2.setVisibility(View.VISIBLE);
                mBtnNegative.setVisibility(View.GONE);

                setButtonParams(mBtnNeutral, mNeutralMsg, mNeutralListener);
                mBtnNeutral.setBackgroundDrawable(createWhiteSelector(false, false, false, true));
                mLine1.setVisibility(View.GONE);
            } else if (!canPositive && canNeutral && canNegative) {
                mBtnPositive.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);

                setButtonParams(mBtnNeutral, mNeutralMsg, mNeutralListener);
                mBtnNeutral.setBackgroundDrawable(createWhiteSelector(false, false, true, false));

                setButtonParams(mBtnNegative, mNegativeMsg, mNegativeListener);
                mBtnNegative.setBackgroundDrawable(createWhiteSelector(false, false, false, true));
                mLine1.setVisibility(View.VISIBLE);
            } else if (canPositive && !canNeutral && canNegative) {
                setButtonParams(mBtnPositive, mPositiveMsg, mPositiveListener);
                mBtnPositive.setBackgroundDrawable(createWhiteSelector(false, false, true, false));
                mLine2.setVisibility(View.VISIBLE);
                mBtnNeutral.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);

                setButtonParams(mBtnNegative, mNegativeMsg, mNegativeListener);
                mBtnNegative.setBackgroundDrawable(createWhiteSelector(false, false, false, true));
            } else if (canPositive) {
                setButtonParams(mBtnPositive, mPositiveMsg, mPositiveListener);
                mBtnPositive.setBackgroundDrawable(createWhiteSelector(false, false, true, true));
                mBtnNeutral.setVisibility(View.GONE);
                mBtnNegative.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
            } else if (canNeutral) {
                mBtnPositive.setVisibility(View.GONE);

                setButtonParams(mBtnNeutral, mNeutralMsg, mNeutralListener);
                mBtnNeutral.setBackgroundDrawable(createWhiteSelector(false, false, true, true));
                mBtnNegative.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
            } else if (canNegative) {
                mBtnPositive.setVisibility(View.GONE);
                mBtnNeutral.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);

                setButtonParams(mBtnNegative, mNegativeMsg, mNegativeListener);
                mBtnNegative.setBackgroundDrawable(createWhiteSelector(false, false, true, true));
            }
            // Called after the visibility choices above, because it only colors buttons that ended
            // up visible.
            setButtonTextColor();
        }
    }

    private void initBaseView() {
        mLlContentView = (LinearLayout) mRootView.findViewById(R.id.bsvw_ll_dialog_content);
        mLlBottom = (LinearLayout) mRootView.findViewById(R.id.bsvw_ll_dialog_bottom);

        mTxtTitle = (TextView) mRootView.findViewById(R.id.bsvw_txt_dialog_title);
        // Makes the title consume its own touches, so taps on it are not passed to the decor-view
        // listener in onStart, which would dismiss on ACTION_UP.
        mTxtTitle.setClickable(true);

        mBtnPositive = (Button) mRootView.findViewById(R.id.bsvw_btn_dialog_positive);
        mLine1 = mRootView.findViewById(R.id.bsvw_view_dialog_line1);

        mBtnNegative = (Button) mRootView.findViewById(R.id.bsvw_btn_dialog_negative);
        mLine2 = mRootView.findViewById(R.id.bsvw_view_dialog_line2);

        mBtnNeutral = (Button) mRootView.findViewById(R.id.bsvw_btn_dialog_neutral);

        mLineTop = mRootView.findViewById(R.id.bsvw_view_dialog_line_top);
        mLineTitle = mRootView.findViewById(R.id.bsvw_view_dialog_line_title);
        // Horizontal padding only, in pixels from mAutoPaddingPx. It is applied here at view
        // creation, so later setAutoPadding or setAutoPaddingPx calls have no effect on an
        // existing view.
        if (mAutoPadding) {
            mRootView.setPadding(mAutoPaddingPx, 0, mAutoPaddingPx, 0);
        }
    }

    private void setButtonParams(Button button, String text,
                                 final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        // The caller's listener runs first. The dialog then dismisses if auto-dismiss is on or if
        // no listener was given, so a button without a listener always closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (mAutoDismiss || listener == null) {
                    BaseDialogFragment.this.dismiss();
                    if (mDialogListener != null) {
                        // Button dismissals report false, while the back-key and outside-touch
                        // paths report true.
                        mDialogListener.onDismiss(BaseDialogFragment.this, false);
                    }
                }
            }
        });
    }

    /**
     * Uses a ColorStateList resource, so pressed and disabled states can have their own text
     * colors.
     */
    private void setButtonTextColor() {
        if (mPositiveTextColorRid != 0 && mBtnPositive.getVisibility() == View.VISIBLE) {
            mBtnPositive.setTextColor(ThemeManager.getColorStateList(mPositiveTextColorRid));
        }

        if (mNegativeTextColorRid != 0 && mBtnNegative.getVisibility() == View.VISIBLE) {
            mBtnNegative.setTextColor(ThemeManager.getColorStateList(mNegativeTextColorRid));
        }

        if (mNeutralTextColorRid != 0 && mBtnNeutral.getVisibility() == View.VISIBLE) {
            mBtnNeutral.setTextColor(ThemeManager.getColorStateList(mNeutralTextColorRid));
        }
    }

    /**
     * Appends a 0.5 dp full-width line in the current line color to the end of the given group and
     * always returns true.
     */
    @SuppressWarnings("SameParameterValue")
    protected boolean addSepLineToView(ViewGroup viewGroup) {
        // create line view
        View line = new View(getContext());
        int height = SysUtils.Dimen.dp2px(0.5f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        line.setBackgroundColor(ThemeManager.getColor(mColorLineRid));
        viewGroup.addView(line, lp);
        return true;
    }

    /**
     * 创建白色风格的带有选择效果的drawable, 该方法只是重载方法,简单桥接效果
     *
     * @param isTopLeftRound     左上角是否圆角
     * @param isTopRightRound    右上角是否圆角
     * @param isBottomLeftRound  左下角是否圆角
     * @param isBottomRightRound 右下角是否圆角
     * @return StateListDrawable
     */
    protected StateListDrawable createWhiteSelector(boolean isTopLeftRound, boolean isTopRightRound,
                                                    boolean isBottomLeftRound, boolean isBottomRightRound) {
        // Style 1 uses fixed white and main colors. Every other style uses the current mColorBgRid
        // with a black pressed color, which keeps style 0 white by default while following
        // setStyle's background.
        if (mPageStyle == 1) {
            return UiUtils.View.createNormalSelector(R.color.comm_item_white, R.color.comm_main,
                    isTopLeftRound, isTopRightRound, isBottomRightRound, isBottomLeftRound);
        } else {
            return UiUtils.View.createNormalSelector(mColorBgRid, R.color.bsvw_dialog_press_black,
                    isTopLeftRound, isTopRightRound, isBottomRightRound, isBottomLeftRound);
        }
    }

    @Override
    public void dismiss() {
        // If the view was never created or the hide animation is null, dismissal is immediate.
        // Otherwise the real dismiss waits until the root view's animation ends.
        Animation ani = getHideAnimation();
        // 用自己的root去实现动画, 当动画结束停止的时候执行真正的dismiss()
        if (mRootView != null && ani != null) {
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Calls DialogFragment.dismiss directly to avoid re-entering this override and
                    // starting the animation again.
                    BaseDialogFragment.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRootView.startAnimation(ani);
        }
        // 否则直接手动结束掉
        else {
            super.dismiss();
        }
    }

    /**
     * 获取Dialog开启的动画, 可以在子类自定义
     *
     * @return Animation 对象不用复写就用默认的
     */
    protected Animation getShowAnimation() {
        // Fades from transparent to opaque over 300 ms, and fill-after keeps the final alpha once
        // it ends.
        Animation ani = new AlphaAnimation(0.0f, 1.0f);
        ani.setDuration(300);
        // 保证动画执行完毕停留在最终状态
        ani.setFillAfter(true);
        ani.setFillEnabled(true);
        return ani;
    }

    /**
     * 获取Dialog收回的动画, 可以在子类自定义
     *
     * @return Animation 对象不用复写就用默认的
     */
    protected Animation getHideAnimation() {
        // Mirrors the show fade: opaque to transparent over 300 ms, with fill-after keeping the
        // view invisible until the fragment is removed in onAnimationEnd.
        Animation ani = new AlphaAnimation(1.0f, 0.0f);
        ani.setDuration(300);
        // 保证动画执行完毕停留在最终状态
        ani.setFillAfter(true);
        ani.setFillEnabled(true);
        return ani;
    }

    @Override
    public Context getContext() {
        // Falls back from the fragment's context to its activity and then to the shared
        // application context, so code that runs while detached still gets a context where those
        // are set.
        Context ctx = super.getContext();
        if (ctx == null) {
            ctx = getActivity();
        }
        if (ctx == null) {
            ctx = ShareData.sAppContext;
        }
        return ctx;
    }

    @Override
    public final byte getStyle() {
        return mPageStyle;
    }

    public boolean isAutoDismiss() {
        return mAutoDismiss;
    }

    @Override
    public void setCancelable(boolean b) {
        super.setCancelable(b);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final, so subclasses customize the dialog only through the content view and hooks, not
        // through their own Dialog.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // 去处Dialog顶部的标题，特殊样式需求
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applied to the Dialog once here, so setTouchCancelEnable called after creation changes
        // only the decor-view listener's behavior.
        getDialog().setCanceledOnTouchOutside(mTouchCancel);
        if (mKeyListener == null) {
            // 监听返回键盘事件，按系统规范处理
            mKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on ACTION_UP, so one press of back triggers a single dismissal.
                    // When not cancelable it returns false and leaves the event to the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (isCancelable()) {
                            BaseDialogFragment.this.dismiss();
                            if (mDialogListener != null) {
                                mDialogListener.onDismiss(BaseDialogFragment.this, true);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
        getDialog().setOnKeyListener(mKeyListener);

        // 传递所有的参数，并初始化
        Bundle bdl = getArguments();
        // Replaced with an empty Bundle so initArguments always receives a non-null value. Its
        // boolean result is not checked.
        if (bdl == null) {
            bdl = new Bundle();
        }
        initArguments(bdl);

        // 根布局
        mRootView = inflater.inflate(R.layout.bsvw_dialog_fragment_framwork, container, false);
        // Must run before setStyle below, because setStyle colors the line views that this lookup
        // assigns.
        initBaseView();

        // 初始化页面风格
        mUserSetPage = false;
        setStyle(getStyle());

        // A subclass returning null stops creation with IllegalArgumentException.
        mContentView = getContentView(inflater, container);
        if (mContentView == null) {
            throw new IllegalArgumentException("The Dialog Content View is empty.");
        }

        // 初始化面板UI
        initBaseUiData();

        // 添加内容View
        mLlContentView.addView(mContentView, getChildContentLayoutParams(mLlContentView));

        // 显示动画
        Animation ani = getShowAnimation();
        // A subclass can return null from getShowAnimation to show the dialog without a fade.
        if (ani != null) {
            mRootView.startAnimation(ani);
        }
        return mRootView;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mDialogListener != null) {
            // Forwarded after the framework callback, and only when a listener is set.
            mDialogListener.onPause(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDialogListener != null) {
            // Forwarded after the framework callback, so the listener sees the fragment already
            // resumed.
            mDialogListener.onResume(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window win = getDialog().getWindow();
        if (win != null) {
            // Runs on every start: the window takes the gravity from setContentGravity and full
            // screen width, and its transparent background lets the rounded drawables show their
            // corners.
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = mContentGravity;
            lp.width = LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 点击对话框之外的地方直接关闭掉增加的View
            win.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // This listener only sees touches that no child consumed, and it returns true
                    // for all of them. A tap outside the frame, or on any non-clickable area,
                    // dismisses the dialog on ACTION_UP when touch-cancel is enabled.
                    if (mTouchCancel && event.getAction() == MotionEvent.ACTION_UP) {
                        BaseDialogFragment.this.dismiss();
                        if (mDialogListener != null) {
                            mDialogListener.onDismiss(BaseDialogFragment.this, true);
                        }
                    }
                    return true;
                }
            });
        }
        if (mDialogListener != null) {
            // Reported after the window attributes are applied.
            mDialogListener.onStart(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mDialogListener != null) {
            mDialogListener.onStop(this);
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        // When false, buttons that have a listener leave the dialog open, and the listener must
        // dismiss it. Buttons without a listener still dismiss.
        mAutoDismiss = autoDismiss;
    }

    protected void setAutoHandleLayout(boolean autoHandleLayout) {
        // When true, initBaseUiData gives the content view rounded backgrounds based on whether
        // the title and buttons are present.
        this.mAutoHandleLayout = autoHandleLayout;
    }

    protected void setAutoPadding(boolean autoPadding) {
        this.mAutoPadding = autoPadding;
    }

    public void setAutoPaddingPx(int mAutoPaddingPx) {
        this.mAutoPaddingPx = mAutoPaddingPx;
    }

    protected void setContentGravity(int contentGravity) {
        this.mContentGravity = contentGravity;
    }

    public void setNegativeMsg(@StringRes int msgRid) {
        // Passes a null listener, so this button always dismisses the dialog when clicked.
        this.setNegativeMsg(ThemeManager.getString(msgRid), null);
    }

    public void setNegativeMsg(@StringRes int msgRid, View.OnClickListener listener) {
        this.setNegativeMsg(ThemeManager.getString(msgRid), listener);
    }

    public void setNegativeMsg(String msg) {
        mNegativeMsg = msg;
        // Clears any earlier listener, so a button set through this overload always dismisses on
        // click.
        mNegativeListener = null;
    }

    public void setNegativeMsg(String msg, View.OnClickListener listener) {
        mNegativeMsg = msg;
        mNegativeListener = listener;
    }

    public void setNegativeTextColorRid(@ColorRes int negativeTextColorRid) {
        this.mNegativeTextColorRid = negativeTextColorRid;
    }

    public void setNeutralMsg(@StringRes int msgRid, View.OnClickListener listener) {
        this.setNeutralMsg(ThemeManager.getString(msgRid), listener);
    }

    public void setNeutralMsg(String msg, View.OnClickListener listener) {
        mNeutralMsg = msg;
        mNeutralListener = listener;
    }

    public void setNeutralTextColorRid(@ColorRes int neutralTextColorRid) {
        this.mNeutralTextColorRid = neutralTextColorRid;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mDialogListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        // Takes effect only when set before onCreateView, which installs whatever listener is held
        // at that moment.
        this.mKeyListener = keyListener;
    }

    public void setPositiveMsg(@StringRes int msgRid, View.OnClickListener listener) {
        this.setPositiveMsg(ThemeManager.getString(msgRid), listener);
    }

    public void setPositiveMsg(String msg, View.OnClickListener listener) {
        mPositiveMsg = msg;
        mPositiveListener = listener;
    }

    public void setPositiveTextColorRid(@ColorRes int positiveTextColorRid) {
        this.mPositiveTextColorRid = positiveTextColorRid;
    }

    /**
     * 设置页面风格
     *
     * @param page 页面风格值
     */
    @Override
    public final void setStyle(byte page) {
        // The byte is always stored. Colors change only during the single call from onCreateView,
        // so calling this after creation leaves existing colors unchanged.
        mPageStyle = page;
        if (!mUserSetPage) {
            switch (mPageStyle) {
                case 2:
                    mColorBgRid = R.color.comm_item_black;
                    mColorLineRid = R.color.bsvw_dialog_seperator_black;
                    break;
                // 0 和 1 都按白色样式来
                case 0:
                case 1:
                    mColorBgRid = R.color.comm_item_white;
                    mColorLineRid = R.color.bsvw_dialog_seperator_white;
                    break;
                // Unknown style values keep the background and line resources already held,
                // including ones a subclass set.
                default:
                    break;
            }

            // 初始化子界面的风格
            int lineColor = ThemeManager.getColor(mColorLineRid);
            mLine1.setBackgroundColor(lineColor);
            mLine2.setBackgroundColor(lineColor);
            mLineTop.setBackgroundColor(lineColor);
            mLineTitle.setBackgroundColor(lineColor);
            // Called after the base colors are set, so a subclass can override them here.
            initSelfStyle();
        }
        // Restored so that later calls only record the style.
        mUserSetPage = true;
    }

    public void setTitle(@StringRes int titleRid) {
        this.setTitle(ThemeManager.getString(titleRid));
    }

    public void setTitle(String title) {
        // Null or empty hides the title bar and its line when the view is built.
        mTitle = title;
    }

    public void setTouchCancelEnable(boolean enable) {
        // Also controls the dialog's setCanceledOnTouchOutside, but only if called before
        // onCreateView.
        mTouchCancel = enable;
    }

    /**
     * Display the dialog
     */
    public void show(@NonNull Fragment fragment) {
        // 使用类名作为该fragment在manager中的tag
        String tag = this.getClass().getName();
        // 尝试隐藏输入法
        UiUtils.View.tryHideSoftInput(fragment.getActivity());

        // 获取当前 FragmentManager
        FragmentManager fm = fragment.getFragmentManager();
        // When the host fragment has no FragmentManager, nothing is shown. The tag is the concrete
        // class name, so instances of one subclass share it.
        if (fm != null) {
            if (fragment.isResumed()) {
                show(fm, tag);
            } else {
                compatShow(fm, tag);
            }
        }
    }
}
