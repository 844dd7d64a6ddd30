/*
 * Control page for a lock device. It shows the door state and four buttons whose colours reflect
 * guard and lock state. Clicks go through onClickLock or onClickGuard, which either show an alert
 * or pass a KEY_* value and its extra to mCommCmdHandler. The handler's doAction sends the
 * matching command to the device. Unlocking needs a password: it comes from the set-password page
 * if none is saved, and from a PIN dialog otherwise. Events are registered on resume and dropped
 * on pause, and device events trigger refreshes that clear the in-progress lock flags.
 */
package com.galmevo.ytlock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.PwdInputDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;

public class YtLockControlFragment extends BaseFragment implements KitEventHandler {
    private YtLockSlave mSlave;
    private ImageView mIvLockStatusImg;

    private ImageView mIvCtrlUnguard;
    private ImageView mIvCtrlGuard;
    private ImageView mIvCtrlUnlock;
    private ImageView mIvCtrlLock;

    private TextView mTvCtrlUnguard;
    private TextView mTvCtrlGuard;
    private TextView mTvCtrlUnlock;
    private TextView mTvCtrlLock;

    private LinearLayout mLlCtrlUnguard;
    private LinearLayout mLlCtrlGuard;
    private LinearLayout mLlCtrlUnlock;
    private LinearLayout mLlCtrlLock;

    /**
     * Set after a lock or unlock command is accepted (ret 0), they block further lock clicks until
     * doRefresh clears them.
     */
    private boolean mIsLocking = false;
    private boolean mIsUnLocking = false;

    private static final int KEY_GUARD = 1;
    private static final int KEY_LOCK = 2;

    private int mColorGreen;
    private int mColorGray;
    private int mColorRed;

    /**
     * Lock command payload: onOff true means unlock with the given password, false means lock, and
     * the call sites pass password 0 then.
     */
    private class CmdLockData {
        boolean onOff;
        int password;

        CmdLockData(boolean onOff, int password) {
            this.onOff = onOff;
            this.password = password;
        }
    }

    /**
     * 设备的命令处理器<br>
     * 刷新时清除开关锁中的状态并刷新页面。
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // The in-progress flags are cleared before the page is redrawn, so lock buttons can be
            // used again after the device reports new state.
            mIsLocking = false;
            mIsUnLocking = false;
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }

        @Override
        public void doAction(int key, boolean isSync, Object extra) {
            switch (key) {
                case KEY_LOCK:
                    sendLockCmd((CmdLockData)extra);
                    break;
                case KEY_GUARD:
                    sendGuardCmd((Boolean)extra);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 刷新锁状态
     */
    private void refreshLockStatus() {
        if (mSlave == null) {
            return;
        }
        if (mSlave.isDoorOpen()) {
            mIvLockStatusImg.setImageResource(R.drawable.ylck_img_ctrl_unlock);
        } else {
            mIvLockStatusImg.setImageResource(R.drawable.ylck_img_ctrl_locked);
        }
    }

    /**
     * 刷新设防状态
     */
    private void refreshCtrlGuardStatus() {
        if (mSlave == null) {
            return;
        }
        // The button that would change the guard state is drawn red and the one matching the
        // current state is grey; for example, when guarded, "unguard" is red and "guard" is grey.
        if (mSlave.isGuard()) {
            mIvCtrlUnguard.setColorFilter(mColorRed);
            mTvCtrlUnguard.setTextColor(mColorRed);

            mIvCtrlGuard.setColorFilter(mColorGray);
            mTvCtrlGuard.setTextColor(mColorGray);
        } else {
            mIvCtrlUnguard.setColorFilter(mColorGray);
            mTvCtrlUnguard.setTextColor(mColorGray);

            mIvCtrlGuard.setColorFilter(mColorRed);
            mTvCtrlGuard.setTextColor(mColorRed);
        }
    }

    /**
     * 刷新开关锁控制按钮
     */
    private void refreshCtrlNoLockStatus() {
        // Both lock buttons are reset to green; refreshPageUi calls this, undoing the grey set by
        // refreshCtrlLockState.
        mIvCtrlUnlock.setColorFilter(mColorGreen);
        mTvCtrlUnlock.setTextColor(mColorGreen);

        mIvCtrlLock.setColorFilter(mColorGreen);
        mTvCtrlLock.setTextColor(mColorGreen);
    }

    /**
     * 刷新开关锁控制按钮
     */
    private void refreshCtrlLockState(boolean bOpenLock) {
        // Only the button just used is greyed: unlock for true, lock for false.
        if (bOpenLock) {
            mIvCtrlUnlock.setColorFilter(mColorGray);
            mTvCtrlUnlock.setTextColor(mColorGray);
        } else {
            mIvCtrlLock.setColorFilter(mColorGray);
            mTvCtrlLock.setTextColor(mColorGray);
        }
    }

    /**
     * 具体发送设防、撤防命令
     */
    private boolean sendGuardCmd(boolean bOnOff) {
        if (mSlave == null) {
            return false;
        }
        // The guard buttons are recoloured only when setGuard returns 0; the method returns true
        // whatever the device returned.
        int ret = mSlave.setGuard(bOnOff);
        if (ret == 0) {
            refreshCtrlGuardStatus();
        }
        //TODO 此处是Debug信息。
        Log.Activity.d("DEBUG ret = " + ret + ", onOff = " + bOnOff);
        return true;
    }

    /**
     * 具体发送开关锁命令
     */
    private boolean sendLockCmd(CmdLockData data) {
        if (mSlave == null || data == null) {
            return false;
        }
        // On ret 0, unlocking sets mIsUnLocking and locking sets mIsLocking. For example, a
        // successful unlock greys the unlock button, and later clicks show the "unlocking" alert
        // until a refresh arrives.
        int ret = mSlave.setLock(data.onOff, data.password);
        if (ret == 0) {
            mIsLocking = !data.onOff;
            mIsUnLocking = data.onOff;
            refreshCtrlLockState(data.onOff);
        }
        //TODO 此处是Debug信息。
        Log.Activity.d("DEBUG ret = " + ret + ", onOff = " + data.onOff);
        return true;
    }

    /**
     * 设防/撤防
     */
    private void onClickGuard(boolean bOpenGuard) {
        if (mSlave == null) {
            return;
        }
        boolean bGuard = mSlave.isGuard();
        int stringResId;
        // A request for the state the device is already in only shows a status alert and sends
        // nothing.
        if (bOpenGuard) {
            if (bGuard) {
                showAlert(getStringSafely(R.string.ylck_ctrl_status_guard));
                return;
            } else {
                stringResId = R.string.ylck_ctrl_guard;
            }
        } else {
            if (!bGuard) {
                showAlert(getStringSafely(R.string.ylck_ctrl_status_unguard));
                return;
            } else {
                stringResId = R.string.ylck_ctrl_unguard;
            }
        }
        showAlert(getStringSafely(stringResId));
        // The sound is played and the command posted only after the state check passes.
        CommSoundHelper.getInstance().playSound(7);
        mCommCmdHandler.onHappened(KEY_GUARD, bOpenGuard);
    }

    /**
     * 开/关锁
     */
    private void onClickLock(boolean bOpenLock) {
        if (mSlave == null) {
            return;
        }

        // A pending lock or unlock blocks both directions, not just the one in progress.
        if (mIsLocking) {
            showAlert(getStringSafely(R.string.ylck_ctrl_status_locking));
            return;
        } else if (mIsUnLocking) {
            showAlert(getStringSafely(R.string.ylck_ctrl_status_unlocking));
            return;
        }

        if (bOpenLock) {
            // Without a saved password the set-password page is opened for a result, and
            // onActivityResult sends the unlock with the password it returns.
            boolean bSavedPasswd = mSlave.isSavedPwd();
            if (!bSavedPasswd) {
                Bundle bundle = new Bundle();
                bundle.putInt("bf.k.handle", mHandle);
                SimpleActivity.startFragmentForResult(this
                        , YtLockSetPasswordFragment.class
                        , bundle
                        , 0);
            } else {
                showInputPasswordDialog();
            }
        } else {
            mCommCmdHandler.onHappened(KEY_LOCK, new CmdLockData(false, 0));
        }
    }

    /**
     * 输入密码弹框
     */
    private void showInputPasswordDialog() {
        final PwdInputDialogFragment fragment = DialogFactory.buildInputPwdDialog(
                getStringSafely(R.string.ylck_ctrl_input_pwd_dialog_title));
        // Auto-dismiss is off, so the dialog stays open when the input is incomplete; it is
        // dismissed by hand only after the command is posted.
        fragment.setAutoDismiss(false);
        fragment.setNegativeMsg(R.string.common_cancel);
        fragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断密码是否输入完成
                if (fragment.isInputFinished() == false) {
                    showAlert(getStringSafely(R.string.ylck_set_pwd_not_input_finished));
                    return;
                }

                // 发送命令
                mCommCmdHandler.onHappened(KEY_LOCK, new CmdLockData(true, fragment.getPasswordNumber()));

                fragment.dismiss();
            }
        });
        fragment.show(YtLockControlFragment.this);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();

        if (id == R.id.ylck_ctr_unlock_ll) {// 开锁
            onClickLock(true);
        } else if (id == R.id.ylck_ctr_lock_ll) {// 关锁
            onClickLock(false);
        } else if (id == R.id.ylck_ctr_unguard_ll) {// 撤防
            onClickGuard(false);
        } else if (id == R.id.ylck_ctr_guard_ll) {// 设防
            onClickGuard(true);
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // The device must be both a history-record device and a YtLockSlave; otherwise mSlave
        // keeps its previous value and refreshes are skipped.
        if (dev == null || (!(dev instanceof HistoryRecordDev))
                || (!(dev instanceof YtLockSlave))) {
            return false;
        }
        mSlave = (YtLockSlave) dev;
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        mIvLockStatusImg = (ImageView) findViewById(R.id.ylck_status_iv);

        mLlCtrlUnlock = (LinearLayout) findViewById(R.id.ylck_ctr_unlock_ll);
        mIvCtrlUnlock = (ImageView) findViewById(R.id.ylck_ctr_unlock_iv);
        mTvCtrlUnlock = (TextView) findViewById(R.id.ylck_ctr_unlock_tv);

        mLlCtrlLock = (LinearLayout) findViewById(R.id.ylck_ctr_lock_ll);
        mIvCtrlLock = (ImageView) findViewById(R.id.ylck_ctr_lock_iv);
        mTvCtrlLock = (TextView) findViewById(R.id.ylck_ctr_lock_tv);

        mLlCtrlUnguard = (LinearLayout) findViewById(R.id.ylck_ctr_unguard_ll);
        mIvCtrlUnguard = (ImageView) findViewById(R.id.ylck_ctr_unguard_iv);
        mTvCtrlUnguard = (TextView) findViewById(R.id.ylck_ctr_unguard_tv);

        mLlCtrlGuard = (LinearLayout) findViewById(R.id.ylck_ctr_guard_ll);
        mIvCtrlGuard = (ImageView) findViewById(R.id.ylck_ctr_guard_iv);
        mTvCtrlGuard = (TextView) findViewById(R.id.ylck_ctr_guard_tv);

        // Colours are read once here and reused by the refresh methods.
        mColorGreen = ThemeManager.getColor(R.color.comm_green);
        mColorGray = ThemeManager.getColor(R.color.comm_gray);
        mColorRed = ThemeManager.getColor(R.color.comm_red);

        // Clicks on these four containers reach baseViewOnClickListerCallBack, which dispatches by
        // view id.
        setOnClickListener(mLlCtrlUnlock, mLlCtrlLock, mLlCtrlUnguard, mLlCtrlGuard);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ylck_fragment_control);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshLockStatus();
        refreshCtrlGuardStatus();
        refreshCtrlNoLockStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result with data sends an unlock; a missing
        // "k.save.pwd" extra gives password 0.
        if (Activity.RESULT_OK == resultCode && data != null) {
            int password = data.getIntExtra("k.save.pwd", 0);
            // 发送命令
            mCommCmdHandler.onHappened(KEY_LOCK, new CmdLockData(true, password));
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause means events arriving while the page is hidden are not handled.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Two event-id ranges are subscribed for this device handle, matching the ids handled in
        // onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle
                , 0
                , 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle
                , 1300
                , 1399);
    }

    @Override
    public void onKitEventReceived
            (int eventId, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errType);
        String showText = null;
        switch (eventId) {
            // These events request a command refresh, which reaches doRefresh and clears the lock
            // flags.
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            case 1304: // 密码错误
                // The page is refreshed at once so the pending unlock state is cleared before the
                // error is shown.
                mCommCmdHandler.doRefreshNow();
                showText = getStringSafely(R.string.ylck_ctrl_bad_password);
                break;
            case 1306: // 未设置密码
                showText = getStringSafely(R.string.ylck_ctrl_no_set_pwd);
                break;
            default:
                break;
        }
        if (null != showText) {
            showAlert(showText);
        }
    }
}
