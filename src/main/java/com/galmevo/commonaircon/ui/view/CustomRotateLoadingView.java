/*
 * Builds a fixed-size loading indicator: a round background with a child image that spins around
 * its own center. Both constructors end in the two-argument one. It scales the 200-unit size by
 * screen density, then calls initView to lay out the child and start its animation.
 */
package com.galmevo.commonaircon.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.commonaircon.R;

public class CustomRotateLoadingView extends LinearLayout {
    private float density = 0;
    private int mViewHeight = 200;
    private int mViewWidth = 200;

    public CustomRotateLoadingView(Context context) {
        this(context, null);
    }

    public CustomRotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.density = context.getResources().getDisplayMetrics().density;
        System.out.println("density  = " + density);
        // Compound assignment truncates the float product back to int, e.g. density 1.5 gives 300
        // px and density 2 gives 400 px.
        mViewHeight *= density;
        mViewWidth *= density;
        initView();
    }

    private void initView() {
        // 设置外部布局
        LinearLayout.LayoutParams lpParent = new LinearLayout.LayoutParams(mViewWidth, mViewHeight);
        lpParent.gravity = Gravity.CENTER;
        this.setLayoutParams(lpParent);
        this.setBackgroundResource(R.drawable.cmac_ic_round);

        // 转圈图片
        final ImageView imgView = new ImageView(getContext());
        imgView.setImageResource(R.drawable.cmac_ic_inner);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin is 7/156 of the scaled height, e.g. a 400 px height gives 400*7/156 =
        // 17.9, cast down to 17 px.
        lpChild.topMargin = (int) (this.mViewHeight * 7f / 156f);
        lpChild.gravity = Gravity.CENTER;

        // 添加旋转动画
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is half of the image's own width and height, so it turns in place. Linear
        // interpolation and 2500 ms per turn keep the speed even, and the repeat count keeps it
        // turning for as long as the view is shown.
        ra.setFillAfter(true);
        ra.setDuration(2500);
        ra.setRepeatCount(Integer.MAX_VALUE);
        ra.setInterpolator(new LinearInterpolator());
        imgView.startAnimation(ra);

        this.addView(imgView, lpChild);
    }

}
