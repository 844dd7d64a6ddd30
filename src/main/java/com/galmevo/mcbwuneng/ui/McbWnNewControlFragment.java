/*
 * Control page that switches a device, or a branch device when a branch id is given, on and off,
 * and shows the result with a rotating background. initDatas picks the IMcbWunengCtrl target and
 * reads its power state into mPowerOnOff. A click flips that flag and the styling at once and
 * hands the command to mCmdHandler; its doAction either redraws or flips the flag back if the
 * command fails. Kit events for the device or its master go through mCmdHandler's refresh, which
 * reloads the data. On KitKat and later the rotation is an ObjectAnimator that is paused and
 * resumed; older versions use a view Animation that is cleared.
 */
package com.galmevo.mcbwuneng.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.IMcbWunengCtrl;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbWnNewControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * One full 360-degree turn of the background takes this many milliseconds.
     */
    private final static int ANIMAL_DURING_TIME = 6 * 1000;

    private TextView mTxtDevName = null;
    private ImageView mImgVDevIcon = null;
    private ImageView mImgVControlBg = null;
    private ImageView mImgVPower = null;
    private RelativeLayout mRelControl = null;

    /**
     * The target for power commands: the device itself, or the branch object when one is resolved
     * in initDatas.
     */
    private IMcbWunengCtrl mMcbWunengCtrl;
    /**
     * Always the device for mHandle, used for the name, the icon, the offline check and the master
     * handle, even when commands go to a branch.
     */
    private BaseDev mBaseDev;

    private String mBranchTitle;
    private ObjectAnimator mCircleAnimator = null;
    private Animation mCircleAnimation = null;

    /**
     * The UI's current view of the power state. Clicks flip it before the command result is known,
     * and initDatas resets it from the target on each reload.
     */
    private boolean mPowerOnOff = false;
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            // Reloads the device, branch and power state before redrawing.
            refreshPageUi(true);
        }

        @Override
        public void doAction(int what, boolean needOptimize, Object data) {
            // Sends the already toggled mPowerOnOff value, so the command requests the state the
            // user just chose.
            int ret = mMcbWunengCtrl.ctrlPower(mPowerOnOff);
            // The page is redrawn when the command returns 0. Otherwise the toggled state and
            // style are reverted.
            if (ret == 0) {
                refreshPageUi();
            } else {
                // A nonzero result puts back the state from before the click so the UI does not
                // show a state the device did not accept.
                mPowerOnOff = !mPowerOnOff;
                setPowerStyle(mPowerOnOff);
            }
            Log.Tools.d("control mcb wuneng power, onoff : " + mPowerOnOff
                    + ",ret = " + ret);
        }
    };

    @Override
    protected boolean initDatas() {
        BaseDev localDev = UiShareData.sApiFactory.getDev(mHandle);
        if (localDev == null || !(localDev instanceof IMcbWunengCtrl)) {
            return false;
        }
        mBaseDev = localDev;
        mMcbWunengCtrl = (IMcbWunengCtrl) localDev;
        String branchId = mBranchId;
        if (!SysUtils.Text.isEmpty(branchId)) {
            // The branch object replaces the device as the command target only if it implements
            // IMcbWunengCtrl.
            BranchDev branchDevs = UiShareData.sApiFactory.getBranchDevs(branchId);
            if (branchDevs instanceof IMcbWunengCtrl) {
                mMcbWunengCtrl = (IMcbWunengCtrl) branchDevs;
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }
        // Re-reading here means a reload after an event replaces any local toggle with the
        // target's reported state.
        mPowerOnOff = mMcbWunengCtrl.isPowerOn();
        if (mMcbWunengCtrl == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        // Title shown for the branch case in initDatas, taken from the page arguments.
        mBranchTitle = mExtra.getString("bf.k.title");
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_new_control_fragment);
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

    private void initAnimation() {
        // Animator pause and resume need API 19, so older versions fall back to an XML rotation
        // animation.
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            mCircleAnimator = ObjectAnimator.ofFloat(mImgVControlBg, "rotation"
                    , 0.0f, 360.0f);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            // Repeats forever from 0 degrees; it only stops via pause in stopAnimation.
            mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        } else {
            mCircleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bsvw_rotate_around_center);
            mCircleAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.imgv_wuneng_power || id == R.id.rel_wuneng_control) {
            // The UI is flipped first for immediate feedback, and doAction reverts it if the
            // command fails.
            mPowerOnOff = !mPowerOnOff;
            setPowerStyle(mPowerOnOff);
            CommSoundHelper.getInstance().playSound(7);
            // The request is passed on with 0 as its code and the new state as data.
            mCmdHandler.onHappened(0, mPowerOnOff);
        }
    }

    private void setPowerStyle(boolean onOff) {
        if (onOff) {
            mImgVPower.setImageResource(R.drawable.mbpg_dev_new_power_on);
            startAnimation();
            mImgVDevIcon.setAlpha(1.0f);
            mImgVControlBg.setAlpha(1.0f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white));
        } else {
            mImgVPower.setImageResource(R.drawable.mbpg_dev_new_power_off);
            stopAnimation();
            mImgVDevIcon.setAlpha(0.5f);
            mImgVControlBg.setAlpha(0.5f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white_50));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startAnimation() {
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT
                && mCircleAnimator != null) {
            // A paused animator still counts as started, so resume continues from the paused angle
            // instead of restarting at 0.
            if (mCircleAnimator.isStarted()) {
                mCircleAnimator.resume();
            } else {
                mCircleAnimator.start();
            }
        } else if (mCircleAnimation != null) {
            mImgVControlBg.startAnimation(mCircleAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void stopAnimation() {
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            if (mCircleAnimator != null) {
                // Paused rather than cancelled, so the next start resumes the rotation.
                mCircleAnimator.pause();
            }
        } else if (mCircleAnimation != null) {
            // The fallback animation cannot pause; clearing it resets the rotation.
            mImgVControlBg.clearAnimation();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
        // The master handle is only registered when the device is a Slave.
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this,
                    ((Slave) mBaseDev).getMasterHandle(), 0,
                    99);
        }
        checkDevOffline();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int cliHandle, int result) {
        UiUtils.Dev.logKitEvent(this, eventType, cliHandle, result);
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 all lead to the same refresh path, which reloads the data before
                // redrawing.
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean reloadDevInfo) {
        if (reloadDevInfo) {
            if (!initDatas()) {
                // 数据有误, 不刷新UI
                return;
            }
        }
        super.refreshPageUi(reloadDevInfo);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mBaseDev);

        // The name comes from the device's resource id, not from a user-set name.
        mTxtDevName.setText(ThemeManager.getString(mBaseDev.getNameRid()));
        if (mBaseDev instanceof McbWunengSlave) {
            // McbWunengSlave devices provide their own control-page icon, and other devices look
            // one up by serial number.
            mImgVDevIcon.setImageResource(((McbWunengSlave)mBaseDev).getDevControlPageIconRid());
        } else {
            mImgVDevIcon.setImageResource(WnEquipTypeHelper.getInstance().getEquipIcon(mBaseDev.getSn()));
        }

        // Styling follows mPowerOnOff, so this also starts or pauses the animation to match.
        setPowerStyle(mPowerOnOff);
    }
}
