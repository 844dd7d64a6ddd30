/*
 * Lets an admin user send a new WiFi name and password to a gateway device and shows that device's
 * WiFi connection state. initDatas looks up the device for mHandle, requests fresh state and
 * caches the gateway's WiFi state in mCurWiFiState. refreshPageUi fills the two inputs from the
 * device's reported network or the phone's current SSID, then renders that state through
 * initConfigStat. The config button goes through onClickConfig to doSendCmd. While kit events are
 * registered between resume and pause, event 4 re-reads the data and redraws. While connecting, a
 * 60 second countdown updates the state text and forces state 5 when it runs out.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwWiFiManageFragment extends BaseFragment implements KitEventHandler {

    private BaseDev mBaseDev = null;
    /**
     * Last known WiFi state. It is read from the gateway data in initDatas, overwritten with 5
     * when the countdown expires, and always shown through initConfigStat.
     */
    private byte mCurWiFiState = 0;
    private ClearableLinedEditText mEdtSSID = null;
    private ClearableLinedEditText mEdtPwd = null;
    private TextView mTxtState = null;
    private Button mBtnConfig = null;

    private CountDownTimer mCtnDownTimer = null;
    private static final int DEF_CONFIG_TIME = 60;
    /**
     * Seconds left that the countdown shows. It is reset to DEF_CONFIG_TIME both when a countdown
     * starts and when one finishes.
     */
    private int mCntDownTime = DEF_CONFIG_TIME;
    /**
     * Format string loaded in initField. Each tick fills it with the remaining seconds.
     */
    private String mCntDownDesc = null;

    /**
     * 发送wifi热点配置命令
     *
     * @param ssid wifi名称
     * @param pwd wifi密码
     */
    private void doSendCmd(String ssid, String pwd) {
        // Without admin permission nothing is sent and the button stays enabled.
        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        int ret = Clib.jniResetDevWiFi(mHandle, ssid, pwd);
        // The button is disabled only when the mapped result is 0. It becomes usable again only
        // when initConfigStat reaches the no-config, connected, connect-fail or uplink-error case.
        if(KitRs.clibRsMap(ret) == 0) {
            mBtnConfig.setEnabled(false);
        }
        // The keyboard is hidden whether or not the command was accepted.
        UiUtils.View.tryHideSoftInput(getContext(), mEdtPwd.getInputEditView());
    }

    /**
     * 显示界面 状态信息
     *
     * @param wifiState 配置wifi状态
     */
    private void initConfigStat(int wifiState) {
        // Cancels any running countdown first, so a state that arrives mid-countdown is not
        // overwritten by later ticks. Only the connecting case starts a new one.
        stopCountDownTimer();

        String statDesc = "";
        switch (wifiState) {
            // 未配置
            case ClibMcbGw.STATE_WIFI_NO_CONFIG:
                statDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_no_config);
                mBtnConfig.setEnabled(true);
                break;
            // 连接中
            case ClibMcbGw.STATE_WIFI_CONNECTING:
                // statDesc stays empty here, so the text is cleared and then filled by the
                // countdown ticks.
                startCountDownTimer();
                break;
            // 获取IP中
            case ClibMcbGw.STATE_WIFI_GETTING_IP:
                statDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_getting_ip);
                break;
            // 已连接
            case ClibMcbGw.STATE_WIFI_CONNECTED:
                statDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_connected);
                mBtnConfig.setText(ThemeManager.getString(R.string.mbgw_wifi_manage_config));
                mBtnConfig.setEnabled(true);
                break;
            // 连接失败
            case ClibMcbGw.STATE_WIFI_CONNECT_FAIL:
                statDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_connect_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(ThemeManager.getString(R.string.mbgw_wifi_manage_re_config));
                break;
            // 上行网络异常
            case ClibMcbGw.STATE_WIFI_UP_LINK_ERR:
                statDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_uplink_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(ThemeManager.getString(R.string.mbgw_wifi_manage_re_config));
                break;
            // Any other state shows empty text and leaves the button as it was.
            default:
                break;
        }
        mTxtState.setText(statDesc);
    }

    /**
     * 点击 配置按钮
     */
    private void onClickConfig() {
        final String ssid = mEdtSSID.getInputText();
        if (SysUtils.Text.isEmpty(ssid)) {
            showAlert(ThemeManager.getString(R.string.mbgw_wifi_null_ssid));
            return;
        }
        final String pwd = mEdtPwd.getInputText();
        // If both the SSID and the password match what the device already reports, the user gets
        // the connected message and no command is sent.
        DevStateInfo stateInfo = mBaseDev.getStateInfo();
        if (stateInfo != null) {
            ClibDevStatNetwork networkState = stateInfo.getNetworkState();
            if (networkState != null && SysUtils.Text.equals(ssid, networkState.getApSsid()) && SysUtils.Text.equals(pwd, networkState.getApPwd())) {
                showAlert(ThemeManager.getString(R.string.mbgw_wifi_stat_connected));
                return;
            }
        }
        // An empty password needs confirmation: the command is sent only from the dialog's click
        // listener, which captures the final ssid and pwd.
        if (SysUtils.Text.isEmpty(pwd)) {
            DialogFactory.showPwdEmptyDialog(this, ssid, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSendCmd(ssid, pwd);
                }
            });
            return;
        }
        doSendCmd(ssid, pwd);
    }

    /**
     * 尝试弹出软键盘
     */
    private void showSoftwareInput() {
        // Focuses the SSID field when it is empty, otherwise the password field.
        if (SysUtils.Text.isEmpty(mEdtSSID.getInputText())) {
            UiUtils.View.tryShowSoftInput(getContext(), mEdtSSID.getInputEditView(), 500);
        } else {
            UiUtils.View.tryShowSoftInput(getContext(), mEdtPwd.getInputEditView(), 500);
        }
    }

    /**
     * 进入页面
     *
     * @param fragment fragment
     * @param handle handle
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int handle){
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        // The page is started by class name inside SimpleActivity, so the fragment instance is
        // created there with this bundle rather than by the caller.
        SimpleActivity.startFragment(fragment.getContext(), McbGwWiFiManageFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        // mCurWiFiState changes only when gateway data exists; otherwise it keeps its previous
        // value. A missing device or one of another type makes this return false.
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(mBaseDev != null && mBaseDev instanceof McbGwDev) {
            mBaseDev.queryStateInfo();
            ClibMcbGw mcbGwData = ((McbGwDev)mBaseDev).getMcbGwData();
            if(mcbGwData != null) {
                mCurWiFiState = mcbGwData.getWiFiState();
            }
        }
        return mBaseDev instanceof McbGwDev;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_wifi_manage));
        mCntDownDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_connecting);
    }

    @Override
    protected void initView() {
        mEdtSSID = (ClearableLinedEditText) findViewById(R.id.edt_wifi_manage_ssid);
        mEdtPwd = (ClearableLinedEditText) findViewById(R.id.edt_wifi_manage_pwd);
        mTxtState = (TextView) findViewById(R.id.txt_wifi_manage_state);
        mBtnConfig = (Button) findViewById(R.id.btn_wifi_manage_config);

        // Clicks reach baseViewOnClickListerCallBack through the base class.
        setOnClickListener(mBtnConfig);

        mEdtSSID.setColorInputHint(ThemeManager.getColor(R.color.comm_white_40));
        mEdtSSID.setShowLenLimit(false);
        mEdtSSID.setLimitInputLength(false);
        mEdtSSID.setHint(ThemeManager.getString(R.string.common_ssid));
        // Any edit resets the input colour to white.
        mEdtSSID.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oriStr, String curStr) {
                mEdtSSID.setColorInput(ThemeManager.getColor(R.color.comm_white));
            }
        });

        mEdtPwd.setColorInputHint(ThemeManager.getColor(R.color.comm_white_40));
        mEdtPwd.setShowLenLimit(false);
        mEdtPwd.setLimitInputLength(false);
        mEdtPwd.setHint(ThemeManager.getString(R.string.common_ssid));
        mEdtPwd.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oriStr, String curStr) {
                mEdtPwd.setColorInput(ThemeManager.getColor(R.color.comm_white));
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v){
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if(id == R.id.btn_wifi_manage_config){
            onClickConfig();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to events 0 to 99 for this handle only while the page is resumed. Events that
        // arrive while it is paused are not seen.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        String oldSsid = "";
        String oldPwd = "";
        // mBaseDev is dereferenced without a check, so this relies on initDatas having found the
        // device.
        DevStateInfo stateInfo = mBaseDev.getStateInfo();
        if (stateInfo != null) {
            ClibDevStatNetwork networkState = stateInfo.getNetworkState();
            if (networkState != null) {
                oldSsid = networkState.getApSsid();
                oldPwd = networkState.getApPwd();
            }
        }
        // Falls back to the SSID the phone is currently on. The password has no fallback and stays
        // empty.
        if (SysUtils.Text.isEmpty(oldSsid)) {
            oldSsid = SysUtils.Net.getWiFiSSID();
        }
        // stringNotNull covers a null from either the device or the phone lookup.
        mEdtSSID.setInputText(SysUtils.Text.stringNotNull(oldSsid));
        mEdtPwd.setInputText(SysUtils.Text.stringNotNull(oldPwd));
        initConfigStat(mCurWiFiState);

        showSoftwareInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending onFinish from touching views after the fragment is
        // destroyed.
        stopCountDownTimer();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_wifi_manage);
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int para) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, para);
        switch (eventID) {
            // The state is redrawn only if the device is still found and is a gateway.
            case 4:
                if(initDatas()) {
                    initConfigStat(mCurWiFiState);
                }
                break;
        }
    }

    private void startCountDownTimer() {
        stopCountDownTimer();
        mCntDownTime = DEF_CONFIG_TIME;
        // Runs 60 × 1000 ms with a tick every 1000 ms. onTick pre-decrements, so the first tick
        // shows 59, the next 58, and so on.
        mCtnDownTimer = new CountDownTimer(mCntDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTxtState.setText(SysUtils.Text.format(mCntDownDesc, --mCntDownTime));
            }

            @Override
            public void onFinish() {
                // 超时视为连接失败
                mCurWiFiState = 5;
                initConfigStat(mCurWiFiState);
                mCntDownTime = DEF_CONFIG_TIME;
            }
        };
        mCtnDownTimer.start();
    }

    /**
     * Safe to call repeatedly, because the field is set to null once the timer is cancelled.
     */
    private void stopCountDownTimer() {
        if (mCtnDownTimer != null) {
            mCtnDownTimer.cancel();
            mCtnDownTimer = null;
        }
    }
}
