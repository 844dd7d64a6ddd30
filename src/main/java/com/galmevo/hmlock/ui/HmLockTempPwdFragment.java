/*
 * Drives the lock's temporary-password page. While the password's expiry timestamp, in seconds,
 * lies in the future, the page shows that password with a countdown, a send-by-SMS button and a
 * clear button; otherwise it offers to create one. Button clicks and completed entry go through
 * cmdHandler.onHappened into sendCmd. A create shows a loading dialog with a 15-second timeout and
 * waits for device event 1720, whose handler reports the result and refreshes. mInputDoing tracks
 * whether typing or the dialog should take the back key, and mClearTmpFlag tells the 1720 handler
 * whether a reply belongs to a create. Events are registered on resume; on pause they are
 * unregistered and the timer, dialog and pending tasks are released.
 */
package com.galmevo.hmlock.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.hmlock.ui.view.HmTempPasswordView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 智能门锁临时密码页面
 */
public class HmLockTempPwdFragment extends BaseFragment implements HmTempPasswordView.PasswordListener, KitEventHandler{
    /**
     * Result codes arriving as errNo of event 1720, mapped to messages by handleEvent.
     */
    private static final int ERR_OK = 0;                          // 创建成功
    private static final int ERR_REPEAT = 3;                      // 输入重复

    /**
     * Command ids given to cmdHandler.onHappened and dispatched by the switch in sendCmd.
     */
    private static final int CMD_CLEAR_TEMP_PWD = 10;             // 清除密码
    private static final int CMD_CREATE_TEMP_PWD = 15;            // 创建密码

    /**
     * If no 1720 reply arrives within this time, mOverTimeDialogTask closes the dialog and reports
     * failure.
     */
    private static final int DELAY_LOADING_DIALOG_MS            // 等待对话框超时时间，毫秒
            = 15 * 1000;

    private McbHmLockSlave mMcbHmLockSlave;                       // 门锁设备实体
    private MsgDialogFragment mWaitDialogFragment;                // 等待对话框
    /**
     * Null whenever no countdown is running; stopTimer resets it.
     */
    private CountDownTimer mCountDownTimer = null;                // 显示临时密码计时器

    private HmTempPasswordView mTmpTempPwd;                       // 临时密码
    private SlashBatteryView mSbvBattery;                         // 电量
    private Button mBtnCreateTempPwd;                             // 创建临时密码
    private Button mBtnClearTempPwd;                              // 删除临时密码
    private TextView mTxtCountDown;                               // 倒计时

    /**
     * True while the user is typing or the loading dialog is open. onBackPressed consumes the back
     * key while it is set.
     */
    private boolean mInputDoing = false;                          // 标识是否正在输入密码
    /**
     * sendCmd sets it false before a create and true after a successful clear. The 1720 handler
     * reports a result only when it is false and then resets it to false. It starts true, so a
     * 1720 event that arrives before any create is not reported.
     */
    private boolean mClearTmpFlag = true;                         // 删除或创建标识

    /**
     * Commands given to onHappened are carried out here through sendCmd, ignoring the overtime
     * flag. doRefresh uses refreshPageUi(true), which resolves the device again before redrawing.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmd, boolean overtime, Object obj) {
            sendCmd(cmd, obj);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * Create timeout: closes the dialog, shows the failure message and forces an immediate refresh
     * from the device state.
     */
    private Runnable mOverTimeDialogTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showAlert(ThemeManager.getString(R.string.hmck_temp_pwd_fail));
            cmdHandler.doRefreshNow();
        }
    };

    /**
     * Ticks once a second. When time runs out it clears the input state and refreshes, and the
     * refresh switches the page back to create mode because the password has expired.
     */
    private class MyCountDownTimer extends CountDownTimer {
        // 参数为总时间, 单位毫秒
        private MyCountDownTimer(long millis) {
            super(millis, 1_000, true);
        }

        @Override
        public void onFinish() {
            // 时间到后的回调, 刷新界面
            mInputDoing = false;
            cmdHandler.doRefreshNow();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 125,400 ms left becomes 125 whole seconds before it is formatted.
            int leftSec = (int) (millisUntilFinished / 1_000);
            String leftTime = SysUtils.Text.format(ThemeManager.getString(R.string.hmck_temp_pwd_count_down_time),
                    SysUtils.Time.formatSeconds(leftSec, false));
            mTxtCountDown.setText(leftTime);
            mTxtCountDown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hmck_fragment_temp_password);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mBtnCreateTempPwd = (Button) findViewById(R.id.btn_hm_add_temp_pwd);
        mBtnClearTempPwd = (Button) findViewById(R.id.btn_hm_clear_temp_pwd);
        mTmpTempPwd = (HmTempPasswordView) findViewById(R.id.tpv_hm_temp_pwd);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_hm_battery);
        mTxtCountDown = (TextView) findViewById(R.id.txt_hm_count_down_time);

        // The password view reports typing, completion and enter presses back to this fragment.
        mTmpTempPwd.setPasswordListener(this);

        // Stays hidden until startTimer runs.
        mTxtCountDown.setVisibility(View.INVISIBLE);
        setOnClickListener(mBtnCreateTempPwd, mBtnClearTempPwd);

        // Touches on the root or on the password view go to baseViewOnTouchListenerCallBack, which
        // decides whether to open or close the keyboard.
        setOnTouchListener(getRootView());
        setOnTouchListener(mTmpTempPwd);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for lock events 1700–1799 and status events 0–99 on the lock, plus status events
        // on its master. mMcbHmLockSlave must already be resolved at this point.
        ShareData.sKitEventDispatcher.registerEvent(this, 
                mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this,
                mMcbHmLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // After pause, no event, timer tick or timeout can reach the views.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        stopTimer();
        dismissLoadingDialog();
        cmdHandler.releaseAll();
    }

    @Override
    protected boolean initDatas() {
        BaseDev tmpDev = UiShareData.sApiFactory.getDev(mHandle);
        // If the handle no longer resolves to a lock, the field keeps its previous value and false
        // is returned.
        if (tmpDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) tmpDev;
        }
        return tmpDev instanceof McbHmLockSlave;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v == mBtnClearTempPwd) {
            cmdHandler.onHappened(CMD_CLEAR_TEMP_PWD, null);
        } else if(v == mBtnCreateTempPwd){
            // Expiry is a Unix time in seconds. A value of 0 or less, or one earlier than now,
            // counts as expired. For example, if now is 1,000,000 s and the stored value is
            // 999,999, the password has expired.
            final boolean pwdExpire = mMcbHmLockSlave.getTempPwdTime() <= 0
                    || mMcbHmLockSlave.getTempPwdTime() < System.currentTimeMillis() / 1_000;
            // For a live password, the expiry time and password go into an SMS text, and the
            // messaging app is opened with no recipient.
            if (!pwdExpire) {
                String time = "yyyy-MM-dd HH:mm:ss";
                time = SysUtils.Time.getFormatTime(time,
                        mMcbHmLockSlave.getTempPwdTime());
                String pwd = mMcbHmLockSlave.getTempPwd();
                String smsInfo = ThemeManager.getString(R.string.hmck_temp_pwd_sms_format);
                smsInfo = SysUtils.Text.format(smsInfo, time, pwd);
                String smsReminder = ThemeManager.getString(R.string.hmck_reminder);
                String sms = SysUtils.Text.format(smsReminder, getStringSafely(R.string.app_name), smsInfo);
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", sms);
                startActivity(intent);
            } else {
                // Otherwise the field is cleared and the keyboard opened for a new entry;
                // passwordComplete takes over once the entry is finished.
                mTmpTempPwd.setPassword("");
                mTmpTempPwd.showInputMethod();
                mInputDoing = true;
            }
        }
    }

    @Override
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        // A touch outside the password view cancels input and redraws from the device state. A
        // touch on it starts a fresh entry and stops the countdown.
        if (v != mTmpTempPwd) {
            mTmpTempPwd.hideInputMethod();
            mInputDoing = false;
            refreshPageUi();
        } else {
            mTmpTempPwd.setPassword("");
            mInputDoing = true;
            mTmpTempPwd.showInputMethod();
            stopTimer();
        }
        return super.baseViewOnTouchListenerCallBack(v, event);
    }

    @Override
    protected void refreshPageUi(boolean refresh) {
        // Skips the refresh when the handle no longer resolves to a lock.
        if (refresh && !initDatas()) {
            return;
        }
        super.refreshPageUi(refresh);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Checks whether the lock is offline before its values are drawn.
        checkDevOffline(mMcbHmLockSlave);

        // 刷新页面，视为用户不在输入
        mInputDoing = false;
        mSbvBattery.setMacbeeV2Power(mMcbHmLockSlave.getBattery());
        // 时间戳大于当前时间才显示
        if (mMcbHmLockSlave.getTempPwdTime() > 0
                && mMcbHmLockSlave.getTempPwdTime() >= System.currentTimeMillis() / 1_000) {
            // A timestamp equal to the current second still counts as live here. startTimer may
            // then find no milliseconds left and start no countdown.
            startTimer();
            // Null from the device becomes a non-null string, which setPassword is then given.
            mTmpTempPwd.setPassword(SysUtils.Text.stringNotNull(mMcbHmLockSlave.getTempPwd()));
            mTmpTempPwd.setCursorEnable(true);
            mBtnCreateTempPwd.setText(ThemeManager.getString(R.string.hmck_temp_pwd_send_sms));
            mBtnClearTempPwd.setVisibility(View.VISIBLE);
            mBtnClearTempPwd.setText(ThemeManager.getString(R.string.bsvw_comm_clear));
        } else {
            mBtnCreateTempPwd.setText(ThemeManager.getString(R.string.hmck_add_temp_pwd));
            mBtnClearTempPwd.setVisibility(View.GONE);
            mTmpTempPwd.setPassword("");
            mTmpTempPwd.setCursorEnable(false);
            stopTimer();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 收起等待对话框&&临时密码输入状态
        if (mInputDoing | dismissLoadingDialog()) {
            mTmpTempPwd.hideInputMethod();
            refreshPageUi();
            mInputDoing = false;
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void passwordChange(String password) {

    }

    @Override
    public void passwordComplete() {
        // 输入密码完成，收起键盘
        mTmpTempPwd.hideInputMethod();
        mInputDoing = false;

        // Only admin-level users can create a password. For anyone else the typed digits are
        // discarded by redrawing from the device state.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            refreshPageUi();
            return;
        }
        String pwd = mTmpTempPwd.getPassword();
        cmdHandler.onHappened(CMD_CREATE_TEMP_PWD, pwd);
    }

    @Override
    public void keyEnterPress(String psw, boolean isEncrypt) {
        // 收起键盘
        mTmpTempPwd.hideInputMethod();
        mInputDoing = false;
        refreshPageUi();
    }

    @Override
    public void onPrepareInput() {
        // When the field holds eight characters, such as a shown password, it is cleared before
        // new typing begins and the countdown stops.
        if (mTmpTempPwd.getPassword().length() == 8) {
            mTmpTempPwd.setPassword("");
            stopTimer();
            mInputDoing = true;
        }
    }

    /**
     * 发送命令
     * @param cmd 命令类型
     * @param obj 扩展参数
     */
    private void sendCmd(int cmd, Object obj) {
        int errCode;
        switch (cmd) {
            case CMD_CREATE_TEMP_PWD :
                // Marks the coming 1720 reply as belonging to a create before the command is sent.
                mClearTmpFlag = false;
                // A non-zero return means the command failed at once. Only a zero return opens the
                // loading dialog, and it returns without a refresh so the page waits for the reply
                // or the timeout.
                errCode = mMcbHmLockSlave.ctrlSetTempPwd(HmLockInfo.DEF_TEMP_PWD_TIME, (String) obj);
                if (errCode == 0) {
                    showLoadDialog();
                    return;
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
                break;

            case CMD_CLEAR_TEMP_PWD :
                // Clearing sends an expiry of 0 with an empty password. On success the local
                // expiry is zeroed, so the refresh below switches to create mode without waiting
                // for the device.
                errCode = mMcbHmLockSlave.ctrlSetTempPwd(0, "");
                if (errCode != 0) {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    return;
                }
                mMcbHmLockSlave.setTempPwdTime(0);
                // Keeps the 1720 reply to this clear from being reported as a create result.
                mClearTmpFlag = true;
                break;
            default :
                return;
        }
        // Reached only after a failed create or a successful clear.
        refreshPageUi();
    }

    /**
     * 设备事件回调
     */
    @Override
    public void onKitEventReceived(int eventId, int handle, int errNo) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errNo);

        switch (eventId) {
            case 1720 : // 临时密码命令回应
                dismissLoadingDialog();
                // Only a reply to a create shows a message; the flag then returns to false.
                if (!mClearTmpFlag) {
                    handleEvent(errNo);
                }
                mClearTmpFlag = false;
                // Resolves the device again so the new expiry and password are drawn.
                refreshPageUi(true);
                break;

            case 1716 :
                dismissLoadingDialog();
                // On event 1716, closes any dialog and opens HmLockAdminPwdFragment for this lock,
                // passing 2.
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
                break;

            // Device status changes only trigger a new offline check.
            case 1:
            case 2:
            case 3:
            case 4:
                // 设备状态变化
                this.checkDevOffline();
                break;
        }
    }

    /**
     * 处理创建临时密码返回
     * @param code 返回码
     */
    private void handleEvent(int code) {
        switch (code) {
            case ERR_OK:
                showAlert(ThemeManager.getString(R.string.hmck_temp_create_succ));
                break;

            case ERR_REPEAT:
                showAlert(ThemeManager.getString(R.string.hmck_temp_admin_pwd_conflict));
                break;

            default:
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                break;
        }
    }

    /**
     * 开始密码倒计时
     */
    private void startTimer() {
        // 停止现有定时器
        stopTimer();
        // 计算剩余毫秒数
        long leftMs = mMcbHmLockSlave.getTempPwdTime() * 1_000L - System.currentTimeMillis();
        // No timer starts once the time has passed, so the countdown text stays hidden.
        if (leftMs > 0) {
            mCountDownTimer = new MyCountDownTimer(leftMs);
            mCountDownTimer.start();
            mTxtCountDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止密码倒计时
     */
    private void stopTimer() {
        // Can be called repeatedly. The countdown text is hidden only when a timer was actually
        // running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            mTxtCountDown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 展示等待对话框
     */
    private void showLoadDialog() {
        // Closes any earlier dialog and its timeout first, so only one dialog is open at a time.
        dismissLoadingDialog();
        mWaitDialogFragment = DialogFactory.
                buildLoadingDialog(ThemeManager.getString(R.string.hmck_temp_pwd_saving), null);
        // The dialog cannot be closed by touch or cancel, so it ends only on a reply, the timeout,
        // the back key or pause.
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setCancelable(false);
        mWaitDialogFragment.setViewHzMode(false);
        mWaitDialogFragment.setStyle((byte) 2);
        mWaitDialogFragment.show(this);
        // Marks the page busy so onBackPressed closes the dialog instead of leaving the page.
        mInputDoing = true;
        // Replaces any pending timeout so the 15 seconds are counted from this send.
        cmdHandler.removeTask(mOverTimeDialogTask);
        cmdHandler.postDelayTask(mOverTimeDialogTask, DELAY_LOADING_DIALOG_MS);

    }

    /**
     * 关闭加载等待对话框
     */
    private boolean dismissLoadingDialog() {
        boolean isShow = false;
        // The input flag is cleared even when no dialog is open.
        mInputDoing = false;
        if (mWaitDialogFragment != null) {
            isShow = true;
            cmdHandler.removeTask(mOverTimeDialogTask);
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
        // True only when a dialog was actually closed; onBackPressed uses this to decide whether
        // to consume the back key.
        return isShow;
    }
}
