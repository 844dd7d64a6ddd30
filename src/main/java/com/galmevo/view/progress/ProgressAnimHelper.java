/*
 * Animates a ProgressBar forward with a 200 ms decelerating ValueAnimator whose updates write
 * straight into the bar, while decreases are applied at once. One animator per helper is reused
 * and cancelled before each restart. Its cancel and end callbacks hide the bar when auto-hide is
 * on and the last animated value is 100. Detaching the bar cancels any running animation.
 * Instances come only from attachProgressBar.
 */
package com.galmevo.view.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/**
 * 进度动画帮助类
 */
public class ProgressAnimHelper {

    /**
     * Auto-hide compares against this value; it is also the end of the animator's starting range.
     */
    private static final int MAX_VALUE = 100;

    private ProgressBar mPb;

    private ValueAnimator mAnim;

    private boolean mAutoAnim;

    private ProgressAnimHelper(@NonNull ProgressBar pb) {
        mPb = pb;
        mPb.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops updates to a bar that has left the window; the cancel also reaches
                // doAutoVisible.
                mAnim.cancel();
            }
        });

        mAnim = ValueAnimator.ofInt(0, MAX_VALUE);
        mAnim.setInterpolator(new DecelerateInterpolator());
        mAnim.setDuration(200);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields boxed Integer values, which the cast unboxes.
                int value = (int) animation.getAnimatedValue();
                mPb.setProgress(value);
            }
        });

        mAnim.addListener(new AnimatorListenerAdapter() {

            // ValueAnimator reports a cancel and then an end, so doAutoVisible can run twice for
            // one cancel.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                doAutoVisible();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                doAutoVisible();
            }
        });
    }

    /**
     * 关联需要动画的进度控件<br/>
     * 禁止同一个控件重复关联
     */
    public static ProgressAnimHelper attachProgressBar(ProgressBar bar) {
        if (bar == null) {
            throw new NullPointerException("progressBar is null");
        }

        // Each call builds its own animator and attach listener on the bar.
        return new ProgressAnimHelper(bar);
    }

    private void doAutoVisible() {
        // 自动执行关闭
        if (mAutoAnim) {
            // Hides only if the animator last reached 100; a run from 40 to 100 cancelled at 70,
            // or a run ending at 80, leaves the bar visible.
            int currVal = (int) mAnim.getAnimatedValue();
            if (currVal == MAX_VALUE) {
                mPb.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setProgress(int progress) {
        int currPro = mPb.getProgress();
        if (currPro == progress) {
            return;
        }

        // Decreases skip the animation: at 30, a call with 20 cancels and jumps straight to 20,
        // while a call with 70 animates 30 to 70.
        if (currPro > progress) {
            mAnim.cancel();
            mPb.setProgress(progress);
            return;
        }
        // Shows the bar again if auto-hide had hidden it.
        if (mPb.getVisibility() == View.INVISIBLE) {
            mPb.setVisibility(View.VISIBLE);
        }

        mAnim.cancel();
        mAnim.setIntValues(currPro, progress);
        mAnim.start();
    }

    public void setVisible(boolean show) {
        // Cancelling first lets any auto-hide in the callbacks run before the requested visibility
        // is applied, so the explicit choice wins.
        mAnim.cancel();
        mPb.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isVisible() {
        return mPb.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置是否在动画到达最大值后自动隐藏
     */
    public void setAutoVisible(boolean auto) {
        mAutoAnim = auto;
    }

}
