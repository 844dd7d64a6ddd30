/*
 * Draws one power control for a device, or for one of its branches when a branch id is set, with a
 * background that rotates while the power is on. initDatas picks the control target and copies its
 * power state into mPowerOnOff, which refreshPageUi and setPowerStyle draw. A tap flips
 * mPowerOnOff at once and passes it to mCmdHandler, whose doAction sends it and reverts it on
 * failure. Kit events received while resumed ask the handler for a refresh, which runs initDatas
 * again and replaces the local state with the target's.
 */
package com.galmevo.wuneng.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.IWunengCtrl;
import com.galmevo.wuneng.dev.WunengDev;

public class WunengNewControlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Milliseconds for one full 360 degree turn of the background.
     */
    private static final int ANIMAL_DURING_TIME = 6000; // 转完一圈的时间

    // 无能设备
    private WunengDev mWunnegDev = null;

    private TextView mTxtDevName = null;
    private ImageView mImgVDevIcon = null;
    private ImageView mImgVControlBg = null;
    private ImageView mImgVPower = null;
    private RelativeLayout mRelControl = null;

    private ObjectAnimator mCircleAnimator = null;
    private Animation mCircleAnimation = null;

    /**
     * Power state shown on screen. Between a tap and the command result it can differ from the
     * device.
     */
    private boolean mPowerOnOff = false;

    /**
     * Target of power commands and state reads: the device itself, or the branch when the branch
     * resolves to IWunengCtrl.
     */
    private IWunengCtrl mWunengCtrl;
    private String mBranchTitle;

    @Override
    protected boolean initDatas() {
        BaseDev apiDev = UiShareData.sApiFactory.getDev(mHandle);
        if (null != apiDev && apiDev instanceof WunengDev) {
            mWunnegDev = (WunengDev) apiDev;
            mWunengCtrl = mWunnegDev;
            // Power state is read from the control target (the branch on a branch page) every time
            // initDatas runs. A forced refresh therefore replaces the local toggle with its state.
            mPowerOnOff = mWunnegDev.isPowerOn();
            // If the branch id resolves to nothing, or to an object that is not IWunengCtrl, the
            // device stays the target. The title is still set when mShowTitle is on.
            if (!SysUtils.Text.isEmpty(mBranchId)) {
                // 附加分路
                BranchDev branch = UiShareData.sApiFactory.getBranchDevs(mBranchId);
                if (branch instanceof IWunengCtrl) {
                    mWunengCtrl = (IWunengCtrl) branch;
                    mPowerOnOff = mWunengCtrl.isPowerOn();
                }
                if (mShowTitle) {
                    mCtrlBarHelper.setTitle(mBranchTitle);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            // 分路标题
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected void initView() {
        mTxtDevName = (TextView) findViewById(R.id.txt_dev_name);
        mImgVDevIcon = (ImageView) findViewById(R.id.imgv_wuneng_dev_icon);
        mImgVControlBg = (ImageView) findViewById(R.id.imgv_wuneng_control_bg);
        mImgVPower = (ImageView) findViewById(R.id.imgv_wuneng_power);
        mRelControl = (RelativeLayout) findViewById(R.id.rel_wuneng_control);
        setOnClickListener(mImgVPower, mRelControl);

        initAnimation();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_new_control_fragment);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The name and icon always come from the device, even when a branch is the control target.
        mTxtDevName.setText(ThemeManager.getString(mWunnegDev.getNameRid()));
        mImgVDevIcon.setImageResource(mWunnegDev.getDevControlPageIconRid());
        setPowerStyle(mPowerOnOff);
    }

    @Override
    protected void refreshPageUi(boolean isForced) {
        if (initDatas()) {
            super.refreshPageUi(isForced);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int orgType, int what, int obj) {
        UiUtils.Dev.logKitEvent(this, orgType, what, obj);
        // Only orgType values 1 to 4, 13 and 14 request a refresh; what and obj are only logged.
        switch (orgType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 13:
            case 14:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    // 命令发送后的回调管理器
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            // A forced refresh resolves the device and branch again, so no redraw happens if the
            // device is gone.
            refreshPageUi(true);
        }

        @Override
        public void doAction(int start, boolean b, Object arg) {
            // Sends the already toggled mPowerOnOff. On success the UI is redrawn from that local
            // value without looking up the device again. On failure the toggle is reverted.
            int ret = mWunengCtrl.ctrlPower(mPowerOnOff);
            if (0 == ret) {
                refreshPageUi();
            } else {
                // Reverting both the flag and the style puts the control back to its state before
                // the tap.
                mPowerOnOff = !mPowerOnOff;
                setPowerStyle(mPowerOnOff);
            }

            Log.Tools.d("control wuneng power, onoff : " +  mPowerOnOff + ",ret = " + ret);
        }
    };

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int resId = v.getId();
        if (resId == R.id.imgv_wuneng_power || resId == R.id.rel_wuneng_control) {
            // The style changes before the command goes out, so the control responds at once;
            // doAction corrects it if the command fails.
            mPowerOnOff = !mPowerOnOff;
            setPowerStyle(mPowerOnOff);
            CommSoundHelper.getInstance().playSound(7);
            mCmdHandler.onHappened(0, mPowerOnOff);
        }
    }

    private void initAnimation() {
        // API 19 and up use an animator, whose pause and resume keep the current angle. Older
        // versions use a view animation loaded from a resource, which stopping clears.
        if (PhoneInfo.AndroidSDK >= 19) {
            // 旋转动画
            mCircleAnimator = ObjectAnimator.ofFloat(mImgVControlBg, "rotation", 0, 360);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            // Repeats without end and restarts from 0 degrees on each turn, giving continuous
            // rotation at a steady speed.
            mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 循环
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART); // 每次从头开始
        } else {
            // 兼容旋转动画
            mCircleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bsvw_rotate_around_center);
            mCircleAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    private void setPowerStyle(boolean isTurnOn) {
        // On shows the power-on icon, full opacity and white name text. Off pauses the rotation
        // and dims the icon, background and text to half.
        if (isTurnOn) {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_on);
            startAnimation();
            mImgVDevIcon.setAlpha(1f);
            mImgVControlBg.setAlpha(1f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white));
        } else {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_off);
            stopAnimation();
            mImgVDevIcon.setAlpha(0.5f);
            mImgVControlBg.setAlpha(0.5f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white_50));
        }
    }

    /*****************************************
     *  Animation
     *****************************************/
    @TargetApi(19)
    private void startAnimation() {
        if (PhoneInfo.AndroidSDK >= 19) {
            if (mCircleAnimator != null) {
                // A paused animator still reports itself as started, so it resumes from its paused
                // angle instead of restarting from 0.
                if (mCircleAnimator.isStarted()) {
                    mCircleAnimator.resume();
                } else {
                    mCircleAnimator.start();
                }
                return;
            }
        }

        if (mCircleAnimation != null) {
            mImgVControlBg.startAnimation(mCircleAnimation);
        }
    }


    @TargetApi(19)
    private void stopAnimation() {
        // 停止动画
        if (PhoneInfo.AndroidSDK >= 19) {
            if (mCircleAnimator != null) {
                // Pausing instead of ending keeps the angle for the next resume.
                mCircleAnimator.pause();
            }
        } else {
            if (mCircleAnimation != null) {
                mImgVControlBg.clearAnimation();
            }
        }
    }
}
