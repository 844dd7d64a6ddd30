/*
 * Landscape control overlay for the camera page. It inflates the landscape layout, hides the
 * control bar, and adds back, more, record and shrink buttons to the base fragment's controls.
 * Each click first goes to the base handler and plays the click sound, then is dispatched by view
 * id to leave the page, open the menu, toggle local recording or capture. showState refreshes the
 * record icon, and it shows mute and speak only when the video supports them and the overlay is
 * visible.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.camera2.R;

/**
 * 界面控制 横屏
 *
 */
public class CameraLandControlFragment extends CameraBaseControlFragment {
    private ImageView mImgBack;
    private ImageView mImgMore;
    private ImageView mImgVideo;
    private ImageView mImgSmall;

    @Override
    protected void setAllViewsVisible(int visible) {
        // After the base call, each landscape control takes the same visibility value, so hiding
        // the overlay hides these extra buttons too.
        super.setAllViewsVisible(visible);
        mImgVideo.setVisibility(visible);
        mTxtQua.setVisibility(visible);
        mImgFlip.setVisibility(visible);
        mImgShot.setVisibility(visible);
        mImgMute.setVisibility(visible);
        mImgSmall.setVisibility(visible);
        mImgSpeak.setVisibility(visible);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_main_land);
    }

    @Override
    protected boolean initDatas() {
        return super.initDatas();
    }

    @Override
    protected void initField() {
        super.initField();
        mCtrlBarHelper.setVisibility(false);
    }

    @Override
    protected void initView() {
        super.initView();
        mImgBack = (ImageView) findViewById(R.id.imgv_camr2_back);
        mImgMore = (ImageView) findViewById(R.id.imgv_camr2_more);
        mImgVideo = (ImageView) findViewById(R.id.imgv_camr2_play);
        mImgSmall = (ImageView) findViewById(R.id.imgv_camr2_full);
        // In landscape the full-screen button shows the shrink icon, because a tap on it goes to
        // onClickSmall, which just finishes this page.
        mImgSmall.setImageResource(R.drawable.camr2_full_to_small);
        setOnClickListener(mImgBack, mImgMore, mImgVideo, mImgSmall);
    }

    /** 缩小 */
    private void onClickSmall() {
        finish();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The click sound plays for every view that reaches this handler, even for ids that match
        // no branch below.
        CommSoundHelper.getInstance().playSound(1);
        int id = v.getId();
        if (id == R.id.imgv_camr2_back) {
            finish();

        } else if (id == R.id.imgv_camr2_more) {
            showPopMenu(v);

        } else if (id == R.id.imgv_camr2_play) {
            onClickLocalRecord(this);

        } else if (id == R.id.imgv_camr2_full) {
            onClickSmall();

        } else if (id == R.id.imgv_camr2_cap) {
            onClickCapture(this);

        }
    }

    /** 展示录像的状态*/
    private void showRecordSate() {
        // The tint is set in both branches, red while recording and white otherwise, so a colour
        // left from the previous state never carries over.
        if (mIsLocalRecord) {
            mImgVideo.setImageResource(R.drawable.camr2_pause);
            mImgVideo.setColorFilter(mColorRed);
        } else {
            mImgVideo.setImageResource(R.drawable.camr2_video);
            mImgVideo.setColorFilter(Color.WHITE);
        }
    }
    
    @Override
    protected void showState() {
        super.showState();
        showRecordSate();
        // Both conditions are needed: while the overlay is hidden, mute stays GONE even when audio
        // is supported, so a state refresh does not bring back a button that setAllViewsVisible
        // hid.
        if(mVideoInfo.isSupportAudio() && mIsShowViewVisible) {
            mImgMute.setVisibility(View.VISIBLE);
        } else {
            mImgMute.setVisibility(View.GONE);
        }
        
        if(mVideoInfo.isSupportSpeek() && mIsShowViewVisible) {
            mImgSpeak.setVisibility(View.VISIBLE);
        } else {
            mImgSpeak.setVisibility(View.GONE);
        }
    }
}
