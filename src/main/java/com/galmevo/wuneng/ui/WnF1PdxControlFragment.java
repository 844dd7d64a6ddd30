/*
 * Shows a device's power switch and its live current, voltage and power readings, and switches the
 * device on or off. Device data comes from the object looked up by handle in initDatas. A tap
 * flips a local power flag, redraws the button at once and passes the command to mCmdHandler,
 * which calls back sendCmd to drive the device and doRefresh to reload data and redraw. While the
 * page is resumed, kit events 1 to 4 trigger a refresh; pausing releases pending commands, stops
 * the blinking and unregisters.
 */
package com.galmevo.wuneng.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;

public class WnF1PdxControlFragment extends BaseFragment implements KitEventHandler
{
    /**
     * Command id that travels through mCmdHandler and is matched again in sendCmd.
     */
    private static final int CMD_EPLUG_POWER            = 0x01;

    /**
     * Milliseconds for one fade from fully opaque to invisible, after which the blink restarts.
     */
    private static final int ANIMAL_DURING_TIME         = 1000;

    private ObjectAnimator  mTransAnimator;
    private AlphaAnimation  mAlphaAnimation;
    private ImageView       mImgVPower;
    private ImageView       mImgVCenter;
    private ImageView       mImgVCenterBg;
    private RelativeLayout  mRlElecCenter;
    private TextView        mTxtElecI;
    private TextView        mTxtElecV;
    private TextView        mTxtElecW;

    private WnF1PdxDev      mWnF1PdxCtrl;

    /**
     * Read from the device in initDatas and flipped locally on each tap, so the button follows the
     * tap before the device confirms it.
     */
    private boolean         mPowerState         = false;

    /**
     * skipSend is ignored here, so every action the handler delivers reaches sendCmd.
     */
    private CommCmdHandler  mCmdHandler     = new CommCmdHandler() {
        @Override
        public void doAction(int cmdId, boolean skipSend, Object cmdData) {
            sendCmd(cmdId, cmdData);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_f1_pdx_control_fragment);
    }

    @Override
    protected boolean initDatas() {
        // If a later lookup does not yield a WnF1PdxDev, the previously fetched device is kept and
        // the method still returns true; only a first failed lookup returns false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof WnF1PdxDev) {
            mWnF1PdxCtrl = (WnF1PdxDev) baseDev;
            mPowerState = mWnF1PdxCtrl.isPowerOn();
        }
        return mWnF1PdxCtrl != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mImgVCenter = (ImageView) findViewById(R.id.imgv_eplug_center);
        mImgVCenterBg = (ImageView) findViewById(R.id.imgv_eplug_bg);
        mRlElecCenter = (RelativeLayout) findViewById(R.id.rl_elec_center);

        mTxtElecW = (TextView) findViewById(R.id.txt_eplug_w);
        mTxtElecV = (TextView) findViewById(R.id.txt_eplug_v);
        mTxtElecI = (TextView) findViewById(R.id.txt_eplug_a);

        mImgVPower = (ImageView) findViewById(R.id.imgv_eplug_power);

        initAnimation();

        // Both the centre area and the power icon lead to the same toggle in
        // baseViewOnClickListerCallBack.
        setOnClickListener(mRlElecCenter, mImgVPower);
    }

    private void initAnimation() {
        // Animator pause and resume need API 19, so older systems use a view animation that can
        // only be started and cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTransAnimator = ObjectAnimator.ofFloat(mImgVCenter, "alpha", 1, 0);
            mTransAnimator.setDuration(ANIMAL_DURING_TIME);
            mTransAnimator.setInterpolator(new LinearInterpolator());
            mTransAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mTransAnimator.setRepeatMode(ValueAnimator.RESTART);
        } else {
            //创建出闪烁动画
            mAlphaAnimation = new AlphaAnimation(1, 0);
            mAlphaAnimation.setDuration(ANIMAL_DURING_TIME);
            mAlphaAnimation.setFillAfter(false);
            // Fill-before applies the starting alpha of 1 before the first frame, so the centre
            // image is not drawn at another alpha before the fade begins.
            mAlphaAnimation.setFillBefore(true);
            mAlphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
            mAlphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view == mRlElecCenter || view == mImgVPower) {
            onClickPower(view);
            return;
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        mCmdHandler.releaseAll();
        stopAnim();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration lasts only while resumed, since onCompatPause unregisters, so events are
        // not handled while the page is paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int eventID, int srcHandle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventID, srcHandle, errType);
        //根据具体事件刷新界面
        switch (eventID) {
            // Events 1 to 4 all lead to the same refresh through the handler; any other id is
            // ignored.
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        showPowerBtn(mPowerState);
        showIAW();
    }

    @Override
    protected void refreshPageUi(boolean refreshData) {
        // With refreshData set, the device is looked up again first, and if none is found the base
        // refresh is skipped so nothing is redrawn without a device.
        if (refreshData) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(refreshData);
    }

    private void onClickPower(View view) {
        mPowerState = !mPowerState;
        Log.Activity.d("xxxddd set power to " + mPowerState);
        CommSoundHelper.getInstance().playSound(7);
        showPowerBtn(mPowerState);
        mCmdHandler.onHappened(CMD_EPLUG_POWER, mPowerState);
    }

    private void sendCmd(int cmdID, Object param) {
        int ret = -1;
        switch (cmdID) {
            case CMD_EPLUG_POWER:
                // Unknown command ids leave ret at -1, which is still logged.
                ret = mWnF1PdxCtrl.ctrlPower((Boolean) param);
                break;
        }
        Log.Fragment.i("Ctrl WnF1Pdx Power, ret = %d, state = %s.", ret, param);
    }

    private void showIAW() {
        float current = 0, vol = 0, power = 0;
        // Without a device, all three readings show as zero.
        if (mWnF1PdxCtrl != null) {
            // Voltage and power are divided by 1000 while current is shown as read; for example a
            // raw voltage of 220500 becomes 220.5 and is shown as "220.5V".
            vol = mWnF1PdxCtrl.getVoltage() / 1000.0f;
            power = mWnF1PdxCtrl.getPower() / 1000.0f;
            current = mWnF1PdxCtrl.getCurrent();
        }

        mTxtElecI.setText(SysUtils.Format.formatFloat("0.###A", current));
        mTxtElecV.setText(SysUtils.Format.formatFloat("0.#V", vol));
        mTxtElecW.setText(BsLogicUtils.Business.formatPdxPower(power));
    }

    private void showPowerBtn(boolean currentPowerState) {
        if (currentPowerState) {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_on);
            // The blinking centre image is visible only while the power is on.
            mImgVCenter.setVisibility(View.VISIBLE);
            mImgVCenter.setImageResource(R.drawable.wung_f1_pdx_power_anim);
            mImgVCenterBg.setImageResource(R.drawable.wung_f1_pdx_power_on);
            startAnim();
        } else {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_off);
            mImgVCenter.setVisibility(View.GONE);
            mImgVCenterBg.setImageResource(R.drawable.wung_f1_pdx_power_off);
            stopAnim();
        }
    }

    private void startAnim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // After a pause the animator still reports started, so it resumes from where it
            // stopped instead of restarting at full alpha.
            if (mTransAnimator.isStarted()) {
                mTransAnimator.resume();
            } else {
                mTransAnimator.start();
            }
        } else {
            mImgVCenter.startAnimation(mAlphaAnimation);
        }
    }

    private void stopAnim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pausing an animator that was never started has no effect, so calling this from
            // onCompatPause while the power is off is harmless.
            mTransAnimator.pause();
        } else {
            mImgVCenter.clearAnimation();
        }
    }

}
