/*
 * Drives an endless clockwise spin of a view, one turn every 6000 ms at constant speed, with pause
 * and resume. The lazily created single instance keeps its animation in static fields, so
 * initAnimation must run before startAnimation or stopAnimation; until then both do nothing. On
 * KitKat and later a rotation property animator is used, which can pause at its current angle;
 * older systems load a view animation from resources, which can only be cleared.
 */
package com.galmevo.padmusic.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.galmevo.padmusic.R;

/**
 * 音乐pad控制动画工具类
 */
public class CircleAnimHelper {

    private static CircleAnimHelper _instance;

    private static Animation mCircleAnimation;

    private static ObjectAnimator mCircleAnimator;

    private static final int ANIMAL_DURING_TIME = 6000;

    public static CircleAnimHelper getInstance(){
        if(_instance == null){
            _instance = new CircleAnimHelper();
        }
        return _instance;
    }

    public void initAnimation(Context context, View targetView){
        // 4.4 以上使用属性动画, 4.4 以下使用旧的动画方式
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(mCircleAnimator != null){
                // Cancelling the previous animator keeps an earlier target view from spinning on
                // after the field is replaced.
                mCircleAnimator.cancel();
            }
            mCircleAnimator = ObjectAnimator.ofFloat(
                    targetView,"rotation", 0.0f, 360.0f);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);
        } else {
            mCircleAnimation = AnimationUtils.loadAnimation(context, R.anim.pdmc_rotate_img);
            mCircleAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startAnimation(View targetView){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCircleAnimator != null){
            // After a pause the animator still reports itself as started, so resume continues from
            // the paused angle instead of restarting at 0.
            if(mCircleAnimator.isStarted()){
                mCircleAnimator.resume();
            } else {
                mCircleAnimator.start();
            }
        } else if(mCircleAnimation != null){
            targetView.startAnimation(mCircleAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stopAnimation(View targetView){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(mCircleAnimator != null){
                mCircleAnimator.pause();
            }
        } else if(mCircleAnimation != null){
            // Clearing the view animation drops its current angle, so the next start spins from
            // the beginning again.
            targetView.clearAnimation();
        }
    }

}
