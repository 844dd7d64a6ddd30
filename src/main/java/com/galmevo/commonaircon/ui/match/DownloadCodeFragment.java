/*
 * Shows an image sliding repeatedly from the top to the bottom of its container while the code
 * library downloads. The animation is built and started on resume and cleared on pause.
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

public class DownloadCodeFragment extends Fragment {
    private ImageView mIvDown;
    private TranslateAnimation mDownAnim;
    private LinearLayout mAnimContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cmac_fragment_download_code, container, false);
        mIvDown = (ImageView) rootView.findViewById(R.id.iv_download_code_anim);
        mAnimContainer = (LinearLayout) rootView.findViewById(R.id.ll_download_code_anim);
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
        // Moves the image down by the free vertical space, container height minus image height: a
        // 200 px container and a 40 px image give 160 px of travel, over 1.5 s at constant speed.
        mDownAnim = new TranslateAnimation(0, 0, 0,
                mAnimContainer.getHeight() - mIvDown.getHeight());
        mDownAnim.setInterpolator(new LinearInterpolator());
        mDownAnim.setDuration(1500);
        mDownAnim.setRepeatCount(-1); //setRepeatCount(-1)动画永久循环
    }

    private void startAinim() {
        // Posted to the image's queue so it runs after layout, when getHeight returns measured
        // sizes rather than 0; it is rebuilt on each resume so it follows the current sizes.
        mIvDown.post(new Runnable() {
            @Override
            public void run() {
                initAnim();
                mIvDown.startAnimation(mDownAnim);
            }
        });
    }
}
