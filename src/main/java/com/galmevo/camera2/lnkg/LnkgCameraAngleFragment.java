/*
 * Lets the user aim a camera's pan and tilt while watching its live preview, then hands the chosen
 * horizontal and vertical angles back to the fragment that opened it. showThisPage packs the
 * device serial and a CameraAngle into the bundle; initField reads them and builds the gesture
 * detector and OK button, initDatas resolves the CameraDev and its handle, and initView binds the
 * views. Between onStart and onStop a frame hook is attached and video runs, and between resume
 * and pause kit events 1500–1599 drive showVideoImage and showRecord. Flings on the control area
 * and taps on the four arrows change mCameraAngle and push it to the camera with setPtzRollPos.
 */
package com.galmevo.camera2.lnkg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.Camera2VideoPicSoundEventHook;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoAllInfo;
import com.galmevo.camera2.ui.view.LnkgCameraAngleView;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lnkg 用摄像机设置角度界面
 */
public class LnkgCameraAngleFragment extends BaseFragment implements KitEventHandler {

    /**
     * 默认采样分度值
     */
    private static final int STEP_NUM = 3;
    /**
     * The keys must match between showThisPage, which writes them, and initField, which reads them
     * back.
     */
    private static final String KEY_CAMERA_SN = "k.camera_sn";
    private static final String KEY_CAMERA_ANGLE = "k.camera_angle";
    /**
     * 横向活动的步长
     */
    private int mLRStepLength;
    /**
     * 上下活动的步长
     */
    private int mUDStepLength;
    /**
     * Serial taken from the bundle; initDatas uses it to look up the device.
     */
    private long mDevSn;
    private CameraDev mCameraDev;
    /**
     * Cached recording info. showRecord fetches it only when null, and each frame in
     * showVideoImage replaces it.
     */
    private ClibVideoInfo mVideoInfo;
    /**
     * The frame currently shown in mPreView, kept so it can be recycled when the next frame
     * arrives or in onStop.
     */
    private Bitmap mLastBitmap = null;
    /**
     * 视频预览图片的回调提供接口
     */
    private Camera2VideoPicSoundEventHook mVideoPicSoundEventHook = null;

    /**
     * The angle being edited. Every change is sent to the camera, and the OK button returns it. It
     * stays null if the bundle holds no CameraAngle.
     */
    private CameraAngle mCameraAngle;

    private GestureDetector mGestureDetector;

    /**
     * 图像预览
     */
    private ImageView mPreView;
    /**
     * 加载中的提示
     */
    private TextView mTxtLoading;
    private TextView mHorizAngle;
    private TextView mVerticalAngle;

    /**
     * 控件容器，用于滑动控制
     */
    private LnkgCameraAngleView mControlView;
    /**
     * 左
     */
    private ImageView mImgLeft;
    /**
     * 右
     */
    private ImageView mImgRight;
    /**
     * 上
     */
    private ImageView mImgTop;
    /**
     * 下
     */
    private ImageView mImgBottom;

    /**
     * 释放上次使用的图片
     */
    private void releaseLastBitmap() {
        if (mLastBitmap != null && !mLastBitmap.isRecycled()) {
            mLastBitmap.recycle();
            mLastBitmap = null;
        }
    }

    /**
     * Turns a fling on the control view into an angle change in proportion to how far the finger
     * travelled across the view.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float e1x = e1.getX();
            float e1y = e1.getY();
            float e2x = e2.getX();
            float e2y = e2.getY();

            // Start minus end, so a leftward drag gives a positive diffx. With mLRStepLength 60
            // and width 600, a drag from x=400 to x=100 gives diffx 300 and stepx
            // (int)(60*0.5)=30.
            float diffx = e1x - e2x;
            // A move under 20 px on both axes counts as a tap: nothing is sent, and the event is
            // reported as consumed.
            if (Math.abs(diffx) < 20.0f && Math.abs(e1y - e2y) < 20.0f) {
                return true;
            }

            // While the loading text shows, no frame has arrived yet, so moving the camera is
            // refused.
            if (mTxtLoading != null && mTxtLoading.getVisibility() == View.VISIBLE) {
                AlertToast.showAlert(LnkgCameraAngleFragment.this, ThemeManager.getString(R.string.camr2_ctrl_info_no_img));
                return true;
            }

            int canvasHeight = mControlView.getHeight();
            int canvasWidth = mControlView.getWidth();

            Log.Camera.w("onFling: e1x=" + e1x + ", e2x=" + e2x + ", diffx=" + diffx);

            float diffy = e1y - e2y;
            Log.Camera.w("onFling: e1y=" + e1y + ", e2y=" + e2y + ", diffy=" + diffy);

            // Each axis moves only past 10 px. mLRStepLength and mUDStepLength stay 0 until
            // showRecord succeeds, so earlier flings compute a step of 0.
            if (Math.abs(diffx) > 10.0f) {
                int stepx = (int)(mLRStepLength * (diffx / canvasWidth));
                mCameraAngle.addAngleH(stepx);
            }

            if (Math.abs(diffy) > 10.0f) {
                // Negated so an upward drag lowers the angle. With mUDStepLength 30 and height
                // 300, a drag from y=250 to y=100 gives diffy 150 and stepy -15.
                int stepy = (int)(-mUDStepLength * (diffy / canvasHeight));
                mCameraAngle.addAngleV(stepy);
            }

            // The position is sent even when neither axis passed its threshold.
            mCameraDev.setPtzRollPos(mCameraAngle.angleH, mCameraAngle.angleV);

            return false;
        }
    }

    /**
     * Turns an arrow white on press and restores the theme colour on release. It returns true only
     * for those two actions, and only when a camera handle exists and a frame is showing;
     * otherwise it toasts and returns false.
     */
    private boolean setViewStatus(View clickView, MotionEvent event) {
        boolean handle = false;
        do {
            if (mHandle == 0 || mTxtLoading.getVisibility() == View.VISIBLE) {
                AlertToast.showAlert(this, getString(R.string.camr2_ctrl_info_no_img));
                break;
            }

            if (clickView instanceof ImageView) {
                ImageView  imgView = (ImageView) clickView;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgView.setColorFilter(Color.WHITE);
                    handle = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    imgView.setColorFilter(ThemeManager.getColor(R.color.camr2_circal_angle));
                    handle = true;
                }
            }
        } while (false);
        return handle;
    }

    /**
     * 使用录制信息显示提示信息
     */
    private void showRecord() {
        if (mVideoInfo == null) {
            mVideoInfo = new ClibVideoInfo();
            // A non-zero return means failure. The cache is left null so the next call asks the
            // device again.
            int ret = mCameraDev.getVideoInfo(SysUtils.Time.getTimeZone(), mVideoInfo);
            if (ret != 0) {
                // 获取录制信息失败
                mVideoInfo = null;
            }
        }

        if (mVideoInfo != null) {
            mCameraAngle.angleH = mVideoInfo.getDegreeLr();
            mCameraAngle.angleV = mVideoInfo.getDegreeUd();

            // Integer division: a maximum of 180 gives 60 per full-width fling, and any maximum
            // below 3 gives 0.
            mLRStepLength = mVideoInfo.getDegreeMaxLr() / STEP_NUM;
            mUDStepLength = mVideoInfo.getDegreeMaxUd() / STEP_NUM;

            // Negative horizontal angles read as left and zero or positive as right. For the
            // vertical axis, only positive reads as up. The number shown is the absolute value.
            String dir = getString(mCameraAngle.angleH < 0 ? R.string.bsvw_comm_left : R.string.bsvw_comm_right);
            mHorizAngle.setText(dir + getString(R.string.bsvw_comm_angle, Math.abs(mCameraAngle.angleH)));

            dir = getString(mCameraAngle.angleV > 0 ? R.string.bsvw_comm_up : R.string.bsvw_comm_down);
            mVerticalAngle.setText(dir + getString(R.string.bsvw_comm_angle, Math.abs(mCameraAngle.angleV)));
        }
    }

    /**
     * angle must be non-null, because its title and requestCode are read directly. The result
     * comes back to fragment under angle.requestCode.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long devSn, CameraAngle angle) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CAMERA_SN, devSn);
        bundle.putString("bf.k.title", angle.title);
        bundle.putBoolean("bf.k.st", true);
        bundle.putSerializable(KEY_CAMERA_ANGLE, angle);
        SimpleActivity.startFragmentForResult(fragment, LnkgCameraAngleFragment.class, bundle, angle.requestCode);
    }

    /**
     * 显示当前帧
     */
    private void showVideoImage() {
        VideoAllInfo videoAllInfo = mVideoPicSoundEventHook.getVideoAllInfo();
        if (null == videoAllInfo) {
            return;
        }

        // The frame's info replaces the cache even when the frame has no bitmap, so later
        // showRecord calls reuse it without asking the device.
        mVideoInfo = videoAllInfo.getVideoInfo();
        Bitmap bitmap = videoAllInfo.getBitmap();
        if (bitmap != null) {
            // The first frame swaps the loading text for the preview, which also unlocks gestures
            // and arrows.
            if(mTxtLoading.getVisibility() == View.VISIBLE) {
                mTxtLoading.setVisibility(View.GONE);
                mPreView.setVisibility(View.VISIBLE);
            }
            releaseLastBitmap();
            mPreView.setImageBitmap(bitmap);
            // The new frame becomes the owned bitmap, to be recycled by the next frame or by
            // onStop.
            mLastBitmap = bitmap;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View clickView) {
        super.baseViewOnClickListerCallBack(clickView);
        // Each arrow tap moves a fixed 5 degrees; left and bottom are negative. A click on any
        // ImageView sends the current position.
        if (clickView instanceof ImageView) {
            if (clickView == mImgLeft) {
                mCameraAngle.addAngleH(-5);
            } else if (clickView == mImgBottom) {
                mCameraAngle.addAngleV(-5);
            } else if (clickView == mImgRight) {
                mCameraAngle.addAngleH(5);
            } else if (clickView == mImgTop) {
                mCameraAngle.addAngleV(5);
            }
            mCameraDev.setPtzRollPos(mCameraAngle.angleH, mCameraAngle.angleV);
        }
    }

    @Override
    protected boolean baseViewOnTouchListenerCallBack(View touchView, MotionEvent event) {
        // Touches on the control area feed the fling detector; touches on an arrow update its
        // highlight.
        if (touchView == mControlView) {
            mGestureDetector.onTouchEvent(event);
        } else if (touchView == mImgLeft || touchView == mImgTop || touchView == mImgRight || touchView == mImgBottom) {
            // An arrow release rejected by setViewStatus is consumed without performClick, so no
            // 5-degree step is sent.
            if (!setViewStatus(touchView, event) && event.getAction() == MotionEvent.ACTION_UP) {
                return true;
            }
        }
        // On release the view's click is performed, which routes an arrow tap to
        // baseViewOnClickListerCallBack. Every other action is consumed.
        return event.getAction() == MotionEvent.ACTION_UP ? touchView.performClick() : true;
    }

    @Override
    protected boolean initDatas() {
        // The result is false when the serial resolves to no CameraDev or the camera handle is 0.
        BaseDev  baseDev = UiShareData.sApiFactory.getDev(mDevSn);
        if (baseDev instanceof CameraDev) {
            mCameraDev = (CameraDev) baseDev;
            mHandle = mCameraDev.getCameraHandle();
        }
        return mHandle != 0;
    }

    @Override
    protected void initField() {
        mVideoPicSoundEventHook = new Camera2VideoPicSoundEventHook();
        mDevSn = mExtra.getLong(KEY_CAMERA_SN);

        Serializable serializable = mExtra.getSerializable(KEY_CAMERA_ANGLE);
        if (serializable instanceof CameraAngle) {
            mCameraAngle = (CameraAngle) serializable;
        }

        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(title));
        }

        mGestureDetector = new GestureDetector(getContext(), new MyOnGestureListener());

        // OK returns the config name and a list holding angleH then angleV, in that order, then
        // closes the page.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("k.ui_type.config", mCameraAngle.configName);
                ArrayList<Integer> list = new ArrayList<>();
                list.add(mCameraAngle.angleH);
                list.add(mCameraAngle.angleV);
                intent.putExtra("k.ui_type.list", list);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mPreView = (ImageView) findViewById(R.id.video_preview_screen);
        mTxtLoading = (TextView)findViewById(R.id.video_preview_loading);
        mHorizAngle = (TextView)findViewById(R.id.video_angle_hor_text);
        mVerticalAngle = (TextView)findViewById(R.id.video_angle_ver_text);

        mControlView = (LnkgCameraAngleView) findViewById(R.id.video_preview_control_center);
        ImageView horIcon = (ImageView) findViewById(R.id.video_preview_control_hor_img);
        ImageView verIcon = (ImageView) findViewById(R.id.video_preview_control_ver_img);
        mImgLeft = (ImageView)findViewById(R.id.video_preview_control_left);
        mImgRight = (ImageView)findViewById(R.id.video_preview_control_right);
        mImgTop = (ImageView)findViewById(R.id.video_preview_control_top);
        mImgBottom = (ImageView)findViewById(R.id.video_preview_control_bottom);

        if (horIcon != null) {
            // An alpha of 153 out of 255 draws the axis icons in 60% white.
            horIcon.setColorFilter(Color.argb(153, 255, 255, 255), PorterDuff.Mode.SRC_IN);
        }
        if (verIcon != null) {
            verIcon.setColorFilter(Color.argb(153, 255, 255, 255), PorterDuff.Mode.SRC_IN);
        }
        
        int color = ThemeManager.getColor(R.color.camr2_circal_angle);
        mImgLeft.setColorFilter(color);
        mImgRight.setColorFilter(color);
        mImgTop.setColorFilter(color);
        mImgBottom.setColorFilter(color);

        setOnTouchListener(mControlView, mImgLeft, mImgRight, mImgTop, mImgBottom);
        setOnClickListener(mImgLeft, mImgRight, mImgTop, mImgBottom);

        // 默认隐藏图像显示控件，显示等待框
        mPreView.setVisibility(View.GONE);
        mTxtLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops kit events while paused, so no frame or record update touches the views then.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for events 1500–1599 for this camera's handle only.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1500, 1599);
    }

    @Override
    public void onKitEventReceived(int mothed, int result, int handle) {
        UiUtils.Dev.logKitEvent(this, mothed, result, handle);

        // 1502 shows the latest frame; 1510 reloads the recording info and angle labels.
        switch (mothed) {
            case 1502:
                showVideoImage();
                break;
            case 1510:
                showRecord();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The frame hook is attached to the named processing thread before video starts. onStop
        // removes it by name.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if(proc != null){
            proc.addEventHook(mVideoPicSoundEventHook);
        }

        if (mCameraDev != null) {
            mCameraDev.startVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCameraDev != null) {
            mCameraDev.stopVideo();
        }

        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if(proc != null) {
            proc.removeEventHook(mVideoPicSoundEventHook.name());
        }

        // The view drops the frame before it is recycled, so it never draws a recycled bitmap.
        mPreView.setImageBitmap(null);
        releaseLastBitmap();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新录制信息
        showRecord();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_camera_angle);
    }

}
