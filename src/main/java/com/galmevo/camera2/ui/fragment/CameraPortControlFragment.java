/*
 * Portrait camera control page that inflates its layout and binds a full-screen button, a circular
 * petal control and a single center button. Each click plays a sound, then by view id opens the
 * landscape page, takes a capture or toggles local recording. When mIsSupportPtz is set, the petal
 * control is shown: its four edge zones drive pan/tilt rolls on mCameraDev while held, and its
 * center zone toggles recording. Otherwise only the plain center button is shown, tinted by
 * recording state. onStart and showState reapply these visibilities from state the base class
 * keeps.
 */
package com.galmevo.camera2.ui.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.R;
import com.galmevo.camera2.ui.view.CirclePetalBtnView;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>摄像头竖屏的主页面</p>
 *
 */
public class CameraPortControlFragment extends CameraBaseControlFragment {
    // 中心按钮的碰撞区域标识
    private static final int CENTER_BTN_TAG_TOP = 0;
    private static final int CENTER_BTN_TAG_RIGHT = 1;
    private static final int CENTER_BTN_TAG_BOTTOM = 2;
    private static final int CENTER_BTN_TAG_LEFT = 3;
    /**
     * Only this center tag toggles recording in the click listener; the four edge tags are handled
     * only in the touch listener, as PTZ directions.
     */
    private static final int CENTER_BTN_TAG_CENTER = 4;

    // 全屏按钮
    private ImageView mImgFull;
    // 圆形按钮
    private CirclePetalBtnView mCircleBtn;
    // 中心按钮
    private ImageButton mImgBtnCenter;

    @Override
    protected void initField() {
        super.initField();
        // 增加更多功能按钮
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v);
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // The base handler runs first, then the sound plays for every click that reaches here,
        // even when the id matches no branch below.
        CommSoundHelper.getInstance().playSound(1);
        int id = v.getId();
        if (id == R.id.imgv_camr2_full) {
            // 全屏按钮
            gotoLandCtrlPage();
        } else if (id == R.id.imgv_camr2_cap) {
            // 截图按钮
            onClickCapture(this);
        } else if (id == R.id.imgBtn_center_single) {
            // 录像按钮
            onClickLocalRecord(this);
        }
    }

    @Override
    protected void initView() {
        super.initView();// 初始化父类控件
        // These casts depend on the views in camr2_fragment_main_port, which setContent inflates,
        // so they must follow super.initView().
        mImgFull = (ImageView) findViewById(R.id.imgv_camr2_full);
        mCircleBtn = (CirclePetalBtnView) findViewById(R.id.camr2_circle_btn);
        mImgBtnCenter = (ImageButton) findViewById(R.id.imgBtn_center_single);
        mCircleBtn.setOnBtnClickListener(new CirclePetalBtnView.OnBtnClickListener() {
            @Override
            public void onClick(int btnTag) {
                CommSoundHelper.getInstance().playSound(1);
                // Edge taps are ignored here because directions use the touch listener, where the
                // roll can start on press and stop on release.
                if (btnTag != CENTER_BTN_TAG_CENTER) {
                    return;
                }
                onClickLocalRecord(CameraPortControlFragment.this);
                // After the toggle, the new mIsLocalRecord is pushed into the view and redrawn so
                // the center icon matches the recording state.
                mCircleBtn.setIsLocalRecord(mIsLocalRecord);
                mCircleBtn.invalidate();
            }
        });
        mCircleBtn.setOnBtnTouchListener(new CirclePetalBtnView.OnBtnTouchListener() {
            @Override
            public void onTouch(MotionEvent event, int btnTag) {
                // The sound plays for each event the view sends to this listener, so a press and a
                // release can each play it.
                CommSoundHelper.getInstance().playSound(1);
                // Tag to argument pairs: TOP gives (0, 3), RIGHT (2, 0), BOTTOM (0, 4), LEFT (1,
                // 0). They pass unchanged to startPtzRoll as pan and tilt. CENTER matches no
                // branch, so it sends nothing.
                if (btnTag == CENTER_BTN_TAG_TOP) {
                    setPtzRoll(event, 0,
                            3);
                } else if (btnTag == CENTER_BTN_TAG_RIGHT) {
                    setPtzRoll(event, 2,
                            0);
                } else if (btnTag == CENTER_BTN_TAG_BOTTOM) {
                    setPtzRoll(event, 0,
                            4);
                } else if (btnTag == CENTER_BTN_TAG_LEFT) {
                    setPtzRoll(event, 1,
                            0);
                }
            }
        });
        // The id checks in baseViewOnClickListerCallBack cover these two views.
        setOnClickListener(mImgFull, mImgBtnCenter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The choice between the petal control and the plain button is made again each time the
        // page starts.
        showViewByPtz();
    }

    @Override
    protected void showState() {
        super.showState();
        showMute();// 显示静音图标
        showViewByPtz();//根据PTZ显示按钮
        // 如果不支持对讲则隐藏对讲按钮
        mImgSpeak.setVisibility(mVideoInfo.isSupportSpeek() != false ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_main_port);
    }

    @Override
    protected void setAllViewsVisible(int state) {
        // The same visibility value is passed on, so the full-screen button shows and hides with
        // the views the base class toggles.
        super.setAllViewsVisible(state);
        // 设置全屏按钮显示或隐藏
        mImgFull.setVisibility(state);
    }

    /**
     * 跳转到横屏页面
     */
    private void gotoLandCtrlPage() {
        Bundle bundle = new Bundle();
        // The landscape page gets the same handle as this one, plus two boolean flags, through its
        // argument bundle.
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(getContext(), CameraLandControlFragment.class.getName(), bundle);
    }

    /**
     * 跳转到横屏TF录像页面
     */
    private void gotoTFVideoPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(getContext(), CameraLandTFVideoFragment.class.getName(),
                bundle);
    }

    /**
     * <p>设置云台翻转</p>
     *
     * @param ptzPan  水平转动参数。
     * @param ptzTile 垂直转动参数。
     */
    private void setPtzRoll(MotionEvent event, int ptzPan, int ptzTile) {
        // If the video check fails or the device or its status is missing, the method returns
        // without sending anything to the camera.
        if (!checkVideoValidToast() || mCameraDev == null || mVideoStat == null) {
            return;
        }

        // A press starts a continuous roll and a release stops it. Any other action, such as
        // ACTION_MOVE or ACTION_CANCEL, does nothing here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCameraDev.startPtzRoll(ptzPan, ptzTile);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mCameraDev.stopPtzRoll();
        }
    }

    /**
     * 根据屏幕宽度设置圆形按钮的大小和圆环半径
     */
    private void setViewSize() {
        // Example: a 1080 px wide screen gives size 540, an inner ring radius of 118.8 and an
        // outer ring radius of 270. Each ring gets three radii, each 2 px larger than the last.
        int size = (int) (SysUtils.Screen.getScreenWidth() * 0.5);
        UiUtils.View.setLayoutParams(size, size, mCircleBtn);
        float centerRadius = size * 0.22f;
        mCircleBtn.setCenterRingRadius(centerRadius, centerRadius + 2.0f, centerRadius + 4.0f);
        float ringRadius = size * 0.5f;
        mCircleBtn.setRingRadius(ringRadius, ringRadius + 2.0f, ringRadius + 4.0f);
    }

    /**
     * 显示静音按钮
     */
    private void showMute() {
        mImgMute.setVisibility(mVideoInfo.isSupportAudio() ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据摄像头是否支持PTZ显示对应的按钮
     */
    private void showViewByPtz() {
        // 支持云台显示带圆环按钮
        if (mIsSupportPtz) {
            mCircleBtn.setVisibility(View.VISIBLE);
            mImgBtnCenter.setVisibility(View.GONE);
        } else {
            mCircleBtn.setVisibility(View.GONE);
            mImgBtnCenter.setVisibility(View.VISIBLE);
            // 是否为录像状态
            if (mIsLocalRecord) {
                // While recording, the pause icon is tinted mColorRed; otherwise the video icon is
                // tinted mColorGray.
                mImgBtnCenter.setImageResource(R.drawable.camr2_pause);
                mImgBtnCenter.setColorFilter(mColorRed);
            } else {
                mImgBtnCenter.setImageResource(R.drawable.camr2_video_no_space);
                mImgBtnCenter.setColorFilter(mColorGray);
            }
        }
    }
}
