/*
 * Collects the Wi-Fi SSID and password, then provisions a device on the local network in two timed
 * phases: a multi-way configurer for 160 s and, if that phase ends with int2 equal to 1 and no
 * login is in progress, an AP configurer for 80 s. SmartConfigHelper drives each phase. Its
 * pumpEvent and timeUsage callbacks come back into onConfigCallBack and showTimerCounter, and
 * CallbackHandler forwards base-class events into it. The password-visibility flag, the remember
 * flag and a per-SSID password are kept in LocalInfoStoreUtils, and the SSID and password are
 * mirrored into the shared SmartConfigDataBundle. Success opens the next page and finishes this
 * one; failure opens SmartConfigErrActivity and unlocks the form.
 */
package com.galmevo.airplug.smartconfig.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.widget.DrawRingView;
import com.ixnezo.view.widget.EditInputLayout;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.SmartConfigDataBundle;
import com.galmevo.airplug.smartconfig.SmartConfigHelper;
import com.galmevo.airplug.smartconfig.way.ApSmartConfig;
import com.galmevo.airplug.smartconfig.way.MultiSmartConfig;
import com.galmevo.useranalysis.UserAnalysisAgent;

// 局域网设备配置页
public class SmartConfigActivity extends BaseActivity {
    // AP 配置时长
    private static final int AP_CONFIG_DURATION_TIME = 80;
    // AP 轮询时长
    private static final int AP_CONFIG_WAIT_TIME = 30;
    // multi-way配置时长
    private static final int MULTI_CONFIG_DURATION_TIME = 160;
    // multi-way轮询时长
    private static final int MULTI_CONFIG_WAIT_TIME = 15;
    // 总时长
    private static final int CONFIG_TOTAL_TIME = AP_CONFIG_DURATION_TIME + MULTI_CONFIG_DURATION_TIME;

    /**
     * The visibility and remember flags use global keys, while the password key is this prefix
     * plus the current SSID, so each network keeps its own saved password; for example, SSID
     * "Home" is stored under "key.pwd.Home".
     */
    private static final String LOCAL_REF_KEY_PWD_VISIBLE = "key.pwd.visible";
    private static final String LOCAL_REF_KEY_PWD_REMEMBER = "key.pwd.remember";
    private static final String LOCAL_REF_KEY_PWD = "key.pwd.";

    // AP配置模式专属调试开关
    private static final boolean DEBUG_AP = false;

    /**
     * Shared singleton that receives the SSID, raw SSID and password on each refresh, so later
     * pages such as SmartConfigErrActivity can read them.
     */
    private SmartConfigDataBundle mDataBundle;
    private SmartConfigHelper mSmartConfigHelper;
    private WifiConnect mWifiUtil;

    // 当前wifi ssid
    private String mSsid = "";
    // 当前wifi pwd
    private String mPassword = "";
    // 当前wifi 编码信息
    private byte[] mSsidRaw;

    // 启动按钮包裹layout
    private ViewGroup mVgStart;
    // 启动按钮，配置时显示倒计时，登录时显示登录文本
    private Button mBtnStart;
    // wifi ssid文本
    private TextView mTvSsid;
    // wifi 密码输入框
    private EditText mEtPwd;
    // wifi 密码layout
    private EditInputLayout mEilPwd;
    // 记住密码layout
    private ViewGroup mVgCheckRmPwd;
    // 记住密码勾选按钮
    private ImageView mIvCheckRmPwd;
    // 转圈动画
    private DrawRingView mDrvAnim;

    /**
     * Wall-clock milliseconds taken when a start click with a known SSID is accepted; onSuccess
     * subtracts it to report whole seconds.
     */
    private long mStartTime;

    /** 入口调试用的方法 */
    private void debugOther() {
        // Runs only when DEBUG_AP is true. With a non-empty password, one click saves preferences
        // and jumps to the failure page; with an empty password one click only shows a toast, and
        // a second click within 400 ms forces the jump.
        addTitleButton("跳过", new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSsidAndPwd();
                // 连续点击两次
                if (AppTimerManager.clickInTime(400)) {
                    saveLocalRef();
                    onFailed();
                }

                if (TextUtils.isEmpty(mPassword)) {
                    AlertToast.showAlert(v.getContext(), "确认密码是否为空，" +
                            "如果是空，请连续点击两次“跳过”进行下一步。");
                } else {
                    saveLocalRef();
                    onFailed();
                }
            }
        });
    }

    /////////////////////////////////////////////////////////////
    //                       重载回调
    /////////////////////////////////////////////////////////////
    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.connect_socket));
        mVgStart = (ViewGroup) subFindViewById(R.id.sc_fl_start);
        mBtnStart = (Button) subFindViewById(R.id.sc_btn_start);
        mTvSsid = (TextView) subFindViewById(R.id.sc_tv_wifi_ssid);
        mEtPwd = (EditText) subFindViewById(R.id.sc_et_wifi_pwd);
        mEilPwd = (EditInputLayout) subFindViewById(R.id.sc_eil_wifi_pwd_layout);
        mVgCheckRmPwd = (ViewGroup) subFindViewById(R.id.sc_lil_cb_rem_pwd);
        mIvCheckRmPwd = (ImageView) subFindViewById(R.id.sc_ftiv_check_box);
        mDrvAnim = (DrawRingView) subFindViewById(R.id.sc_drv_anim);

        mDrvAnim.setRingColor(main_color);

        // 记住密码
        mVgCheckRmPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selected state, which saveLocalRef reads as the remember-password
                // flag.
                mIvCheckRmPwd.setSelected(!mIvCheckRmPwd.isSelected());
            }
        });
        // 启动配网
        mBtnStart.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               onClickStartBtn();
           }
        });
        // 隐藏键盘
        mVgStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.tryHideSoftInput(SmartConfigActivity.this, mEtPwd);
            }
        });

        // Must run before restoreLocalRef, because the saved password is looked up under a key
        // that includes mSsid; with mSsid still "" the lookup would use the bare prefix.
        refreshSsidAndPwd();
        restoreLocalRef();

        ViewUtils.tryShowSoftInput(mEtPwd, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataBundle = SmartConfigDataBundle.getInstance();
        mWifiUtil = new WifiConnect(this);
        setNetworkEffect(false);
        setContentView(R.layout.activity_layout_smart_config);

        if (DEBUG_AP) {
            debugOther();
        }

        if (getWindow() != null) {
            // Keeps the screen on while this page is shown, which covers the whole countdown of up
            // to 240 seconds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Subclassing routes the helper's callbacks into this activity: pumpEvent goes to
        // onConfigCallBack, and timeUsage, after the base handling, updates the countdown on the
        // button.
        mSmartConfigHelper = new SmartConfigHelper() {
            @Override
            public void pumpEvent(int event_type, int int1, int int2) {
                onConfigCallBack(event_type, int1, int2);
            }

            @Override
            public void timeUsage(int used) {
                super.timeUsage(used);
                showTimerCounter(used);
            }
        };
    }

    @Override
    protected void CallbackHandler(int msgType, int result, int ErrCode) {
        super.CallbackHandler(msgType, result, ErrCode);
        if (null != mSmartConfigHelper) {
            // Base-class events reach the helper only once onCreate has created it.
            mSmartConfigHelper.eventCallBack(msgType, result, ErrCode);
        }
    }

    @Override
    protected void CallbackNetChange(int netType) {
        super.CallbackNetChange(netType);
        // A netType of 1 triggers a refresh, so the SSID label and the shared bundle follow the
        // network change.
        if (netType == 1) {
            refreshSsidAndPwd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running configurer before the helper is released, then stops the ring
        // animation.
        mSmartConfigHelper.stopConfig();
        mSmartConfigHelper.release();

        stopAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSsidAndPwd();
    }

    /////////////////////////////////////////////////////////////
    //                        私有函数
    /////////////////////////////////////////////////////////////
    // 用户点击了开始配网
    private void onClickStartBtn() {
        // Permission 101 must be granted; otherwise the click does nothing.
        if (!PermissionManager.checkPermission(101)) {
            return;
        }
        refreshSsidAndPwd();
        if (TextUtils.isEmpty(mSsid)) { // couldn't find ssid
            AlertToast.showAlert(this, getString(R.string.check_wifi));
        } else {
            // 5G couldn't be used in multi-way config mode.
            if (mWifiUtil.isIn5GFreq(mSsid)) {
                // On a 5G network only an explanatory dialog appears and configuration does not
                // start. An empty password defers to a confirm dialog whose positive button calls
                // startConfig. Otherwise configuration starts at once.
                showConfirWifiStatuDialog();
            } else if (TextUtils.isEmpty(mPassword)) {
                showNullWifiPwdConfirDialog();
            } else {
                startConfig();
            }
            // Set on every click that has an SSID, including ones that only show a dialog, so the
            // success cost counts from the most recent such click.
            mStartTime = System.currentTimeMillis();
        }
    }

    // 开始配网：multi-way + ap
    private void startConfig() {
        // Preferences are saved first, so the remembered password is stored before provisioning
        // begins; then the multi-way phase starts and the form is locked.
        saveLocalRef();
        startWifiConfig();
        startSearch();

        ViewUtils.tryHideSoftInput(this, mEtPwd);
    }

    // multi-way配网
    private void startWifiConfig() {
        // First phase: 160 s with a 15 s wait setting. It sends the octet SSID bytes, not the
        // display string, together with the password.
        MultiSmartConfig multiConfig = new MultiSmartConfig();
        multiConfig.setTotalConfigTime(MULTI_CONFIG_DURATION_TIME);
        mSmartConfigHelper.setSmartConfiger(multiConfig);
        mSmartConfigHelper.setConfigTime(MULTI_CONFIG_DURATION_TIME, MULTI_CONFIG_WAIT_TIME);
        mSmartConfigHelper.startConfig(mSsidRaw, mPassword);
    }

    // AP配网
    private void startApConfig() {
        // Started only from onConfigCallBack, once the multi-way configurer ends with int2 equal
        // to 1 and no login is in progress. It replaces the helper's configurer and runs for 80 s
        // with a 30 s wait.
        mSmartConfigHelper.setSmartConfiger(new ApSmartConfig());
        mSmartConfigHelper.setConfigTime(AP_CONFIG_DURATION_TIME, AP_CONFIG_WAIT_TIME);
        mSmartConfigHelper.startConfig(mSsidRaw, mPassword);
    }

    // 启动时显示动画
    private void startSearch() {
        // Locks the password field and the remember toggle for the whole run. The button shows 240
        // (80 + 160) until the first timeUsage update arrives.
        mBtnStart.setEnabled(false);
        mEtPwd.setEnabled(false);
        mEtPwd.setFocusable(false);
        mVgCheckRmPwd.setEnabled(false);
        startAnim();
        mBtnStart.setText(String.valueOf(CONFIG_TOTAL_TIME));
    }

    // 结束时停止动画
    private void stopSearch() {
        // Stops the helper and then restores the form. setFocusableInTouchMode(true) is required
        // because setFocusable(false) in startSearch also cleared touch-mode focusability, and
        // setFocusable(true) alone does not restore it.
        mSmartConfigHelper.stopConfig();
        mBtnStart.setEnabled(true);
        mBtnStart.setText(getString(R.string.config_begin));
        mEtPwd.setEnabled(true);
        mEtPwd.setFocusable(true);
        mEtPwd.setFocusableInTouchMode(true);
        mVgCheckRmPwd.setEnabled(true);
        stopAnim();
    }

    // 配网回调
    private void onConfigCallBack(int event_type, int int1, int int2) {
        // Events 10001 and 10003 map directly to an outcome. Event 10002 carries a status in int2
        // and, on success, a device sequence in int1, which is handed to gotoNextPage.
        switch (event_type) {
            case 10001:
                onSuccess(int1);
                break;
            case 10002:
                // 登录中则显示登录，multi-way结束后转AP配网，否则失败
                if (int2 == -1 || int2 == 1) {
                    // For example, int2 equal to 1 during the multi-way phase with no login starts
                    // the AP phase. Int2 equal to 1 during the AP phase, or -1 in either phase
                    // without a login, ends in onFailed. While a login is in progress only the
                    // button text changes.
                    if (mSmartConfigHelper.isLogin()) showLogin();
                    else if (mSmartConfigHelper.isConfigType(MultiSmartConfig.class)
                            && int2 == 1)
                        startApConfig();
                    else onFailed();
                }
                // 配置完成，成功了
                else if (int2 == 2 || int2 == 3) {
                    // An int2 of 2 or 3 counts as success whichever configurer is running.
                    onSuccess(int1);
                }
                // 配置失败
                else {
                    // Every other int2 value fails the run.
                    onFailed();
                }
                break;
            case 10003:
                showLogin();
                break;
        }
    }

    // 配网失败的时候
    private void onFailed() {
        // Counts the failure, opens the error page with STYLE_NORMAL, then stopSearch stops the
        // helper and unlocks the form; this activity stays open beneath the error page.
        UserAnalysisAgent.Count.smartConfigFail(this);
        SmartConfigErrActivity.showThisPage(this, SmartConfigErrActivity.STYLE_NORMAL);
        stopSearch();
    }

    // 配网成功的时候
    private void onSuccess(int addDevSeq) {
        // For example, a start at 1 000 ms and a success at 46 500 ms give 45 500 ms, and integer
        // division truncates that to a cost of 45.
        int cost = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        UserAnalysisAgent.Count.smartConfigOk(this, cost);
        AlertToast.showAlert(getString(R.string.finish_config));
        // Finishing after opening the next page means Back does not return to the form.
        SmartConfigHelper.gotoNextPage(this, addDevSeq);
        finish();
    }

    // 刷新ssid和密码
    private void refreshSsidAndPwd() {
        // The password is read before the SSID check, so mPassword follows the field even when the
        // SSID is unknown.
        mPassword = mEtPwd.getEditableText().toString();
        String ssid = mWifiUtil.getSSID();
        // For an unknown SSID the method returns early, leaving the previous mSsid, mSsidRaw,
        // label and bundle untouched.
        if (SmartConfigDataBundle.isUnknownSsid(ssid)) {
            return;
        }
        // A null SSID becomes "", which onClickStartBtn rejects with its isEmpty check.
        mSsid = null == ssid ? "" : ssid;
        // startConfig sends this octet form, while the bundle separately receives getRawSsid.
        mSsidRaw = mWifiUtil.getOctetSSid();
        mTvSsid.setText(mSsid);

        mDataBundle.setSsidRaw(mWifiUtil.getRawSsid());
        mDataBundle.setSsid(mSsid);
        mDataBundle.setPassword(mPassword);
    }

    // 恢复之前的设置
    private void restoreLocalRef() {
        LocalInfoStoreUtils reference = LocalInfoStoreUtils.getInstance();
        // Both flags default to true on first run, so the password is shown and remembered.
        boolean visible = reference.restoreBoolean(LOCAL_REF_KEY_PWD_VISIBLE, true);
        boolean rememberPwd = reference.restoreBoolean(LOCAL_REF_KEY_PWD_REMEMBER, true);

        // A checked EditInputLayout means the password is hidden, hence the negation here and
        // again in saveLocalRef.
        mEilPwd.setChecked(!visible);
        mIvCheckRmPwd.setSelected(rememberPwd);
        if (rememberPwd) {
            // Loads the entry for the current SSID, or "" if none is stored, and puts the cursor
            // after the last character.
            String pwd = reference.restoreString(LOCAL_REF_KEY_PWD + mSsid, "");
            mEtPwd.setText(pwd);
            mEtPwd.setSelection(mEtPwd.getEditableText().length());
        }
    }

    // 保存现在的设置
    private void saveLocalRef() {
        LocalInfoStoreUtils reference = LocalInfoStoreUtils.getInstance();
        boolean visible = !mEilPwd.isChecked();
        boolean rememberPwd = mIvCheckRmPwd.isSelected();
        reference.storeBoolean(LOCAL_REF_KEY_PWD_VISIBLE, visible);
        reference.storeBoolean(LOCAL_REF_KEY_PWD_REMEMBER, rememberPwd);
        // Unchecking remember does not delete a password stored earlier for this SSID;
        // restoreLocalRef simply skips loading it while the flag is false.
        if (rememberPwd) {
            reference.storeString(LOCAL_REF_KEY_PWD + mSsid, mPassword == null ? "" : mPassword);
        }
    }

    // 用户连接了5G wifi的时候，告诉用户不支持
    private void showConfirWifiStatuDialog() {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_config_mode_remind));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.positive_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    // 用户输入密码为空的时候弹出提示
    private void showNullWifiPwdConfirDialog() {
        int topLayout = R.layout.pop_tips_nopwd;
        // Custom content layout whose tip text shows the current SSID.
        View layout = getLayout(topLayout);
        ((TextView) layout.findViewById(R.id.txt_nopwd_tip1)).setText(mSsid);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        // A fixed height of four 56 dp rows, because the dialog holds a custom layout rather than
        // a plain message.
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(layout);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfig();
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });

        cDialog.show();
    }

    // 显示轮询时长计数
    private void showTimerCounter(int used) {
        // Nothing is drawn during login, so the button keeps the text set by showLogin.
        if (mSmartConfigHelper.isLogin()) {
            // just do nothing here.
        } else {
            int remainTime = 0;
            if (mSmartConfigHelper.isConfigType(MultiSmartConfig.class)) {
                // The multi-way phase counts down against the full 240 s. With used at 160 the
                // button shows 80, equal to the AP duration, so if the AP phase reports used from
                // 0 the display carries on from 80 without a jump.
                remainTime = CONFIG_TOTAL_TIME - used;
            } else {
                // In the AP phase the value is 80 minus used; for example, used 30 shows 50.
                remainTime = AP_CONFIG_DURATION_TIME - used;
            }
            mBtnStart.setText(String.valueOf(remainTime));
        }
    }

    // 显示登录中
    private void showLogin() {
        mBtnStart.setText(getString(R.string.sys_dev_state_logining));
    }

    // 开始动画
    private void startAnim() {
        // The null check lets onDestroy call stopAnim even if the ring view was never found.
        if (null != mDrvAnim) {
            mDrvAnim.startAnim();
        }
    }

    // 停止动画
    private void stopAnim() {
        if (null != mDrvAnim) {
            mDrvAnim.stopAnim();
        }
    }
}
