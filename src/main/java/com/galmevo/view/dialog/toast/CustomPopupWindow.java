/*
 * A PopupWindow that shows one rounded text label over an activity, either centred or pushed
 * toward a screen edge. Callers set the message, colour and direction, then call show. show
 * rewrites the text for the chosen direction, builds the label on first use, works out the offset
 * from the centre and posts the actual display to the activity's decor view. Calling show while
 * the window is showing dismisses it, so show acts as a toggle, while cancel only dismisses.
 */
package com.galmevo.view.dialog.toast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class CustomPopupWindow extends PopupWindow {
    private Activity mActivity = null;
    private TextView conentView;
    private String mTips = null;
    private boolean mTextDirection = true;      ///< true ：横列 false: 竖列
    /**
     * Direction mTips is currently written in; checkTextDirection compares it with mTextDirection
     * so each message is converted at most once.
     */
    private boolean mCurDirection = true;
    /**
     * Fraction of the free space between the label and the screen edge used as the offset for edge
     * gravities; 0.7 unless setViewOffset changes it.
     */
    private float mRateOffset = 0.7f;           ///< 显示位置偏移
    private int mTextColor = Color.WHITE;       ///< 默认白色
    /**
     * Read only when the label is first built, so setting it after the first show does not change
     * focus or outside touches.
     */
    private boolean isCancelable = false;
    /**
     * Offsets from the centre in pixels, kept in fields because the posted runnable reads them
     * when it runs.
     */
    private int showXDelta;
    private int showYDelta = 0;

    public CustomPopupWindow(final Activity activity) {
        this(activity, "", true);
    }

    public CustomPopupWindow(final Activity activity, String tips, boolean textDirection) {
        mActivity = activity;
        mTips = tips;
        mTextDirection = textDirection;
    }

    /**
     * Rewrites mTips to match mTextDirection. Vertical adds a newline after every character but
     * the last, so "abc" becomes "a\nb\nc". Horizontal strips every newline, including any the
     * caller supplied. An empty message stays empty.
     */
    private void checkTextDirection() {
        if (mCurDirection && !mTextDirection) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (i = 0; i < mTips.length() - 1; i++) {
                builder.append(mTips.charAt(i)).append("\n");
            }
            if (i < mTips.length()) {
                builder.append(mTips.charAt(i));
            }
            mTips = builder.toString();
        } else if (!mCurDirection && mTextDirection) {
            mTips = mTips.replaceAll("\n", "");
        } else {
            return;
        }
        // Recorded only after a conversion, so showing the same text again does not add more
        // newlines.
        mCurDirection = mTextDirection;
    }

    private void initView() {
        if (conentView == null) {
            // Built once per window; colour, padding, size and the cancelable flags are applied
            // only here, while the text is refreshed on every show.
            conentView = new TextView(mActivity);
            int padding = SysUtils.Dimen.dp2px(mActivity, 10);
            conentView.setGravity(Gravity.CENTER);
            conentView.setMinHeight(SysUtils.Dimen.dp2px(mActivity, 48));
            conentView.setBackgroundResource(R.drawable.bsvw_shape_round_rectangle);
            conentView.setTextColor(mTextColor);
            conentView.setPadding(padding, padding, padding, padding);
            conentView.setText(mTips);
            conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            setContentView(conentView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(isCancelable); //默认禁止
            setOutsideTouchable(isCancelable); //默认禁止
            update();
            // Colour 0 is fully transparent, so only the label's rounded drawable is visible.
            setBackgroundDrawable(new ColorDrawable(0));
        }
        conentView.setText(mTips);
    }

    public void cancel() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    public void setMessage(String tips) {
        mTips = tips;
        mCurDirection = true;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextDirection(boolean isTextDirection) {
        mTextDirection = isTextDirection;
    }

    /**
     * 设置指定弹框的位置的偏移值
     *
     * @param rate 占屏幕宽，高的 （0，100）之间的比例
     */
    public void setViewOffset(int rate) {
        if (rate > 0 && rate < 100) {
            // Example: a rate of 50 gives 0.5; 0, 100 and values outside that range are ignored
            // and the previous rate stays.
            mRateOffset = rate / 100.0f;
        }
    }

    @SuppressLint("RtlHardcoded")
    public void show(int gravity) {
        if (!isShowing()) {
            checkTextDirection();
            initView();
            // Reset so a centred show after an edge show does not reuse the old offset.
            showXDelta = 0;
            showYDelta = 0;
            int measuredWidth = 0;
            // Only exact LEFT, RIGHT, TOP or BOTTOM get an offset; CENTER, START, END and combined
            // flags fall through and show centred.
            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                int screenWidth = SysUtils.Screen.getScreenWidth();
                measuredWidth = conentView.getMeasuredWidth();
                if (measuredWidth == 0) { // 通过计算得到宽度
                    // Before the label's first layout its measured size is 0, so it is measured
                    // with no constraints to get its natural size.
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    conentView.measure(w, h);
                    measuredWidth = conentView.getMeasuredWidth();
                }
                // Half the free width times the rate: a 1080 screen, a 280 label and a rate of 0.7
                // give (1080 - 280) / 2 * 0.7 = 280 px to the right, or -280 for LEFT.
                showXDelta = (int) ((screenWidth - measuredWidth) / 2.0f * mRateOffset);
                if (gravity == Gravity.LEFT) {
                    showXDelta = -showXDelta;
                }
            } else if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
                int screenHeigh = SysUtils.Screen.getScreenHeight();
                int measuredHeight = conentView.getMeasuredHeight();
                if (measuredHeight == 0) { // 通过计算得到高度
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    conentView.measure(w, h);
                    measuredHeight = conentView.getMeasuredHeight();
                }
                // Same rule applied vertically; the value is negated for TOP so the label moves
                // up.
                showYDelta = (int) ((screenHeigh - measuredHeight) / 2.0f * mRateOffset);
                if (gravity == Gravity.TOP) {
                    showYDelta = -showYDelta;
                }
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //设置Popupwindow显示位置（相对中间位置偏移showXDelta、showYDelta个像素）
                    showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, showXDelta, showYDelta);

                }
            };
            Window window = mActivity.getWindow();
            if (window != null && window.getDecorView() != null) {
                // Posting defers showAtLocation until the decor view's message queue runs, after
                // the current work on the UI thread.
                window.getDecorView().post(runnable);
            } else {
                // Without a decor view, the runnable runs once after 500 ms on the calling
                // thread's looper.
                new Handler().postDelayed(runnable, 500);
            }
        } else {
            // A second show while the window is visible hides it.
            dismiss();
        }
    }


    public void showCenter() {
        show(Gravity.CENTER);
    }
}
