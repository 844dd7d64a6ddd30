/*
 * Spins one view in an endless, linear 360° rotation. On API 19 and later it uses an
 * ObjectAnimator; on older versions it uses a view animation loaded from a resource. initAnimation
 * must run first, and startAnimation and stopAnimation do nothing until it has. The animator and
 * the animation sit in static fields shared by every caller, so a second initAnimation replaces
 * the single shared instance.
 */
package com.galmevo.music.helper;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.galmevo.airplug.R;

/**
 * 设置旋转动画
 */
public class CircleAnimHelper {
    /**
     * One full turn takes 6000 ms, which is 60° per second.
     */
    private static final int ANIMAL_DURING_TIME = 6000;
    private static ObjectAnimator mCircleAnimator = null;
    private static Animation mCircleAnimation = null;


    private static CircleAnimHelper _instance = null;

    public static CircleAnimHelper getInstance() {
        if (_instance == null)
            _instance = new CircleAnimHelper();
        return _instance;
    }

    public void initAnimation(Context context, View view) {
        // Animator pause() and resume() exist only from API 19, which is why the version decides
        // the mechanism.
        if (Build.VERSION.SDK_INT >= 19) {
            mCircleAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        } else {
            mCircleAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_img);
            // 设置线性插入器
            LinearInterpolator interpolator = new LinearInterpolator();
            mCircleAnimation.setInterpolator(interpolator);
        }
    }

    @TargetApi(19)
    public void startAnimation(View view) {
        // On this path the view argument is ignored, and the animator turns the view that was
        // given to initAnimation.
        if (Build.VERSION.SDK_INT >= 19 && null != mCircleAnimator) {
            // A started animator is resumed, so a paused spin continues from its current angle
            // instead of jumping back to 0°.
            if (mCircleAnimator.isStarted()) {
                mCircleAnimator.resume();
            } else {
                mCircleAnimator.start();
            }
        } else if (null != mCircleAnimation) {
            view.startAnimation(mCircleAnimation);
        }
    }

    @TargetApi(19)
    public void stopAnimation(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (null != mCircleAnimator) {
                // pause keeps the current angle for a later resume. The older path's
                // clearAnimation drops the animation instead.
                mCircleAnimator.pause();
            }
        } else {
            if (null != mCircleAnimation) {
                view.clearAnimation();
            }
        }
    }
}
