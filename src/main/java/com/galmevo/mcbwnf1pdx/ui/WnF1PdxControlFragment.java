/*
 * Shows one device's power switch with a pulsing center image, along with its live voltage,
 * current and power, and sends power commands when the center area or the power button is tapped.
 * initDatas resolves the device control from the handle, or from the branch device when a branch
 * id is set, and seeds mPowerState from it. A tap flips mPowerState, redraws at once and hands the
 * command to mCmdHandler; its doAction forwards the command to sendCmd, and its doRefresh reloads
 * the device and redraws. Kit events for the device, and for its master when it is a slave, are
 * registered in onCompatResume and unregistered in onCompatPause.
 */
package com.galmevo.mcbwnf1pdx.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class WnF1PdxControlFragment extends BaseFragment implements KitEventHandler{
    private static final int ANIMAL_DURING_TIME = 1000; // 快慢

    /**
     * Command type passed through mCmdHandler; sendCmd acts only on this value.
     */
    private static final int CMD_EPLUG_POWER = 1;

    private TextView mTxtElecW;
    private TextView mTxtElecV;
    private TextView mTxtElecI;

    private ImageView mImgVCenter;
    private ImageView mImgVCenterBg;
    private RelativeLayout mRlElecCenter;
    private ImageView mImgVPower;
    /**
     * Only one of the two animation objects is created, depending on the API level, and startAnim
     * and stopAnim branch on the same check.
     */
    private AlphaAnimation mAlphaAnimation;
    private ObjectAnimator mTransAnimator;

    /**
     * Local copy of the switch state: reread from the device in initDatas, flipped by taps before
     * the device confirms, and drawn by showPowerBtn.
     */
    private boolean mPowerState = false; // 开启状态

    // ----------抽屉模式使用文本---------
    private String mBranchTitle;

    private WnF1PdxDev mWnF1PdxCtrl; // eplug的api接口

    @Override
    protected boolean initDatas() {
        // 优先获取主机
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // The host device is tried first; a branch device of the same kind found below replaces
        // it.
        if (dev instanceof WnF1PdxDev) {
            mWnF1PdxCtrl = (WnF1PdxDev) dev;
            mPowerState = mWnF1PdxCtrl.isPowerOn();
        }
        // 获取分支
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            // With a branch id set, a matching branch device replaces the host control, and in
            // title mode the bar shows the branch title read in initField.
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDev instanceof WnF1PdxDev) { // 子设备
                mWnF1PdxCtrl = (WnF1PdxDev) branchDev;
                mPowerState = mWnF1PdxCtrl.isPowerOn();
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }

        // The field is not cleared first, so a control found on an earlier call still makes this
        // return true when neither lookup matches now.
        return mWnF1PdxCtrl != null;
    }

    @Override
    protected void initField() {
        // 初始化字符串信息
        mBranchTitle = mExtra.getString("bf.k.title");
    }

    @Override
    protected void initView() {
        mImgVCenter = (ImageView) findViewById(R.id.imgv_eplug_center);
        mImgVCenterBg = (ImageView) findViewById(R.id.imgv_eplug_bg);
        mRlElecCenter = (RelativeLayout) findViewById(R.id.rl_elec_center);
        // 实时功率视图
        mTxtElecW = (TextView) findViewById(R.id.txt_eplug_w);
        mTxtElecV = (TextView) findViewById(R.id.txt_eplug_v);
        mTxtElecI = (TextView) findViewById(R.id.txt_eplug_a);
        // 开关按钮
        mImgVPower = (ImageView) findViewById(R.id.imgv_eplug_power);
        // Must run before any showPowerBtn call, since startAnim and stopAnim use the animation
        // objects built here without null checks.
        initAnimation();
        setOnClickListener(mRlElecCenter, mImgVPower);
    }

    @SuppressLint("NewApi")
    private void initAnimation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
            // Fades the center image from opaque to clear over 1000 ms at constant speed and
            // restarts without end, giving the pulse shown while power is on.
            mTransAnimator = ObjectAnimator.ofFloat(mImgVCenter, "alpha", 1.0f, 0.0f);
            mTransAnimator.setDuration(ANIMAL_DURING_TIME); // 持续时长
            mTransAnimator.setInterpolator(new LinearInterpolator()); // 匀速
            mTransAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            mTransAnimator.setRepeatMode(ValueAnimator.RESTART); // 重播
        } else { // 低于4.4
            // 基于View的动画
            mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaAnimation.setDuration(ANIMAL_DURING_TIME);
            mAlphaAnimation.setFillAfter(false);
            mAlphaAnimation.setFillBefore(true);
            mAlphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
            mAlphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wnf1_fragment_control_pdx);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 在这里管理指示灯的状态值
        if (v == mRlElecCenter || v == mImgVPower) {
            onClickPower(v);
        }
    }

    // 点击地取反开关状态值
    private void onClickPower(View v) {
        // The state is flipped and drawn before the command is sent, so the switch reflects the
        // tap at once; a later doRefresh rereads the device state through initDatas.
        mPowerState = !mPowerState;
        Log.Activity.d("xxxddd set power to " + mPowerState);
        CommSoundHelper.getInstance().playSound(7);

        showPowerBtn(mPowerState);
        // The new state is passed as the command value, and sendCmd later casts it back to
        // Boolean.
        mCmdHandler.onHappened(CMD_EPLUG_POWER, mPowerState);
    }

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cType, boolean sucess, Object needValue) {
            // The sucess flag is not checked here; every action is forwarded to sendCmd.
            sendCmd(cType, needValue);
        }

        @Override
        public void doRefresh() {
            // Passing true makes refreshPageUi rerun initDatas, so mPowerState is reloaded from
            // the device before redrawing.
            refreshPageUi(true);
        }
    };

    /**
     * 具体命令
     * @param cType:      命令类型
     * @param needValue : 命令值
     */
    private void sendCmd(int cType, Object needValue) {
        // Stays -1 for any command type other than CMD_EPLUG_POWER, and that value is what gets
        // logged.
        int rt = -1;
        switch (cType) {
            case CMD_EPLUG_POWER:
                Boolean state = (Boolean) needValue;
                rt = mWnF1PdxCtrl.ctrlPower(state);
                break;
        }
        Log.Fragment.i("Ctrl WnF1Pdx Power, ret = %d, state = %s.", rt, needValue);
    }

    @Override
    protected void refreshPageUi(boolean newDev) {
        // Only a new-device refresh reloads the control and state; if initDatas then finds no
        // control, the base refresh is skipped entirely.
        if(newDev && !initDatas()){
            return;
        }
        super.refreshPageUi(newDev);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 检查是否离线
        checkDevOffline((BaseDev) mWnF1PdxCtrl);
        // Draws from mPowerState without rereading it, so the button shows the last tapped or
        // loaded state.
        showPowerBtn(mPowerState);
        showIAW();
    }

    /*
     * 显示电流, 电压, 功率的具体值
     */
    private void showIAW() {
        float W = 0;
        float V = 0;
        float A = 0;
        if (mWnF1PdxCtrl !=null) {
            // Voltage and power are divided by 1000, and current is used as returned; e.g. 220500
            // becomes 220.5 V and 15300 becomes 15.3 before formatting. Without a control, all
            // three show zero.
            V = mWnF1PdxCtrl.getVoltage()/1000f;
            W = mWnF1PdxCtrl.getPower()/1000f;
            A = mWnF1PdxCtrl.getCurrent();
        }
        // 电流
        String strIA = SysUtils.Format.formatFloat("0.###A", A);
        mTxtElecI.setText(strIA);
        // 电压
        String strVA = SysUtils.Format.formatFloat("0.#V", V);
        mTxtElecV.setText(strVA);
        // 功率
        String strPwr = BsLogicUtils.Business.formatPdxPower(W);
        mTxtElecW.setText(strPwr);
    }

    // 显示开关
    private void showPowerBtn(boolean state) {
        if (state) { // 开启
            mImgVPower.setImageResource(R.drawable.wnf1_pdx_ctrl_on);
            mImgVCenter.setVisibility(View.VISIBLE);
            mImgVCenter.setImageResource(R.drawable.wnf1_pdx_power_anim);
            mImgVCenterBg.setImageResource(R.drawable.wnf1_pdx_power_on);
            startAnim();
        }
        else { // 关闭
            mImgVPower.setImageResource(R.drawable.wnf1_pdx_ctrl_off);
            mImgVCenter.setVisibility(View.GONE);
            mImgVCenterBg.setImageResource(R.drawable.wnf1_pdx_power_off);
            stopAnim();
        }
    }

    // 启动动画
    @SuppressLint("NewApi")
    private void startAnim() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
            // A paused animator still reports started, so it resumes where it stopped rather than
            // restarting from full opacity.
            if (mTransAnimator.isStarted()) { // 已经启动, 恢复播放
                mTransAnimator.resume();
            } else { // 没有启动
                mTransAnimator.start();
            }
        }
        else { // 较低版本
            mImgVCenter.startAnimation(mAlphaAnimation);
        }

    }

    // 停止动画
    @SuppressLint("NewApi")
    private void stopAnim() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pausing rather than ending keeps the animator started, which lets startAnim resume
            // it.
            mTransAnimator.pause();
        }
        else {
            mImgVCenter.clearAnimation();
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Releases the command handler and stops the pulse, then stops listening for kit events
        // until the next resume.
        mCmdHandler.releaseAll();
        stopAnim();
        // 取消注册控制层事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件范围 0~99
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // A slave device also listens on its master's handle for the same event range, so events
        // raised for the master reach this page too.
        if (mWnF1PdxCtrl instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave) mWnF1PdxCtrl).getMasterHandle(), 0, 99);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, event, handle, errType);
        // Events 1, 2 and 3 lead to an offline check and event 4 to a command refresh; any other
        // event in the registered range is only logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

}
