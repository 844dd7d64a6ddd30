/*
 * Drives the account sign-up screen. Four text fields gate a register button, and tapping it
 * checks the trimmed input and asks the community user interface to create the account. A zero
 * return from createUser starts a 60-second timeout and shows a spinner that cannot be cancelled.
 * The outcome arrives later as a kit event, and on success the page at once logs in with the same
 * credentials under a second timeout. The loading dialog also acts as the "request in flight"
 * flag, since events are ignored unless it is visible. Event subscription follows resume and
 * pause, and timeouts and the dialog are torn down in onDestroyView.
 */
package com.galmevo.community.ui.menu;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;

/**
 * 注册账号页面
 */
public class CmtyRegisterFragment extends BaseFragment implements KitEventHandler {
    /**
     * Views are bound in initView; the listeners and validation below assume all five are
     * non-null, so they depend on those layout ids being present.
     */
    private ClearableLinedEditText mEdUserName;
    private ClearableLinedEditText mEdPwd;
    private ClearableLinedEditText mEdPwdConfirm;

    private ClearableLinedEditText mEdNickName;
    private Button mBtRegister;

    /**
     * Replaced on every showLoadingDialog call; its visibility decides whether onKitEventReceived
     * acts on incoming events.
     */
    private MsgDialogFragment mLoadingDialog = null; /* 加载对话框 */
    /**
     * Stays null unless initDatas finds it; every do* method then falls back to a -1 result and
     * takes the failure path.
     */
    private CmntyUserInterface mCmntyUserInterface;

    /**
     * Captured in onClickRegister and reused by doLogin after registration succeeds, so login uses
     * exactly the trimmed values that were registered.
     */
    private String mUserName;
    private String mPwd;
    private String mPwdConfirm;
    private String mNickname;


    /** 超时类型(注册) */
    private static final int TIMEOUT_TYPE_REGISTER = 0x01;
    /** 超时类型(登录) */
    private static final int TIMEOUT_TYPE_LOGIN = 0x02;
    /** 超时时间(毫秒) */
    private static final int TIMEOUT_DELAY = 60000;
    /**
     * Caps how many characters the user-name field accepts; passwords and nickname get no such
     * limit here.
     */
    private static final int MAX_LINKAGE_USER_NAME_LEN = 16;

    /**
     * Created lazily on the first startTimeOut and kept for the fragment's life so removeTimeOut
     * can cancel pending messages.
     */
    private TimeOutHandler mTimeOutHandler;
    /**
     * Read once at field setup and used only to decide whether the license row is shown.
     */
    private String mPolicyTermsUrl;
    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_register);
    }

    @Override
    protected boolean initDatas() {
        /*获取联动用户接口*/
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            // The lookup succeeds only when the shared factory is the community variant; any other
            // factory leaves the interface null.
            CmntyApiFactory cmntyApiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface lnkgInterface = cmntyApiFactory.getLnkgInterface();
            if (lnkgInterface != null) {
                mCmntyUserInterface = lnkgInterface;
            }
        }
        // Returns whether a user interface was found, reported to the base class through
        // initDatas.
        return mCmntyUserInterface != null;
    }

    @Override
    protected void initField() {
        setTitle(R.string.cmty_user_register_title);
        mPolicyTermsUrl = UiShareData.sPrivProvider.getPolicyTermsUrl();
    }

    @Override
    protected void initView() {
        mEdUserName = (ClearableLinedEditText) findViewById(R.id.cmty_register_user_name);
        mEdPwd = (ClearableLinedEditText) findViewById(R.id.cmty_register_pwd);
        mEdPwdConfirm = (ClearableLinedEditText) findViewById(R.id.cmty_register_pwd_confirm);
        mEdNickName = (ClearableLinedEditText) findViewById(R.id.cmty_register_nick_name);

        mBtRegister = (Button) findViewById(R.id.cmty_register_register);

        /*用户名输入框*/
        mEdUserName.setHint(R.string.cmty_user_edit_hint);
        mEdUserName.setShowLenLimit(false);
        mEdUserName.setColorInputHint(Integer.MIN_VALUE);
        mEdUserName.setAlwaysShowCrossDel(false);
        // At most 16 characters can be typed into the user-name field.
        mEdUserName.setMaxLength(MAX_LINKAGE_USER_NAME_LEN);

        /*密码输入框*/
        mEdPwd.setHint(R.string.cmty_user_pwd_edit_hint);
        mEdPwd.setShowLenLimit(false);
        mEdPwd.setColorInputHint(Integer.MIN_VALUE);
        mEdPwd.setAlwaysShowCrossDel(false);
        // Combining the text class with the password variation makes the field mask what is typed.
        mEdPwd.getInputEditView().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
        /*确认密码输入框*/
        mEdPwdConfirm.setHint(R.string.cmty_user_pwd_confirm_edit_hint);
        mEdPwdConfirm.setShowLenLimit(false);
        mEdPwdConfirm.setColorInputHint(Integer.MIN_VALUE);
        mEdPwdConfirm.setAlwaysShowCrossDel(false);
        mEdPwdConfirm.getInputEditView().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
        /*昵称输入框*/
        mEdNickName.setHint(R.string.cmty_user_nick_name_edit_hint);
        mEdNickName.setShowLenLimit(false);
        mEdNickName.setColorInputHint(Integer.MIN_VALUE);
        mEdNickName.setAlwaysShowCrossDel(false);

        View llLicenseAgreement = findViewById(R.id.cmty_register_ll_license_agreement);
        // INVISIBLE rather than GONE, so the row's space stays in the layout when there is no
        // policy URL to open.
        if (llLicenseAgreement != null && SysUtils.Text.isEmpty(mPolicyTermsUrl)) {
            llLicenseAgreement.setVisibility(View.INVISIBLE);
        }
        setOnClickListener(mBtRegister, findViewById(R.id.cmty_register_license_agreement),
                findViewById(R.id.cmty_register_exit_account_login));
        // Called after the views are bound, because it reads the button and all four fields.
        setButtonEnableListener();
    }

    /**
     * 处理注册、登录结果事件
     */
    @Override
    public void onKitEventReceived(int eventType, int attachType, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventType, attachType, errCode);
        // The dialog is only visible between a successful request and its result or timeout, so
        // late events (e.g. a reply after the 60 s timeout already dismissed the dialog) are
        // dropped here.
        if (!isShowLoadingDialog()) {
            return;
        }
        String errMsg = null;
        switch (eventType) {
            case CmntyEventMapper.CME_USER_CREATE_OK:/*注册成功*/
                // The register timeout is cancelled before doLogin posts the login one, so only
                // one timeout is pending at a time.
                removeTimeOut();
                // Chains straight into login; doLogin replaces the register spinner with a login
                // spinner, so the dialog stays visible and the login result is not ignored.
                doLogin();

                break;
            case CmntyEventMapper.CME_USER_CREATE_FAIL:/*注册失败*/

                removeTimeOut();
                dismissLoadingDialog();
                errMsg = CmtyMenuUtils.getLnkgErrMsg(errCode);
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getStringSafely(R.string.cmty_register_failed);
                }
                AlertToast.showAlert(CmtyRegisterFragment.this, errMsg);

                break;
            case CmntyEventMapper.CME_USER_LOGIN_OK:/*登录成功*/

                // Opens the main page, then closes the login and account-management screens and
                // finally this one, so the back stack does not return to the sign-in flow.
                UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
                /*关闭登录界面和账号管理界面*/
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLoginFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyAccountManageFragment.class.getName());
                // Cleanup comes after the navigation calls; the timeout must still be cancelled or
                // it would fire a toast and logout on a finished page.
                removeTimeOut();
                dismissLoadingDialog();
                finish();

                break;
            case CmntyEventMapper.CME_USER_LOGIN_FAIL:/*登录失败*/

                removeTimeOut();
                dismissLoadingDialog();
                errMsg = CmtyMenuUtils.getLnkgErrMsg(errCode);
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getStringSafely(R.string.cmty_login_failed);
                }
                AlertToast.showAlert(CmtyRegisterFragment.this, errMsg);
                break;

            default:
                break;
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
        // Registered on every resume and removed in onCompatPause, so events are only delivered
        // while this page is in the foreground.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 529);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 530);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 531);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 532);
    }

    /**
     * 执行登录
     */
    private void doLogin() {
        // -1 stands for "no interface"; any nonzero value is treated as a synchronous failure.
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.loginUser(mUserName, mPwd);
        }
        // Zero means the request was accepted and the real result will arrive as an event; nonzero
        // fails at once with a toast and no timeout.
        if (ret != 0) {
            Log.Activity.e("DEBUG login failed, ret = " + ret);
            dismissLoadingDialog();
            AlertToast.showAlert(CmtyRegisterFragment.this, getStringSafely(R.string.cmty_login_failed));
        } else {
            // Posts the 60 s timeout before the spinner is shown; either the login event or the
            // timeout handler will dismiss it later.
            startTimeOut(TIMEOUT_TYPE_LOGIN);
            showLoadingDialog(getStringSafely(R.string.cmty_login_doing));
        }
    }

    /**
     * 执行注册帐号
     */
    private void doRegister() {
        int ret = -1;
        if (mCmntyUserInterface != null) {
            // Nickname goes only to account creation; doLogin sends just the user name and
            // password.
            ret = mCmntyUserInterface.createUser(mUserName, mPwd, mNickname);
        }
        // Same contract as doLogin: nonzero means the request was never sent, so no timeout is
        // armed.
        if (ret != 0) {
            Log.Activity.e("DEBUG register failed, ret = " + ret);
            dismissLoadingDialog();
            AlertToast.showAlert(CmtyRegisterFragment.this, getStringSafely(R.string.cmty_register_failed));
        } else {
            // Arms the register timeout; a success event cancels it and chains into login, a
            // failure event cancels it and shows the error.
            startTimeOut(TIMEOUT_TYPE_REGISTER);
            showLoadingDialog(getStringSafely(R.string.cmty_register_doing));

        }
    }

    /**
     * 执行登出
     */
    private void doLogout() {
        // Used only after a login timeout; a failure is just logged, with nothing shown to the
        // user.
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.logoutUser(mUserName);
        }
        if (ret != 0) {
            Log.Activity.e("DEBUG logout failed, ret = " + ret);
        }
    }

    /**
     * Static so the posted delayed message cannot keep the fragment alive through an implicit
     * outer reference; it reaches the fragment only through the weak reference.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment activity) {
            activityWeakReference = new WeakReference<Fragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been collected, in which case the timeout is dropped
            // silently.
            CmtyRegisterFragment activity = (CmtyRegisterFragment) activityWeakReference.get();
            if (activity == null) {
                return;
            }
            /* 立刻关闭进度框 */
            activity.dismissLoadingDialog();
            // msg.what carries the type passed to startTimeOut, so the handler can tell which
            // request ran out of time.
            if (CmtyRegisterFragment.TIMEOUT_TYPE_REGISTER == msg.what) {/*超时提示*/

                AlertToast.showAlert(activity,
                        getStringSafely(R.string.cmty_register_register_timeout));
            } else if (CmtyRegisterFragment.TIMEOUT_TYPE_LOGIN == msg.what) {/*超时提示*/

                AlertToast.showAlert(activity,
                        getStringSafely(R.string.cmty_register_login_timeout));
                // A login that timed out may still complete later, so the user is logged out
                // explicitly to keep the session from being left half-open.
                activity.doLogout();
            }
        }
    }

    private void startTimeOut(int type) {
        if (null == mTimeOutHandler) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Uses the timeout type as the message's what value; TIMEOUT_DELAY gives 60000 ms, i.e. 60
        // seconds.
        mTimeOutHandler.sendEmptyMessageDelayed(type, TIMEOUT_DELAY);
    }

    private void removeTimeOut() {
        if (null != mTimeOutHandler) {
            // Both types are removed whatever is pending, so callers need not know which request
            // is in flight.
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_REGISTER);
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_LOGIN);
        }
    }

    /**
     * 是否正在显示等待对话框
     */
    private boolean isShowLoadingDialog() {
        // False before the first request and after any dismissal; this is the gate checked by
        // onKitEventReceived.
        return null != mLoadingDialog && mLoadingDialog.isVisible();
    }

    @Override
    public void onDestroyView() {
        // Cancels timeouts before the view goes away so the handler cannot show toasts or log out
        // for a torn-down page.
        removeTimeOut();
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * 关闭等待对话框
     */
    private void dismissLoadingDialog() {
        // The reference is kept after dismissal, so isShowLoadingDialog relies on isVisible rather
        // than on null.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 设置按钮监听是否可用
     */
    private void setButtonEnableListener() {
        /*各输入框是否已填写，全部填写后注册按钮才可用*/
        mBtRegister.setTag(R.string.cmty_user_edit_hint, false);
        mBtRegister.setTag(R.string.cmty_user_pwd_edit_hint, false);
        mBtRegister.setTag(R.string.cmty_user_pwd_confirm_edit_hint, false);
        mBtRegister.setTag(R.string.cmty_user_nick_name_edit_hint, false);
        // The button starts disabled; each boolean tag, keyed by that field's hint string id,
        // records whether the field is non-empty.
        mBtRegister.setEnabled(false);
        // Each watcher sets the button to "own field non-empty AND the other three tags true",
        // then stores its own tag. The tags are set to false beforehand so the Boolean unboxing
        // never meets null. Example: user name, password and confirm filled (three tags true),
        // then typing "a" in the nickname enables the button; clearing the password disables it
        // again.
        mEdUserName.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnabled = true;
                // Checks the raw text, so a whitespace-only field enables the button;
                // onClickRegister trims and rejects it later.
                if (null == s || s.length() <= 0) {
                    isEnabled = false;
                }
                mBtRegister.setEnabled(isEnabled && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_edit_hint)
                        &&  (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_confirm_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_nick_name_edit_hint));
                // The own tag is written after setEnabled, so the expression above only reads the
                // other three fields' flags.
                mBtRegister.setTag(R.string.cmty_user_edit_hint, isEnabled);
            }
        });

        mEdPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnabled = true;
                if (null == s || s.length() <= 0) {
                    isEnabled = false;
                }
                // Same rule as the user-name watcher, with the password's own flag left out of the
                // AND.
                mBtRegister.setEnabled(isEnabled && (boolean)mBtRegister.getTag(R.string.cmty_user_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_confirm_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_nick_name_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_pwd_edit_hint, isEnabled);
            }
        });
        mEdPwdConfirm.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnabled = true;
                if (null == s || s.length() <= 0) {
                    isEnabled = false;
                }
                // Same rule, with the confirm field's own flag left out of the AND.
                mBtRegister.setEnabled(isEnabled && (boolean) mBtRegister.getTag(R.string.cmty_user_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_nick_name_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_pwd_confirm_edit_hint, isEnabled);
            }
        });
        mEdNickName.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnabled = true;
                if (null == s || s.length() <= 0) {
                    isEnabled = false;
                }
                // Same rule, with the nickname's own flag left out of the AND.
                mBtRegister.setEnabled(isEnabled && (boolean) mBtRegister.getTag(R.string.cmty_user_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_confirm_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_nick_name_edit_hint, isEnabled);
            }
        });
    }

    /**
     * 显示进度框
     *
     * @param title 提示内容
     */
    private void showLoadingDialog(String title) {
        // Dismisses any previous dialog first so only one spinner is ever on screen, e.g. when the
        // register spinner is swapped for the login one.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = DialogFactory.buildMsgDialog(title, R.drawable.comm_loading);
        mLoadingDialog.setViewHzMode(false);
        mLoadingDialog.setStyle((byte) 2);
        mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

        // Rotates the loading icon a full turn about its own center.
        Animation animation = new RotateAnimation(
                0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(800L);
        // With a duration of 800 ms, the icon spins for as long as the dialog stays up.
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        mLoadingDialog.setAnimation(animation);
        // The user cannot dismiss it; only a result event, a timeout or onDestroyView closes it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setMsgContent(title);
        mLoadingDialog.show(this);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Dispatches by view id among the three views registered in initView.
        if (R.id.cmty_register_register == id) {
            onClickRegister();
        } else if (R.id.cmty_register_license_agreement == id) {
            onClickLicense();
        } else if (R.id.cmty_register_exit_account_login == id) {
            onClickLogin();
        }
    }

    /**
     * 点击登录
     */
    private void onClickLogin() {
        // Switches to the login page and removes this one rather than stacking the two.
        CmtyLoginFragment.showThisPage(getContext());
        finish();
    }

    /**
     * 点击注册
     */
    private void onClickRegister() {
        UiUtils.View.tryHideSoftInput(getContext(), mBtRegister);
        // Values are trimmed before checking and sending, so "  bob " registers as "bob".
        mUserName = mEdUserName.getInputEditView().getText().toString().trim();
        mPwd = mEdPwd.getInputEditView().getText().toString().trim();
        mPwdConfirm = mEdPwdConfirm.getInputEditView().getText().toString().trim();
        mNickname  = mEdNickName.getInputEditView().getText().toString().trim();
        // Checks run in this order: user name, nickname, password match, then password non-empty;
        // only the first failing rule is reported.
        if (SysUtils.Text.isEmpty(mUserName)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.cmty_err_user_name_empty));
            return;
        }
        if (SysUtils.Text.isEmpty(mNickname)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_nickname_empty));
            return;
        }

        // Compared after trimming, so " abc" and "abc " count as equal; two empty passwords pass
        // here and are caught by the next check.
        if (!mPwd.equals(mPwdConfirm)) {
            AlertToast.showAlert(getContext(), getString(R.string.cmty_register_input_not_same));
            return;
        }
        if (SysUtils.Text.isEmpty(mPwd)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_pwd_not_empty));
            return;
        }
        // Reached only when all four checks pass; the button's enabled state alone does not
        // guarantee this.
        doRegister();
    }

    /**点击许可协议*/
    private void onClickLicense() {
        // Re-reads the URL from the provider instead of using the value cached in initField.
        CmpgWebViewFragment.showPolicyTermsPage(getContext(), UiShareData.sPrivProvider.getPolicyTermsUrl());
    }
}
