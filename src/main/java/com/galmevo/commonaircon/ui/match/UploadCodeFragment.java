/*
 * Reverse of the download step, shown while the remote's IR code is received. The image slides
 * repeatedly from the bottom of its container to the top, built and started on resume and cleared
 * on pause.
 */
package com.galmevo.commonaircon.ui.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.commonaircon.R;

public class UploadCodeFragment extends Fragment {
    private ImageView mIvDown;
    private TranslateAnimation mDownAnim;
    private LinearLayout mAnimContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cmac_fragment_upload_code, container, false);
        mIvDown = (ImageView) rootView.findViewById(R.id.iv_upload_code_anim);
        mAnimContainer = (LinearLayout) rootView.findViewById(R.id.ll_upload_code_anim);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        StopAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAinim();
    }

    private void StopAnim() {
        mIvDown.clearAnimation();
    }

    private void initAnim() {
        // Starts offset by container height minus image height and moves up to 0: with a 200 px
        // container and a 40 px image it starts 160 px down, taking 1.5 s per linear pass.
        mDownAnim = new TranslateAnimation(0, 0,
                mAnimContainer.getHeight() - mIvDown.getHeight(), 0);
        mDownAnim.setInterpolator(new LinearInterpolator());
        mDownAnim.setDuration(1500);
        mDownAnim.setRepeatCount(-1);//setRepeatCount(-1)动画永久循环
    }

    private void startAinim() {
        // Posting defers building the animation until after layout, so both heights are measured;
        // doing this in onResume also restarts it after each pause clears it.
        mIvDown.post(new Runnable() {
            @Override
            public void run() {
                initAnim();
                mIvDown.startAnimation(mDownAnim);
            }
        });
    }
}
