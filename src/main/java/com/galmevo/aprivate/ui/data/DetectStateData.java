/*
 * Drives the status header at the top of the fault-detection results. The data carries a status
 * text and a showAnim flag, and DetectStateHolder shows the text and either runs or clears an
 * endless rotation on the ring image. One rotation object is built per holder and reused across
 * every bind.
 */
package com.galmevo.aprivate.ui.data;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * &nbsp;故障检测结果列表的顶部检测环控制器.
 */
public class DetectStateData extends BaseHolderData{
    /** 显示的文本 */
    public String mText;
    /** 是否显示转动动画 */
    public boolean showAnim = true;


    @Override
    public int getLayoutId() {
        return R.layout.priv_item_detect_state;
    }

    /**
     * <p>
     * &nbsp;故障检测结果列表的顶部检测环控制器的view holder.
     */
    public static class DetectStateHolder extends BaseHolder<DetectStateData> {
        /** 检测环控件 */
        private ImageView mImgVRound;
        /** 文本状态 */
        private TextView mTxtState;
        /** 旋转动画 */
        private RotateAnimation rotateAnimation = null;

        public DetectStateHolder(View itemView) {
            super(itemView);
            mImgVRound = (ImageView) findViewById(R.id.imgv_detect_round);
            mTxtState = (TextView) findViewById(R.id.txt_detect_main_state);

            // Rotates from 0 to 359 degrees about the image's own center (0.5, 0.5 relative to
            // itself). It repeats without end at 2000 ms per turn, and the linear interpolator
            // keeps the speed constant within each turn.
            rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(2000);
        }

        @Override
        public void onBindView(DetectStateData bindData, int position) {
            super.onBindView(bindData, position);

            mTxtState.setText(SysUtils.Text.stringNotNull(bindData.mText));

            // 转动动画控制
            if (bindData.showAnim) {
                // A null result means nothing is attached, either because it never started or
                // because a bind with showAnim false cleared it, so the holder's rotation is
                // attached and started. Otherwise the attached animation is started again with
                // start() or startNow(), chosen by hasStarted().
                Animation animation = mImgVRound.getAnimation();
                if (animation == null) {
                    mImgVRound.startAnimation(rotateAnimation);
                } else if (animation.hasStarted()) {
                    // 动画已经开始, 继续
                    animation.start();
                } else {
                    // 动画立即开始
                    animation.startNow();
                }
            } else {
                // 清除动画
                mImgVRound.clearAnimation();
            }
        }
    }
}
