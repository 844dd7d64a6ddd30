/*
 * Changes the device password. Three text fields control whether the OK button is enabled.
 * Pressing OK first checks that the two new entries match, then that the old entry matches the
 * device password according to Clib.jniCheckSamePwd. It then sends the new password through
 * Clib.jniModifyPassword for mHandle. The result arrives later as a kit event, which is registered
 * only while the page is resumed. Success saves the password in the local database under the
 * device serial and closes the page, and failure re-enables the button. While a send is pending,
 * mSending keeps the button disabled, and resetTask re-enables it 5 seconds later if no event has
 * arrived.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

// 设备管理员设置设备密码
public class CmpgChangePwdFragment extends BaseFragment implements KitEventHandler {

    /** 点击按钮多久后重置按钮(毫秒) */
    private static final int DELAY_RESET_BTN_MS = 5000;

    /**
     * The device handle travels in the arguments under "bf.k.handle", next to the "bf.k.st" flag
     * set to true.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle data = new Bundle();
        data.putBoolean("bf.k.st", true);
        data.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), CmpgChangePwdFragment.class, data);
    }

    protected EditText mEdtOldPwd; // 旧密码
    protected EditText mEdtNewPwd; // 新密码
    protected EditText mEdtNewAgainPwd; // 再次输入新密码
    private Button mBtnOK; // 确定
    /**
     * The three entered flags only record whether each field is non-empty. They are updated by the
     * text watchers set up in initView.
     */
    private boolean mOldPwdEntered = false;
    private boolean mNewPwdEntered = false;
    private boolean mNewPwdAgainEntered = false;
    /**
     * Holds the password that was actually sent. The success event saves this value, so later
     * edits to the field do not change what is stored.
     */
    private String mNewPwd;
    /**
     * Set to true only after jniModifyPassword reports success, and cleared by the failure event
     * or by resetTask.
     */
    private boolean mSending = false;

    private Handler mHandler = new Handler();
    /**
     * Acts as the fallback if no success or failure event arrives within DELAY_RESET_BTN_MS.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            mSending = false;
            mBtnOK.setEnabled(true);
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_change_pwd);
    }

    @Override
    protected void initView() {
        mBtnOK = (Button) findViewById(R.id.btn_change_pwd_ok);
        setOnClickListener(mBtnOK);

        mEdtOldPwd = (EditText) findViewById(R.id.edt_change_pwd_old);
        mEdtNewPwd = (EditText) findViewById(R.id.edt_change_pwd_new);
        mEdtNewAgainPwd = (EditText) findViewById(R.id.edt_change_pwd_new_again);
        // Each watcher updates its own flag and calls refreshPageUi, so the button state is
        // recomputed on every edit of any field.
        mEdtOldPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mOldPwdEntered = !SysUtils.Text.isEmpty(s);
                refreshPageUi();
            }
        });
        mEdtNewPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mNewPwdEntered = !SysUtils.Text.isEmpty(s);
                refreshPageUi();
            }
        });
        mEdtNewAgainPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mNewPwdAgainEntered = !SysUtils.Text.isEmpty(s);
                refreshPageUi();
            }
        });
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_change_pwd_title));
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnOK) {
            // 检查新密码与确认密码是否一致
            String newPwd = mEdtNewPwd.getText().toString();
            String newAgainPwd = mEdtNewAgainPwd.getText().toString();
            // The two new entries are compared before the old password is checked, so a mismatch
            // is reported without calling into Clib.
            if (!SysUtils.Text.equals(newPwd, newAgainPwd)) {
                // 提示两次新密码输入不一致
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_new_old_pwd_not_equals));
            } else {
                // 输入旧密码是否和设置密码一致
                String oldPwd = mEdtOldPwd.getText().toString();
                if (Clib.jniCheckSamePwd(mHandle, oldPwd)) {
                    // 检查权限不足, 但是不提示
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                    // 发送设置密码函数
                    int ret = KitRs.clibRsMap(Clib.jniModifyPassword(mHandle, newPwd));
                    // Zero means the command was sent. The button is then locked and the reply is
                    // awaited as an event. Any nonzero mapped result shows the failure toast
                    // instead and leaves mSending false.
                    if (ret == 0) {
                        mNewPwd = newPwd;
                        mSending = true;
                        mBtnOK.setEnabled(false);
                        // Arms the 5-second fallback that re-enables the button if the device
                        // never answers.
                        mHandler.postDelayed(resetTask, DELAY_RESET_BTN_MS);
                    } else {
                        // 提示下发密码时发生错误
                        AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_change_pwd_fail));
                    }
                } else {
                    // 旧密码不一致
                    AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_old_pwd_not_same));
                }
            }
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 注销设备事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Events are not received while paused, and the pending re-enable is dropped along with
        // them until resume posts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册设备事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // The timer restarts with the full delay. For example, if the button is pressed, the page
        // is paused at 2 s and then resumed, the button is re-enabled 5 s after the resume, not 3
        // s.
        if (mSending) {
            mHandler.postDelayed(resetTask, DELAY_RESET_BTN_MS);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The button is enabled only when all three fields are non-empty. Every keystroke
        // recomputes this, but the button stays disabled while a send is pending.
        mBtnOK.setEnabled(!mSending && mOldPwdEntered && mNewPwdEntered && mNewPwdAgainEntered);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errno) {
        UiUtils.Dev.logKitEvent(this, event, handle, errno);
        switch (event) {
            // Saves mNewPwd rather than the current field text. If getBaseDev returns null, the
            // database update is skipped, but the toast and finish still happen.
            case UserEventMapper.UE_PWD_MODIFY_OK: { // 密码下发成功
                // 更新本地数据库
                BaseDev dev = getBaseDev();
                if (dev != null) {
                    ShareData.sLocalDBManager.addSimpleUser(dev.getSn(), mNewPwd);
                }
                // 提示下发成功
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_change_pwd_succ));
                finish();
                break;
            }
            // Clears the pending state and cancels the fallback task before enabling the button,
            // so resetTask does not run again later.
            case UserEventMapper.UE_PWD_MODIFY_FAIL: { // 密码下发失败
                // 提示下发失败
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_change_pwd_fail));
                mSending = false;
                mHandler.removeCallbacks(resetTask);
                mBtnOK.setEnabled(true);
                break;
            }
        }
    }
}
