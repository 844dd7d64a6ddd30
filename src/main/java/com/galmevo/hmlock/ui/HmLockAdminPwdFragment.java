/*
 * Page that checks a lock's administrator password. showThisPage passes the handle and page type
 * in a Bundle, and initDatas requires the handle to resolve to a McbHmLockSlave. refreshPageUi
 * sets the heading by page type and, in validate mode, prefills a remembered password. Pressing OK
 * sends ctrlAdminLogin; once sent, a non-cancelable wait dialog with a 15-second timeout appears.
 * Kit event 1717 carries the result: success stores or clears the remembered password and opens
 * HmLockTabFragment, and failure marks the input red. Events are registered on resume and removed
 * on pause, which also closes the dialog and its timeout.
 */
package com.galmevo.hmlock.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @Description: 门锁管理员密码校验/更新页面
 */
public class HmLockAdminPwdFragment extends BaseFragment implements KitEventHandler {
    /**
     * Bundle key for the page type; it is read back in initField.
     */
    private static final String KEY_PAGE_TYPE = "page.k.type";
    /**
     * 进入页面类型 校验管理员密码
     */
    public static final int TYPE_VALIDATE_ADMIN_PWD = 1;
    /**
     * 进入页面类型 更新管理员密码
     */
    public static final int TYPE_UPDATE_ADMIN_PWD = 2;
    /**
     * 等待弹框最长显示时间 此段时间无反馈则弹框超时关闭
     */
    private static final int DELAY_LOADING_DIALOG_MS = 15 * 1000;

    /** 管理员密码提示 */
    private TextView mTxtAdminPwdTips;
    /** 管理员密码输入框 */
    private EditText mEdtAdminPwd;
    /** 管理员密码 */
    private TextView mTxtAdminPwd;
    /** 记住密码 */
    private CheckBox mChbRememberPwd;
    /** 确定按钮 */
    private Button mBtnOK;

    /** 从锁对象 */
    private McbHmLockSlave mMcbHmLockSlave;
    /** 保留输入密码，校验通过后，更新存储 */
    private String mAdminPwd = "";
    /** 页面类型 */
    private int mPageType = TYPE_VALIDATE_ADMIN_PWD;
    /** 控制管理员密码后，等待结果通知 */
    private MsgDialogFragment mMsgDialogFragment;
    /** 异步操作支持 */
    private Handler mHandler = new Handler();

    /**
     * 展示当前页面
     *
     * @param context  上下文对象
     * @param handle   从锁句柄
     * @param pageType 页面类型，参考{@link #TYPE_VALIDATE_ADMIN_PWD}、{@link #TYPE_UPDATE_ADMIN_PWD}
     */
    public static void showThisPage(Context context, int handle, int pageType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        // 页面类型
        bundle.putInt(KEY_PAGE_TYPE, pageType);
        SimpleActivity.startFragment(context, HmLockAdminPwdFragment.class, bundle);
    }

    private void dismissHmWaitDialog() {
        // Does nothing when no dialog is open, so the pending timeout is cleared only while a
        // dialog exists.
        if (mMsgDialogFragment != null) {
            mMsgDialogFragment.dismiss();
            // Removing all callbacks cancels the 15-second timeout, so a result that arrives in
            // time suppresses the failure alert.
            mHandler.removeCallbacksAndMessages(null);
            mMsgDialogFragment = null;
        }
    }

    private void showWaitDialog() {
        // Any earlier dialog is closed first, so at most one wait dialog and one timeout exist at
        // a time.
        dismissHmWaitDialog();
        mMsgDialogFragment = DialogFactory.buildLoadingDialog(ThemeManager.getString(R.string.hmck_validate_admin_pwd), null);
        // Neither touch nor back closes it; it ends only through dismissHmWaitDialog, on a result,
        // the timeout or a pause.
        mMsgDialogFragment.setTouchCancelEnable(false);
        mMsgDialogFragment.setCancelable(false);
        mMsgDialogFragment.setStyle((byte) 2);
        mMsgDialogFragment.setViewHzMode(false);
        mMsgDialogFragment.show(this);
        mHandler.removeCallbacksAndMessages(null);
        // If no 1717 event arrives within 15000 ms, the dialog closes and a validation-failure
        // alert is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissHmWaitDialog();
                // 超时后允许再次点击
                mBtnOK.setEnabled(true);
                // 弹出提示信息
                showAlert(ThemeManager.getString(R.string.hmck_validate_admin_fail));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * Replaces the default password masking so the field shows '*' for each typed character.
     */
    private class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }
    }

    // 这是一个内部类，用于隐藏密码
    private class PasswordCharSequence implements CharSequence {
        private CharSequence mSource;// 明码字符

        private PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            return '*'; // 暗码返回，所有字符用*显示
        }

        @Override
        public int length() {
            // The length follows the real text, so cursor position and field width match what was
            // typed.
            return mSource.length(); // 返回字符串长度
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end); // 返回subSequence
        }
    }

    @Override
    protected boolean initDatas() {
        // Returns false unless the handle resolves to a lock slave; the methods below use
        // mMcbHmLockSlave without null checks.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) baseDev;
        }
        return mMcbHmLockSlave != null;
    }

    @Override
    protected void initField() {
        // A page type other than 1 or 2 makes refreshPageUi return before resetting the inputs.
        mPageType = mExtra.getInt(KEY_PAGE_TYPE);
        // 设置标题
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hmck_admin_pwd_title));
    }

    @Override
    protected void initView() {
        mTxtAdminPwd = (TextView) findViewById(R.id.txt_hm_admin_pwd);
        // 管理员密码提示
        mTxtAdminPwdTips = (TextView) findViewById(R.id.txt_hm_admin_pwd_tips);
        // 记住密码
        mChbRememberPwd = (CheckBox) findViewById(R.id.chb_hm_remember_pwd);
        // 密码输入框
        mEdtAdminPwd = (EditText) findViewById(R.id.edt_hm_admin_pwd);
        // 确定
        mBtnOK = (Button) findViewById(R.id.btn_hm_admin_pwd);
        setOnClickListener(mBtnOK);

        // 设置密码长度过滤器
        mEdtAdminPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(HmLockInfo.MAX_HMLOCK_ADMIN_PWD_LEN)});
        mEdtAdminPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        // 密码编辑框输入监听
        mEdtAdminPwd.addTextChangedListener(new DefaultTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 5 characters keep OK disabled and 6 enable it. Any edit also clears
                // the red error state left by a failed check.
                boolean enable = false;
                if (s.length() >= 6) {
                    enable = true;
                }
                mBtnOK.setEnabled(enable);
                // 重置文本颜色
                mEdtAdminPwd.setTextColor(mMainColor);
                // 隐藏密码错误提示
                mTxtAdminPwdTips.setVisibility(View.GONE);
            }
        });
        // The tip starts hidden and is shown only after a failed 1717 result.
        mTxtAdminPwdTips.setVisibility(View.GONE);
    }

    @Override
    protected void setContent() {
        // 设置页面布局
        setContentView(R.layout.hmck_fragment_admin_pwd);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mBtnOK == v) {
            UiUtils.View.tryHideSoftInput(getContext(), mEdtAdminPwd);
            // The text is trimmed before sending, so surrounding spaces count toward the
            // 6-character minimum but are not sent.
            String adminPwd = mEdtAdminPwd.getText().toString().trim();
            // 登录一体门锁
            int result = mMcbHmLockSlave.ctrlAdminLogin(adminPwd);
            // 发送请求成功
            if (result == 0) {
                // 保存输入密码
                mAdminPwd = mChbRememberPwd.isChecked() ? adminPwd : "";
                // mAdminPwd is what the success handler stores, so leaving remember unchecked
                // clears any remembered password.
                showWaitDialog();
            } else {
                // A nonzero result means the request was not sent, so no wait dialog or timeout
                // starts.
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    @Override
    public void onCompatResume() {
        // Three ranges are registered: 1700–1799 on the lock (1717 is the login result), 0–99 on
        // the lock, and 0–99 on its master.
        super.onCompatResume();
        // 监听从锁自身的事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        // 监听从锁自身基础事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // 监听主机事件
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbHmLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // One call removes all three registrations. Closing the dialog also cancels the timeout so
        // it cannot fire while paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        dismissHmWaitDialog();
    }

    @Override
    public void onKitEventReceived(int kitEvent, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, kitEvent, handle, errCode);
        switch (kitEvent) {
            // Events 1–4 from either the lock or its master trigger the offline check.
            case 1:
            case 2:
            case 3:
            case 4:
                // 设备基础事件，检查设备是否离线
                checkDevOffline();
                break;
            case 1717:
                // 管理员校验结果
                dismissHmWaitDialog();
                if (errCode == 0) {
                    // 保存管理员密码
                    ShareData.sAppConfigHelper.setDevAdminPwd(mMcbHmLockSlave.getSn(), mAdminPwd);
                    // 校验成功，打开门锁页面并关闭当前页
                    HmLockTabFragment.showThisPage(this, mHandle);
                    finish();
                } else {
                    // The red text and the tip stay until the next edit, when afterTextChanged
                    // restores mMainColor and hides the tip.
                    mBtnOK.setEnabled(true);
                    // 密码不一致
                    mEdtAdminPwd.setTextColor(ThemeManager.getColor(R.color.comm_red));
                    mTxtAdminPwdTips.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 检查设备是否离线
        checkDevOffline(mMcbHmLockSlave);
        // 根据操作类型刷新页面
        switch (mPageType) {
            case TYPE_UPDATE_ADMIN_PWD:
                mTxtAdminPwd.setText(ThemeManager.getString(R.string.hmck_admin_pwd_update));
                break;
            case TYPE_VALIDATE_ADMIN_PWD:
                mTxtAdminPwd.setText(ThemeManager.getString(R.string.hmck_input_admin_pwd));
                // 尝试取出密码
                mAdminPwd = ShareData.sAppConfigHelper.getDevAdminPwd(mMcbHmLockSlave.getSn());
                // A stored password fills the field, ticks remember and enables OK, then returns
                // early so the reset below is skipped.
                if (!SysUtils.Text.isEmpty(mAdminPwd)) {
                    mChbRememberPwd.setChecked(true);
                    // setText also fires the watcher, which resets the color and hides the tip.
                    mEdtAdminPwd.setText(mAdminPwd);
                    // 设置光标再文本末尾
                    mEdtAdminPwd.setSelection(mEdtAdminPwd.getText().length());
                    mBtnOK.setEnabled(true);
                    return;
                }
                break;
            default:
                // An unknown page type leaves the inputs as they are.
                return;
        }
        // This is reached in update mode, or in validate mode with nothing stored. The form is
        // cleared and OK disabled; setText("") also fires the watcher.
        mChbRememberPwd.setChecked(false);
        mEdtAdminPwd.setText("");
        mBtnOK.setEnabled(false);
    }
}
