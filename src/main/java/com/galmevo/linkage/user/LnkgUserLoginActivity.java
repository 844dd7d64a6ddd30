/*
 * Login screen for linkage users. handleLogin checks the name length in UTF-8 bytes, rejects a
 * repeat login of the last user, stores the password and calls userLogin. On a zero return it
 * shows a loading dialog and schedules a 65-second timeout message. The result arrives later
 * through CallbackHandler: success types call gotoLinkageTab, which opens LinkageTabActivity at
 * most once, and the failure type sets isLoginErr. The timeout handler and the back key pressed
 * while the dialog shows both log the user out. The intent extras "from", "isFromBack",
 * "isOverTime" and "IsKickedReloginFail" decide how back navigation behaves.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class LnkgUserLoginActivity extends BaseActivity {
    /**
     * 65 × 1000 = 65000 ms between showing the dialog and the timeout handler logging the user
     * out.
     */
    private final static int LOGIN_TIMEOUT_DELAY = 65 * 1000;
    private final static int MSG_LOG_IN = 0;
    /**
     * The limit is counted in UTF-8 bytes, not characters. Six CJK characters at 3 bytes each make
     * 18 bytes, which is rejected.
     */
    private final static int MAX_LINKAGE_USER_NAME_LEN = 16;
    private final static int TIPS_TIME = 4000;
    private String from;

    private final int REQUEST_RESET_PWD_OK = 20001;
    private String mUserName;
    private boolean isOverTime;
    private boolean isFromBack;
    /**
     * Set when a password reset returns, so that the repeat-login check in handleLogin is skipped
     * for the same name.
     */
    private boolean isResetPwdLogin = false;
    private boolean isKickedReloginFail = false;
    /**
     * Set by the failure callback 2122 and cleared after a successful userLogin call. While set,
     * it lets a repeat login of the same user through and keeps gotoLinkageTab from proceeding.
     */
    private boolean isLoginErr = false;
    /**
     * Keeps several success callbacks (2101, 2102, 2123) from opening the tab page more than once.
     */
    private boolean alreadyGoLinkageTab = false;
    private boolean isSupportSavePwd = true;
    private String curUserName;
    private LoadingDialog mLoadingDialog = null;

    private ClearableLinedEditText mEtName;
    private ClearableLinedEditText mEtPasswd;
    private Button mBtnLogin;
    private TextView mTvRetrievePwd;
    private TextView mTvRegister;

    /**
     * The handler looks the activity up through getActivity and does nothing when that returns
     * null.
     */
    private TimeOutHandler mTimeOutHandler = new TimeOutHandler(LnkgUserLoginActivity.this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lnkg_user_login);
        // A failed relogin after being kicked closes every other activity, leaving this screen.
        isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
        if (isKickedReloginFail == true) {
            ActivityManagement.getInstance().finishOtherActivity(this);
        }
        if (this.getIntent().getExtras() != null) {
            from = this.getIntent().getExtras().getString("from", null);
        }
        isFromBack = getIntent().getBooleanExtra("isFromBack", false);
        isOverTime = getIntent().getBooleanExtra("isOverTime", false);
        curUserName = getIntent().getStringExtra("curUser");
        // When arriving from GestureAuthActivity with a known user, the name is prefilled and the
        // back button is hidden.
        if (!TextUtils.isEmpty(from) && from.equals("GestureAuthActivity") && !TextUtils.isEmpty(curUserName)) {
            mEtName.setText(curUserName);
            setBackButtonVisibility(false);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.linkage_user_login));

        mEtName = (ClearableLinedEditText) findViewById(R.id.et_lnkg_login_user_name);
        mEtPasswd = (ClearableLinedEditText) findViewById(R.id.et_lnkg_login_passwd);
        mBtnLogin = (Button) findViewById(R.id.btn_lnkg_login_login);
        mTvRetrievePwd = (TextView) findViewById(R.id.tv_lnkg_login_retrieve_pwd);
        mTvRegister = (TextView) findViewById(R.id.tv_lnkg_login_register);

        mEtName.setAlwaysShowLenAndClear(false);
        mEtPasswd.setAlwaysShowLenAndClear(false);

        mEtPasswd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Returning false leaves the editor's default action handling in place. The 200 ms delay
        // then moves focus to the password field.
        mEtName.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // move focus to the password field and show the soft input.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mEtPasswd.getEditText().requestFocus();
                        ViewUtils.tryShowSoftInput(mEtPasswd.getEditText(), 0);
                    }
                }, 200);
                return false;
            }
        });
        AppStyleManager.setBtnClickSelectorStyle(this, mBtnLogin);
        setSubViewOnClickListener(mBtnLogin);
        setSubViewOnClickListener(mTvRetrievePwd);
        setSubViewOnClickListener(mTvRegister);
        setButtonEnableListener();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.btn_lnkg_login_login) {
            handleLogin();
        } else if (id == R.id.tv_lnkg_login_retrieve_pwd) {
            handleRetrievePwd();
        } else if (id == R.id.tv_lnkg_login_register) {
            handleRegister();
        }
    }

    /**
     * Each field's listener records its own non-empty state in a button tag: tag_id1 for the name
     * and tag_id2 for the password. It enables the button only when its own field is non-empty and
     * the other field's tag is true. For example, with the name typed (tag_id1 true) and the
     * password empty, the button stays disabled; typing a password enables it.
     */
    private void setButtonEnableListener() {
        TextInputWatcher.TextListener l1 = new TextInputWatcher.TextListener() {

            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnLogin.setEnabled(!isEmpty && (Boolean) mBtnLogin.getTag(R.string.tag_id2));
                mBtnLogin.setTag(R.string.tag_id1, !isEmpty);
            }
        };
        // Both tags must hold Boolean values before the listeners run, because the listeners unbox
        // getTag and a null tag would throw a NullPointerException.
        mBtnLogin.setTag(R.string.tag_id1, false);
        mBtnLogin.setTag(R.string.tag_id2, false);
        mBtnLogin.setEnabled(false);
        TextInputWatcher.TextListener l2 = new TextInputWatcher.TextListener() {

            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnLogin.setEnabled(!isEmpty && (Boolean) mBtnLogin.getTag(R.string.tag_id1));
                mBtnLogin.setTag(R.string.tag_id2, !isEmpty);
            }
        };
        mEtName.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtName.getEditText()).setTextInputListener(l1));
        mEtPasswd.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtPasswd.getEditText()).setTextInputListener(l2));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts, not auto-repeats. While the login dialog shows, back
        // cancels the attempt by dismissing the dialog and logging the user out, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                dismissLoginPop();
                // 退出登录
                LinkageManager.getInstance().userLogout(mUserName);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleLogin() {
        ViewUtils.tryHideSoftInput(this, mBtnLogin);

        // Both fields are trimmed, so surrounding spaces never reach the length check or
        // userLogin.
        mUserName = mEtName.getEditText().getText().toString().trim();
        String userPwd = mEtPasswd.getEditText().getText().toString().trim();

        try {
            // getBytes with a charset name declares UnsupportedEncodingException. If it is thrown,
            // the attempt is logged and abandoned.
            byte[] bytes = mUserName.getBytes("UTF-8");
            if (bytes.length > MAX_LINKAGE_USER_NAME_LEN) {
                AlertToast.showAlert(this, getString(R.string.common_name_too_long));
                return;
            }
        } catch (Exception e) {
            Log.Activity.e("str_phone utf8 tranvers failed , name = " + mUserName + " errmsg = "
                    + e.getMessage());
            return;
        }

        String lastUserName = LinkageManager.getInstance().getLastUserName();
        // The gesture timeout flag also counts as a reason to allow logging in again as the same
        // user.
        boolean bGestureOverTime = ConfigUtils.getGestureOverTime();

        // 判断是否重复登录
        if (!isResetPwdLogin && lastUserName != null
                && mUserName.equals(lastUserName)
                        && !LinkageManager.getInstance().isUserLoginFailed()
                        && !LinkageManager.getInstance().isUserPwdErr()
                        && !LinkageManager.getInstance().isUserKicked()
                        && !isLoginErr && !bGestureOverTime) {
            // Reached only when the typed name equals the last successful user and no failure,
            // password error, kick, local error, reset or gesture timeout applies. userLogin is
            // not called.
            AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
            return;
        }

        // isSupportSavePwd starts true and is not changed here, so the password is always saved
        // per user by this code.
        if (isSupportSavePwd) {
            ConfigUtils.setLinkageUserPwd(mUserName, userPwd);
        }
        Config.getInstance().setUserPasswd(userPwd);

        // A non-zero return means the request was not started. For zero, the outcome arrives later
        // in CallbackHandler.
        int ret = LinkageManager.getInstance().userLogin(mUserName, userPwd);
        if (ret != 0) {
            AlertToast.showAlert(this, getString(R.string.sys_login_err));
        } else {
            isLoginErr = false;
            showLoginPop();
        }
    }

    @Override
    protected boolean canShowKickedDialog() {
        return false;
    }

    private void showLoginPop() {
        // The dialog is created once and reused for every later attempt.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
            mLoadingDialog.setLoadingTxt(R.string.sys_dev_logining);
        }
        mLoadingDialog.show(getBaseView());
        // Each show schedules a new timeout. dismissLoginPop removes every pending MSG_LOG_IN.
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOG_IN, LOGIN_TIMEOUT_DELAY);
    }

    @Override
    protected void showProgress() {
        // Progress requests from the base class use the same dialog and therefore also start the
        // login timeout.
        showLoginPop();
    }

    private void dismissLoginPop() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // Pending timeouts are removed even when the dialog was never created.
        mTimeOutHandler.removeMessages(MSG_LOG_IN);
    }


    private void handleRetrievePwd() {
        Intent intent = new Intent(this, LnkgUserRetrievePwdActivity.class);
        // The result comes back to onActivityResult with REQUEST_RESET_PWD_OK.
        intent.putExtra("IsKickedReloginFail", true);
        startActivityForResult(intent, REQUEST_RESET_PWD_OK);
    }

    private void handleRegister() {
        Intent intent = new Intent(this, LnkgUserRegisterActivity.class);
        intent.putExtra("IsKickedReloginFail", true);
        intent.putExtra("isFromBack", isFromBack);
        intent.putExtra("from", from);
        startActivity(intent);

        // This screen closes itself only when another activity remains and it was not opened with
        // isFromBack.
        if (ActivityManagement.getInstance().getCount() > 1 && isFromBack == false) {
            finish();
        }
    }

    // 重置获取到新密码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // After a reset, the returned name fills the name field and focus moves to the password.
        if (resultCode == RESULT_OK && requestCode == REQUEST_RESET_PWD_OK) {
            isResetPwdLogin = true;
            AlertToast.showCenterTips(this, getString(R.string.linkage_send_pwd_to_mail),
                    TIPS_TIME);
            if (intent != null) {
                String nickName = intent.getStringExtra("resetInputName");
                if (!TextUtils.isEmpty(nickName)) {
                    mEtName.setText(nickName);
                    mEtPasswd.requestFocus();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // When a "from" source is set, back just finishes. If both isFromBack and isOverTime are
        // set, it first sends the user to the desktop.
        if (!TextUtils.isEmpty(from)) {
            if (isFromBack && isOverTime) {
                gotoDesktop();
            }
            finish();
            return;
        }

        // A kicked user pressing back exits the app rather than returning to a screen that needs a
        // login.
        if (LinkageManager.getInstance().isUserKicked()) {
            ActivityManagement.getInstance().AppExit(this, isPhoneUser);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackBtnClick() {
        // Unlike onBackPressed, the kicked check comes first here, and isFromBack alone is enough
        // to finish.
        if (LinkageManager.getInstance().isUserKicked()) {
            ActivityManagement.getInstance().AppExit(this, isPhoneUser);
        } else if (!TextUtils.isEmpty(from) || isFromBack) {
            finish();
        } else {
            super.onBackBtnClick();
        }
    }

    private void gotoLinkageTab() {
        // 尚未进入联动页面, 用户信息已就绪且登录未出错
        if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(mUserName)
                && !isLoginErr) {
            // Proceeds only when the manager's current user equals the typed name. A ready
            // callback for any other user does nothing here.
            String userUID = LinkageManager.getInstance().getUserName();
            if (userUID != null && userUID.equals(mUserName)) {
                // Recording the last user makes a later login with the same name hit the
                // repeat-login check. Clearing the gesture timeout and the last shown family
                // resets state tied to the previous session.
                LinkageManager.getInstance().setLastUserName(mUserName);
                ConfigUtils.setGestureOverTime(false);
                ConfigUtils.setLastShownFamily("");

                Log.Activity.d("联动用户登录成功!");
                alreadyGoLinkageTab = true;

                mTimeOutHandler.removeMessages(MSG_LOG_IN);
                dismissLoginPop();
                // Any existing tab activity is finished first, so exactly one fresh instance is
                // shown.
                ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
                UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
                finish();
            }
        }
    }

    @Override
    protected void CallbackHandler(int type, int handle, int err_no) {
        super.CallbackHandler(type, handle, err_no);
        // Types 2101, 2102 and 2123 all try to open the tab page. gotoLinkageTab checks readiness
        // itself, so extra calls do nothing. 2122 is the login failure, and 2132 only hides the
        // dialog.
        switch (type) {
        case 2101:
        case 2102:
        case 2123:
            gotoLinkageTab();
            break;
        case 2122:
            dismissLoginPop();
            isLoginErr = true;
            Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + err_no);
            // 错误信息提示
            String tips = LinkageCommunityUtils.showLinkageErrMsg(this, err_no);
            if (TextUtils.isEmpty(tips)) {
                AlertToast.showAlert(this, getString(R.string.info_login_err));
            }
            break;
        case 2132:
            dismissLoginPop();
            break;
        default:
            break;
        }
    }

    /**
     * Runs when the 65-second login timeout fires before any success or failure callback has
     * dismissed the dialog.
     */
    private static class TimeOutHandler extends WeakReferHandler {
        public TimeOutHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LnkgUserLoginActivity activity = (LnkgUserLoginActivity) getActivity();
            if (activity == null) {
                return;
            }
            // On timeout the dialog is hidden, the pending login is ended with userLogout for the
            // typed name, and a login error is shown.
            activity.dismissLoginPop();
            // 退出登录
            LinkageManager.getInstance().userLogout(activity.mUserName);
            AlertToast.showAlert(activity, activity.getString(R.string.sys_login_err));
        }
    }
}
