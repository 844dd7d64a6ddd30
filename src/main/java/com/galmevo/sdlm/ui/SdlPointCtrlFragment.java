/*
 * Drives one point of light on an SDL device. A touch or simulated accelerometer grid picks x and
 * y, a seek bar picks z, and a colour bar picks the colour. Each change is written into the shared
 * mPoint and passed to SdlModule's cube-centre call. While resumed, the fragment listens for kit
 * event 4 and re-runs initDatas on it, which refreshes the device reference used for the online
 * check.
 */
package com.galmevo.sdlm.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwSdlDev;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.data.ClibSdlPixPoint;
import com.galmevo.sdlm.ui.view.AccelerometerLayoutView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

public class SdlPointCtrlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Grid side length, used for all three cube axes and for the light count; the z bounds below
     * derive from it.
     */
    private static final int DEF_COOR_LEN = 16;
    private static final int DEF_SIZE = 5;
    private static final int DEF_Z = 16;
    private static final int TYPE_RECT = 0;
    private static final int TYPE_BALL = 1;

    /**
     * Passed as the first argument of the cube call, and also selects the ball drawing style in
     * the grid view.
     */
    private int mStyle = TYPE_BALL;
    private AccelerometerLayoutView mAcView;
    private CardView mClView;
    private ColorSeekBar mColorSeekBar;
    private TextView mTvCenter;
    private SeekBar mSeekBarZ;
    private ClibSdlPixPoint mPoint;
    private McbGwSdlDev mSdlDev;
    /**
     * Delayed sender for the colour bar; posting it on mClView lets a newer change cancel a
     * pending one.
     */
    private final Runnable mSendPoint = new Runnable() {
        @Override
        public void run() {
            doSendCmd(mPoint);
        }
    };

    private void doSendCmd(ClibSdlPixPoint point) {
        // Stays -5 and is only logged when the device is missing or offline, so changes made then
        // are dropped, not queued.
        int r = -5;
        if (mSdlDev != null && mSdlDev.isOnline()) {
            r = SdlModule.jniSdlCubeCenterRtcExt(mStyle, DEF_COOR_LEN, DEF_COOR_LEN, DEF_COOR_LEN,
                    mSdlDev.getHandle(), JniUtil.toJniClassName(ClibSdlPixPoint.class), point,
                    DEF_SIZE);
        }
        Log.Fragment.d("send cmd point {x=%d, y=%d, z=%d, rgb=%d, w=%d, c=%d} ret=%d",
                point.mX, point.mY, point.mZ, point.mRgb, point.mW, point.mC, r);
    }

    /**
     * Configures the device handle before any point is sent; it is called only while mSdlDev is
     * still null.
     */
    private void initSdl(int handle) {
        SdlModule.jniSdlRtcChannelSet(handle, "grbw");
        SdlModule.jniSdlRtcPixelMaptimesSet(handle, 1);
        SdlModule.jniSdlRtcMapPolicySet(handle, 0, DEF_COOR_LEN);
    }

    /**
     * Opens this fragment in SimpleActivity with the device handle in its arguments.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ba.k.ifs", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, SdlPointCtrlFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // initSdl runs only on the first successful lookup; later calls, such as from kit event 4,
        // only refresh mSdlDev. mSdlDev is never cleared here, so once set the result stays true
        // even if a later lookup returns another type.
        if (dev instanceof McbGwSdlDev) {
            if (mSdlDev == null) {
                initSdl(dev.getHandle());
            }
            mSdlDev = (McbGwSdlDev) dev;
        }
        return mSdlDev != null;
    }

    @Override
    protected void initField() {
        mPoint = new ClibSdlPixPoint();
        // Starts at the middle depth, 16 >> 1 = 8, and at grid cell (3, 3).
        mPoint.mZ = (DEF_COOR_LEN >> 1);
        mPoint.mX = 3;
        mPoint.mY = 3;
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.sdl_ctrl_title));
        getBarHelper().setBarBackground(Color.BLACK);


        mAcView = (AccelerometerLayoutView) findViewById(R.id.sdap_alv);
        mClView = (CardView) findViewById(R.id.sdap_view);
        mColorSeekBar = (ColorSeekBar) findViewById(R.id.sdap_color_picker);

        mAcView.setTouchable(true);
        mAcView.setChildSize(DEF_SIZE);
        mAcView.setLightCount(DEF_COOR_LEN);

        mAcView.setPositionListener(new AccelerometerLayoutView.PositionListener() {
            @Override
            public void onPositionChanged(int y, int x) {
                // The listener reports y before x; each move sends the point at once.
                mPoint.mX = x;
                mPoint.mY = y;
                doSendCmd(mPoint);
            }
        });
        mAcView.setStyleBall(mStyle == TYPE_BALL);

        mColorSeekBar.setMaxPosition(100);
        mColorSeekBar.setColorBarPosition(1);
        mColorSeekBar.setShowAlphaBar(false);
        mColorSeekBar.setBarHeight(4F);
        mColorSeekBar.setThumbHeight(30F);
        mColorSeekBar.setBarMargin(16F);
        mColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                // The preview always updates, with alpha forced opaque. While clickInTime(200)
                // reports true the colour is stored and sent 200 ms after the last change, so the
                // end of a quick drag still reaches the device. A colour equal to the last one
                // stored is not sent.
                mClView.setCardBackgroundColor(0xff000000 | color);
                if (BsLogicUtils.IntervalTime.clickInTime(200)) {
                    mPoint.mRgb = color;
                    mClView.removeCallbacks(mSendPoint);
                    mClView.postDelayed(mSendPoint, 200);
                    return;
                }
                if (color != mPoint.mRgb) {
                    mPoint.mRgb = color;
                    doSendCmd(mPoint);
                }
            }
        });

        mTvCenter = (TextView) findViewById(R.id.tv_center);
        mSeekBarZ = (SeekBar) findViewById(R.id.skb_sdl_z);
        // Progress 0 to 11 maps to z = progress + 2 (DEF_COOR_LEN >> 3), so z runs from 2 to 13;
        // the initial z of 8 gives progress 6.
        mSeekBarZ.setMax(11);
        mSeekBarZ.setProgress(mPoint.mZ - (DEF_COOR_LEN >> 3));
        mSeekBarZ.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Elevation previews depth while dragging: progress 11 gives the full
                // fmwk_dimen_10 value and 0 gives none.
                mClView.setCardElevation(ThemeManager.getDimens(R.dimen.fmwk_dimen_10) * progress * 1.0F / 11.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // z is stored and sent only when the touch ends, not on every progress step.
                mPoint.mZ = seekBar.getProgress() + (DEF_COOR_LEN >> 3);
                doSendCmd(mPoint);
            }
        });
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Simulation and event registration follow the visible lifetime: resume registers for
        // event code 4 on mHandle, and pause removes the registration.
        mAcView.stopSimulation();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        mAcView.startSimulation();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int oprCode, int errCode, int handle) {
        // Only event code 4 is handled; it re-runs the device lookup.
        if (oprCode == 4) {
            initDatas();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sdl_layout_point_ctrl_fragment);
    }
}
