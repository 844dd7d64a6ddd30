/*
 * Drives a Wi-Fi provisioning screen that sends the phone's SSID and password to a nearby device,
 * finds it on the LAN and logs in to it, then factory-resets it and starts another run, keeping
 * per-device success and reset counts plus an on-screen log. A 240-second CountDownTimer moves
 * configStatus through three phases: multicast configuration, a phone hotspot phase from 80
 * seconds left, and a waiting phase on the normal Wi-Fi from 20 seconds left. Native events reach
 * CallbackHandler. Probe lists go through setLanDev, which picks a device missing from the
 * base_dev snapshot, and login results lead to success, a retry or a stop. Each enter*Stat method
 * checks configStatus before changing it, so it only acts when called from the states it lists.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.FreeTintImageViewLib;
import com.ixnezo.view.widget.EditInputLayout;
import com.galmevo.linkage.datas.LinkageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartSocketConfigAutoActivity extends BaseActivity {
    /**
     * Prefix for the per-SSID remembered password key. With SSID "Home" the stored key is
     * "key.pwd.Home", so each network keeps its own password.
     */
    private static final String LOCAL_REF_KEY_PWD = "key.pwd.";
    private static final String LOCAL_REF_KEY_PWD_VISIBLE = "key.pwd.visible";
    private static final String LOCAL_REF_KEY_PWD_REMEMBER = "key.pwd.remember";

    /**
     * Hotspot name and password the phone opens in the hotspot phase (see startAp).
     */
    private static final String DEFAULT_PHONE_SSID = "ap_config";
    private static final String DEFAULT_PHONE_PASSWORD = "smartconfig";

    /**
     * Passed as the last argument to startAirKissConfigRawV2 on every multicast start.
     */
    private static final int SF_COUNT_CONFIG = 160;
    private static final int SF_COUNT_SPACE = 1000;
    /**
     * Total run length in milliseconds: 240 × 1000 = 240000, ticking once per SF_COUNT_SPACE ms.
     */
    private static final int SF_COUNT_DOWN = 240 * SF_COUNT_SPACE;

    /**
     * Seconds left at or below which cameras and RFGWS3 devices also accept a success time of -1
     * (see isSearchedDev).
     */
    private static final int SF_POINT_END_AIRKSISS_CONFIG = 95;
    /**
     * Seconds left at which multicast gives way to hotspot mode. onTick tests the literal 80,
     * which matches this value.
     */
    private static final int SF_POINT_END_MULT_CONFIG = 80;
    /**
     * Seconds left at which the hotspot closes and the waiting phase starts. onTick tests the
     * literal 20.
     */
    private static final int SF_POINT_END_AP_CONFIG = 20;

    /**
     * States of one configuration run. Only IDLE and STOP count as "not configuring" in
     * isConfiging.
     */
    private static final int CONFIG_STATUS_IDLE = 0x00;
    private static final int CONFIG_STATUS_STOP = 0x01;
    private static final int CONFIG_STATUS_FOUND = 0x02;
    private static final int CONFIG_STATUS_AP_RESPONSE = 0x03;
    private static final int CONFIG_STATUS_WORKING_MUT = 0x04;
    private static final int CONFIG_STATUS_WORKING_AP = 0x05;
    private static final int CONFIG_STATUS_WORKING_WAITING = 0x06;

    private static final int CONFIG_STATUS_LOGIN = 0x07;

    /**
     * Arguments for enterStopStat. Only NO_ERR runs the full stop without first logging a failure.
     */
    private static final int CONFIG_NO_ERR = 0x00;
    private static final int CONFIG_ERR_LONGI_FAIL = -1;
    private static final int CONFIG_ERR_NOT_FOUND = -2;
    private static final int CONFIG_ERR_TIME_OVER = -3;

    /**
     * Run length in seconds. getCountDownTime subtracts the seconds left from it to get the
     * seconds elapsed.
     */
    private static final int MAX_SEARCH_TIMER = 240;
    /**
     * Tolerance in seconds added to the elapsed time when a device's sm_success_time is compared
     * with it.
     */
    private static final int THRESHOLD_VALID_TIME = 2;
    /**
     * Cap on logins retried after last_err 8 while in CONFIG_STATUS_LOGIN; reloginCounter counts
     * them.
     */
    private static final int MAX_RELOGIN_COUNT = 3;

    /**
     * Password used for every device login and retry in this class.
     */
    public static final String DEFAULT_PASSWORD = "123456";

    /**
     * Current phase. Each timer tick and each native callback reads it, and only the enter*Stat
     * methods and startConfig write it.
     */
    private int configStatus = CONFIG_STATUS_IDLE;
    private CountDownTimer cDownTimer;
    /**
     * Starts as the millisecond duration handed to the timer. Each onTick then replaces it with
     * whole seconds left, and enterIdleStat sets it to 0.
     */
    private int mCoundDownTime = 0;
    private EditText mEtPwd;
    private Button mBtBegin;
    private EditInputLayout mEditLayout;
    private LinearLayout mPwdRemContainer;
    private FreeTintImageViewLib mPwdRemCbView;
    private OperResult opret;
    private TextView mTvSsid;
    private long apDevSn = 0L;
    /**
     * Serial of the device chosen for login. 0 means none, and the login and online events are
     * ignored while it is 0.
     */
    private long newDevSn = 0L;
    private WifiConnect mWifiConnect;
    /**
     * Logins retried after last_err 8. enterLoginModeStat resets it to 0.
     */
    private int reloginCounter = 0;

    private int user_handle;
    private int mTotalConfigNum; // 多播配置启动次数

    /**
     * Latest probe list from the native library (event 901).
     */
    private LanDevInfo lan_dev[];
    /**
     * Devices already visible before or during this run. DeviceExist rejects their serials, so
     * only a newly joined device is picked.
     */
    private LanDevInfo base_dev[];
    private ListView mListView;
    private ConfigLogAdapter mConfigLogAdapter;
    /**
     * The list the adapter shows. putLogAndRefresh rebuilds it in place, so the adapter keeps the
     * same object.
     */
    private List<ConfigLogData> mConfigLogInfoDataList;
    /**
     * One entry per device serial, holding success and reset counts. dealConfigInfo creates
     * entries on first use.
     */
    private List<ConfigInfo> mConfigInfoList;
    /**
     * Header rows (total count, per-device summaries), rebuilt on each log call.
     */
    private List<ConfigLogData> mConfigInfoDataList;
    /**
     * Timestamped log lines, newest first. saveConfigLog writes them to a file on destroy.
     */
    private List<ConfigLogData> mConfigLogDataList;

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.smart_socket_configer_wifiname == id) {

            refreshWifiSSID();
        } else if (R.id.cb_rem_pwd == id) {
            mPwdRemCbView.setSelected(!mPwdRemCbView.isSelected());
        } else if (R.id.bt_begin_configure == id) {
            onClickStart();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(getString(R.string.connect_socket));
        mTvSsid = (TextView) subFindViewById(R.id.smart_socket_configer_wifiname);
        mEditLayout = (EditInputLayout) subFindViewById(R.id.edit_input_layout);
        mEtPwd = (EditText) subFindViewById(R.id.smart_socket_configer_wifipwd);
        mPwdRemContainer = (LinearLayout) subFindViewById(R.id.cb_rem_pwd);
        mPwdRemCbView = (FreeTintImageViewLib) subFindViewById(R.id.ftiv_check_box);
        mListView = (ListView) subFindViewById(R.id.flv_config_log);
        mBtBegin = (Button) subFindViewById(R.id.bt_begin_configure);

        refreshWifiSSID();
        initTimer();
        initPwdStatusView();

        setOnClickListner(mTvSsid, mPwdRemContainer, mBtBegin);
        // Until the adapter exists putLogAndRefresh drops every message, so logging starts only
        // from here.
        mConfigLogAdapter = new ConfigLogAdapter(getApplicationContext(), mConfigLogInfoDataList);
        mListView.setAdapter(mConfigLogAdapter);

    }

    /**
     * Shows the SSID only when checkState returns 3 and the SSID is neither null nor the text
     * "NULL". Otherwise it shows an empty string, and prepareConfig then refuses to start.
     */
    private void refreshWifiSSID() {
        if (mWifiConnect.checkState() == 3) {
            String ssid = mWifiConnect.getSSID();
            if (null != ssid && !ssid.equals("NULL"))
                mTvSsid.setText(ssid);
            else
                mTvSsid.setText("");
        } else {
            mTvSsid.setText("");
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int err_no) {
        super.CallbackHandler(event, handle, err_no);
        Log.Activity.d("xxxddd config event = " + event + "," + "handle=" + handle + ",err_no=" + err_no);
        switch (event) {
        case 3:
        case 4:
        case 26:
            // For a phone user any handle is accepted. Otherwise the event's handle must be the
            // device's own handle.
            if (newDevSn != 0) {
                DevInfo info = getDevInfo(newDevSn);
                if (null != info && (isPhoneUser || info.handle == handle)) {
                    // byPass is false, so an offline device with last_err 3 is not logged in again
                    // from here. Only a device that was recorded and reset leads to saving the
                    // user list.
                    if (isDevExistAndPageChanged(info, false)) {
                        if (!isPhoneUser) {
                            UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
                        }
                    }
                }
            }
            break;
        case 11: {
            if (newDevSn != 0) {
                if (isPhoneUser) {
                    // Phone users look the device up directly. Last_err 3 retries the login with
                    // DEFAULT_PASSWORD, 13 is ignored, and any other error removes the device,
                    // logs a login failure and shows the error.
                    DevInfo info = CLib.DevLookup(newDevSn);
                    if (null != info && info.handle == handle) {
                        if (info.last_err == 3) {
                            CLib.ClUserModifyLogin(info.handle, DEFAULT_PASSWORD, 1);
                        } else if (info.last_err == 13) {
                            // 该错误不做处理
                        } else {
                            CLib.ClUserDelDev(info.handle);
                            enterStopStat(CONFIG_ERR_LONGI_FAIL);
                            CLib.showLastError(getBaseContext(), info.last_err);
                        }
                    }
                } else {

                    // Other users go through the user list: 3 adds the user again, 8 retries a
                    // limited number of times, 13 is ignored, and anything else shows the error,
                    // deletes the user, logs a login failure and removes the serial from the
                    // community.
                    UserInfo user = UserManager.sharedUserManager().findUserBySn(newDevSn);
                    if (null != user && user.UserHandle == handle) {
                        if (user.last_err == 3) {
                            if (ConfigUtils.is_support_linkage) {
                                UserManager.sharedUserManager().linkageConfigAddUser(user.username, DEFAULT_PASSWORD);
                            } else {
                                UserManager.sharedUserManager().addUser(user.username, DEFAULT_PASSWORD);
                            }
                        } else if (user.last_err == 8) {
                            // 登录数据不匹配时重新登录，最多重试 MAX_RELOGIN_COUNT 次
                            if (ConfigUtils.is_support_linkage && configStatus == CONFIG_STATUS_LOGIN) {
                                // With MAX_RELOGIN_COUNT 3 the retries happen on the first three 8
                                // errors. A fourth 8 error does nothing, so the run waits for the
                                // timer.
                                if (reloginCounter < MAX_RELOGIN_COUNT) {
                                    UserManager.sharedUserManager().linkageConfigAddUser(user.username, DEFAULT_PASSWORD);
                                    reloginCounter++;
                                }
                            }
                        } else if (user.last_err == 13) {
                            // 该错误不做处理

                        } else {
                            CLib.showLastError(getBaseContext(), user.last_err);
                            UserManager.sharedUserManager().deleteUserByHandle(handle, (byte) 1);
                            enterStopStat(CONFIG_ERR_LONGI_FAIL);
                            LinkageManager.getInstance().communityDelDev(new long[] { newDevSn },
                                    (byte) 1);
                        }
                    }
                }
            }
            break;
        }
        case 901:
            lan_dev = CLib.ClGetProbeList();
            Log.Activity.i("configStatus = " + configStatus + ", " + Arrays.toString(lan_dev));
            // Probe results are only used during multicast, after a hotspot response or waiting.
            if (configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
                setLanDev();
                // During multicast each probe list becomes the new base_dev after setLanDev has
                // used it. The next list is then compared with what was already visible, and only
                // devices that appeared since are new.
                if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                    base_dev = lan_dev;
                }
            }
            break;
        case 907:
            enterLanDeviceProbeStat();
            break;
        case 2104: {
            // Either way the serial is removed from the community. Only the alert text depends on
            // err_no.
            if (err_no == 0) {
                showAlert(getString(R.string.linage_home_adddev_fail));
            } else {
                showAlert(getString(R.string.phone_adddevice_fail));
            }
            LinkageManager.getInstance().communityDelDev(new long[] { newDevSn }, (byte) 1);
            break;
        }

        default:
            break;
        }

    }

    /**
     * 设置点播的设备配置
     */
    private void setLanDev() {
        if (null == lan_dev || lan_dev.length <= 0) {
            return;
        }
        List<LanDevInfo> removeTimeLands = new ArrayList<LanDevInfo>();
        // First pass: devices with a success time inside the window (strictly above 0) are tried
        // directly, with no check against base_dev. Everything else, including null entries, goes
        // to the second pass, which skips null entries and applies isSearchedDev to the rest.
        for (LanDevInfo lan : lan_dev) {
            if (null != lan && isInExactConfigTime(lan)) {
                if (checkFoundLanDev(lan)) {
                    return;
                }
            } else {
                removeTimeLands.add(lan);
            }
        }
        for (LanDevInfo test : removeTimeLands) {
            if (null == test) {
                continue;
            }
            putLogAndRefresh("Search device " + test.toString());
            if (!isSearchedDev(test)) {
                putLogAndRefresh("Search device sn " + test.dev_sn + " is ignored");
                continue;
            }
            if (checkFoundLanDev(test)) {
                return;
            }
        }
    }

    /**
     * 点播的设备是否满足条件
     */
    private boolean isSearchedDev(@NonNull LanDevInfo lan) {
        boolean in_ok = false;
        boolean already_exist = false;
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(lan.dev_type, lan.ext_type);
        if (mCoundDownTime <= SF_POINT_END_AIRKSISS_CONFIG && wrapSuccessTimeDev(dev)) {
            already_exist = DeviceExist(lan.dev_sn);
            in_ok = isWrapInConfigTime(lan);
        } else {
            in_ok = isInConfigTime(lan);
            already_exist = DeviceExist(lan.dev_sn);
        }
        return !already_exist && in_ok;
    }

    /**
     * Hides the keyboard and re-reads the SSID. With no SSID it logs and alerts and returns false.
     * Otherwise it snapshots the probe list into base_dev and locks the inputs, which
     * enterIdleStat unlocks again.
     */
    private boolean prepareConfig() {
        ViewUtils.tryHideSoftInput(this, mEtPwd);
        refreshWifiSSID();
        String ssid = mTvSsid.getText().toString();
        if (ssid.isEmpty()) {
            putLogAndRefresh("No Wi-Fi connection. Please check WLAN setting on your mobile and search again.");
            showAlert(getString(R.string.check_wifi));
            return false;
        }
        base_dev = CLib.ClGetProbeList();
        setClickable(false);
        return true;
    }

    /**
     * 需要区别处理的WuDev
     */
    private boolean wrapSuccessTimeDev(WuDev dev) {
        return dev != null && (dev instanceof CameraDev || dev instanceof RFGWS3Dev);
    }

    /**
     * A supported device is logged as found only when enterLanDevFoundStat accepts it. Unsupported
     * types are logged and skipped, so the caller goes on to the next entry.
     */
    private boolean checkFoundLanDev(@NonNull LanDevInfo lan) {
        if (isSupportDev(lan)) {

            if (enterLanDevFoundStat(lan.dev_sn)) {
                putLogAndRefresh("Found device sn " + lan.dev_sn);
                return true;
            }
        } else {
            putLogAndRefresh("Search device sn " + lan.dev_sn + " is not support");
        }
        return false;
    }

    /**
     * 获取配置倒计时已使用的时间
     */
    public int getCountDownTime() {
        // Seconds elapsed since the run started, e.g. 240 - 200 = 40. This is only meaningful once
        // onTick has stored seconds in mCoundDownTime.
        return MAX_SEARCH_TIMER - mCoundDownTime;
    }

    /**
     * 判断设备是否在搜索时间（判断容错时间）
     */
    private boolean isInConfigTime(@NonNull LanDevInfo lan) {
        // Accepts 0 up to elapsed + 2. Negative times are rejected.
        return lan.sm_success_time <= getCountDownTime() + THRESHOLD_VALID_TIME && lan.sm_success_time >= 0;
    }

    /**
     * 判断设备是否在搜索时间
     */
    private boolean isInExactConfigTime(@NonNull LanDevInfo lan) {
        // Like isInConfigTime but excludes 0, so only devices with a positive success time skip
        // the base_dev check in setLanDev's first pass.
        return lan.sm_success_time <= getCountDownTime() + THRESHOLD_VALID_TIME && lan.sm_success_time > 0;
    }

    /**
     * 包裹判断，sm_success_time 为 -1 时也视为满足
     */
    private boolean isWrapInConfigTime(@NonNull LanDevInfo lan) {
        return isInConfigTime(lan) || lan.sm_success_time == -1;
    }

    private boolean isSupportDev(@NonNull LanDevInfo lan) {
        // Decided by the app's Config for the device's dev_type and ext_type.
        return Config.getInstance(this).isAppSupportDevice(lan.dev_type, lan.ext_type);
    }

    @Override
    protected void CallbackNetChange(int status) {

        if (status == 1) {
            if (configStatus == CONFIG_STATUS_WORKING_WAITING) {
                CLib.ClStartProbeDevices();
            }
        }
    }

    /**
     * Saves the current Wi-Fi setup when Wi-Fi is enabled, so the connection can be restored after
     * the hotspot phase, then opens the hotspot. Returns whether the hotspot started.
     */
    private boolean startAp() {
        putLogAndRefresh("Start wifi ap");
        if (mWifiConnect.isWifiEnabled()) {
            // 先保存原来的连接wifi信息
            mWifiConnect.saveCurwificonfig();
        }
        return mWifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
    }

    private boolean startWifi() {
        putLogAndRefresh("Close wifi ap and start wifi");
        // Closes the hotspot and reopens Wi-Fi. openWifi is not called when closeWifiAp returns
        // false, and the result is true only if both succeed.
        return mWifiConnect.closeWifiAp() && mWifiConnect.openWifi();
    }

    /**
     * Linear search of base_dev by serial. When no snapshot exists every serial counts as new.
     */
    private boolean DeviceExist(long sn) {
        if (base_dev != null) {
            for (int i = 0; i < base_dev.length; i++) {
                if (sn == base_dev[i].dev_sn) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showAlert(String msg) {
        AlertToast.showAlert(getApplicationContext(), msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent inintent = getIntent();
        user_handle = inintent.getIntExtra("user_handle", 0);
        mWifiConnect = new WifiConnect(getApplicationContext());

        mConfigLogInfoDataList = new ArrayList<>();
        mConfigInfoList = new ArrayList<>();
        mConfigInfoDataList = new ArrayList<>();
        mConfigLogDataList = new ArrayList<>();
        if (mWifiConnect.checkState() != 3) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finish();
        } else {
            setContentView(R.layout.activity_auto_config);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != cDownTimer) {
            cDownTimer.cancel();
        }
        if (!SystemInfo.getInstance().isWifiConnected()) {
            startWifi();
        }
        if (isConfiging()) {
            stopConfig(configStatus);
        }
        savePwdStatus();
        saveConfigLog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWifiSSID();

    }

    private void initTimer() {
        mCoundDownTime = SF_COUNT_DOWN;
        // Each tick converts the time left to whole seconds and switches phase at 80 and at 20.
        // The trailing true is passed to the library CountDownTimer constructor.
        cDownTimer = new CountDownTimer(mCoundDownTime, SF_COUNT_SPACE, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCoundDownTime = (int) (millisUntilFinished / 1000);
                // With 80 s left, multicast stops and the phone hotspot starts
                // (enterPhoneAPModeStat).
                if (mCoundDownTime == 80) {
                    stopConfig(configStatus);
                    enterPhoneAPModeStat();
                } else if (mCoundDownTime == 20) {
                    stopConfig(configStatus);
                    if (!startWifi()) {
                        enterStopStat(CONFIG_NO_ERR);
                        putLogAndRefresh("Open Wi-Fi failure");
                        AlertToast.showAlert(getBaseContext(), getString(R.string.quik_config_open_wifi_failure));
                        return;
                    }
                    enterWaitStat();
                }
                mBtBegin.setText("点击取消(" + String.valueOf(mCoundDownTime) + ")");
            }

            @Override
            public void onFinish() {
                // After a device was found the run ends as a login failure. Otherwise the run is
                // stopped as timed out, reset to idle and restarted at once with multicast, which
                // starts the timer again.
                if (configStatus == CONFIG_STATUS_FOUND) {
                    enterStopStat(CONFIG_ERR_LONGI_FAIL);
                    enterIdleStat();
                } else {
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                    enterIdleStat();
                    enterMultiStat();
                }
            }
        };
    }

    /**
     * Locks or unlocks the SSID, password and remember controls so they cannot change during a
     * run. The begin button stays active so the run can be cancelled.
     */
    private void setClickable(final boolean isEnable) {
        mTvSsid.setEnabled(isEnable);
        mEtPwd.setEnabled(isEnable);
        mEtPwd.setFocusable(isEnable);
        mPwdRemContainer.setEnabled(isEnable);
    }

    /**
     * Phone users read the device from the native library. Other users take the master device of
     * the user whose serial matches. Returns null if either lookup finds nothing.
     */
    private DevInfo getDevInfo(long sn) {
        DevInfo info = null;
        if (isPhoneUser) {
            info = CLib.DevLookup(sn);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(sn);
            if (userInfo != null) {
                info = userInfo.getMasterDeviceInfo();
            }
        }
        return info;
    }

    /**
     * For an online device of a supported type it records a success, alerts and factory-resets it,
     * then returns true. An online device of an unsupported type takes the isChanged path, which
     * records and resets it the same way and returns true. An offline device returns false and may
     * only trigger a login with DEFAULT_PASSWORD when byPass is set.
     */
    private boolean isDevExistAndPageChanged(DevInfo info, boolean byPass) {
        boolean isChanged = false;
        if (null != info) {
            if (info.is_online) {
                if (Config.getInstance(this).isAppSupportDevice(info.sub_type, info.ext_type)) {
                    dealConfigInfo(info.sn, true);
                    putLogAndRefresh("The network configuration completed, device is online");
                    showAlert(getString(R.string.finish_config));
                    resetDevice(info.sn, info.handle);
                    return true;
                } else {
                    isChanged = true;
                }
            } else if (info.last_err == 3 && byPass) {
                if (isPhoneUser) {
                    CLib.ClUserModifyLogin(info.handle, DEFAULT_PASSWORD, 1);
                } else {
                    if (ConfigUtils.is_support_linkage) {
                        UserManager.sharedUserManager().linkageConfigAddUser(String.valueOf(info.sn), DEFAULT_PASSWORD);
                    } else {
                        UserManager.sharedUserManager().addUser(String.valueOf(info.sn), DEFAULT_PASSWORD);
                    }
                }
            }
        }
        if (isChanged) {
            dealConfigInfo(info.sn, true);
            putLogAndRefresh("The network configuration completed, device is offline");
            showAlert(getString(R.string.finish_config));
            resetDevice(info.sn, info.handle);
        }
        return isChanged;
    }

    /**
     * Finds or creates the entry for sn and increments successNum or resetNum. A device that
     * completes once gets both a success (from isDevExistAndPageChanged) and a reset (from
     * resetDevice).
     */
    private void dealConfigInfo(long sn, boolean isSuccess) {
        ConfigInfo configInfo = null;
        for (int i = 0; i < mConfigInfoList.size(); i++) {
            if (mConfigInfoList.get(i).sn == sn) {
                configInfo = mConfigInfoList.get(i);
                break;
            }
        }
        if (configInfo == null) {
            configInfo = new ConfigInfo(sn);
            mConfigInfoList.add(configInfo);
        }
        if (isSuccess) {
            configInfo.successNum++;
        } else {
            configInfo.resetNum++;
        }
    }

    /**
     * Adds one timestamped line at the top of the log, rebuilds the header rows (total count,
     * per-device counts and a separator when any device is recorded), and refills the adapter's
     * list with headers first, then the log. Null or empty text is dropped.
     */
    private void putLogAndRefresh(String text) {
        if (null == text || text.isEmpty() || null == mConfigLogAdapter) {
            return;
        }
        mConfigLogDataList.add(0, new ConfigLogData(text));
        mConfigInfoDataList.clear();
        mConfigInfoDataList.add(new ConfigLogData("总共配置：" + mTotalConfigNum + "次", null));
        if (!mConfigInfoList.isEmpty()) {
            for (ConfigInfo info : mConfigInfoList) {
                mConfigInfoDataList.add(new ConfigLogData(info.toString(), null));
            }
            mConfigInfoDataList.add(new ConfigLogData("以下是详细日志：", null));
        }
        mConfigLogInfoDataList.clear();
        mConfigLogInfoDataList.addAll(mConfigInfoDataList);
        mConfigLogInfoDataList.addAll(mConfigLogDataList);
        mConfigLogAdapter.notifyDataSetChanged();
    }

    /**
     * Permission 101 is checked first. During a run the same button cancels it. Otherwise, after
     * prepareConfig succeeds, a 5 GHz SSID or an empty password opens a dialog and returns to
     * idle, and anything else starts multicast.
     */
    private void onClickStart() {
        if (!PermissionManager.checkPermission(101)) {
            return;
        }

        if (isConfiging()) {
            enterStopStat(CONFIG_NO_ERR);
            enterIdleStat();
            return;
        }
        if (prepareConfig()) {
            if (mWifiConnect.isIn5GFreq(mTvSsid.getText().toString())) {
                showNot24GWiFiDialog();
                enterIdleStat();
            } else if (mEtPwd.getText().toString().isEmpty()) {
                showNullWifiPwdConfigureDialog();
                enterIdleStat();
            } else {
                enterMultiStat();
            }
        }
    }

    /**
     * True for every state other than IDLE and STOP, including FOUND and LOGIN.
     */
    private boolean isConfiging() {
        return (configStatus != CONFIG_STATUS_IDLE && configStatus != CONFIG_STATUS_STOP);
    }

    @Deprecated
    private void enterLanDeviceProbeStat() {
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            startWifi();
            configStatus = CONFIG_STATUS_AP_RESPONSE;
        } else {
            putLogAndRefresh("Config error, configStatus = " + configStatus);
        }
    }

    private void enterIdleStat() {
        // Restores the start label, unlocks and refocuses the password field, cancels the timer
        // and clears the countdown, so the next start runs the full 240 s.
        mBtBegin.setText(getString(R.string.config_begin));
        mEtPwd.setFocusableInTouchMode(true);
        mEtPwd.requestFocus();
        cDownTimer.cancel();
        setClickable(true);
        configStatus = CONFIG_STATUS_IDLE;
        mCoundDownTime = 0;
    }

    private boolean enterLanDevFoundStat(long sn) {
        // Accepts a serial only while multicasting, waiting or after a hotspot response, and only
        // when sn is non-zero and matches apDevSn or apDevSn is 0. It then sets FOUND before
        // calling enterLoginModeStat, because that method checks for FOUND.
        if (configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_WORKING_WAITING) {
            putLogAndRefresh("Prepare login status, sn = " + sn + ", apDevSn = " + apDevSn);
            if (sn != 0 && (apDevSn == 0 || apDevSn == sn)) {
                newDevSn = sn;
                configStatus = CONFIG_STATUS_FOUND;
                enterLoginModeStat();
                return true;
            }

        } else {
            putLogAndRefresh("Config error, configStatus =  " + configStatus);
        }
        return false;
    }

    private void enterLoginModeStat() {
        // Stops broadcasting before logging in, sets LOGIN and clears the retry counter. The login
        // result arrives later as event 11, or as 3, 4 or 26 once the device is online.
        if (configStatus == CONFIG_STATUS_FOUND || configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
            stopConfig(configStatus);
            loginDevice(newDevSn);
            configStatus = CONFIG_STATUS_LOGIN;
            reloginCounter = 0;
        } else {
            putLogAndRefresh("Config error, configStatus =  " + configStatus);
        }
    }

    private void enterMultiStat() {
        // From the hotspot phase, Wi-Fi is reopened before multicast. From idle the timer starts.
        // Calling it while already multicasting does nothing, and from any other state it only
        // logs an error.
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            if (!startWifi()) {
                putLogAndRefresh("Open Wi-Fi failure");
                enterStopStat(CONFIG_NO_ERR);
                showAlert(getString(R.string.quik_config_open_wifi_failure));
                return;
            }
        } else if (configStatus == CONFIG_STATUS_WORKING_MUT) {
            return;
        } else if (configStatus == CONFIG_STATUS_IDLE) {
            cDownTimer.start();
        } else {
            putLogAndRefresh("Config error, configStatus =  " + configStatus);
            return;
        }
        startConfig(CONFIG_STATUS_WORKING_MUT);
    }

    private void enterPhoneAPModeStat() {
        // Snapshots the probe list before switching networks so existing devices are ignored
        // later. If the hotspot fails to start the state is left unchanged.
        if (configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_IDLE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
            base_dev = CLib.ClGetProbeList();
            if (!startAp()) {
                putLogAndRefresh("Start ap failed, configStatus = " + configStatus);
                return;
            }
            if (configStatus == CONFIG_STATUS_IDLE) {
                cDownTimer.start();
            }
            startConfig(CONFIG_STATUS_WORKING_AP);
            // startConfig only changes status on success. On failure the run has stopped, so the
            // hotspot is closed again.
            if (configStatus == CONFIG_STATUS_STOP) {
                startWifi();
            } else {
                configStatus = CONFIG_STATUS_WORKING_AP;
            }
        } else {
            putLogAndRefresh("Config error, configStatus = " + configStatus);
        }
    }

    private void enterStopStat(int err) {
        // A login failure, or a time-out while a device is logging in or answered the hotspot,
        // only logs and alerts and returns, leaving configStatus and the timer as they are.
        // NOT_FOUND and NO_ERR, and a time-out in other states, go on to the full stop.
        if (err != CONFIG_NO_ERR) {
            if (err == CONFIG_ERR_NOT_FOUND) {
                putLogAndRefresh("Network configuration failed, please try again.");
                showAlert(getString(R.string.config_fail));
            } else if (err == CONFIG_ERR_LONGI_FAIL) {
                putLogAndRefresh("Found device,but login failure");
                showAlert(getString(R.string.smart_config_found_dev));
                return;
            } else if (configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_LOGIN) {
                putLogAndRefresh("Found device,but login failure");
                showAlert(getString(R.string.smart_config_found_dev));
                return;
            }

        }
        // The full stop halts native configuration, cancels the timer and clears the chosen
        // serial. Wi-Fi is reopened only if the phone may still be in hotspot mode, and the state
        // then becomes STOP.
        stopConfig(configStatus);
        cDownTimer.cancel();
        newDevSn = 0;
        if (configStatus == CONFIG_STATUS_WORKING_WAITING || configStatus == CONFIG_STATUS_WORKING_AP) {
            if (!startWifi()) {
                putLogAndRefresh("Open Wi-Fi failure");
                showAlert(getString(R.string.quik_config_open_wifi_failure));
            }
        }
        configStatus = CONFIG_STATUS_STOP;
    }

    private void enterWaitStat() {
        // Reached at the 20-second mark, from the hotspot phase or from multicast. Probe results
        // are then accepted again, and network changes restart probing.
        if (configStatus == CONFIG_STATUS_WORKING_AP || configStatus == CONFIG_STATUS_WORKING_MUT) {
            configStatus = CONFIG_STATUS_WORKING_WAITING;
            putLogAndRefresh("ConfigStatus =  " + configStatus);
        } else {
            putLogAndRefresh("Config error, configStatus =  " + configStatus);
        }
    }

    /**
     * Starts hotspot or multicast configuration with the shown SSID and typed password. ret starts
     * at -1, so an empty raw SSID or an unknown mode counts as a failure and stops the run as
     * NOT_FOUND. Only a 0 result sets configStatus to the requested mode.
     */
    private void startConfig(int config) {
        int ret = -1;
        String ssid = mTvSsid.getText().toString();
        String pwd = mEtPwd.getText().toString();
        if (config == CONFIG_STATUS_WORKING_AP) {
            ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
            putLogAndRefresh("Start ap config，ret = " + ret + ", ssid = " + ssid);
        } else if (config == CONFIG_STATUS_WORKING_MUT) {
            byte[] octSsid = mWifiConnect.getOctetSSid();
            if (null != octSsid && octSsid.length > 0) {
                // Counted before the call, so failed multicast starts also show up in the total.
                mTotalConfigNum++;
                ret = LanDevInfo.startAirKissConfigRawV2(octSsid, pwd, SF_COUNT_CONFIG);
                putLogAndRefresh("Start wifi config, ret = " + ret + ", ssid = " + ssid);
            }
        }
        if (ret != 0) {
            enterStopStat(CONFIG_ERR_NOT_FOUND);
        } else {
            configStatus = config;
        }
    }

    /**
     * One native stop call for every mode. The argument is only logged.
     */
    private void stopConfig(int config) {
        putLogAndRefresh("Stop config，configStatus = " + config);
        CLib.ClStopSmartConfig();
    }

    /**
     * 登录设备
     */
    private void loginDevice(long devSn) {
        // The login uses the serial as the user name and DEFAULT_PASSWORD. The linkage flag picks
        // which UserManager call is used.
        if (ConfigUtils.is_support_linkage) {
            UserManager.sharedUserManager().linkageConfigAddUser(devSn + "", DEFAULT_PASSWORD);
        } else {
            UserManager.sharedUserManager().addUser(devSn + "", DEFAULT_PASSWORD);
        }
        putLogAndRefresh("Start login device sn = " + devSn + ", isPhoneUser=" + isPhoneUser);
    }

    /**
     * Both settings default to true when nothing is stored. The layout's checked state is the
     * inverse of "visible", and the saved password for the current SSID is restored with the
     * cursor placed at its end.
     */
    private void initPwdStatusView() {
        LocalInfoStoreUtils localInfoStoreUtils = LocalInfoStoreUtils.getInstance();
        boolean isVisibility = localInfoStoreUtils.restoreBoolean(LOCAL_REF_KEY_PWD_VISIBLE, true);
        boolean isRemember = localInfoStoreUtils.restoreBoolean(LOCAL_REF_KEY_PWD_REMEMBER, true);
        mEditLayout.setChecked(!isVisibility);
        mPwdRemCbView.setSelected(isRemember);
        if (isRemember) {
            String pwd = localInfoStoreUtils.restoreString(LOCAL_REF_KEY_PWD + mTvSsid.getText().toString(), "");
            mEtPwd.setText(pwd);
            mEtPwd.setSelection(mEtPwd.getEditableText().length());
        }
    }

    private void savePwdStatus() {
        // If the views were never set up (the early finish in onCreate), there is nothing to save.
        if (null == mEditLayout) {
            return;
        }
        LocalInfoStoreUtils localInfoStoreUtils = LocalInfoStoreUtils.getInstance();
        boolean isVisibility = !mEditLayout.isChecked();
        boolean isRemember = mPwdRemCbView.isSelected();
        localInfoStoreUtils.storeBoolean(LOCAL_REF_KEY_PWD_VISIBLE, isVisibility);
        localInfoStoreUtils.storeBoolean(LOCAL_REF_KEY_PWD_REMEMBER, isRemember);
        // The password is stored only while remember is on. Turning it off leaves the old value in
        // storage but stops it being restored.
        if (isRemember) {
            localInfoStoreUtils.storeString(LOCAL_REF_KEY_PWD + mTvSsid.getText().toString(), mEtPwd.getText().toString());
        }
    }

    /**
     * Writes the summary (only if any device was recorded) and all log lines, newest first, to a
     * file named by the current time under the app's log_configure folder. The file is written
     * only if the folder exists or can be created, and nothing is written when there are no log
     * lines.
     */
    private void saveConfigLog() {
        if (mConfigLogDataList.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!mConfigInfoList.isEmpty()) {
            sb.append("总共配置次数：").append(mTotalConfigNum).append("\n");
            sb.append("-------------------------------------------------------------\n");
            for (ConfigInfo info: mConfigInfoList) {
                sb.append(info.toString()).append("\n");
            }
            sb.append("-------------------------------------------------------------\n");
        }
        for (ConfigLogData logData: mConfigLogDataList) {
            sb.append(logData.toString()).append("\n");
        }

        FileUtils fileUtils = new FileUtils(getApplicationContext());
        String sName = TimeUtils.getFormatTimeStr("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + ".txt";
        String sPath = fileUtils.getSDPATH() + File.separator + fileUtils.dirForApp() + File.separator + "log_configure";
        if (FileUtils.createDir(sPath)) {
            FileUtils.writeFile(sPath + File.separator + sName, sb.toString());
        }

    }

    /**
     * 重置设备，重置完成需要重新配网
     */
    private void resetDevice(long devSn, int handle) {
        // Counts a reset whatever the result. On success the serial is cleared, configuration
        // stopped and the screen returned to idle, and onClickStart then starts a fresh run, so
        // completed devices loop through configure and reset.
        int ret = CLib.ClSetDevRestoreFactory(handle);
        dealConfigInfo(devSn, false);
        putLogAndRefresh("Start reset device, and reset config, ret = " + ret);
        if (ret == 0) {
            showAlert(getString(R.string.sys_dev_restore_ok));
            newDevSn = 0;
            if (isConfiging()) {
                stopConfig(configStatus);
            }
            enterIdleStat();
            onClickStart();
        }
    }

    private void showNot24GWiFiDialog() {
        // Shown for a 5 GHz SSID. OK only returns to idle, so the user must pick another network
        // before starting.
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_config_mode_remind));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
    }

    private void showNullWifiPwdConfigureDialog() {
        // Shows the SSID in the tip. The positive button runs prepareConfig again, because
        // onClickStart already unlocked the inputs, and then starts multicast with an empty
        // password. The negative button returns to idle.
        View contentView = getLayout(R.layout.pop_tips_nopwd);
        TextView textView = (TextView) contentView.findViewById(R.id.txt_nopwd_tip1);
        textView.setText(mTvSsid.getText().toString());
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0F) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(contentView);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (prepareConfig()) {
                    putLogAndRefresh("Password is null, start config");
                    enterMultiStat();
                }
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterIdleStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * Per-serial counters shown in the log header and in the saved file.
     */
    private class ConfigInfo {
        public long sn;
        public int successNum;
        public int resetNum;

        public ConfigInfo(long sn) {
            this.sn = sn;
        }

        @Override
        public String toString() {
            return "sn[" + sn + "]," + "  successNum[" + successNum + "],  resetNum["
                    + resetNum + "]";
        }
    }

    private class ConfigLogData {
        public String desc;
        public String time;

        /**
         * Stamps the line with the current time in the "hh" (12-hour) pattern. The two-argument
         * form is used for header rows with a null time, whose time view bindView then hides.
         */
        public ConfigLogData(String desc) {
            this.time = TimeUtils.getFormatTimeStr("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis());
            this.desc = desc;
        }

        public ConfigLogData(String desc, String time) {
            this.time = time;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return time + "  " + desc;
        }
    }

    /**
     * Shows the list it was given by reference. The activity changes that list in place and calls
     * notifyDataSetChanged, so no copy is kept here.
     */
    private class ConfigLogAdapter extends BaseAdapter {

        private List<ConfigLogData> mConfigLogDataList;
        private Context mContext;

        public ConfigLogAdapter(Context context, List<ConfigLogData> ConfigLogDataList) {
            mContext = context;
            mConfigLogDataList = ConfigLogDataList;
        }

        @Override
        public int getCount() {
            return mConfigLogDataList != null ? mConfigLogDataList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mConfigLogDataList != null ? mConfigLogDataList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row's holder from its tag, and inflates a new row only when none
            // is passed in.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder(mContext, viewGroup);
                view = holder.mVRootView;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ConfigLogData configLogData = (ConfigLogData) getItem(i);
            holder.bindView(configLogData);
            return view;
        }

        private class ViewHolder {

            public View mVRootView;
            public TextView mTvDesc;
            public TextView mTvTime;

            public ViewHolder(Context context, ViewGroup parent) {
                mVRootView = LayoutInflater.from(context).inflate(R.layout.list_item_configure_log, parent, false);
                this.mTvDesc = (TextView) mVRootView.findViewById(R.id.tv_desc);
                this.mTvTime = (TextView) mVRootView.findViewById(R.id.tv_time);
            }

            public void bindView(ConfigLogData configData) {
                // Empty text hides its view instead of leaving a blank line. Header rows show only
                // their description.
                if(!TextUtils.isEmpty(configData.desc)){
                    mTvDesc.setVisibility(View.VISIBLE);
                    mTvDesc.setText(configData.desc);
                }else {
                    mTvDesc.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(configData.time)){
                    mTvTime.setVisibility(View.VISIBLE);
                    mTvTime.setText(configData.time);
                }else {
                    mTvTime.setVisibility(View.GONE);
                }

            }
        }
    }

}
