/*
 * Shows a floating progress tip over an activity: either a donut progress ring or a result image,
 * with a message beneath. Setters only store values. refreshUi pushes them into the inflated
 * layout, which is created once and reused. show works as a toggle, dismissing when the window is
 * already visible. Otherwise it sets up the window once, works out an offset from the screen
 * centre based on gravity, and posts the actual showAtLocation to the decor view's queue.
 */
package com.ixnezo.view;

import com.galmevo.view.progress.CustomDonutProgress;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 用于备份过程中的提示框
 *
 */

public class CustomDonutPopupWindow extends PopupWindow {
    private View contentView;
    private Activity mActivity = null;
    private String mTips = null;
    private int mImageRid = 0;
    /**
     * Fraction of the free screen space, halved, used as the offset from centre for TOP, BOTTOM,
     * LEFT and RIGHT.
     */
    private float mRateOffset = 0.7f;
    private boolean isCancelable = false;
    private boolean isInited = false;

    /**
     * Offsets from the screen centre passed to showAtLocation. They are kept between shows and
     * also reapplied by refreshUi.
     */
    private int showXDelta = 0;
    private int showYDelta = 0;

    private CustomDonutProgress progress;
    private ImageView imageDes;
    private int progressCurrent = 0;
    private int progressMax = 100;

    public CustomDonutPopupWindow(Activity activity) {
        // Defaults to an empty message and the finish image, so the image shows and the progress
        // ring is hidden.
        this(activity, "", R.drawable.ic_history_setting_finish);
    }

    public CustomDonutPopupWindow(Activity activity, String tips, int image) {
        mActivity = activity;
        mTips = tips;
        mImageRid = image;
    }

    /**
     * Runs only before the first show. Focus and outside-touch follow isCancelable, and a
     * transparent drawable is set as background.
     */
    private void initView() {
        if (!isInited) {
            isInited = true;
            refreshUi();
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(isCancelable);
            setOutsideTouchable(isCancelable);
            update();
            setBackgroundDrawable(new ColorDrawable(0x0));
        }
    }

    public void cancel() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * A non-empty image id shows the image and hides the ring with INVISIBLE, which keeps its
     * layout space. An id of 0 shows the ring and removes the image with GONE. An empty message
     * leaves the layout's text unchanged.
     */
    public void refreshUi() {
        if (null == contentView) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_backup_loading, null);
        }
        TextView textView = (TextView) contentView.findViewById(R.id.txt_tips);
        if (!TextUtils.isEmpty(mTips)) {
            textView.setText(mTips);
        }

        progress = (CustomDonutProgress) contentView.findViewById(R.id.donut_progress);
        progress.setProgress(progressCurrent);
        progress.setMax(progressMax);
        progress.setVisibility((mImageRid == 0) ? View.VISIBLE : View.INVISIBLE);

        imageDes = (ImageView) contentView.findViewById(R.id.image_des);
        imageDes.setVisibility((mImageRid == 0) ? View.GONE : View.VISIBLE);
        if (mImageRid != 0) {
            imageDes.setImageDrawable(mActivity.getResources().getDrawable(mImageRid));
        }

        setContentView(contentView);
        if (0 != showXDelta || 0 != showYDelta) {
            // Moves an open window to the stored offsets; -1 leaves its width and height
            // unchanged.
            update(showXDelta, showYDelta, -1, -1);
        }
    }

    public void setImageRid(int rid) {
        mImageRid = rid;
    }

    public void setMax(int max) {
        progressMax = max;
    }

    public void setMessage(String tips) {
        mTips = tips;
    }

    public void setProgress(int progress) {
        progressCurrent = progress;
    }

    public void show(int gravity) {
        if (!isShowing()) {
            initView();

            // CENTER and any other gravity leave showXDelta and showYDelta at their previous
            // values, which start at 0.
            switch (gravity) {
                case Gravity.TOP:
                case Gravity.BOTTOM: {
                    int screenHeight = ScreenUtil.getScreenHeight();
                    int popHeight = contentView.getMeasuredHeight();
                    // Before the first layout the view has no measured size, so it is measured
                    // unconstrained to get its natural height.
                    if (0 == popHeight) {
                        int specW = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int specH = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        contentView.measure(specW, specH);
                        popHeight = contentView.getMeasuredHeight();
                    }

                    // For example, a 1920 px screen and a 320 px popup give (1600 × 0.7) / 2 =
                    // 560, which TOP turns into -560 (above centre).
                    showYDelta = (int) ((screenHeight - popHeight) * mRateOffset / 2);
                    showYDelta = (Gravity.TOP == gravity) ? (-showYDelta) : showYDelta;
                    break;
                }
                case Gravity.LEFT:
                case Gravity.RIGHT: {
                    int screenWidth = ScreenUtil.getScreenWidth();
                    int popWidth = contentView.getMeasuredWidth();
                    if (0 == popWidth) {
                        int specW = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int specH = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        contentView.measure(specW, specH);
                        popWidth = contentView.getMeasuredWidth();
                    }

                    showXDelta = (int) ((screenWidth - popWidth) * mRateOffset / 2);
                    showXDelta = (Gravity.LEFT == gravity) ? (-showXDelta) : showXDelta;
                    break;
                }
                default:
                    break;
            }

            Runnable showTask = new Runnable() {
                @Override
                public void run() {
                    showAtLocation(mActivity.getWindow().getDecorView(),
                            Gravity.CENTER, showXDelta, showYDelta);
                }
            };

            Window window = mActivity.getWindow();
            if (null != window && null != window.getDecorView()) {
                // Posting defers the show until the decor view's queue runs it on the UI thread.
                window.getDecorView().post(showTask);
            } else {
                // new Handler() binds to the calling thread's Looper and throws if that thread has
                // none.
                new Handler().postDelayed(showTask, 500);
            }
        } else {
            dismiss();
        }
    }

    public void showCenter() {
        show(Gravity.CENTER);
    }
}
