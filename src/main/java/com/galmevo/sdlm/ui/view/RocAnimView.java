/*
 * Plays a one-shot overlay animation. The first child, an ImageView holding an AnimationDrawable,
 * plays its frames while sliding from the bottom of this layout up past its top over 2000 ms,
 * speeding up as it goes. startAnim shows the layout and starts both animations. When the slide
 * ends or is cancelled, doAnimStop hides the layout, stops the frames and calls the listener once.
 * Every touch event that reaches the layout is consumed.
 */
package com.galmevo.sdlm.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class RocAnimView extends FrameLayout {

    private ImageView mAnimView;
    private ObjectAnimator animator;

    private AnimListener mListener;

    public RocAnimView(@NonNull Context context) {
        this(context, null);
    }

    public RocAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RocAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 停止动画
     */
    private void doAnimStop() {
        setVisibility(INVISIBLE);
        ((AnimationDrawable) mAnimView.getDrawable()).stop();

        // Clearing the listener after the call means it is told only once, even if both cancel and
        // end run.
        if (mListener != null) {
            mListener.onAnimationEnd(RocAnimView.this);
            mListener = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be an ImageView whose drawable is an AnimationDrawable, or the
        // casts in startAnim and doAnimStop fail.
        mAnimView = (ImageView) getChildAt(0);

        // The 0 to 0 range is replaced in startAnim once sizes are known.
        animator = ObjectAnimator.ofObject(mAnimView, "translationY",
                new FloatEvaluator(), 0, 0);
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateInterpolator(1.5f));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                doAnimStop();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                doAnimStop();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true; // 屏蔽不然下级接收
    }

    /**
     * 启动动画
     * @param listener 动画结束回调监听
     */
    public void startAnim(AnimListener listener) {
        // Stored before the size check, so the early stop below still reports the end.
        mListener = listener;
        setVisibility(VISIBLE);

        int height = getMeasuredHeight();
        // Before layout nothing can animate, so the run ends at once: the view hides again and
        // the listener is called.
        if (height == 0) {
            doAnimStop();
            return;
        }

        ((AnimationDrawable) mAnimView.getDrawable()).start();
        // E.g. layout height 800 and child height 200 give 600 to -200, an 800 px rise that ends
        // with the child fully above its laid-out position.
        animator.setFloatValues(height - mAnimView.getMeasuredHeight(), -mAnimView.getMeasuredHeight());
        animator.start();
    }

    public interface AnimListener {
        void onAnimationEnd(RocAnimView rocAnimView);
    }
}
