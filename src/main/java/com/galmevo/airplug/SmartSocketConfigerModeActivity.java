/*
 * Runs the page that sends the phone's current WiFi name and a typed password to a new device,
 * then finds and adds that device. A start press checks permission, WiFi, SSID, band and password,
 * then moves a state machine held in configStatus through the enter*Stat methods: sending over
 * WiFi, sending while the phone runs its own hotspot, waiting, found, login and stop. Ticks of the
 * countdown timer switch between these phases by mode. Meanwhile library callbacks deliver probe
 * lists, which setLanDev matches against the elapsed time and against the base_dev snapshot taken
 * before sending. A matched device is added with the default password, and later callbacks either
 * show it in the result list, retry the add or stop with an error. A twelve-step advance run,
 * dialogs, saved password preferences and a debug-log helper sit around this flow.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.DrawRingView;
import com.ixnezo.view.FreeTintImageViewLib;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.widget.EditInputLayout;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseActivity, whose CallbackHandler and CallbackNetChange overrides below receive the
 * library events and network changes that drive the flow; isPhoneUser, main_color, myHandler and
 * the dialog and view helpers used here are not declared in this class and come from that base.
 */
@TargetApi(11)
public class SmartSocketConfigerModeActivity extends BaseActivity
{

    private EditText etPwd;
    private TextView etSsid;
    private View rlWaveView;
    private View rlConfigFail;
    private TextView tvFailWhy;
    private Button btnBegin;
    private DrawRingView drvWave;
    private WifiConnect wifiConnect;
    private String ssid;
    private String pwd;
    /**
     * Handle passed in the "user_handle" intent extra, 0 if absent; only loginDevice uses it, as
     * the owner for the phone-user add call.
     */
    private int user_handle;
    /**
     * Latest probe list, re-read on every probe-refresh callback and scanned by setLanDev; when
     * null or empty nothing is matched.
     */
    private LanDevInfo[] lan_dev;
    /**
     * Snapshot of devices already on the LAN before sending; DeviceExist checks against it so an
     * old device is not taken for the new one. It is taken in prepareConfig and
     * enterPhoneAPModeStat, and replaced by every probe list that arrives while WiFi sending (MUT)
     * is running.
     */
    private LanDevInfo[] base_dev;
    
    /**
     * Result of the phone-user add call in loginDevice; finishPage clears it again.
     */
    private OperResult opret;
    /**
     * Limit on re-adds after a last_err of 8 in the add-result callback; reloginCounter counts
     * them and enterLoginModeStat resets it to 0.
     */
    private final static int MAX_RELOGIN_COUNT = 3;
    
    /**
     * Password given to the new device in every add and re-login path of this page.
     */
    public static final String DEFAULT_PASSWORD = "123456";

    private final static boolean DEBUG_CONFIG = false;
    /**
     * Hotspot name and key that startAp turns on when the phone itself acts as the access point.
     */
    private final static String DEFAULT_PHONE_SSID = "ap_config";
    private final static String DEFAULT_PHONE_PASSWORD = "smartconfig";
    
    /**
     * Row states for the advance list: bindData shows a progress bar only for ACTIVE, and
     * startAdvanceConfig marks rows before the current step DONE and rows after it WAIT.
     */
    private final static int SF_ADVANCE_LIST_STATE_WAIT = 0;
    private final static int SF_ADVANCE_LIST_STATE_ACTIVE = 1;
    private final static int SF_ADVANCE_LIST_STATE_DONE = 2;

    // 配置发起间隔
    private final static int SF_ADVANCE_CONFIG_AP_WAIT = 30;                // ap配置等待时间
    /**
     * Also the second, in AP mode, at which the main countdown stops sending and turns WiFi back
     * on, and the length of advance steps 3 to 5.
     */
    private final static int SF_ADVANCE_CONFIG_MULTI = 30;                  // 多播配置等待时间
    private final static int SF_ADVANCE_CONFIG_BROD = 50;                   // 广播配置等待时间
    private final static int SF_ADVANCE_CONFIG_WIFI_WAIT = 10;             // wifi开关等待时间
    // 配置状态切换时间点
    private final static int SF_POINT_END_AP_CONFIG = 20;                   // 结束手机ap配置
    private final static int SF_POINT_END_MULT_CONFIG = 80;                 // 结束多播配置，打开手机ap配置
    /**
     * Once the remaining time is at or below this many seconds, isSearchedDev also lets camera and
     * RFGWS3 devices pass with a success time of -1; before that they need the same window as
     * other devices.
     */
    private final static int SF_POINT_END_AIRKSISS_CONFIG = 95;

    // 高级配置状态切换节点
    private final static int SF_ADVANCE_FIRST_AP_TIME = 40;            // 第一轮配置持续时间
    private final static int SF_ADVANCE_LAST_AP_TIME = 50;      // 最后一轮广播配置持续时间
    /**
     * Seconds left in the final advance step at which the advance timer pauses and WiFi is
     * restarted; CallbackNetChange resumes the timer only while mCoundDownTime still equals this
     * value.
     */
    private final static int SF_AP_END_AP_CONFIG = 30;
    
    private final static int SF_COUNT_SPACE = 1000;           // 倒计时间隔 1秒钟
    /**
     * Main countdown lengths in milliseconds: 240 s for mixed mode, 180 s for WiFi mode and 120 s
     * for AP mode; initTimer picks one by configerMode.
     */
    private final static int SF_COUNT_DOWN = SF_COUNT_SPACE * 240;
    private final static int SF_COUNT_DOWN_WIFI = SF_COUNT_SPACE * 180;
    private final static int SF_COUNT_DOWN_AP = SF_COUNT_SPACE * 120;
    private final static int SF_COUNT_CONFIG = 160;

    /**
     * In mixed mode the main countdown leaves the hotspot at 20 s left; in the advance run this is
     * the length of steps 9 and 10, and the next value is the length of steps 6 to 8.
     */
    private final static int SF_ADVANCE_CONFIG_AP_MULTI = 20;
    private final static int SF_ADVANCE_CONFIG_AP_BROD = 40;
    private final static int ADVANCE_CONFIG_GROUP_STEP = 3;

    /**
     * Error codes for enterStopStat, each selecting which toast, if any, is shown; CONFIG_NO_ERR
     * below means stop without one.
     */
    private final static int CONFIG_ERR_LONGI_FAIL = -1;
    private final static int CONFIG_ERR_NOT_FOUND = -2;
    private final static int CONFIG_ERR_TIME_OVER = -3;
    
    /**
     * Values returned by getCurrentWifiAuthType.
     */
    private final static int WIFI_AUTH_MODE_NO_PASS = 0;
    private final static int WIFI_AUTH_MODE_WEP    = 1;
    private final static int WIFI_AUTH_MODE_WPA    = 2;
    private final static int WIFI_AUTH_MODE_WPA2   = 3;
    
    
    // 判断已经多少时间记录有效配置
    private final static int THRESHOLD_VALID_TIME = 2;

    /**
     * Main countdown; initTimer builds a new one on every start press so its length follows the
     * mode chosen at that moment. checkScanDeviceInOtherCommunity pauses it while the community
     * dialog is open, and finish sets it to null.
     */
    private CountDownTimer cDownTimer;
    /**
     * Labels loaded once in initAdvanceConfig and used by bindData to number the advance rows.
     */
    private String[] numberStrings;
    private FreeTintImageViewLib mPwdRemCbView;
    private DebugHandler debugHandler;

    private final static int MAX_SEARCH_TIMER = 240;

    /**
     * Length of the alternative timer built by startApTimer, 120 s.
     */
    private final int CONFIG_COUNT_TIME = 120 * 1000;

    private final int CONFIG_AP_LAST_TIME = 40;

    /**
     * Prefix for the saved password; the SSID is appended, so each network keeps its own entry.
     */
    private final static String LOCAL_REF_KEY_PWD = "key.pwd.";
    
    private final static String LOCAL_REF_KEY_PWD_VISIBLE = "key.pwd.visible";
    
    private final static String LOCAL_REF_KEY_PWD_REMEMBER = "key.pwd.remember";

    private final static int CONFIG_NO_ERR = 0;

    /**
     * Values of configStatus. enterIdleStat sets IDLE; startConfig and setAdvanceConfigState set
     * MUT or AP; enterWaitStat sets WAITING; enterLanDeviceProbeStat sets AP_RESPONSE;
     * enterLanDevFoundStat sets FOUND; enterLoginModeStat sets LOGIN; and enterStopStat sets STOP.
     * Each enter method first checks which states it may be entered from.
     */
    private final static int CONFIG_STATUS_IDLE = 0;

    private final static int CONFIG_STATUS_STOP = 1;

    private final static int CONFIG_STATUS_FOUND = 2;

    private final static int CONFIG_STATUS_AP_RESPONSE = 3;

    private final static int CONFIG_STATUS_WORKING_MUT = 4;

    private final static int CONFIG_STATUS_WORKING_AP = 5;
    
    private final static int CONFIG_STATUS_WORKING_WAITING = 6;

    private final static int CONFIG_STATUS_LOGIN = 7;

    /**
     * Read by callbacks, timer ticks and every enter method to decide whether an event applies
     * now; for example, probe lists are matched only in MUT, AP_RESPONSE or WAITING.
     */
    private int configStatus = CONFIG_STATUS_IDLE;
    
    private static final boolean IS_SPPORT_DIAGNOSIS_FUNC = false;
    /**
     *  是否支持高级配置功能
     */
    private static final boolean IS_SUPPORT_ADVANCE_CONFIG = false;

    private static final boolean IS_SUPPORT_CHECK_COMMUNITY = true;
    
    /**
     * Seconds left on whichever timer ticked last, written on each tick and reset to 0 by
     * enterIdleStat; getCountDownTime turns it into elapsed seconds and isSearchedDev compares it
     * with SF_POINT_END_AIRKSISS_CONFIG.
     */
    private int mCoundDownTime = 0;
    
    /**
     * When non-zero, enterLanDevFoundStat accepts only this serial; at 0 any non-zero serial may
     * be accepted.
     */
    private long apDevSn = 0L;
    
    /**
     * Serial of the device chosen by enterLanDevFoundStat. The add-result callbacks act only while
     * it is non-zero, and the stop, finish and success paths set it back to 0.
     */
    private long newDevSn = 0L;
    
    /**
     * Number of linkage re-adds done in the current login phase, checked against
     * MAX_RELOGIN_COUNT.
     */
    private int reloginCounter = 0;
    
    /**
     * Number of advance steps and list rows; half of it, 6, is the first step run with the phone
     * hotspot.
     */
    private final static int MAX_CONFIG_TYEP = 12;
    
    /**
     * Values of configerMode, chosen with the mode radio buttons; they set the countdown length
     * and the phase switches in initTimer.
     */
    public static final int CONFIGER_MODE_WIFI = 1;
    public static final int CONFIGER_MODE_AP = 2;
    public static final int CONFIGER_MODE_MIX = 3;

    /**
     * Values of configerMethod; startConfig maps them to the library's config type.
     */
    public static final int CONFIGER_BROADCAST = 1;
    public static final int CONFIGER_MULTICAST = 2;
    public static final int CONFIGER_MIX = 3;

    /**
     * Makes the fail-reason text open a tips dialog; its OK button rereads the SSID and puts the
     * page back to idle so a new start is possible.
     */
    private void initFailConfigPrompt(){
        tvFailWhy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View view = getLayout(R.layout.pop_tips);
                final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerModeActivity.this);
                cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerModeActivity.this, 56) * 4);
                cDialog.setTitle(getString(R.string.configer_fail_why));
                cDialog.setContentView(view);
                cDialog.setCanceledOnTouchOutside(true);
                cDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
                cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        cDialog.dismiss();
                        refreshWifiSSID();
                        enterIdleStat();
                    }
                });
                cDialog.show();            
            }
        });
    }
    
   /**
    * Decides whether a device not taken in setLanDev's first pass is new. When 95 s or less remain
    * and the type resolves to a camera or RFGWS3 class, the device must be absent from base_dev
    * and either inside the window or report a success time of -1. Any other device needs the
    * window and absence from base_dev. For example, with 90 s left in mixed mode a camera
    * reporting -1 passes, while a plug reporting -1 does not.
    */
   private boolean isSearchedDev(@NonNull LanDevInfo info) {
       return mCoundDownTime <= SF_POINT_END_AIRKSISS_CONFIG
               && wrapSuccessTimeDev(ShareData
                       .getDevTypeCallback()
                       .getDevTypeClass(
                               info.dev_type, info.ext_type))
               ? !DeviceExist(info.dev_sn) && isWrapInConfigTime(info)
               : isInConfigTime(info) && !DeviceExist(info.dev_sn);
   }

    /**
     * True only for a non-null camera or RFGWS3 device; a type that resolves to null gets the
     * stricter check.
     */
    private boolean wrapSuccessTimeDev(WuDev dev) {
        return dev != null && (dev instanceof CameraDev || dev instanceof RFGWS3Dev);
    }

    /**
     * Window check that also accepts -1 as a success time.
     */
    private boolean isWrapInConfigTime(@NonNull LanDevInfo info) {
        return isInConfigTime(info) || info.sm_success_time == -1;
    }

    /**
     * The success time must be positive and no later than elapsed seconds plus the slack: with 40
     * s elapsed, 1 to 42 pass, while 0 and 43 fail.
     */
    private boolean isInExactConfigTime(@NonNull LanDevInfo info) {
        return info.sm_success_time <= getCountDownTime() + THRESHOLD_VALID_TIME && info.sm_success_time > 0;
    }

    /**
     * Same window as isInExactConfigTime, except that 0 also counts; negative values still fail.
     */
    private boolean isInConfigTime(@NonNull LanDevInfo info) {
        return info.sm_success_time <= getCountDownTime() + THRESHOLD_VALID_TIME && info.sm_success_time >= 0;
    }

    /**
     * Asks the app config whether this device type and extension type are supported.
     */
    private boolean isSupportDev(@NonNull LanDevInfo info){
        return Config.getInstance(this).isAppSupportDevice(info.dev_type, info.ext_type);
    }

    /**
     * Restores the two toggles, both on by default, and, when remembering is on, the password
     * saved for the current ssid, with the cursor at its end. The input layout's checked state is
     * the inverse of showing the password. ssid must already be set, which is why initDataAndView
     * calls this last.
     */
    private void restoreLocalRef(){
        LocalInfoStoreUtils localInfoStoreUtils = LocalInfoStoreUtils.getInstance();
        
        boolean isShowPwd = localInfoStoreUtils.restoreBoolean(LOCAL_REF_KEY_PWD_VISIBLE, true);
        boolean isRememberPwd = localInfoStoreUtils.restoreBoolean(LOCAL_REF_KEY_PWD_REMEMBER, true);
        
        mEditLayout.setChecked(!isShowPwd);
        mPwdRemCbView.setSelected(isRememberPwd);
        
        if(isRememberPwd){
            String saveKey = LOCAL_REF_KEY_PWD+ssid;
            String onePwd = localInfoStoreUtils.restoreString(saveKey, "");
            etPwd.setText(onePwd);
            etPwd.setSelection(etPwd.getEditableText().length());
        } 
    }
    
    /**
     * Saves the toggles and, when remembering is on, the password for the current ssid, using pwd
     * as read by prepareConfig; a null pwd is stored as empty. With remembering off, an entry
     * saved earlier stays in place. startConfig calls this only after a successful start.
     */
    private void saveLocalRef(){
        LocalInfoStoreUtils localInfoStoreUtils = LocalInfoStoreUtils.getInstance();
        
        boolean isShowPwd = !mEditLayout.isChecked();
        boolean isRememberPwd = mPwdRemCbView.isSelected();
        
        localInfoStoreUtils.storeBoolean(LOCAL_REF_KEY_PWD_VISIBLE, isShowPwd);
        localInfoStoreUtils.storeBoolean(LOCAL_REF_KEY_PWD_REMEMBER, isRememberPwd);
        
        if(isRememberPwd){
            String key = LOCAL_REF_KEY_PWD + ssid;
            String val = pwd == null ? "" : pwd;
            localInfoStoreUtils.storeString(key, val);
        }
    }

    /**
     * Maps the saved config text for the current ssid to an auth mode by substring. WPA2 is tested
     * before WPA because any text containing WPA2 also contains WPA; no config text or no match
     * gives WIFI_AUTH_MODE_NO_PASS.
     */
    private int getCurrentWifiAuthType(){
        int authMode = WIFI_AUTH_MODE_NO_PASS;
        String configInfo = wifiConnect.getCurwifiConfigInfo(ssid);
        if(configInfo != null){
            if(configInfo.contains("WPA2")){
                authMode = WIFI_AUTH_MODE_WPA2;
            }else if(configInfo.contains("WPA")){
                authMode = WIFI_AUTH_MODE_WPA;
            }else if(configInfo.contains("WEP")){
                authMode = WIFI_AUTH_MODE_WEP;
            }
        }
        return authMode;
    }

    /**
     * Builds the main countdown with a 1 s tick and a length chosen by mode. Mixed (240 s) sends
     * over WiFi until 80 s, uses the hotspot until 20 s, then restores WiFi and waits. AP mode
     * (120 s) uses the hotspot until 30 s, then restores WiFi and waits. WiFi mode (180 s) sends
     * until the end.
     */
    private void initTimer()
    {
        int tickTime = 0;
        if(configerMode == CONFIGER_MODE_WIFI){
            tickTime = SF_COUNT_DOWN_WIFI;
        }else if(configerMode == CONFIGER_MODE_AP){
            tickTime = SF_COUNT_DOWN_AP;
        }else{
            tickTime = SF_COUNT_DOWN;
        }
        
        cDownTimer = new CountDownTimer(tickTime, SF_COUNT_SPACE, true)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Whole seconds left, rounded down: 79999 ms gives 79.
                int value = (int) (millisUntilFinished / SF_COUNT_SPACE);
                mCoundDownTime = value;
                // The mixed-mode switch to the hotspot happens once, at exactly 80 s; the inner
                // check keeps the other modes from reacting to that second.
                if(value == SF_POINT_END_MULT_CONFIG ){
                    if(configerMode == CONFIGER_MODE_MIX){
                        stopConfig(configStatus);
                        enterPhoneAPModeStat();
                    }
                }else if((value==SF_ADVANCE_CONFIG_MULTI && configerMode == CONFIGER_MODE_AP)||
                         (value==SF_ADVANCE_CONFIG_AP_MULTI && configerMode == CONFIGER_MODE_MIX)){
                    stopConfig(configStatus);
                    if(!startWifi()){
                        enterStopStat(0);
                        AlertToast.showAlert(getBaseContext(), getString(R.string.quik_config_open_wifi_failure));
                        return;
                    }else{
                        enterWaitStat();
                    }
                }
                // The start button doubles as the countdown display.
                btnBegin.setText(String.valueOf(value));
            }
            @Override
            public void onFinish()
            {
                btnBegin.setText(getString(R.string.config_begin));
                if(configStatus == CONFIG_STATUS_FOUND){
                    enterStopStat(CONFIG_ERR_LONGI_FAIL);
                }else{
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }
        };
    }

    /**
     * Installs the start-button listener; initDataAndView calls this once with btnBegin. Each
     * press needs the permission check with code 101, rebuilds the timer for the current mode and
     * runs prepareConfig. It then checks the band before the password: a 5 GHz network only shows
     * a notice, and an empty password asks for confirmation. Otherwise AP mode starts with the
     * hotspot and the other modes start by sending over WiFi.
     */
    public void configOnclick(View view)
    {
        btnBegin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (PermissionManager.checkPermission(101)) {
                    initTimer();
                    if(prepareConfig()){
                        if(wifiConnect.isIn5GFreq(ssid)){
                            showConfirWifiStatuDialog();
                            // prepareConfig disabled the inputs, so going back to idle re-enables
                            // them behind the notice.
                            enterIdleStat();
                        }else if(pwd==null || pwd.isEmpty()){
                            showNullWifiPwdConfirDialog();
                        }else if(configerMode == CONFIGER_MODE_AP){
                            enterPhoneAPModeStat();
                        }else{
                            enterMultiStat();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Hides the keyboard and checks that WiFi is on and an SSID is known; either failure shows a
     * toast and returns false with the inputs still enabled. On success it reads the SSID and
     * password, takes the base_dev snapshot before any sending starts, and disables the inputs
     * until the page goes idle again.
     */
    private boolean prepareConfig(){
        hideSoftware();

        if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED)
        {
            AlertToast.showAlert(SmartSocketConfigerModeActivity.this, getString(R.string.check_wifi));
            
            return false;
        }

        // The SSID is reread here so a network change since the page opened is used for sending.
        refreshWifiSSID();
        pwd = etPwd.getText().toString();
        base_dev = CLib.ClGetProbeList();
        if (ssid == null || ssid.length() == 0)
        {
            AlertToast.showAlert(SmartSocketConfigerModeActivity.this, getString(R.string.check_wifi));
            
            return false;
        }
        
        setClickable(false);
     
        return true;
    }

    /**
     * Updates ssid only while WiFi is enabled, and the label only when the value is neither null
     * nor the text NULL.
     */
    private void refreshWifiSSID()
    {
        if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED)
        {
            ssid = wifiConnect.getSSID();
            if (ssid != null && !ssid.equals("NULL"))
            {
                etSsid.setText(ssid);
            }
        }
    }

    /**
     * Handles a device known after the add step. Null or offline returns false. When offline with
     * the login check on and the logged-in-elsewhere error, it also re-adds the device with the
     * default password through the route for this user type. An online supported device shows the
     * result list and returns true. An online unsupported one shows the finish toast, closes the
     * page and also returns true.
     */
    private boolean isDevExistAndPageChanged(DevInfo dev, boolean isLoginCheck){
        
        boolean isSuc = true;
        
        if(dev == null){
            isSuc = false;      
        }else if(!dev.is_online){
            // 3: 设备已在其他地方登录
            if (dev.last_err == 3 && isLoginCheck)
            {
                if(isPhoneUser){
                    CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
                }else{
                    if (ConfigUtils.is_support_linkage)
                    {
                        UserManager.sharedUserManager().linkageConfigAddUser(String.valueOf(dev.sn), DEFAULT_PASSWORD);
                    }else{
                        UserManager.sharedUserManager().addUser(String.valueOf(dev.sn), DEFAULT_PASSWORD);
                    }
                }
                isSuc = false;
            }else{
                isSuc = false;
            }
        }else if(Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type)){
            AlertToast.showAlertCenter(SmartSocketConfigerModeActivity.this, getString(R.string.finish_config));
            showDevList(dev);
            return true;
        }
        
        if(isSuc){
            AlertToast.showAlertCenter(SmartSocketConfigerModeActivity.this, getString(R.string.finish_config));
            finishPage();
        }
       
        return isSuc;
    }

    /**
     * Accepts a probed device only in AP_RESPONSE, MUT or WAITING, and only for a non-zero serial
     * that matches apDevSn when that is set. It records the serial and moves to FOUND, which also
     * stops later probe lists from being matched. Login starts at once unless the device belongs
     * to another community, in which case the dialog starts it. True is returned either way, which
     * ends setLanDev's scan.
     */
    private boolean enterLanDevFoundStat(long sn)
    {
        if (configStatus != CONFIG_STATUS_AP_RESPONSE && configStatus != CONFIG_STATUS_WORKING_MUT && configStatus != CONFIG_STATUS_WORKING_WAITING)
        {
            Log.Activity.e("一键配置状态错误 " + configStatus);
            return false;
        }
        if (sn == 0 || apDevSn != 0 && apDevSn != sn)
        {
            return false;
        }
        newDevSn = sn;
        configStatus = CONFIG_STATUS_FOUND;
        if (!checkScanDeviceInOtherCommunity(sn))
        {
            enterLoginModeStat();
        }
        return true;
    }

    /**
     * Resets the page for a new start: wave panel shown, fail panel hidden, button label reset,
     * animation and timer stopped, inputs enabled with focus on the password, status IDLE and
     * remaining time 0. cDownTimer must already exist, so initDataAndView calls initTimer before
     * this.
     */
    private void enterIdleStat()
    {
        rlWaveView.setVisibility(View.VISIBLE);
        rlConfigFail.setVisibility(View.GONE);
        btnBegin.setText(getString(R.string.config_begin));
        cancalWaveAnimation();
        cDownTimer.cancel();
        setClickable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();
        configStatus = CONFIG_STATUS_IDLE;
        mCoundDownTime = 0;
    }

    @Deprecated
    private void enterLanDeviceProbeStat()
    {
        if (configStatus == CONFIG_STATUS_WORKING_AP)
        {
            stopConfig(configStatus);
            startWifi();
            configStatus = CONFIG_STATUS_AP_RESPONSE;
        }
        else
        {
            Log.CLib.e("一键配置状态错误 " + configStatus);
        }
    }

    /*
     * 进入登录阶段
     */

    private void enterLoginModeStat()
    {

        if (configStatus != CONFIG_STATUS_FOUND && configStatus != CONFIG_STATUS_AP_RESPONSE && configStatus != CONFIG_STATUS_WORKING_WAITING)
        {
            Log.Activity.e("一键配置状态错误 " + configStatus);
            return;
        }
        stopConfig(configStatus);
        loginDevice(newDevSn);
        configStatus = CONFIG_STATUS_LOGIN;
        reloginCounter = 0;
    }

    
    /**
     * 
     * @ 功能描述:手机ap配置进入搜索
     */
    
    
    private void enterPhoneAPModeStat(){
        if(configStatus != CONFIG_STATUS_IDLE  
                && configStatus != CONFIG_STATUS_WORKING_MUT
                && configStatus != CONFIG_STATUS_WORKING_WAITING){
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }
        base_dev=CLib.ClGetProbeList();
        // On failure the status is left as it was, so the WiFi-side run continues; a fresh start
        // returns the page to idle.
        if(!startAp()){
            Log.CLib.e("一键配置 启动ap失败 继续wifi配置"+configStatus);
            if(configStatus == CONFIG_STATUS_IDLE){
                enterIdleStat();
            }
            return ;
        }
        
        if(configStatus == CONFIG_STATUS_IDLE){            
            showWaveAnimation();
            cDownTimer.start();
        }
        startConfig(CONFIG_STATUS_WORKING_AP);
        // startConfig ends in STOP when the library call fails, so the status is set only when
        // that did not happen.
        if(configStatus != CONFIG_STATUS_STOP){
            configStatus = CONFIG_STATUS_WORKING_AP;
        }
    }
    
    /**
     * 
     * @ 功能描述:手机多播配置进入搜索
     */
    private void enterMultiStat(){
        if(configStatus == CONFIG_STATUS_WORKING_AP){
            stopConfig(configStatus);
            if(!startWifi()){
                enterStopStat(CONFIG_NO_ERR);
                AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
                return ;
            }
        }else if (configStatus == CONFIG_STATUS_WORKING_MUT){
            return ;
        }else if(configStatus == CONFIG_STATUS_IDLE){
            cDownTimer.start();
            showWaveAnimation();
        }else{
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return ;
        }
       
        startConfig(CONFIG_STATUS_WORKING_MUT);
    }
    
    /**
     * Turns the hotspot off and WiFi on; both steps always run, and the result is true only if
     * both succeed.
     */
    private boolean startWifi(){
        boolean ret = wifiConnect.closeWifiAp();
        if (!wifiConnect.openWifi()){
            ret = false;
        }
        return ret;
    }
    
    /**
     * Allowed only from the hotspot or WiFi sending phases. In WAITING, probe lists are still
     * matched and each network-up event starts a new probe.
     */
    private void enterWaitStat(){
        if (configStatus != CONFIG_STATUS_WORKING_AP && configStatus != CONFIG_STATUS_WORKING_MUT)
        {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }
        configStatus = CONFIG_STATUS_WORKING_WAITING;
    }

    /*
     * 停止配置
     */

    private void enterStopStat(int errorCode)
    {
        if (errorCode != CONFIG_NO_ERR)
        {
            if (errorCode == CONFIG_ERR_NOT_FOUND)
            {
                AlertToast.showAlertCenter(this, getString(R.string.config_fail));
            }
            else if (errorCode == CONFIG_ERR_LONGI_FAIL)
            {
                AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
            }
            else if (configStatus == CONFIG_STATUS_AP_RESPONSE ||
                    configStatus == CONFIG_STATUS_LOGIN)
            {
                AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
            }
        }
        stopConfig(configStatus);
        cDownTimer.cancel();
        newDevSn = 0L;
        cancalWaveAnimation();
        rlWaveView.setVisibility(View.GONE);
        rlConfigFail.setVisibility(View.VISIBLE);
        stopAdvanceConfig();
        //恢复wifi
        if (configStatus == CONFIG_STATUS_WORKING_WAITING ){
    
            if(!startWifi()){
                AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
            }
        }
        configStatus = CONFIG_STATUS_STOP;
        isAdvanceConfigMode = false;
    }

    /**
     * Clears the add result and found serial, then closes the page through the finish override
     * below.
     */
    private void finishPage()
    {
        opret = null;
        newDevSn = 0L;
        finish();
    }

    /**
     * Adds the found serial with the default password. Phone users go through the library with
     * user_handle; others go through UserManager, using the linkage variant when linkage is
     * enabled. The result is reported later through CallbackHandler.
     */
    private void loginDevice(long sn)
    {
        Log.Activity.d("scan dev sn = " + sn);
        if(isPhoneUser) {
            opret = CLib.ClUserAddDev(user_handle, String.valueOf(sn), DEFAULT_PASSWORD);
            if (opret == null) {
                Log.Activity.e("Phone add config device error!");
            }
        }else{
            if(ConfigUtils.is_support_linkage){
                UserManager.sharedUserManager().linkageConfigAddUser(""+sn, DEFAULT_PASSWORD);
            }else{
                UserManager.sharedUserManager().addUser(""+sn, DEFAULT_PASSWORD);
            }
        }
    }
    
    /**
     * True in every phase except idle and stopped, FOUND and LOGIN included; it locks the
     * remember-password toggle.
     */
    private boolean isConfiging(){
        return configStatus != CONFIG_STATUS_IDLE && configStatus != CONFIG_STATUS_STOP;
    }
    
    /*
     * 一键配置触发
     */

    private void startConfig(int status)
    {
        int configType = 100;//混合配置
        if(configerMethod == CONFIGER_BROADCAST){
            configType = 8;//广播配置
        }else if(configerMethod == CONFIGER_MULTICAST)
        {
            configType = 2;//多播配置
        }
        if(CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) configType) != 0 ){
            if(status == CONFIG_STATUS_WORKING_AP && !startWifi()){
                AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
            }
            enterStopStat(CONFIG_ERR_NOT_FOUND);
        }else{
            configStatus = status;
            saveLocalRef();
        }
    }

    /*
     * 暂停配置
     */

    private void stopConfig(int status)
    {
        CLib.ClStopSmartConfig();
    }

    /**
     * Either timer may be null here: the advance timer is created only when an advance run starts,
     * and finish sets cDownTimer to null.
     */
    private void stopConfigTimer(){
        if(mAdvanceTimer != null)mAdvanceTimer.cancel();
        if(cDownTimer != null)cDownTimer.cancel();
    }
 
    /**
     * Completes a login found by user handle. When the user's master device is supported, it shows
     * the finish toast, opens the next page, closes this one and saves all user info. gotoNextPage
     * reads newDevSn, so it runs before finishPage clears it.
     */
    private void devInfoReady(int handle)
    {
        UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
        if (userInfo != null)
        {
            DevInfo dev = userInfo.getMasterDeviceInfo();
            if (dev != null && Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type))
            {
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                gotoNextPage(dev);
                finishPage();
                UserManager.sharedUserManager().saveAllUserInfo(this);
                newDevSn = 0L;
            }
        }
    }

    /**
     * Linear scan of the base_dev snapshot for the serial; with no snapshot every device counts as
     * new.
     */
    private boolean DeviceExist(long sn)
    {
        boolean flag = false;
        if (base_dev == null)
        {
            return flag;
        }
        for (int i = 0; i < base_dev.length; i++)
        {
            if (sn == base_dev[i].dev_sn)
            {
                return true;
            }
        }
        return flag;
    }

    /**
     * Rereads the SSID when the label is tapped; a null or NULL result leaves the label unchanged.
     */
    public void onClickSSID()
    {
        if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED)
        {
            ssid = wifiConnect.getSSID();
            if (ssid == null || ssid.equals("NULL"))
            {
                return;
            }
            etSsid.setText(ssid);
        }
    }
    /**
     * Defaults match the radio buttons marked selected in initSubView: WiFi mode and broadcast
     * method.
     */
    private int configerMode = CONFIGER_MODE_WIFI;
    private int configerMethod = CONFIGER_BROADCAST;

    /**
     * Opens the edit page for the new device with its handle and serial, marked as newly
     * configured, and closes this page.
     */
    private void gotoEditInfo(int handle, long sn)
    {
        AlertToast.showAlertCenter(this, getString(R.string.finish_config));
        Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
        intent.putExtra("dev_handle",  handle);
        intent.putExtra("dev_sn", sn);
        intent.putExtra("is_new_config_dev", true);
        startActivity(intent);
        finishPage();
    }

    /**
     * Hands the new device to its type-specific next page. The handle is stored under both
     * dev_handle and handle, and dev_sn comes from newDevSn, so this must run before newDevSn is
     * cleared.
     */
    private void gotoNextPage(DevInfo dev)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_handle", dev.handle);
        bundle.putLong("dev_sn", newDevSn);
        bundle.putBoolean("is_new_config_dev", true);
        bundle.putInt("handle", dev.handle);
        ShareData.getDevTypeCallback().gotoSmartconfigNextPage(
                dev.sub_type, dev.ext_type, this, bundle);
    }

    /**
     * Single timer reused by every advance step; initAdvanceConfigTimer creates it with zero
     * length, and each step starts it with its own length.
     */
    private CountDownTimer mAdvanceTimer;

    /**
     * Config type per step: step n sends entry n % 6, so steps 0 to 5 and steps 6 to 11 send the
     * same six types, the second round with the phone hotspot.
     */
    private int mAdvanceConfigSteps[] = new int[]
    {
            7, 9, 12, 1, 3, 6
    };

    /**
     * Current advance step, 0 to 11.
     */
    private int mCurAdvanceConfigStep;

    /**
     * True from the yes button in showAdvanceConfigRemind until enterStopStat; it switches
     * getCountDownTime to the per-step formula and lets CallbackNetChange resume a paused last
     * step.
     */
    private boolean isAdvanceConfigMode = false;

    /**
     * Row holder for the advance list; the root view carries the holder as its tag, so a recycled
     * row can be rebound without inflating again.
     */
    private class AdvanceConfigHolder
    {
        View rooterView;

        ProgressBar progressBar;

        TextView tvTitle;

        TextView tvDesc;

        View bottomDivider;

        int state;

        AdvanceConfigHolder(ViewGroup parent)
        {
            rooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_single_progress_item, parent, false);
            tvTitle = (TextView) rooterView.findViewById(R.id.item_title);
            tvDesc = (TextView) rooterView.findViewById(R.id.item_desc);
            progressBar = (ProgressBar) rooterView.findViewById(R.id.item_progress);
            bottomDivider = rooterView.findViewById(R.id.item_divider);
            rooterView.setTag(this);
        }

        /**
         * pos is zero-based, so row 0 is labelled with the number 1. WAIT rows use the dim colour
         * and waiting text, and ACTIVE rows the theme colour, progress bar and trying text. Any
         * other state gets the grey colour and failed text.
         */
        void bindData(int pos, int ste)
        {
            state = ste;
            progressBar.setVisibility(ste == SF_ADVANCE_LIST_STATE_ACTIVE ? View.VISIBLE : View.GONE);

            int color;
            if (ste == SF_ADVANCE_LIST_STATE_WAIT)
            {
                color = getResources().getColor(R.color.black_70);
                tvDesc.setText(R.string.config_advance_wait);
            }
            else if (ste == SF_ADVANCE_LIST_STATE_ACTIVE)
            {
                color = main_color;
                tvDesc.setText(R.string.config_advance_ing);
            }
            else
            {
                color = getResources().getColor(R.color.read_gray);
                tvDesc.setText(R.string.config_advance_failed);
            }
            tvTitle.setText(getString(R.string.config_advance_way) + MyUtils.toChinesNormalNum(numberStrings, pos + 1));
            tvTitle.setTextColor(color);
            tvDesc.setTextColor(color);
        }
    }

    /**
     * One row per entry in configStates, twelve after initAdvanceConfig; items and ids are just
     * positions.
     */
    private class AdvanceConfigAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return configStates.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AdvanceConfigHolder holder = null;
            if (convertView != null)
            {
                holder = (AdvanceConfigHolder) convertView.getTag();
            }
            if (holder == null)
            {
                holder = new AdvanceConfigHolder(parent);
            }
            // A position past the state list falls back to state 0, the wait state.
            holder.bindData(position, position >= configStates.size() ? 0 : configStates.get(position));
            return holder.rooterView;
        }

    }

    /**
     * Step length in milliseconds: steps 0 to 2 last 50 s, 3 to 5 30 s, 6 to 8 40 s, 9 and 10 20
     * s, and step 11 50 s. The test for step 11 comes before the test for 9 and up; otherwise step
     * 11 would get 20 s. For example, step 7 gives 40000.
     */
    private int getAdvanceConfigTime(int step)
    {
        int time = SF_ADVANCE_CONFIG_AP_BROD;
        if (step < 3)
        {
            time = SF_ADVANCE_CONFIG_BROD;
        }
        else if (step < 6)
        {
            time = SF_ADVANCE_CONFIG_MULTI;
        }
        else if (step == MAX_CONFIG_TYEP - 1)
        {
            time = SF_ADVANCE_LAST_AP_TIME;
        }
        else if (step >= 9)
        {
            time = SF_ADVANCE_CONFIG_AP_MULTI;
        }
        return time * SF_COUNT_SPACE;
    }

    /**
     * Steps 6 and up count as the hotspot phase and earlier steps as WiFi sending, so the enter
     * methods and probe matching see the right state.
     */
    private void setAdvanceConfigState(int step)
    {
        if (step >= 6)
        {
            configStatus = CONFIG_STATUS_WORKING_AP;
        }
        else
        {
            configStatus = CONFIG_STATUS_WORKING_MUT;
        }
    }

    private ListView advanceList;

    private RelativeLayout relLayoutContainer;

    private ViewGroup advanceContainer;

    private TextView advanceConfigTitle;

    private AdvanceConfigAdapter advanceAdapter;

    private RadioButton switchModeWifi;

    private RadioButton switchModeAP;

    private RadioButton switchModeMix;

    private RadioButton switchBroadcast;

    private RadioButton switchMulticast;

    private RadioButton switchMix;
    
    /**
     * Rows of the result list; showDevList replaces them with the single new device.
     */
    private List<DevData> data = new ArrayList<DevData>();
    
    private ListView listView;
    
    private ItemAdapter mAdapter;
    
    /**
     * Guide overlay helper, present between onStart (when the guide option is on) and onStop.
     */
    private GuideAddDevHelper guideAddDevHelper = null;

    private InputMethodManager inputMMgr = null;

    
    private View viewSpace;
    private EditInputLayout mEditLayout;
    /**
     * Binds the views, the remember-password toggle and the radio listeners. initAdvanceConfig
     * must run before advanceContainer is hidden, because it looks that container up. The toggle
     * ignores taps while a run is in progress.
     */
    @Override
    protected void initSubView()
    {
        super.initSubView();
        etSsid = (TextView) findViewById(R.id.smart_socket_configer_wifiname);
        etPwd = (EditText) findViewById(R.id.smart_socket_configer_wifipwd);
        rlWaveView = findViewById(R.id.smart_socket_configer_wave);
        rlConfigFail = findViewById(R.id.smart_socket_configer_fail);
        tvFailWhy = (TextView) findViewById(R.id.configer_fail_why);
        btnBegin = (Button) findViewById(R.id.smart_socket_configer_begin);
        drvWave = (DrawRingView) findViewById(R.id.smart_socket_configer_ring_img);
        viewSpace = findViewById(R.id.rl_space_);
        
        mEditLayout = (EditInputLayout) subFindViewById(R.id.edit_input_layout);
        mPwdRemCbView = (FreeTintImageViewLib) subFindViewById(R.id.ftiv_check_box);
        findViewById(R.id.cb_rem_pwd).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                if(isConfiging()){
                    return;
                }
                mPwdRemCbView.setSelected(!mPwdRemCbView.isSelected());
            }
        });
        
        ((ImageView) findViewById(R.id.img_config_start)).setColorFilter(main_color);
        setSubViewOnClickListener(etSsid);
        initAdvanceConfig();
        advanceContainer.setVisibility(View.GONE);
        
        switchModeWifi = (RadioButton) subFindViewById(R.id.switch_mode_wifi);
        switchModeAP = (RadioButton) subFindViewById(R.id.switch_mode_ap);
        switchModeMix = (RadioButton) subFindViewById(R.id.switch_mode_mix);

        switchBroadcast = (RadioButton) subFindViewById(R.id.switch_broadcast);
        switchMulticast = (RadioButton) subFindViewById(R.id.switch_multicast);
        switchMix = (RadioButton) subFindViewById(R.id.switch_mix);

        switchModeWifi.setOnCheckedChangeListener(mChangeModeListener);
        switchModeAP.setOnCheckedChangeListener(mChangeModeListener);
        switchModeMix.setOnCheckedChangeListener(mChangeModeListener);

        switchBroadcast.setOnCheckedChangeListener(mChangeListener);
        switchMulticast.setOnCheckedChangeListener(mChangeListener);
        switchMix.setOnCheckedChangeListener(mChangeListener);
        
        // setSelected only changes the drawn state; configerMode and configerMethod already hold
        // the matching defaults.
        switchModeWifi.setSelected(true);
        switchBroadcast.setSelected(true);
        
        listView = (ListView) subFindViewById(R.id.listview);
        relLayoutContainer= (RelativeLayout) subFindViewById(R.id.rel_layout_container);
        
        mAdapter = new ItemAdapter();
        listView.setAdapter(mAdapter);
    }


    
    /**
     * Reacts only to a button being checked, so one change updates the mode once; the selected
     * flags of all three buttons are set, so exactly one is drawn as selected.
     */
    CompoundButton.OnCheckedChangeListener mChangeModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
            if(null != buttonView && buttonView.getId() != 0  && isChecked){
                if(buttonView.getId() == R.id.switch_mode_wifi){
                    switchModeWifi.setSelected(true);
                    switchModeAP.setSelected(false);
                    switchModeMix.setSelected(false);
                    configerMode = CONFIGER_MODE_WIFI;
                }else if(buttonView.getId() == R.id.switch_mode_ap){
                    switchModeWifi.setSelected(false);
                    switchModeAP.setSelected(true);
                    switchModeMix.setSelected(false);
                    configerMode = CONFIGER_MODE_AP;
                }else if(buttonView.getId() == R.id.switch_mode_mix){
                    
                    switchModeWifi.setSelected(false);
                    switchModeAP.setSelected(false);
                    switchModeMix.setSelected(true);
                    configerMode = CONFIGER_MODE_MIX;
                }
            }
        }
    };
    
    /**
     * Same pattern for the sending method, which startConfig turns into the library config type.
     */
    CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

            if(null!=buttonView && buttonView.getId()!=0  && isChecked){
                 if(buttonView.getId() == R.id.switch_broadcast) {
                    switchBroadcast.setSelected(true);
                    switchMulticast.setSelected(false);
                    switchMix.setSelected(false);
                    configerMethod = CONFIGER_BROADCAST;
                }else if(buttonView.getId() == R.id.switch_multicast){
                    switchBroadcast.setSelected(false);
                    switchMulticast.setSelected(true);
                    switchMix.setSelected(false);
                    configerMethod = CONFIGER_MULTICAST;
                }else if(buttonView.getId() == R.id.switch_mix){
                    switchBroadcast.setSelected(false);
                    switchMulticast.setSelected(false);
                    switchMix.setSelected(true);
                    configerMethod = CONFIGER_MIX;
                }
            }
        }
    };
    
    /**
     * One state per advance step, filled by initAdvanceConfig and updated by startAdvanceConfig.
     */
    private List<Integer> configStates = new ArrayList<Integer>();

    /**
     * Resets all twelve rows to WAIT and the step to 0; the list views, labels and adapter are
     * looked up and created only on the first call.
     */
    private void initAdvanceConfig()
    {
        configStates.clear();
        mCurAdvanceConfigStep = 0;
        for (int i = 0; i < MAX_CONFIG_TYEP; i++)
        {
            configStates.add(SF_ADVANCE_LIST_STATE_WAIT);
        }
        if (advanceList == null)
        {
            numberStrings = getResources().getStringArray(R.array.chines_normal_num);
            advanceContainer = (ViewGroup) subFindViewById(R.id.smart_config_advance_config_container);
            advanceList = (ListView) subFindViewById(R.id.config_avance_list);
            advanceConfigTitle = (TextView) subFindViewById(R.id.config_advance_title); 
            advanceAdapter =    new AdvanceConfigAdapter();
            advanceList.setAdapter(advanceAdapter);
        }
    }

    /**
     * Adds a menu item whose title is matched as text; choosing it writes the debug buffer to its
     * file and offers that file for sending.
     */
    private void initMoreMenu()
    {
        List<MoreMenuData> items = new ArrayList<MoreMenuData>();
        items.add(new MoreMenuData(R.drawable.air_plug_menu_about, "SendConfigDebugInfo"));
        setMoreMenu(true, items, new CustomDialogInterface.OnClickListener()
        {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence title)
            {
                if (title.equals("SendConfigDebugInfo"))
                {
                    debugHandler.saveDebugInfo();
                    sendDebugTxt(debugHandler.CONFIG_DEBUG_FILE_PATH);
                }
            }
        });
    }

    /**
     * With WiFi off the page shows a toast and finishes before initDataAndView, so no listeners,
     * timer or saved preferences are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_configer_mode_activity);
        drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
        if (Build.VERSION.SDK_INT >= 11)
        {
            // Clears any layer type on the ring view; setLayerType exists only from API 11.
            drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        wifiConnect = new WifiConnect(getApplicationContext());
        if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED)
        {
            AlertToast.showAlert(SmartSocketConfigerModeActivity.this, getString(R.string.check_wifi));
            finish();
        }
        else
        {
            initDataAndView();
            setCancelSoftwareListener();
        }
    }
    
    
    /**
     * Order matters here. The start listener is set first, and a missing SSID closes the page.
     * initTimer creates cDownTimer before enterIdleStat cancels it, and restoreLocalRef runs last
     * because it reads ssid and fills the password field.
     */
    private void initDataAndView() {
        setTitle(getString(R.string.connect_socket));
        setNetworkEffect(false);
        setTitleVisibility(true);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user_handle = getIntent().getIntExtra("user_handle", 0);
        configOnclick(btnBegin);
        ssid = wifiConnect.getSSID();
        if (ssid == null || ssid.equals("NULL")){
            AlertToast.showAlert(SmartSocketConfigerModeActivity.this, getString(R.string.check_wifi));
            finishPage();
            return;
        }
        etSsid.setText(ssid);
        initTimer();
        initFailConfigPrompt();
        setEditListener(etPwd);
        initEditInputType(etPwd);
        ViewUtils.tryShowSoftInput(etPwd, 500);
        
        enterIdleStat();
        restoreLocalRef();
    }
    
    /**
     * Removes every newline from the password field and hides the keyboard for each one, so Enter
     * closes the keyboard instead of adding a character. The scan runs from the end, so a removal
     * never shifts a position still to be checked: "ab\n" becomes "ab".
     */
    private void initEditInputType(EditText et)
    {
        et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int len = s.length();
                while (len > 0)
                {
                    String sub = s.subSequence(len - 1, len).toString();
                    if (sub.equals("\n"))
                    {
                        s.replace(len - 1, len, "");
                        hideSoftware();
                    }
                    len--;
                }
            }
        });
    }
    /**
     * A tap on the field shows viewSpace only while idle; hideSoftware, the back key and a touch
     * on the wave area hide it again. The watcher added here strips newlines like the one in
     * initEditInputType.
     */
    private void setEditListener(EditText et)
    {
        et.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(configStatus == CONFIG_STATUS_IDLE){
                    viewSpace.setVisibility(View.VISIBLE);
                }
            }
        });
        et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int len = s.length();
                while (len > 0)
                {
                    String sub = s.subSequence(len - 1, len).toString();
                    if (sub.equals("\n"))
                    {
                        s.replace(len - 1, len, "");
                        hideSoftware();
                    }
                    len--;
                }
            }
        });
    }
    
    /**
     * Hides viewSpace and the keyboard together.
     */
    private void hideSoftware(){
        viewSpace.setVisibility(View.GONE);
        ViewUtils.tryHideSoftInput(this, etPwd);
    }
    
    

    /**
     * Creates the advance timer once, and each 1 s tick records the seconds left. In step 11 at 30
     * s it pauses and restores WiFi, stopping the run without a toast if that fails and otherwise
     * waiting. In steps 0 to 5 at 10 s it moves to WAITING and stops sending. Steps 6 to 10 have
     * no mid-step action.
     */
    private void initAdvanceConfigTimer()
    {
        if (mAdvanceTimer == null)
        {
            mAdvanceTimer = new CountDownTimer(0, SF_COUNT_SPACE, true)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    int value = (int) (millisUntilFinished / SF_COUNT_SPACE);
                    mCoundDownTime = value;
                    if (mCurAdvanceConfigStep == MAX_CONFIG_TYEP-1)
                    {
                        if (value == SF_AP_END_AP_CONFIG)
                        {
                            // Paused, not cancelled: CallbackNetChange resumes it once the network
                            // is back, and the last 30 s then run in WAITING.
                            mAdvanceTimer.pause(true);
                            if(!startWifi()){
                                enterStopStat(CONFIG_NO_ERR);
                            }else{
                                enterWaitStat();
                            }
                        }    
                    }
                    else if(mCurAdvanceConfigStep<MAX_CONFIG_TYEP/2)
                    {
                        if (value == SF_ADVANCE_CONFIG_WIFI_WAIT)
                        {
                            enterWaitStat();
                            stopConfig(configStatus);
                        }    
                    }
                }

                @Override
                public void onFinish()
                {
                    // Moves to the next step until step 11 has ended; after that the run stops as
                    // TIME_OVER and the step goes back to 0.
                    if (mCurAdvanceConfigStep < MAX_CONFIG_TYEP-1)
                    {
                        mCurAdvanceConfigStep++;
                        startAdvanceConfig(mCurAdvanceConfigStep);
                    }
                    else{
                        mCurAdvanceConfigStep = 0;
                        enterStopStat(CONFIG_ERR_TIME_OVER);
                        
                    }
                }
            };
        }
    }


    /**
     * Routes library events. Events 3, 4 and 26 complete a device that was added; 11 acts on the
     * recorded last error; 901 matches probe lists; and 907 runs enterLanDeviceProbeStat. Event
     * 2104 shows one of two messages and removes the new serial from its community. Events 3, 4,
     * 26 and 11 do nothing while no device has been found.
     */
    @Override
    public void CallbackHandler(int event, int handle, int err_no)
    {
        super.CallbackHandler(event, handle, err_no);
        Log.Activity.d("xxxddd config event = " + event + ",handle=" + handle + ",err_no=" + err_no);
        switch (event)
        {
        case 3:
        case 4:
        case 26:
            if (newDevSn != 0L){
                DevInfo dev = getDevInfo(newDevSn);
                // Non-phone users must match the event handle, while phone-user lookups skip that
                // check. User info is saved only for non-phone users, and only when
                // isDevExistAndPageChanged returns true.
                if(dev != null && (isPhoneUser || dev.handle == handle)){
                    if(isDevExistAndPageChanged(dev, false)){
                        if(!isPhoneUser){
                            UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
                        }
                    }
                }
            }
            break;
        case 11:
            if (newDevSn != 0L)
            {
                if(isPhoneUser){
                    DevInfo dev = CLib.DevLookup(newDevSn);
                    if (dev != null && dev.handle == handle)
                    {
                        // For phone users, error 3 (logged in elsewhere) logs in again with the
                        // default password and 13 is left alone. Any other error deletes the
                        // device, stops the run and shows the error.
                        if(dev.last_err==3){
                            CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
                        }else if(dev.last_err!=13){
                            CLib.ClUserDelDev(dev.handle);
                            enterStopStat(CONFIG_ERR_LONGI_FAIL);
                            CLib.showLastError(getBaseContext(), dev.last_err);
                        }
                    }
                }else{
                    UserInfo user = UserManager.sharedUserManager().findUserBySn(newDevSn);
                    // For other users, error 3 re-adds the user. Error 8 re-adds at most
                    // MAX_RELOGIN_COUNT times, only with linkage and only in LOGIN, and is
                    // otherwise left alone, as is 13. Any other error is shown, and the user and
                    // its device are removed and the run stops.
                    if(user!=null && user.UserHandle==handle){    
                        if(user.last_err == 3){
                            if (ConfigUtils.is_support_linkage) {
                                UserManager.sharedUserManager().linkageConfigAddUser(user.username, DEFAULT_PASSWORD);
                            }else{
                                UserManager.sharedUserManager().addUser(user.username, DEFAULT_PASSWORD);  
                            }
                        } else if(user.last_err == 8){
                            if (ConfigUtils.is_support_linkage && configStatus == CONFIG_STATUS_LOGIN && reloginCounter < MAX_RELOGIN_COUNT) {
                                UserManager.sharedUserManager().linkageConfigAddUser(user.username, DEFAULT_PASSWORD);
                                reloginCounter++;
                            }
                        } else if(user.last_err != 13){
                            CLib.showLastError(getBaseContext(), user.last_err);
                            UserManager.sharedUserManager().deleteUserByHandle(handle, (byte) 1);          

                            long[] oldsns = {newDevSn};
                            LinkageManager.getInstance().communityDelDev(oldsns, (byte) 1);
                            enterStopStat(CONFIG_ERR_LONGI_FAIL);
                        }
                    }
                }
          
            }
            break;
        // The probe list was refreshed. Matching runs only while transmitting multicast, after a
        // hotspot response, or while waiting. During multicast the whole list then becomes the
        // new baseline, so a device seen in one probe without being accepted counts as
        // pre-existing on the next.
        case 901:
            lan_dev = CLib.ClGetProbeList();
            Log.Activity.i("configStatus=" + configStatus + "," + Arrays.toString(lan_dev));
            if (configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
                setLanDev();
                if(configStatus == CONFIG_STATUS_WORKING_MUT){
                    base_dev=lan_dev;
                }
            }
            break;
        case 907:
            enterLanDeviceProbeStat();
            break;
        case 2104:
            // err_no 0 picks the first message and any other value the second; either way the new
            // serial is removed from its community.
            if (err_no == 0) {
                AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
            } else {
                AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
            }
            LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
            break;

        default:
            break;
        }
    }

    /**
     * Finds the device for a serial: through the library for phone users, or as the master device
     * of the user with that serial for others; null when not found.
     */
    private DevInfo getDevInfo(long sn)
    {
        DevInfo dev = null;
        if (isPhoneUser)
        {
            dev = CLib.DevLookup(sn);
        }
        else
        {
            UserInfo awUser1 = UserManager.sharedUserManager().findUserBySn(sn);
            if (awUser1 != null)
            {
                dev = awUser1.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    /**
     * Only state 1 is handled. In the last advance step, paused at 30 s, the timer resumes once
     * the system network state is also 1. In WAITING every such event starts a new probe, whose
     * list arrives as event 901.
     */
    @Override
    protected void CallbackNetChange(int state)
    {
        if (state == 1)
        {
            if (isAdvanceConfigMode){
                if(mCurAdvanceConfigStep==(MAX_CONFIG_TYEP-1) && mCoundDownTime == SF_AP_END_AP_CONFIG && SystemInfo.getInstance().netState == 1){

                    mAdvanceTimer.pause(false);
                    
                }
            }
            if(configStatus == CONFIG_STATUS_WORKING_WAITING)
            {
                CLib.ClStartProbeDevices();
            }
        }
    }

    /**
     * The SSID label is registered with setSubViewOnClickListener in initSubView, so taps on it
     * arrive here.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.smart_socket_configer_wifiname)
        {
            onClickSSID();
        }
    }


    /**
     * Runs one advance step: shows the list, sets the status for the step, marks earlier rows
     * DONE, this one ACTIVE and later ones WAIT, and starts the timer with the step's length.
     * Sending then depends on the step. Steps 7 to 11 stop and resend after 1 s unless the page is
     * finishing. Step 6 starts the hotspot and stops the run if that fails. Other steps, and step
     * 6 once its hotspot has started, send at once.
     */
    private void startAdvanceConfig(final int nextWay)
    {

        advanceContainer.setVisibility(View.VISIBLE);
        initAdvanceConfigTimer();
        cancalWaveAnimation();
        setAdvanceConfigState(nextWay);

        // XX in the title becomes the one-based step and the total: step 2 shows 3/12.
        advanceConfigTitle.setText(getString(R.string.config_advance_trying).replaceAll("XX", (nextWay + 1) + "/" + MAX_CONFIG_TYEP));
        for (int i = 0; i < MAX_CONFIG_TYEP; i++)
        {
            if (i == nextWay)
            {
                configStates.set(i, SF_ADVANCE_LIST_STATE_ACTIVE);
            }
            else if (i < nextWay)
            {
                configStates.set(i, SF_ADVANCE_LIST_STATE_DONE);
            }
            else
            {
                configStates.set(i, SF_ADVANCE_LIST_STATE_WAIT);
            }
        }
        mAdvanceTimer.start(getAdvanceConfigTime(nextWay));
        advanceAdapter.notifyDataSetChanged();
        mCurAdvanceConfigStep = nextWay;
        if(nextWay != (MAX_CONFIG_TYEP/2) && configStatus == CONFIG_STATUS_WORKING_AP){
            stopConfig(configStatus);
            myHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    if(!isFinishing())
                        CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[nextWay % (MAX_CONFIG_TYEP/2)]);
                   
                }
            }, 1000);
        }else if (nextWay == (MAX_CONFIG_TYEP/2) && !startAp()){
            enterStopStat(configStatus);
        }else{
            // Step 8 sends entry 8 % 6 = 2, the same type as step 2.
            CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[nextWay % (MAX_CONFIG_TYEP/2)]);
        }
       
    }

    /**
     * Alternative 120 s countdown that replaces cDownTimer. At 80 s left it enters the hotspot
     * phase. When it ends still in MUT, it returns to idle and offers the mode-change dialog;
     * otherwise it stops as TIME_OVER. Unlike initTimer, it does not record mCoundDownTime.
     */
    private void startApTimer(){
        cDownTimer = new CountDownTimer(CONFIG_COUNT_TIME, SF_COUNT_SPACE)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                int value = (int) (millisUntilFinished / SF_COUNT_SPACE);
                if(value == SF_POINT_END_MULT_CONFIG){
                    enterPhoneAPModeStat();
                }
                btnBegin.setText(String.valueOf(value));
            }

            @Override
            public void onFinish()
            {
                btnBegin.setText(getString(R.string.config_begin));

                if(configStatus == CONFIG_STATUS_WORKING_MUT){
                    stopConfig(configStatus);
                    enterIdleStat();
                    showModeChangeDialog();
                }else{
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }
        };
    }

    /**
     * Used by onDestroy: turns the hotspot off and WiFi on when WiFi is not connected.
     */
    private void checkWifiStateAndStart(){
        
        if(!SystemInfo.getInstance().isWifiConnected()){
            startWifi();
        }
    }
    

    /**
     * Saves the current WiFi config when WiFi is on, then turns on the phone hotspot with the
     * fixed name and key; returns whether the hotspot started.
     */
    private boolean startAp(){
        boolean ret = true;
        if (wifiConnect.isWifiEnabled())
        {
            wifiConnect.saveCurwificonfig();
        }
        ret = wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID,
                DEFAULT_PHONE_PASSWORD);
        return ret;
    }

    /**
     * Restores WiFi when the page closes during the hotspot phase, stops sending and the wave, and
     * drops the main timer; that is why stopConfigTimer in onDestroy checks for null.
     */
    @Override
    public void finish()
    {
        super.finish();
        if (configStatus == CONFIG_STATUS_WORKING_AP)
        {
            startWifi();
        }
        stopConfig(configStatus);
        if (cDownTimer != null)
        {
            cDownTimer.cancel();
            cDownTimer = null;
        }
        cancalWaveAnimation();
    }

    /**
     * The back key also hides viewSpace; the key is still passed on to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode , KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            viewSpace.setVisibility(View.GONE);
            
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Cancels both timers, brings WiFi back if not connected and stops sending before the base
     * teardown.
     */
    @Override
    protected void onDestroy()
    {
        stopConfigTimer();
        checkWifiStateAndStart();
        stopConfig(configStatus);
        super.onDestroy();
    }
    
    /**
     * Hides the advance list, stops sending and cancels the advance timer; enterStopStat calls
     * this on every stop, whether or not an advance run was active.
     */
    private void stopAdvanceConfig()
    {
        advanceContainer.setVisibility(View.GONE);
        stopConfig(configStatus);
        if (mAdvanceTimer != null)
        {
            mAdvanceTimer.cancel();
        }
    }
    
    /**
     * Device types returned for the real type chosen in the diagnosis page.
     */
    private List<WuDev> supportConfigDevs;
    
    /**
     * Returns the seconds elapsed since configuration began; this is the upper bound for
     * sm_success_time. Outside advance mode it is computed against the selected mode's countdown
     * (240 s mixed, 180 s WiFi, 120 s AP); for example, 200 s remaining in mixed mode gives 40.
     * In advance mode it is the cumulative end of the current step: step 1 gives 100, step 4
     * gives 60 + 150 = 210, step 7 gives 80 + 240 = 320, and step 10 gives 40 + 360 = 400.
     */
    public int getCountDownTime(){
        int cDownTime = 0;
        if(isAdvanceConfigMode){
            if(mCurAdvanceConfigStep<3){
                cDownTime = (mCurAdvanceConfigStep+1)*SF_ADVANCE_CONFIG_BROD;
            }else if(mCurAdvanceConfigStep<6){
                cDownTime = (mCurAdvanceConfigStep%3+1)*SF_ADVANCE_CONFIG_MULTI+3*SF_ADVANCE_CONFIG_BROD;
            }else if (mCurAdvanceConfigStep<9){
                cDownTime = (mCurAdvanceConfigStep%6+1)*SF_ADVANCE_CONFIG_AP_BROD+3*SF_ADVANCE_CONFIG_BROD+3*SF_ADVANCE_CONFIG_MULTI;
            }else{
                cDownTime = (mCurAdvanceConfigStep%9+1)*SF_ADVANCE_CONFIG_AP_MULTI+3*SF_ADVANCE_CONFIG_BROD+3*SF_ADVANCE_CONFIG_MULTI+3*SF_ADVANCE_CONFIG_AP_BROD;
            }
        }else{
            int total = configerMode == CONFIGER_MODE_WIFI ? SF_COUNT_DOWN_WIFI
                    : (configerMode == CONFIGER_MODE_AP ? SF_COUNT_DOWN_AP : SF_COUNT_DOWN);
            // While idle, mCoundDownTime is 0, so the result is the whole mode length, for example
            // 180 in WiFi mode.
            cDownTime = total/SF_COUNT_SPACE-mCoundDownTime;
        }
        return cDownTime;
    }

    /**
     * Locks or unlocks all inputs together. The start button uses setClickable rather than
     * setEnabled, so it stops taking taps but keeps its enabled look while it shows the countdown.
     */
    private void setClickable(boolean isClickable){
        btnBegin.setClickable(isClickable);
        etSsid.setEnabled(isClickable);
        etPwd.setEnabled(isClickable);
        etPwd.setFocusable(isClickable);
        switchModeWifi.setEnabled(isClickable);
        switchModeAP.setEnabled(isClickable);
        switchModeMix.setEnabled(isClickable);
        switchBroadcast.setEnabled(isClickable);
        switchMulticast.setEnabled(isClickable);
        switchMix.setEnabled(isClickable);
    }
    
    /**
     * A device is taken only if the app supports its type and enterLanDevFoundStat accepts it;
     * unsupported devices are only logged.
     */
    private boolean checkFoundLanDev(@NonNull LanDevInfo info) {
        if (isSupportDev(info)) {
            if (enterLanDevFoundStat(info.dev_sn)) {
                Log.Activity.d("sm config found device sn " + info.dev_sn);
                return true;
            }
        } else {
            Log.Activity.d("search device sn " + info.dev_sn + " is not support");
        }
        return false;
    }
    
    /**
     * Works in two passes. First, devices whose success time falls exactly inside the window are
     * tried in probe order. Everything else is deferred to the looser isSearchedDev filter, where
     * null entries are skipped. The first device accepted by enterLanDevFoundStat ends the scan,
     * so at most one device is taken per probe.
     */
    private void setLanDev() {
        if (lan_dev == null || lan_dev.length <= 0) {
            return;
        }
        List<LanDevInfo> lanDevInfos = new ArrayList<>();
        for (LanDevInfo info : lan_dev) {
            if (info == null || !isInExactConfigTime(info)) {
                lanDevInfos.add(info);
                continue;
            }

            // Entries passing the exact window go straight to checkFoundLanDev, without the
            // base_dev comparison the second pass makes.
            if (checkFoundLanDev(info)) {
                return;
            }
        }
        for (LanDevInfo info : lanDevInfos) {
            if (info == null) {
                continue;
            }
            Log.Activity.d("search device " + info.toString());
            if (!isSearchedDev(info)) {
                Log.Activity.d("search device sn " + info.dev_sn + " is ignored");
                continue;
            }
            if (checkFoundLanDev(info)) {
                return;
            }
        }
    }

    /**
     * With linkage on, a device recorded in a non-zero community other than the current one pauses
     * the timer, stops the wave and asks the user; true means login waits for the dialog. If
     * linkage is off or the message cannot be built, false lets login start at once.
     */
    private boolean checkScanDeviceInOtherCommunity(long dev_sn)
    {
        if (ConfigUtils.is_support_linkage)
        {//增加多区域处理
            int community = LinkageManager.getInstance().findDevCommunity(dev_sn);
            if (community != 0 && community != LinkageManager.getInstance().getCurrentCommunityId())
            {//不是当前区域
                String msg = getCommunityConfictMsg(dev_sn, community);
                if (msg != null)
                {
                    cDownTimer.pause(true);
                    cancalWaveAnimation();
                    showCommunityConfictDialog(msg, community);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Builds the conflict text by replacing XX with the device name, YY with its recorded
     * community name and ZZ with the current community name. It returns null, and only logs, when
     * the device or either community name is missing.
     */
    private String getCommunityConfictMsg(long new_sn, int old_community)
    {
        String msg = null;
        int curCommunity = LinkageManager.getInstance().getCurrentCommunityId();
        DevInfo dev = LinkageManager.getInstance().findDevBySn(new_sn);
        LinkageCommunityExport oldCommunity = LinkageManager.getInstance().findCommmunityById(old_community);
        LinkageCommunityExport newCommunity = LinkageManager.getInstance().findCommmunityById(curCommunity);
        if (dev == null)
        {
            Log.Activity.e("can not find devinfo, sn " + new_sn);
        }
        else
        {
            if (oldCommunity == null || TextUtils.isEmpty(oldCommunity.name))
            {//没找到，不显示
                Log.Activity.e("community error " + old_community);
            }
            else
            {
                if (newCommunity == null || TextUtils.isEmpty(newCommunity.name))
                {//没找到，不显示
                    Log.Activity.e("current community error " + curCommunity);
                }
                else
                {
                    msg = getString(R.string.quik_config_community_confict_msg).replace("XX", WuDev.getWuDevName(dev))
                            .replace("YY", oldCommunity.name).replace("ZZ", newCommunity.name);
                }
            }
        }
        return msg;
    }
    
    
    /*=====================AlterDiglog===============*/
    /**
     * 
     * @ 功能描述:高级配置提示
     */
    private void showAdvanceConfigRemind(){
        cancalWaveAnimation();
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle((String) null);
        cDialog.setMsg(getString(R.string.config_fail_remind_advance_config));
        cDialog.setCancelable(false);
        cDialog.setPositiveButton(getString(R.string.common_yes), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mCurAdvanceConfigStep = 0;
                isAdvanceConfigMode = true;
                startAdvanceConfig(mCurAdvanceConfigStep);
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.common_no), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                enterIdleStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

   /**
    * 
    * @ 功能描述:Ap请配置提示
    */
    private void showApConfigDialog(){
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerModeActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_ap_title));
        cDialog.setMsg(getString(R.string.smart_config_mode_ap_msg));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(!prepareConfig()){
                    return ;
                }
                cDialog.dismiss();
                enterPhoneAPModeStat();
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
        enterIdleStat();
    }
    
    /**
     * Offers the diagnosis page with the current ssid and pwd; its result comes back to
     * onActivityResult under request code 4097. The page goes idle behind the dialog.
     */
    private void showConfigDiagnosisPageDialog(){
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerModeActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setMsg(getString(R.string.config_diagnosis_msg));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setPositiveButton(getString(R.string.config_diagnosis_at_once), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                cDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                bundle.putString("password", pwd);
                Intent intent = new Intent();
                intent.setClass(SmartSocketConfigerModeActivity.this, SmartConfigDiagnosisActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4097);
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    /**
     * 
     * @ 功能描述:模式切换提示
     */
    private void showModeChangeDialog()
    {
        View view = getLayout(R.layout.pop_tips);
        View view4 = view.findViewById(R.id.lin_tips_3);
        TextView tvTip1 = (TextView) view.findViewById(R.id.txt_tip_title);
        TextView tvTip2 = (TextView) view.findViewById(R.id.txt_tip1);
        TextView tvTip3 = (TextView) view.findViewById(R.id.txt_tip2);
        tvTip1.setText(getString(R.string.smart_config_mode_change_msg_title));
        tvTip2.setText(getString(R.string.smart_config_mode_change_msg1));
        tvTip3.setText(getString(R.string.smart_config_mode_change_msg2));
        view4.setVisibility(View.GONE);
        final CustomSlidDialog cDialog = CustomSlidDialog
                .msgDefualtDialog(SmartSocketConfigerModeActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(view);
        cDialog.setPositiveButton(getString(R.string.smart_config_mode_change_positive),
                new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (!prepareConfig()) {
                            return;
                        }
                        cDialog.dismiss();
                        showApConfigDialog();
                    }});
        cDialog.setNegativeButton(
                getString(R.string.smart_config_mode_change_negtivie),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        enterIdleStat();
                    }
                });
        cDialog.show();
        enterIdleStat();
    }
    
    /**
     * 
     * @ 功能描述:WifiPwd提示
     */
    private void showNullWifiPwdConfirDialog(){
      
        View view = getLayout(R.layout.pop_tips_nopwd);
        TextView ssid_view = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
        ssid_view.setText(ssid);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerModeActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerModeActivity.this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(view);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (prepareConfig()) {
                    if (configerMode == CONFIGER_MODE_AP) {
                        enterPhoneAPModeStat();
                    } else {
                        enterMultiStat();
                    }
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
        enterIdleStat();
    }
    
    
    /**
     * 
     * @ 功能描述:2.4G wifi 提示
     */
    private void showConfirWifiStatuDialog(){

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerModeActivity.this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_config_mode_remind));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
        enterIdleStat();
    }
    
    /**
     * Both buttons resume the timer and wave and go on to login; no first switches the current
     * community to the device's recorded one. setCancelable(false) leaves only the buttons to
     * close it, so the paused timer is resumed.
     */
    private void showCommunityConfictDialog(String msg, final int old_community)
    {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.kind_remind));
        cDialog.setMsg(msg);
        cDialog.setCancelable(false);
        cDialog.setPositiveButton(getString(R.string.common_yes), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWaveAnimation();
                cDownTimer.pause(false);
                enterLoginModeStat();
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.common_no), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchCommunity(old_community);
                showWaveAnimation();
                cDownTimer.pause(false);
                enterLoginModeStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }
    
    /**
     * Changes the current community and sends the update-device-list broadcast.
     */
    private void switchCommunity(int community)
    {
        LinkageManager.getInstance().setCurrentCommunity(community);
        sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
    }

    /**
     * A touch-down on the wave area hides the keyboard and viewSpace when a focused view has a
     * window, and only then consumes the down event. A touch-up calls performClick, and no other
     * event is consumed.
     */
    private void setCancelSoftwareListener()
    {
        rlWaveView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch (View baseView, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = getCurrentFocus();
                    boolean ret = false;
                    if (view != null && view.getWindowToken() != null) {
                        InputMethodManager manager = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(view.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        ret = true;
                        viewSpace.setVisibility(View.GONE);
                    }
                    return ret;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        baseView.performClick();
                    }
                    return false;
                }
            }
        });
    }


    /**
	 * 显示配置成功的设备列表
	 */
    private void showDevList(DevInfo dev){
        // Replaces the wave container with the result list holding the one device. The timer's
        // remaining time is read before the timer is cancelled, and the row shows it with an s
        // suffix.
        data.clear();
        listView.setVisibility(View.VISIBLE);
        relLayoutContainer.setVisibility(View.GONE);
        /**
         * 添加数据
         */
        DevData devData = new DevData();
        devData.dev = dev;
        devData.configerTime = cDownTimer.getRemainTime();
        cDownTimer.cancel();
        data.add(devData);
        mAdapter.notifyDataSetChanged();
    }
    
    private void cancalWaveAnimation(){
        drvWave.stopAnim();
    }

    private void showWaveAnimation(){
        drvWave.startAnim();
    }
    
    /**
     * Shows the add-device guide on each start when the option is on.
     */
    @Override  
    protected void onStart() {  
      super.onStart();
      if(ConfigUtils.is_support_add_guide) {
          showHtlGuide();
      }
    }  
    
    @Override  
    protected void onStop() {  
      // Closes and drops any open guide when the page stops; onStart builds a new one next time.
      super.onStop();
      if(guideAddDevHelper != null)
      {
          guideAddDevHelper.dismiss();
          guideAddDevHelper = null;
      }
    }
    
    /**
     * Runs only if the guide has not been shown before. It hides the keyboard, then after 500 ms
     * points the guide at a spot a quarter across and half down the password field, and at one
     * centred and three fifths down the start button. Closing the guide clears the helper and
     * returns focus and the keyboard to the password field.
     */
    @SuppressWarnings("deprecation")
    private void showHtlGuide()
    {
        guideAddDevHelper = new GuideAddDevHelper(this, 1);
        if(!guideAddDevHelper.getGuideShowStatu())
        {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            etPwd.postDelayed(new Runnable() {
                @Override
                public void run() {
                 
                    guideAddDevHelper.createAndInitGuideView();
                    int location[] = new int[2]; 
                    etPwd.getLocationOnScreen(location);//获得在整个屏幕中的位置
                    Point point1 = new Point(location[0] + etPwd.getWidth() / 4, location[1] + etPwd.getHeight() / 2);
                    Log.Activity.i("location[0] = " + location[0] + ",location[1] = " + location[1] + ",point1 = " + point1.toString());
                    
                    btnBegin.getLocationOnScreen(location);
                    Point point2 = new Point(location[0] + btnBegin.getWidth() / 2, location[1] + btnBegin.getHeight() * 3 / 5);
                    Log.Activity.i("location[0] = " + location[0] + ",location[1] = " + location[1] + ",point2 = " + point2.toString());
                    
                    guideAddDevHelper.setPosition(point1, point2);
                    guideAddDevHelper.show(new Runnable(){
                        @Override
                        public void run() 
                        {
                            guideAddDevHelper = null;
                            etPwd.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    etPwd.requestFocus();
                                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    manager.showSoftInput(etPwd, 2);//强制打开键盘
                                    Log.Activity.e("open the inputMethod .....");
                                }
                            });
                            Log.Activity.e("click the input password....");
                        }
                    });
                }
            }, 500L);
            
        }
        
    }
    
    /**
     * Cancelled results are ignored. For the diagnosis request, a finished diagnosis closes this
     * page. Otherwise the real type (6 when absent) selects supportConfigDevs, and the
     * start-hotspot flag starts hotspot sending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if(requestCode == 4097)
        {
            int realType = data.getIntExtra("com.galmevo.config.diagnosis.page", 6);
            boolean diagnosisResult = data.getBooleanExtra("com.galmevo.config.diagnosis.finish", false);
            if(diagnosisResult)
            {
                finish();
                return;
                
            }
            boolean isStartApConfig =  data.getBooleanExtra("com.galmevo.config.diagnosis.startap", false);
            supportConfigDevs = ShareData.getDevTypeCallback().getWuDevByRealTypeInfo(realType);
            if(isStartApConfig){
                enterPhoneAPModeStat();
            }
        }
    }




    /**
     * Builds a send intent with the file as a stream and lets the user pick a client; the second
     * setType replaces the first.
     */
    public void sendDebugTxt(String path){
        String[] tos = {"debug@mail.example"};
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_TEXT, "iWUHome SmartConfig Debug Infomation");
        intent.putExtra(Intent.EXTRA_SUBJECT, "iWUHome Debug");
        Uri uri = Uri.parse("file://" + path);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("text/*");
        intent.setType("message/rfc822");
        
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Result row: the device and the remaining time recorded by showDevList.
     */
    private class DevData
    {
        private DevInfo dev;
        private int configerTime;
    }
    
    /**
     * Row views for the result list: the main content is hidden and the extension area, with title
     * and details, is used.
     */
    private class ParaItemHodler
    {
        private View itemRoot;
        private RelativeLayout itemExt;
        private TextView extTitle;
        private TextView extDesc;
        private View bar;
        public ParaItemHodler(ViewGroup parent)
        {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_para_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            bar.setVisibility(View.GONE);
            itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
            extTitle = (TextView) itemRoot.findViewById(R.id.ext_decs);
            extDesc = (TextView) itemRoot.findViewById(R.id.txt_details);
            extDesc.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Adapter over data; a new row stores its holder in the view tag, and a recycled row reads it
     * back.
     */
    private class ItemAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ParaItemHodler holder;
            if (convertView != null)
            {
                holder = (ParaItemHodler) convertView.getTag();
            }
            else
            {
                holder = new ParaItemHodler(parent);
                convertView = holder.itemRoot;
                convertView.setTag(holder);
            }
            
            DevData devData = data.get(position);
            if (devData != null && devData.dev != null)
            {
                // The title shows the serial and the details the recorded time with an s suffix.
                holder.extTitle.setText(String.valueOf(devData.dev.sn));
                holder.extDesc.setText(String.valueOf(devData.configerTime)+"s");
            }
            return convertView;
        }
    }
    
    /**
     * This is a debug handler. use this to debug the newly-add-device operation.
     */
    public class DebugHandler {
        
        /**
         * Debug file path under the app directory on external storage, fixed at construction.
         */
        private String CONFIG_DEBUG_FILE_PATH;
        /**
         * Timestamp prefix for each log line, down to milliseconds, in the default locale.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());
        private StringBuffer sBuffer;
        
        public DebugHandler(Context context) {
            FileUtils fileUtils = new FileUtils(context);
            CONFIG_DEBUG_FILE_PATH = fileUtils.getSDPATH() + "/" + fileUtils.dirForApp() + "/config_debug/smart_config_debug";
        }
        
        private String formatCurrentTime() {
            return format.format(new Date(System.currentTimeMillis()));
        }
        
        /**
         * Starts the buffer with a timestamped header line, then appends any existing file
         * content, read in 512-byte chunks as UTF-8. Without a file it creates the directories and
         * an empty file, and failures are only logged.
         */
        private void getOrBuildBuffer() {
            sBuffer = new StringBuffer(formatCurrentTime()).append(":").append("on page init").append("\n");
            File f = new File(CONFIG_DEBUG_FILE_PATH);
            if (f.exists()) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(f);
                    byte[] b = new byte[512];
                    int len;
                    while ((len = is.read(b)) != -1) {
                        sBuffer.append(new String(b, 0, len, "UTF-8"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    if (!f.getParentFile().mkdirs()) {
                        Log.Activity.e("zzzccc make dirs failed.");
                    }
                    if (!f.createNewFile()) {
                        Log.Activity.e("zzzccc create new file failed.");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * The buffer is built on the first append, so earlier file content sits after the first
         * header line and before the new entries.
         */
        public void appendSmartConfigDebugString(String dbStr) {
            if (sBuffer == null) {
                getOrBuildBuffer();
            }
            sBuffer.append(formatCurrentTime()).append(":").append(dbStr).append("\n");
        }
        
        /**
         * Overwrites the file with the whole buffer, which already holds the earlier content; a
         * file that cannot be opened only prints the error.
         */
        public void saveDebugInfo() {
            PrintStream out = null;
            try {
                out = new PrintStream(new FileOutputStream(CONFIG_DEBUG_FILE_PATH));
                out.print(sBuffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
