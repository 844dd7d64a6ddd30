/*
 * Lets the user set the Wi-Fi network of the RF gateway whose handle comes in the "handle" extra.
 * On creation it reads the Wi-Fi state the device reports, fills the SSID and password fields from
 * the device's stored values or from the phone's current network, and focuses the first useful
 * field. Pressing the config button validates the input and sends the SSID and password to the
 * device. The button then stays disabled while CallbackHandler re-reads the state on event 4 for
 * this handle and setConfigStat redraws the label and button. While the state is CONNECTING a
 * 60-second countdown runs, and its expiry counts as a failed connection.
 */
package com.galmevo.rf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;

/**
 * RF转发器WiFi配置界面
 */
public class RFGWWiFiManageActivity extends BaseActivity {
    /** 状态:未配置 */
    private final static byte WIFI_STAT_NO_CONFIG = 0;
    /** 状态:已连接 */
    private final static byte WIFI_STAT_CONNECTED = 1;
    /** 状态:连接中 */
    private final static byte WIFI_STAT_CONNECTING = 2;
    /** 状态:获取IP中 */
    private final static byte WIFI_STAT_GETTING_IP = 3;
    /** 状态:上行manal不通 */
    private final static byte WIFI_STAT_UPLINK_ERR = 4;
    /** 状态:连接失败 */
    private final static byte WIFI_STAT_CONNECT_FAIL = 5;

    /** 默认配置时长(单位:秒) */
    private final static int DEF_CONFIG_TIME = 60;
    /** 设备handle */
    private int mHandle;
    /** 设备信息 */
    private DevInfo mDev;
    /** SSID编辑框 */
    private ClearableLinedEditText mEtSSID;
    /** SSID */
    private String mSSID;
    /** 密码编辑框 */
    private ClearableLinedEditText mEtPwd;
    /** WiFi密码 */
    private String mPasswd;
    /** 状态标题 */
    private TextView mTvStat;
    /** 配置按钮 */
    private Button mBtnConfig;
    /** 配置倒计时时间 */
    private int mCntDownTime = DEF_CONFIG_TIME;
    /** 配网状态 */
    private int mConfigStat = 0;
    /** 倒计时计时器 */
    private CountDownTimer mCntDownTimer = null;
    /** 倒计时文本显示格式 */
    private String mCntDownFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handle must be read before refreshData, which looks the device up by it; initData
        // runs last because it fills and focuses the fields and sets the status text.
        super.onCreate(savedInstanceState);
        getIntentData();
        refreshData();
        setContentView(R.layout.activity_rfgw_s3_wifi_manage);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer here keeps its tick and finish callbacks from writing to views
        // after the screen is gone.
        stopCountDownTimer();
    }

    @Override
    protected void initSubView()
    {
        setTitle(getString(R.string.rf_gw_s3_wifi_management));
        mEtSSID = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_ssid);
        mEtPwd = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_passwd);
        mTvStat = (TextView) findViewById(R.id.tv_wifi_manage_config_stat);
        mBtnConfig = (Button) findViewById(R.id.btn_rfgw_wifi_manage_config);
        // Clicks on the config button arrive in baseViewOnClickListerCallBack.
        this.setSubViewOnClickListener(mBtnConfig);

        mEtSSID.setTextLenVisible(false);
        mEtPwd.setTextLenVisible(false);
        mEtSSID.setLengthLimitEnable(false);
        mEtPwd.setLengthLimitEnable(false);
        //更改部分控件颜色
        EditText etxtSSID = mEtSSID.getEditText();
        EditText etxtPwd = mEtPwd.getEditText();
        etxtSSID.setGravity(Gravity.LEFT);
        etxtPwd.setGravity(Gravity.LEFT);
        // Hints and text start in the white_40 and white_60 colours; the listeners below switch
        // the text to full white once the user types.
        etxtSSID.setHintTextColor(getResources().getColor(R.color.white_40));
        etxtPwd.setHintTextColor(getResources().getColor(R.color.white_40));
        etxtSSID.setTextColor(getResources().getColor(R.color.white_60));
        etxtPwd.setTextColor(getResources().getColor(R.color.white_60));
        mEtSSID.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));
        mEtPwd.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));

        mEtSSID.setHint(getString(R.string.quik_ssid));
        mEtPwd.setHint(getString(R.string.quik_pwd));

        // Only a change made while the field has focus turns its text white, so values filled in
        // by code keep the dimmer colour.
        mEtSSID.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String content, boolean hasFocus) {
                if (hasFocus) {
                    mEtSSID.getEditText().setTextColor(RFGWWiFiManageActivity.this.getResources().getColor(R.color.white));
                }
            }
        });

        mEtPwd.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String content, boolean hasFocus) {
                if (hasFocus) {
                    mEtPwd.getEditText().setTextColor(RFGWWiFiManageActivity.this.getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v){
        switch (v.getId()) {
            case R.id.btn_rfgw_wifi_manage_config:
                // Config goes ahead only when checkInput passes; an empty password instead opens
                // the confirmation dialog, whose positive button calls doConfig itself.
                if (checkInput()) {
                    doConfig();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void CallbackHandler(int msg, int handle, int err_no) {
        super.CallbackHandler(msg, handle, err_no);
        // Events for other handles are dropped, so another device's report cannot change this
        // screen's state.
        if (handle != mHandle) {
            return;
        }
        Log.Activity.d("wifi manage event:" + msg + ", obj_handle:" + handle + ", err_no:" + err_no);
        switch (msg) {
            case 4:
                // 刷新配网状态
                refreshData();
                // refreshData overwrites mConfigStat only when the device reports Wi-Fi state
                // support; otherwise the previous state is drawn again.
                setConfigStat(mConfigStat);
                break;

            default:
                break;
        }
    }

    /**
     * 检查输入项
     *
     * @return true:通过检查
     */
    private boolean checkInput() {
        // The fields are copied into mSSID and mPasswd here, and doConfig and the empty-password
        // dialog use these copies.
        mSSID = mEtSSID.getEditText().getText().toString();
        mPasswd = mEtPwd.getEditText().getText().toString();
        // Checks run in order: an empty SSID is refused, then a pair equal to the device's current
        // SSID and password is refused with the "connected" message, then an empty password asks
        // for confirmation instead of passing.
        if (TextUtils.isEmpty(mSSID)) {
            AlertToast.showAlertCenter(RFGWWiFiManageActivity.this, getString(R.string.quik_config_null_ssid));
            return false;
        }
        SlaveStatInfo ssi = CLib.clLookupSlaveStatInfo(mHandle);
        // Without slave status info the duplicate check is skipped; the same SSID with a changed
        // password passes.
        if (ssi != null && mSSID.equals(ssi.getSsidString()) && mPasswd.equals(ssi.wifiPasswdString)) {
            AlertToast.showAlertCenter(RFGWWiFiManageActivity.this, getString(R.string.rf_gw_s3_wifi_config_stat_connected));
            return false;
        }
        if (TextUtils.isEmpty(mPasswd)) {
            showNullWifiPwdConfirDialog();
            return false;
        }
        return true;
    }

    /**
     * 执行配置
     */
    private void doConfig() {
        // A nonzero return counts as failure and leaves the button enabled for a retry; on zero
        // the button stays disabled until setConfigStat or the countdown's finish enables it
        // again.
        int ret = CLib.ClResetDevWifi(mHandle, mSSID, mPasswd);
        if (ret != 0) {
            Log.Activity.d("ret=" + ret);
            AlertToast.showAlertCenter(RFGWWiFiManageActivity.this, getString(R.string.common_fail));
        } else {
            // 执行配网;等待上报配网状态
            mBtnConfig.setEnabled(false);
        }
        // The keyboard is hidden on both outcomes; the password field's window token is used for
        // the whole window.
        hideSoftwareInput();
    }

    /**
     * 获取上个页面传递的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // With no extras or no "handle" key, mHandle stays 0 and every later lookup uses that
            // value.
            mHandle = bundle.getInt("handle", 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftwareInput() {
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPwd.getEditText().getWindowToken(), 0);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fields are filled first so that showSoftwareInput can pick focus by whether the SSID is
        // empty.
        setWiFiInfo();
        setConfigStat(mConfigStat);
        showSoftwareInput();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // If mDev is null, or com_udp_info is missing or lacks state support, mConfigStat keeps
        // its last value, which starts as 0 (not configured).
        mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (mDev != null) {
            if (mDev.com_udp_info != null && mDev.com_udp_info.is_support_dev_wifi_state) {
                mConfigStat = mDev.com_udp_info.dev_wifi_state;
            }
        }
    }

    /**
     * 设置配网状态
     */
    private void setConfigStat(int stat) {
        // An empty text leaves the label unchanged, which is how CONNECTING keeps the countdown
        // text the timer writes.
        String stat_text = "";
        // A running countdown is stopped first unless the state is still CONNECTING, so at most
        // one timer exists. Every state except CONNECTING ends the countdown.
        if (stat != WIFI_STAT_CONNECTING) {
            stopCountDownTimer();
        }
        Log.Activity.d("mConfigStat:" + mConfigStat);
        switch (stat) {
            // Not configured enables the button but keeps its current caption.
            case WIFI_STAT_NO_CONFIG:
                mBtnConfig.setEnabled(true);
                stat_text = getString(R.string.rf_gw_s3_wifi_config_stat_no_config);
                break;
            case WIFI_STAT_CONNECTED:
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_config);
                stat_text = getString(R.string.rf_gw_s3_wifi_config_stat_connected);
                break;
            case WIFI_STAT_CONNECTING:
                // A timer that is already running is left alone, so repeated CONNECTING reports do
                // not restart the countdown.
                if (mCntDownTimer == null) {
                    startCountDownTimer();
                }
                break;
            case WIFI_STAT_GETTING_IP:
                // Getting an IP changes only the label; the button keeps its state, which is
                // disabled after a successful doConfig.
                stat_text = getString(R.string.rf_gw_s3_wifi_config_stat_getting_ip);
                break;
            case WIFI_STAT_UPLINK_ERR:
                // Uplink error and connect failure both enable the button again and relabel it for
                // reconfiguration.
                stat_text = getString(R.string.rf_gw_s3_wifi_config_stat_uplink_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
                break;
            case WIFI_STAT_CONNECT_FAIL:
                stat_text = getString(R.string.rf_gw_s3_wifi_config_stat_connect_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
                break;

            default:
                break;
        }
        if (!TextUtils.isEmpty(stat_text)) {
            mTvStat.setText(stat_text);
        }
    }

    /**
     * 设置WiFi信息
     */
    private void setWiFiInfo() {
        // The device's stored SSID and password take priority; the phone's network is used only
        // when there is no status info or its SSID is empty.
        SlaveStatInfo ssi = CLib.clLookupSlaveStatInfo(mHandle);
        if (ssi != null && !TextUtils.isEmpty(ssi.getSsidString())) {
            mEtSSID.setText(ssi.getSsidString());
            if (!TextUtils.isEmpty(ssi.getSsidString())) {
                mEtPwd.setText(ssi.wifiPasswdString);
            }
            return;
        }

        // 若设备没有WiFi信息，则使用手机当前连接的WiFi
        WifiConnect wifiConnect = new WifiConnect(getApplicationContext());
        String wifiName = wifiConnect.getSSID();
        // A null or literal "NULL" name leaves the SSID field blank, and this path never fills the
        // password.
        if (wifiName != null && !wifiName.equals("NULL")) {
            mEtSSID.setText(wifiName);
        }
    }

    /**
     * 显示空WiFi密码确认弹窗
     */
    private void showNullWifiPwdConfirDialog() {
        View dialog_cushion = getLayout(R.layout.pop_tips_nopwd);
        TextView txt_title = (TextView) dialog_cushion.findViewById(R.id.txt_nopwd_tip1);
        // The tip shows the SSID that would be joined without a password.
        txt_title.setText(mSSID);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        // The dialog height is four 56 dp rows converted to pixels.
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(dialog_cushion);
        // Confirming dismisses the dialog and calls doConfig directly with the empty password,
        // bypassing checkInput.
        cDialog.setPositiveButton(getString(R.string.rf_gw_s3_wifi_management_config), new View.OnClickListener() {
            public void onClick(View v) {
                cDialog.dismiss();
                doConfig();
            }
        });
        // Cancelling brings the keyboard back; with an SSID present, focus lands on the password
        // field.
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {
            public void onClick(View v) {
                cDialog.dismiss();
                showSoftwareInput();
            }
        });
        cDialog.show();
    }

    /**
     * 显示软键盘:若SSID输入框为空,则聚焦到SSID;否则聚焦到密码输入框
     */
    private void showSoftwareInput() {
        final EditText view;
        if (TextUtils.isEmpty(mEtSSID.getEditText().getText().toString())) {
            view = mEtSSID.getEditText();
        } else {
            view = mEtPwd.getEditText();
        }
        // The focus and keyboard request is posted to the view and runs 500 ms later rather than
        // at once.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    /**
     * 开启倒计时计时器
     */
    private void startCountDownTimer() {
        // Any earlier timer is cancelled and the counter is reset, so each attempt counts down
        // from the full 60 seconds.
        stopCountDownTimer();
        mCntDownTime = DEF_CONFIG_TIME;
        // 60 000 ms in 1 000 ms steps; CountDownTimer ticks once at start, and the counter is
        // decremented before it is shown, so the first value displayed is 59.
        mCntDownTimer = new CountDownTimer(DEF_CONFIG_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The format string is loaded on the first tick and reused after that.
                if (TextUtils.isEmpty(mCntDownFormat)) {
                    mCntDownFormat = getString(R.string.rf_gw_s3_wifi_config_stat_connecting);
                }
                mTvStat.setText(String.format(mCntDownFormat, --mCntDownTime));
            }

            @Override
            public void onFinish() {
                // Expiry counts as a connect failure; setConfigStat then cancels and nulls the
                // timer, so a later CONNECTING report can start a fresh one.
                mConfigStat = WIFI_STAT_CONNECT_FAIL;
                setConfigStat(mConfigStat);
                mCntDownTime = DEF_CONFIG_TIME;
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
            }
        };
        mCntDownTimer.start();
    }

    /**
     * 停止倒计时计时器
     */
    private void stopCountDownTimer() {
        if (mCntDownTimer != null) {
            mCntDownTimer.cancel();
            // Clearing the field is what lets setConfigStat start a new timer on the next
            // CONNECTING state.
            mCntDownTimer = null;
        }
    }
}
