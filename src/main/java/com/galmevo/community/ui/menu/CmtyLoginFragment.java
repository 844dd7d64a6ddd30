/*
 * Runs the community login screen. It takes a user name and password, enables the login button
 * only while both fields hold text, and sends the login through a CmntyUserInterface taken from
 * the shared API factory. A login request starts a one-minute timeout and a loading dialog. While
 * that dialog is visible, the dispatcher's success event starts polling CmtyAccountHelper until
 * the account checks valid, after which the fragment opens the main page and finishes. A failure
 * or reject event shows an error, and the timeout logs the user out; the mLoginErr and
 * mPostChecking flags keep late events from restarting work.
 */
package com.galmevo.community.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.CmtyAccountHelper;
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
 * Implements KitEventHandler so the kit event dispatcher can deliver login results to
 * onKitEventReceived while the fragment is resumed.
 */
public class CmtyLoginFragment extends BaseFragment implements KitEventHandler {
    /**
     * Bundle key for the entry mode; showThisPage writes it and initField reads it back,
     * defaulting to FLAG_INPUT_NORMAL.
     */
    private static final String KEY_ACC_FLAG = "account.login.flag";
    /**
     * Entry modes: FLAG_INPUT_PWD always pre-fills the user name, FLAG_FROM_GESTURE pre-fills it
     * only for a non-weak user, and FLAG_SWITCH_USER refuses a login as the current user name.
     */
    public static final int FLAG_INPUT_NORMAL = 0;
    public static final int FLAG_INPUT_PWD = 1;
    public static final int FLAG_FROM_GESTURE = 2;
    public static final int FLAG_SWITCH_USER = 3;

    /**
     * Applied through setMaxLength to the user name field only; the password field gets no length
     * limit here.
     */
    private static final int MAX_LINKAGE_USER_NAME_LEN = 16;

    private ClearableLinedEditText mEdUserName;
    private ClearableLinedEditText mEdPwd;
    private Button mBtLogin;

    /**
     * Captured, trimmed, on each login click and reused later by doLogout and
     * postLoopCheckValidData, so it names the user of the pending attempt.
     */
    private String mUserName;
    private String mPwd;
    private int mFlag;
    private CmntyUserInterface mCmntyUserInterface;

    public static void showThisPage(Context context) {
        showThisPage(context, FLAG_INPUT_NORMAL);
    }

    /**
     * Opens the screen in single-top mode, passing the entry mode through the bundle.
     */
    public static void showThisPage(Context context, int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACC_FLAG, flag);
        SimpleActivity.startFragmentSingleTop(context, CmtyLoginFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when the factory is a CmntyApiFactory whose getLnkgInterface gives a
        // non-null interface; otherwise mCmntyUserInterface stays null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface userInterface = apiFactory.getLnkgInterface();
            if (userInterface != null) {
                mCmntyUserInterface = userInterface;
            }
        }

        return mCmntyUserInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_login);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_user_login_title));

        mFlag = mExtra.getInt(KEY_ACC_FLAG, FLAG_INPUT_NORMAL);
    }

    @Override
    protected void initView() {
        mEdUserName = (ClearableLinedEditText) findViewById(R.id.cmty_login_user_name);
        mEdPwd = (ClearableLinedEditText) findViewById(R.id.cmty_login_pwd);
        mBtLogin = (Button) findViewById(R.id.cmty_login_login);

        mEdUserName.setHint(R.string.cmty_user_edit_hint);
        mEdUserName.setShowLenLimit(false);
        mEdUserName.setColorInputHint(Integer.MIN_VALUE);
        mEdUserName.setAlwaysShowCrossDel(false);
        mEdUserName.setMaxLength(MAX_LINKAGE_USER_NAME_LEN);

        mEdPwd.setHint(R.string.cmty_user_pwd_edit_hint);
        mEdPwd.setShowLenLimit(false);
        mEdPwd.setColorInputHint(Integer.MIN_VALUE);
        mEdPwd.setAlwaysShowCrossDel(false);
        // Masks the password as it is typed.
        mEdPwd.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Routes login, retrieve-password and register clicks to baseViewOnClickListerCallBack.
        setOnClickListener(mBtLogin, findViewById(R.id.cmty_login_retrieve_pwd), findViewById(R.id.cmty_login_register));
        // Set up before the pre-fill below, so that if setInputText changes the edit view's text
        // the watcher marks the user name as present.
        setButtonEnableListener();

        // 需要预填充用户名的情况
        if (mFlag == FLAG_INPUT_PWD || (!mCmntyUserInterface.isWeakUser() && mFlag == FLAG_FROM_GESTURE)) {
            mEdUserName.setInputText(mCmntyUserInterface.getUserName());
        }
    }

    private void setButtonEnableListener() {
        // The two tags, keyed by the hint string ids, act as booleans for "this field has text";
        // both start false, so the button starts disabled.
        mBtLogin.setTag(R.string.cmty_user_edit_hint, false);
        mBtLogin.setTag(R.string.cmty_user_pwd_edit_hint, false);
        mBtLogin.setEnabled(false);

        mEdUserName.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // True for a null or zero-length text.
                boolean isNull = s == null || (s != null && s.length() <= 0);
                // Example: the name becomes "a" while the password tag is still false, so the
                // button stays disabled; typing "x" as the password then sees the name tag true
                // and enables it.
                mBtLogin.setEnabled(!isNull && (boolean) mBtLogin.getTag(R.string.cmty_user_pwd_edit_hint));
                mBtLogin.setTag(R.string.cmty_user_edit_hint, !isNull);
            }
        });

        mEdPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isNull = s == null || (s != null && s.length() <= 0);
                // Mirrors the user name watcher with the roles of the two tags swapped.
                mBtLogin.setEnabled(!isNull && (boolean) mBtLogin.getTag(R.string.cmty_user_edit_hint));
                mBtLogin.setTag(R.string.cmty_user_pwd_edit_hint, !isNull);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending timeout and the dialog, so the handler does not act after the view is
        // gone.
        removeTimeOut();
        dismissLoadingDialog();
        super.onDestroyView();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.cmty_login_login == id) {
            onClickLogin();
        } else if (R.id.cmty_login_retrieve_pwd == id) {
            onRetrievePwd();
        }  else if (R.id.cmty_login_register == id) {
            onClickRegister();
        }
    }

    /**
     * 按下登录按钮触发登录事件
     */
    private void onClickLogin() {
        UiUtils.View.tryHideSoftInput(getContext(), mBtLogin);

        int errMsgId = 0;
        // Trimming makes a name of only spaces count as empty, e.g. "  " gives the empty-name
        // error.
        mUserName = mEdUserName.getInputEditView().getText().toString().trim();
        if (SysUtils.Text.isEmpty(mUserName)) {
            errMsgId = R.string.cmty_err_user_name_empty;
        } else {
            // The password is read only when the name is non-empty.
            mPwd = mEdPwd.getInputEditView().getText().toString().trim();
            if (SysUtils.Text.isEmpty(mPwd)) {
                errMsgId = R.string.bsvw_pwd_not_empty;
            } else {
                // 切换用户时, 不允许重复登录当前用户
                if (FLAG_SWITCH_USER == mFlag
                        && SysUtils.Text.equals(mUserName,
                        CmtyLogicUiUtil.getInstance().getUserName())) {
                    errMsgId = R.string.cmty_login_repeat;
                } else {
                    doLogin();
                }
            }
        }

        // Zero means validation passed; doLogin shows its own toast when the request cannot be
        // sent.
        if (errMsgId != 0) {
            AlertToast.showAlert(ThemeManager.getString(errMsgId));
        }
    }

    /**
     * 按下注册按钮触发注册事件
     */
    private void onClickRegister() {
        SimpleActivity.startFragment(getContext(), CmtyRegisterFragment.class.getName());
    }

    /**
     * 按下重置密码触发找回密码事件
     */
    private void onRetrievePwd() {
        UiShareData.sPrivProvider.gotoRetrievePwdPage(this, REQUEST_RESET_PWD_OK);
    }

    /**
     * 调用登录接口执行登录行为
     */
    private void doLogin() {
        // Starts at -1, so a missing interface counts as failure; only 0 from loginUser means the
        // request went out, and the outcome arrives later as kit events.
        int err = -1;
        if (mCmntyUserInterface != null) {
            err = mCmntyUserInterface.loginUser(mUserName, mPwd);
        }
        if (err != 0) {
            Log.Activity.e("DEBUG login failed, ret = " + err);
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_login_failed));
        } else {
            // The dialog must be visible before events are handled, and both flags are reset so an
            // earlier failure, timeout or polling run does not block this attempt's success event.
            startTimeOut(TIMEOUT_TYPE_LOGIN);
            showLoadingDialog();
            mLoginErr = false;
            mPostChecking = false;
        }
    }

    /**
     * Called only from the timeout handler to undo a login that got no answer; a failure is only
     * logged.
     */
    private void doLogout() {
        int err = -1;
        if (mCmntyUserInterface != null) {
            err = mCmntyUserInterface.logoutUser(mUserName);
        }
        if (err != 0) {
            Log.Activity.e("DEBUG logout failed, ret = " + err);
        }
    }

    /**
     * 1 * 60 * 1000 = 60000 ms.
     */
    private static final int TIMEOUT_DELAY = 1 * 60 * 1000;
    private static final int TIMEOUT_TYPE_LOGIN = 1;

    private void startTimeOut(int what) {
        // Created lazily once and reused for every later attempt.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        mTimeOutHandler.sendEmptyMessageDelayed(what, TIMEOUT_DELAY);
    }

    private TimeOutHandler mTimeOutHandler;

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_LOGIN);
        }
    }

    /**
     * Static, holding the fragment weakly, so a queued timeout does not keep the fragment alive;
     * if the fragment has been collected, the message is ignored.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment activity) {
            activityWeakReference = new WeakReference<Fragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Cast back to CmtyLoginFragment, the only class that creates this handler.
            CmtyLoginFragment ac = (CmtyLoginFragment) activityWeakReference.get();
            if (ac != null) {
                ac.dismissLoadingDialog();
                switch (msg.what) {
                    case TIMEOUT_TYPE_LOGIN:
                        // Calls removeAllPost, tells the user, logs out, and sets mLoginErr so a
                        // success event arriving after this starts no polling.
                        ac.removeAllPost();
                        AlertToast.showAlert(ac,
                                getStringSafely(R.string.cmty_register_login_timeout));
                        ac.doLogout();
                        ac.mLoginErr = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Request code passed to the retrieve-password page and matched in onActivityResult.
     */
    private static final int REQUEST_RESET_PWD_OK = 20001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RESET_PWD_OK:
                    // 提示密码已发送到邮箱
                    showAlertCenter(getStringSafely(R.string.bsvw_has_send_pwd_to_mail));
                    // 填入找回密码时输入的用户名
                    if (data != null) {
                        // A non-empty "resetInputName" extra fills the user name and moves focus
                        // to the password.
                        String userName = data.getStringExtra("resetInputName");
                        if (!TextUtils.isEmpty(userName)) {
                            mEdUserName.setInputText(userName);
                            mEdPwd.requestFocus();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering here means events are handled only between resume and pause.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers three event ids, each with 0 as the second argument.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 531);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 532);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 544);
    }

    @Override
    public void onKitEventReceived(int eventId, int clientId, int errorId) {
        UiUtils.Dev.logKitEvent(this, eventId, clientId, errorId);
        // A visible loading dialog marks a login in progress; events outside that window are
        // dropped.
        if (!isShowLoadingDialog()) {
            return;
        }

        switch (eventId) {
            // 登录成功, 开始轮询检查账号数据
            case CmntyEventMapper.CME_USER_LOGIN_OK:
                // mPostChecking keeps a repeated 531 from starting a second polling loop; it is
                // cleared when a new login attempt starts.
                if (!mLoginErr && !mPostChecking) {
                    // 清除本地邮箱数据
                    mPostChecking = true;
                    UiShareData.sPrivProvider.cleanLocalEmail();
                    postLoopTimes(new Runnable() {
                        @Override
                        public void run() {
                            postLoopCheckValidData();
                        }
                    }, 1000, 1000, 5);
                }
                break;
            // 登录失败
            case CmntyEventMapper.CME_USER_LOGIN_FAIL:
            // Failure and reject are handled alike: errorId is mapped to a message, with the
            // generic login-failed text when the mapping is empty.
            case CmntyEventMapper.CME_SERVER_REJECT:
                removeTimeOut();
                dismissLoadingDialog();
                String errMsg = CmtyMenuUtils.getLnkgErrMsg(errorId);
                AlertToast.showAlert(this, TextUtils.isEmpty(errMsg) ?
                        getStringSafely(R.string.cmty_login_failed) : errMsg);
                // Keeps a later success event from starting the polling loop for this failed
                // attempt.
                mLoginErr = true;
                break;

            default:
                break;
        }
    }

    private boolean mLoginErr;
    /**
     * Does nothing while the account is not yet valid, leaving the next poll to retry; if no poll
     * succeeds, the one-minute timeout ends the attempt.
     */
    private void postLoopCheckValidData() {
        boolean validUser = CmtyAccountHelper.getHelper().checkValid();
        if (validUser) {
            if (!isFinishing()) {
                UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
                // 更新登录用户名
                CmtyLogicUiUtil.getInstance().setUserName(mUserName);
                // 结束账号管理界面
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyAccountManageFragment.class.getName());

                removeTimeOut();
                dismissLoadingDialog();
                finish();
            }
        }
    }

    /**
     * Built lazily on the first login and reused afterwards.
     */
    private MsgDialogFragment mLoadingDialog = null;
    private boolean mPostChecking = false;
    
    /**
     * Used as the in-progress gate for onKitEventReceived.
     */
    private boolean isShowLoadingDialog() {
        return mLoadingDialog != null && mLoadingDialog.isVisible();
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.cmty_login_doing), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // Spins the loading icon about its centre from 0 to 359 degrees every 800 ms,
            // repeating.
            RotateAnimation loadingAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(800);
            loadingAnimation.setRepeatCount(Integer.MAX_VALUE);
            loadingAnimation.setFillAfter(true);
            mLoadingDialog.setAnimation(loadingAnimation);
            // The user cannot cancel it, so it stays until success, failure, timeout or view
            // destruction dismisses it.
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // When this fragment is at the bottom of the stack, back exits the app; otherwise the
        // default handling applies.
        if (ActivityManager.getInstance().getBottomFragment() == this) {
            ActivityManager.getInstance().appExit();
            return true;
        }
        return super.onBackPressed();
    }

}
