/*
 * Drives one motor output of a control box slave. It shows whether the output is wired as strong
 * or weak, flags a mismatch between its initial and current switch setting, and animates a curtain
 * view for open, close and stop. Button taps animate the curtain at once and queue a CmdObj
 * through mCmdHandler, whose doAction maps it to a device code and calls controlOnOff. After open
 * or close, a 20 second timer forces a reload of device state through doRefresh, and kit events 1
 * to 4 reload it too. Event registration, queued commands and the timer are dropped on pause and
 * brought back on resume.
 */
package com.galmevo.mcbctrlbox.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.view.custom.CurtainView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class McbCtrlBoxControlMotorFragment extends BaseFragment implements KitEventHandler {
    private static final    int     PERCENT_MAX         = 100;
    private static final    int     PERCENT_MIN         = 0;
    private static final    int     PERCENT_INVALID     = -1;

    /**
     * Local action codes shared by the buttons and the curtain view; sendCmd turns them into
     * device codes 1, 2 and 4.
     */
    private static final    byte    STAT_OPEN           = 0;
    private static final    byte    STAT_CLOSE          = 1;
    private static final    byte    STAT_STOP           = 3;

    /**
     * Delay in milliseconds between an open or close command and the forced reload of state.
     */
    private static final    int     DEF_REFRESH_DELAY   = 20 * 1000;

    /**
     * Stops the first refreshPageUi from driving the curtain, so it stays at the 50 set in
     * initView until a later refresh.
     */
    private boolean isFirst = true;

    /**
     * Whether the refresh timer was started and has not finished yet.
     */
    private boolean mRefreshPending;

    /**
     * 类型图标
     */
    private ImageView mImgVType;
    /**
     * 错误类型
     */
    private ImageView mImgError;
    /**
     * 类型文字
     */
    private TextView  mTxtType;
    /**
     * 打开电机
     */
    private ImageButton mImgBOpen;
    /**
     * 关闭电机
     */
    private  ImageButton mImgBClose;
    /**
     * 暂停电机
     */
    private ImageButton mImgBPause;
    /**
     * 窗帘
     */
    private CurtainView mCvCurtain;

    // 当前分路标题
    private String              mBranchTitle;
    // 设备
    private McbCtrlBoxSlave mcbCtrlBoxSlave;
    private ClibCtrlBoxStat mStat;

    /**
     * doAction ignores anything that is not a nonzero command type carrying a CmdObj. doRefresh
     * redraws only when initDatas finds both the device and its state, since refreshPageUi
     * dereferences mStat.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdType, boolean idle, Object argv) {
            if (cmdType != 0 && argv instanceof CmdObj) {
                sendCmd(cmdType, (CmdObj) argv);
            }
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };
    /**
     * 操作刷新超时
     */
    private CountDownTimer mOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only the end of the countdown matters and ticks do nothing. The flag is cleared
            // first so that onCompatResume does not restart a timer that has already fired.
            mRefreshPending = false;
            mCmdHandler.doRefreshNow();
        }
    };

    @Override
    protected void setContent() {
        this.setContentView(R.layout.cbox_layout_type_motor);
    }


    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        mcbCtrlBoxSlave = (McbCtrlBoxSlave) baseDev;
        if (mcbCtrlBoxSlave != null) {
            mStat = mcbCtrlBoxSlave.getClibCtrlBoxStat();
        }
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(mBranchTitle);
        }
        // The title shows the device name, replaced by the branch title from the extras when
        // mShowTitle is set; the result is true only when both the device and its state are
        // present.
        return mcbCtrlBoxSlave != null && mStat != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View clickView) {
        super.baseViewOnClickListerCallBack(clickView);
        // Views other than the three motor buttons return after the base handling, so no command
        // is sent for them.
        byte cmd = STAT_OPEN;
        if (clickView == mImgBOpen) {
            cmd = STAT_OPEN;
        } else if (clickView == mImgBPause) {
            cmd = STAT_STOP;
        } else if (clickView == mImgBClose) {
            cmd = STAT_CLOSE;
        } else {
            return;
        }

        setStatusByCtrlType(cmd);
    }

    private void setStatusByCtrlType(byte cmdAction) {
        // The curtain animates before the command goes out, so the page reacts without waiting for
        // the device.
        ctrlCurtain(cmdAction);
        mCmdHandler.onHappened(mHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, cmdAction));
    }

    @Override
    protected void initView() {
        mCvCurtain = (CurtainView) findViewById(R.id.cbox_motor_curtain);
        mImgVType = (ImageView) findViewById(R.id.cbox_imgv_type);
        mTxtType = (TextView) findViewById(R.id.cbox_txt_type);
        mImgBOpen = (ImageButton) findViewById(R.id.cbox_imgb_motor_open);
        mImgBPause = (ImageButton) findViewById(R.id.cbox_imgb_motor_pause);
        mImgBClose = (ImageButton) findViewById(R.id.cbox_imgb_motor_close);
        mImgError = (ImageView) findViewById(R.id.cbox_img_error);
        setOnClickListener(mImgBOpen, mImgBPause, mImgBClose);

        // 窗帘
        mCvCurtain.setCurtainType(0);
        mCvCurtain.setScreenVisible(false);
        mCvCurtain.setCurtainVisible(true);
        mCvCurtain.setCurtain(50); // 默认为中间
        // 按钮颜色
        int color = ThemeManager.getColor(R.color.comm_black_40);
        mImgBOpen.setColorFilter(color);
        mImgBPause.setColorFilter(color);
        mImgBClose.setColorFilter(color);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Listening, pending commands and the refresh timer stop while paused. Registration is
        // repeated on every resume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mCmdHandler.releaseAll();
        mOpFrefreshTimer.cancel();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 0, 99);
        // Resuming restarts the timer from the full 20 seconds, not from the time left at the
        // pause.
        if (mRefreshPending) {
            mOpFrefreshTimer.start();
        }
    }

    @Override
    public void onKitEventReceived(int kitEvent, int serial, int errCode) {
        UiUtils.Dev.logKitEvent(this, kitEvent, serial, errCode);
        switch (kitEvent) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Device state is reread right away, and then a refresh is requested from the
                // command handler.
                initDatas();
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The error icon shows whenever the current switch setting differs from the initial one.
        if (mStat.mSwitchInit != mStat.mSwitchNow) {
            mImgError.setVisibility(View.VISIBLE);
        } else {
            mImgError.setVisibility(View.GONE);
        }
        refreshType();
        if (!isFirst) {
            refreshCurtain();
        }
        isFirst = false;

    }

    /**
     * 当前控制方式
     */
    private void refreshType() {
        // Any mSwitchInit other than TYPE_MOTOR_STRONG is shown as weak.
        if (mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_STRONG) {
            mImgVType.setImageResource(R.drawable.cbox_type_motor_strong);
            mTxtType.setText(R.string.cbox_type_motor_strong);
        } else {
            mImgVType.setImageResource(R.drawable.cbox_type_motor_weak);
            mTxtType.setText(R.string.cbox_type_motor_weak);
        }
    }
    /**
     * 当前状态
     */
    private void refreshCurtain() {
        // Device state 1 maps to open, 2 maps to close, and any other value maps to stop.
        if (mStat.mSwitchStat == 1) {
            ctrlCurtain(STAT_OPEN);
        } else if (mStat.mSwitchStat == 2) {
            ctrlCurtain(STAT_CLOSE);
        } else {
            ctrlCurtain(STAT_STOP);
        }
    }
    /**
     * 控制窗帘
     */
    private void ctrlCurtain(int cmdAction) {
        switch (cmdAction) {
            case STAT_OPEN:
                mCvCurtain.openCurtain();
                break;
            case STAT_CLOSE:
                mCvCurtain.closeCurtain();
                break;
            case STAT_STOP:
                mCvCurtain.pauseCurtain();
                break;
            default:
                break;
        }
    }



    /**
     * 处理指令
     * @param cmdType 指令类型
     * @param cmdObj 处理对象
     */
    private void sendCmd(int cmdType, CmdObj cmdObj) {
        // Commands are dropped when no device was loaded.
        if (mcbCtrlBoxSlave == null) {
            return;
        }
        if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS) {
            byte type = 0;
            int percent = PERCENT_MIN;
            // Open sends device code 1 and close sends code 2, each with a target percent that
            // arms the refresh timer. Any other action sends code 4 with PERCENT_INVALID, which
            // only cancels the timer.
            if (cmdObj.cmdParam == STAT_OPEN) {
                type = 1;
                percent = 100;
            } else if (cmdObj.cmdParam == STAT_CLOSE){
                type = 2;
                percent = 0;
            } else {
                type = 4;
                percent = PERCENT_INVALID;
            }
            setDelayRefreshTimer(cmdType, percent);
            mcbCtrlBoxSlave.controlOnOff(type);
        }
    }

    /**
     * 设置倒计时刷新时间
     * @param cmdType 指令类型
     * @param percent 修改后的状态
     */
    private void setDelayRefreshTimer(int cmdType, int percent) {
        if (mOpFrefreshTimer != null) {
            mOpFrefreshTimer.cancel();
            // Any running countdown is cancelled first, so each new command starts the 20 second
            // wait over. For example, close after stop starts the timer again, while stop after
            // open leaves no refresh pending.
            mRefreshPending = percent != PERCENT_INVALID;
            if (percent != PERCENT_INVALID) {
                mOpFrefreshTimer.start();
            }
        }

    }

    /**
     * 命令标识
     */
    private class CmdObj {
        /**
         * The only command type sendCmd handles; cmdParam then holds STAT_OPEN, STAT_CLOSE or
         * STAT_STOP.
         */
        static final byte CMD_TYPE_STATUS               = 0x01;

        byte cmdType;
        byte cmdParam;

        CmdObj(byte cmdType, byte param) {
            this.cmdType = cmdType;
            this.cmdParam = param;
        }

    }
}
