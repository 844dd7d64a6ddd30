/*
 * Lets a user ask for a password reset by entering a user name and an e-mail address, which are
 * sent as query parameters in an HTTPS GET through CommHttpHelper. The reset button is enabled
 * only while both fields are non-empty, and two view tags track that state. Each outcome (a
 * network error, a server reply, or a 30-second timeout set when the request starts) arrives as a
 * Message in CallbackHandler. The handler hides the loading dialog, shows a toast, and either
 * keeps the screen open or returns the entered name to the caller with RESULT_OK.
 */
package com.galmevo.linkage.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkgUserRetrievePwdActivity extends BaseActivity {
    /** 提示显示时间4S */
    private static final int TIPS_TIME = 4 * 1000;
    /** 超时时间设置 */
    private static final int TIMEOUT_DELAY = 30 * 1000;
    /** 重置密码超时 */
    private static final int MSG_TIMEOUT = 10 * 1000;
    private ClearableLinedEditText mEtName, mEtEmail;
    private Button mBtnReset;
    private TextView mTvHelp;
    private String mInputName, mInputEmail;
    /**
     * Set once the entered address passes MyUtils.isQQEmail; a later success with such an address
     * then also reveals the help link.
     */
    private boolean showHelpText = false;
    private LoadingDialog mLoadingDialog = null;
    /**
     * reset pwd
     */
    private CallbackHandler mHandler = new CallbackHandler(this);

    /**
     * Receives every request outcome on the main thread and holds the activity weakly, so a late
     * reply cannot keep a closed screen alive.
     */
    private static class CallbackHandler extends WeakReferHandler<LnkgUserRetrievePwdActivity> {

        public CallbackHandler(LnkgUserRetrievePwdActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LnkgUserRetrievePwdActivity activity = getActivity();
            // The activity may already have been collected when a delayed or late message arrives;
            // there is nothing left to update then.
            if (activity==null) {
                return;
            }

            final Bundle data = msg.getData();
            // Dismissing first also removes any pending timeout message, so a real reply cancels
            // the 30-second fallback.
            activity.dismissLoadingPop();
            if (MSG_TIMEOUT == msg.what) {
                activity.mBtnReset.setEnabled(true);
                AlertToast.showAlert(activity, activity.getString(R.string.common_fail));
                return;
            }

            if (null == data) {
                return;
            }

            // A network error bundle carries errno 8 and no result key, so getInt yields 0 and the
            // switch falls to the default case: errno 8, result 0 shows common_fail.
            int errno = data.getInt("errno");
            final int result = data.getInt("result");
            // Any error re-enables the button so the user can retry; result 1 or 2 means a
            // parameter error, 3 means too many requests.
            if (errno == 8 || result != 0) {
                activity.mBtnReset.setEnabled(true);
                switch (result) {
                case 1:
                    AlertToast.showShortAlert(activity, activity.getString(R.string.linkage_retrieve_param_error));
                    break;
                case 2:
                    AlertToast.showShortAlert(activity, activity.getString(R.string.linkage_retrieve_param_error));
                    break;
                case 3:
                    AlertToast.showShortAlert(activity, activity.getString(R.string.linkage_retrieve_too_often));
                    break;
                default:
                    AlertToast.showShortAlert(activity, activity.getString(R.string.common_fail));
                    break;
                }
                return;
            }

            if (0 == result) {
                // QQ邮箱提示：验证邮件已经发送QQ邮箱收件箱
                if (MyUtils.isQQEmail(activity.mInputEmail)) {
                    AlertToast.showCenterTips(activity, activity.getString(R.string.linkage_send_pwd_to_mail), TIPS_TIME);
                    if (activity.showHelpText) {
                        activity.mTvHelp.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 拿回密码
                    activity.mHandler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent();
                    intent.putExtra("resetInputName", activity.mInputName);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lnkg_user_retrieve_pwd);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.linkage_retrieve_pwd_title));

        mEtName = (ClearableLinedEditText) findViewById(R.id.et_lnkg_retrieve_pwd_user_name);
        mEtEmail = (ClearableLinedEditText) findViewById(R.id.et_lnkg_retrieve_pwd_mail);
        mBtnReset = (Button) findViewById(R.id.btn_lnkg_retrieve_pwd_reset);
        // subFindViewById is used for the help text, while the other views come from findViewById.
        mTvHelp = (TextView) subFindViewById(R.id.tv_lnkg_retrieve_pwd_help);

        mEtName.setTextLenVisible(false);
        mEtName.setAlwaysShowLenAndClear(false);
        mEtName.setHint(getString(R.string.linkage_user_register_hint));

        mEtEmail.setAlwaysShowLenAndClear(false);
        mEtEmail.setTextLenVisible(false);
        mEtEmail.setHint(getString(R.string.linkage_retrieve_pwd_mail_hint));
        mEtEmail.setMaxLength(64);
        mEtName.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // After a 200 ms delay, focus moves to the e-mail field and the soft keyboard is
                // shown there; returning false lets the default editor action run as well.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEtEmail.getEditText().requestFocus();
                        ViewUtils.tryShowSoftInput(mEtEmail.getEditText(), 0);
                    }
                }, 200);
                return false;
            }
        });

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnReset);
        setSubViewOnClickListener(mBtnReset);
        setSubViewOnClickListener(mTvHelp);
        setButtonEnableListener();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v.getId() == R.id.btn_lnkg_retrieve_pwd_reset) {
            // 重置
            onClickReset();
        } else if (v.getId() == R.id.tv_lnkg_retrieve_pwd_help) {
            // 如果邮箱是QQ，且对方未收到邮件，可能把系统邮件放到垃圾箱！
            showHelpDialog();
        }
    }

    /**
     * The three check hooks below all return false for this screen; how BaseActivity uses them is
     * decided there.
     */
    @Override
    protected boolean checkLnkgGestureOverTime() {
        return false;
    }

    @Override
    protected boolean checkLnkgUserLoginFailed() {
        return false;
    }

    @Override
    protected boolean checkLnkgUserLoginPwdErr() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels on-screen tips and queued handler messages so none of them run against a
        // destroyed screen.
        super.onDestroy();
        AlertToast.cancelTips();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * tag_id1 holds "name is non-empty" and tag_id2 holds "e-mail is non-empty"; both start false
     * with the button disabled.
     */
    private void setButtonEnableListener() {
        // 重置按钮可用判断
        mBtnReset.setTag(R.string.tag_id1, false);
        mBtnReset.setTag(R.string.tag_id2, false);
        mBtnReset.setEnabled(false);
        TextInputWatcher.TextListener name_textListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                // Enables the button only if the name is non-empty and the e-mail tag is already
                // true; for example, typing a name while the e-mail is blank keeps it disabled but
                // records tag_id1 = true.
                mBtnReset.setEnabled(!isEmpty
                        && (Boolean) mBtnReset.getTag(R.string.tag_id2));
                mBtnReset.setTag(R.string.tag_id1, !isEmpty);
            }
        };
        TextInputWatcher.TextListener email_textListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                // This mirrors the name listener: filling in the e-mail after the name sees
                // tag_id1 = true and enables the button.
                mBtnReset.setEnabled(!isEmpty
                        && (Boolean) mBtnReset.getTag(R.string.tag_id1));
                mBtnReset.setTag(R.string.tag_id2, !isEmpty);
            }
        };

        mEtName.getEditText().addTextChangedListener(new TextInputWatcher(mEtName.getEditText()).setTextInputListener(name_textListener));
        mEtEmail.getEditText().addTextChangedListener(new TextInputWatcher(mEtEmail.getEditText()).setTextInputListener(email_textListener));
    }

    /**
     * Only the e-mail format is checked here; the name is guarded only by the non-empty rule on
     * the button.
     */
    private boolean isInputValid(String userEmail) {
        if (!MyUtils.isEmailValid(userEmail)) {
            AlertToast.showShortAlert(this, getString(R.string.linkage_bind_email_invalid_email));
            return false;
        }

        return true;
    }

    private void showHelpDialog() {
        UIHelper.showRetrievePwdHelpDialog(this);
    }

    private void onClickReset() {
        // Trimmed values are stored in fields because the handler later needs the e-mail to choose
        // the success path and the name to return to the caller.
        mInputName = mEtName.getEditText().getText().toString().trim();
        mInputEmail = mEtEmail.getEditText().getText().toString().trim();

        if (!isInputValid(mInputEmail)) {
            return;
        }

        if (MyUtils.isQQEmail(mInputEmail)) {
            showHelpText = true;
        }

        doReset(mInputName, mInputEmail);
    }

    private void doReset(String userName, String contact) {
        String serv_domain = null;
        Map<String, String> map = new HashMap<String, String>();
        LnkgMiscInfo oLnkgMiscInfo = CLib.ClLaMiscInfoGet();
        if ((null != oLnkgMiscInfo) && (!TextUtils.isEmpty(oLnkgMiscInfo.doname))) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("https://").append(oLnkgMiscInfo.doname).append("/cgi-bin/linkuser");
            serv_domain = buffer.toString();
        }

        // 默认服务器地址
        if (TextUtils.isEmpty(serv_domain)) {
            serv_domain = "https://api.vendor.example/cgi-bin/linkuser";
        }
        map.put("user_name", userName);
        // type 0 and mode "resetpasswd" are sent verbatim as request parameters.
        map.put("type", String.valueOf(0));
        map.put("contacts", contact);
        map.put("mode", "resetpasswd");
        map.put("app_name", getString(R.string.app_name));
        // language is sent as 0 when the app language is Chinese and 1 otherwise.
        if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            map.put("language", String.valueOf(0));
        } else {
            map.put("language", String.valueOf(1));
        }

        CommHttpHelper.getInstance().get(serv_domain, map, new CallBack<String>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                // 8 is the value CallbackHandler tests to recognise a network failure.
                data.putInt("errno", 8);  //自定义参数，网络出错code
                data.putString("errmsg", e.getMessage());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish hides the loading dialog and cancels the timeout, independently of the
                // message sent by onSuccess or onError.
                dismissLoadingPop();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Showing the dialog also schedules the MSG_TIMEOUT message, so the timeout window
                // starts when the request starts.
                showLoadingPop();
            }

            @Override
            public void onSuccess(String response) {
                Bundle data = new Bundle();

                try {
                    Log.Http.d("--debug response: " + response);
                    // A reply without a "result" key, or one that is not valid JSON, is recorded
                    // as result -1, which the handler reports as common_fail.
                    JSONObject obj = new JSONObject(response);
                    if (obj == null || !obj.has("result")) {
                        data.putInt("result", -1);
                    } else {
                        data.putInt("result", obj.getInt("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    data.putInt("result", -1);
                }

                Message msg = Message.obtain();
                // errno 0 marks a server reply, so only the result value decides success here.
                data.putInt("errno", 0);
                data.putString("errmsg", "");
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });

    }

    private void showLoadingPop() {
        if (null == mLoadingDialog) {
            // The dialog is fetched once and reused on later requests.
            mLoadingDialog = LoadingDialog.getInstance(this);
        }

        mLoadingDialog.show(getBaseView(),"");
        // If no reply arrives within TIMEOUT_DELAY (30 s), this message makes the handler
        // re-enable the button and show common_fail.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
    }

    private void dismissLoadingPop() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press while loading only hides the dialog and consumes the key; the request
        // itself is not cancelled here, so its reply can still reach the handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (null!=mLoadingDialog && mLoadingDialog.isShowing()) {
                dismissLoadingPop();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
