/*
 * Builds the guide screens' animations. Some methods return view Animations with fixed durations:
 * fades, sideways slide-ins, a scale-up and a combined text entrance. The others assemble
 * frame-by-frame AnimationDrawables from drawable resources, using a per-frame duration supplied
 * by the caller. Every builder that takes a Context shares one static Handler, created on the
 * first such call, and posts the drawable's start() to it. Playback therefore begins on a later
 * turn of that thread's looper, after the drawable has been returned. Each call returns a new
 * object, so callers can run several at once.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galmevo.airplug.R;

public class GuideAnimUtils {
    /**
     * Shared by all frame-animation builders. new Handler() binds to the looper of the thread that
     * creates it, so the first builder call decides which thread runs every later start(). That
     * thread must have a Looper, or the constructor throws.
     */
    private static Handler mHandler;
    /**
     * 生成 渐入 Animation
     */
    public static Animation buildAlphaAnim() {

        // Goes from fully transparent to fully opaque in 300 ms; the fade-out below runs the
        // reverse over 500 ms.
        AlphaAnimation a = new AlphaAnimation(0f, 1f);
        a.setDuration(300);
        return a;
    }
    /**
     * 生成 渐成隐藏的 Animation
     */
    public static Animation buildDissmissAnim() {

        AlphaAnimation a = new AlphaAnimation(1f, 0f);
        a.setDuration(500);
        return a;
    }
    /**
     * 生成 空气动画
     */
    public static AnimationDrawable buildAirAnim(Context context, int duration) {
        final AnimationDrawable mAirAnim = new AnimationDrawable();
        // Frames play in the order added, each shown for duration milliseconds; with three frames,
        // a duration of 200 gives a 600 ms cycle.
        mAirAnim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_air_one), duration);
        mAirAnim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_air_two), duration);
        mAirAnim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_air_three), duration);
        // false makes the frames repeat, wrapping from the last back to the first, until stop() is
        // called.
        mAirAnim.setOneShot(false);

        if(mHandler == null){
        	mHandler = new Handler();
        }
    	// start() is posted rather than called here, so it runs only after this method has
    	// returned and the handler thread's current message has finished.
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mAirAnim.start();
			}
		});
        return mAirAnim;
    }

    /**
     * 生成 大门动画
     */
    public static AnimationDrawable buildDoorAnim(Context context, int duration) {
        final AnimationDrawable mDoor = new AnimationDrawable();
        mDoor.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_door_close), duration);
        mDoor.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_door_open), duration);
        // One-shot: the drawable plays the close frame and then the open frame once, and stays on
        // the open frame.
        mDoor.setOneShot(true);

        if(mHandler == null){
        	mHandler = new Handler();
        }
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mDoor.start();
			}
		});
        
        return mDoor;
    }


    /**
     * 生成 从左边平移进去Animation
     */
    public static Animation buildInFromLeftAnim() {
        // X starts at -1 of the view's own width, so the view begins fully left of its laid-out
        // place and slides home in 300 ms; a 200 px wide view starts 200 px to the left. Y stays
        // at 0.
        TranslateAnimation tin = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        tin.setDuration(300);
        return tin;
    }
    /**
     * 生成 从右边边平移进去Animation
     */
    public static Animation buildInFromRightAnim() {
        // Mirror of the left slide: starting at +1 own width, the view enters from the right.
        TranslateAnimation tin = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        tin.setDuration(300);
        return tin;
    }

    /**
     * 生成 灯光动画
     */
    public static AnimationDrawable buildLightAnim(Context context, int duration) {
        final AnimationDrawable mLight = new AnimationDrawable();
        // Alternates the unlit and lit frames, so one blink cycle lasts twice duration.
        mLight.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_light_none), duration);
        mLight.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_light), duration);
        mLight.setOneShot(false);

        if(mHandler == null){
        	mHandler = new Handler();
        }
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mLight.start();
			}
		});
        
        return mLight;
    }

    /**
     * 生成 放大动画
     */
    public static Animation buildScaleAnim() {
        // Scales both axes from 0 to full size around a pivot at the horizontal centre of the
        // bottom edge, so the view grows upward from its bottom middle.
        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        sa.setDuration(300);
        return sa;
    }

    /**
     * 生成 电视动画
     */
    public static AnimationDrawable buildTVAnim(Context context, int duration) {
        final AnimationDrawable mTvAnim = new AnimationDrawable();
        mTvAnim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_tv_one), duration);
        mTvAnim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_tv_two), duration);
        // Two looping frames, restarted through the shared handler like the others.
        mTvAnim.setOneShot(false);

        if(mHandler == null){
        	mHandler = new Handler();
        }
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mTvAnim.start();
			}
		});

        return mTvAnim;
    }

    /**
     * 生成 TextView动画
     */
    public static  Animation buildTextViewAnim() {
        // true makes the children share the set's interpolator. The three children start with the
        // set; each keeps its own duration and offset, so the whole entrance lasts 300 ms.
        AnimationSet as = new AnimationSet(true);

        // Over the first 200 ms, Y moves from 0.906 of the view's height above its place to 0.148
        // below it, a drop that overshoots.
        TranslateAnimation in = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.906f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.148f);
        in.setDuration(200);

        TranslateAnimation out = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.148f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        out.setDuration(100);
        // Starts at 200 ms, when the drop ends, and pulls the view back the 0.148 overshoot over
        // 100 ms, finishing with the fade at 300 ms.
        out.setStartOffset(200);

        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(300);

        as.addAnimation(in);
        as.addAnimation(out);
        as.addAnimation(aa);

        return as;
    }

    /**
     * 生成 水动画
     */
    public static AnimationDrawable buildWaterAnim(Context context, int duration) {
        final AnimationDrawable mWater = new AnimationDrawable();
        mWater.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_water_one), duration);
        mWater.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_water_two), duration);
        mWater.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_water_three), duration);
        // Three looping frames, started through the shared handler like the air animation.
        mWater.setOneShot(false);
        if(mHandler == null){
        	mHandler = new Handler();
        }
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mWater.start();
			}
		});

        return mWater;
    }
}
