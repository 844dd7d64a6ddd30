/*
 * Stacks a VideoView and a centred play icon in a FrameLayout so that a tap on the icon toggles
 * playback. The icon's visibility follows the player: onClickPlayBtn hides it when starting and
 * shows it when pausing, and the completion listener shows it again when the clip ends.
 * setVideoUri supplies the clip that a later tap starts, and suspend passes straight through to
 * the VideoView.
 */
package com.galmevo.camera2.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galmevo.camera2.R;

/**
 * <p>简单的视频播放控件</p>
 * 视频画面之上有播放按钮, 播放时隐藏, 暂停或播完时显示; 布局中写在它里面的控件(返回, 截图)盖在画面上.
 */
public class SimpleVideoView extends FrameLayout {
    private VideoView mVideoView;
    private ImageView mImgPlay;

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        // Index 0 puts the video beneath every other child, so views declared inside this layout
        // in XML draw over the picture.
        addView(mVideoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mImgPlay = new ImageView(context);
        mImgPlay.setImageResource(R.drawable.camr2_video);
        // Index 1 keeps the play icon directly above the video and below any children added after
        // construction.
        addView(mImgPlay, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mImgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlayBtn();
            }
        });
        // Completion only restores the icon; playback state is left to the VideoView.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mImgPlay.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setVideoUri(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    /** 播放中则暂停, 否则开始播放 */
    public void onClickPlayBtn() {
        // isPlaying picks the branch, so a tap after the clip has finished takes the start branch.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mImgPlay.setVisibility(View.VISIBLE);
        } else {
            mVideoView.start();
            mImgPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Passes straight through to VideoView.suspend.
     */
    public void suspend() {
        mVideoView.suspend();
    }
}
