/*
 * Provisions a new device onto the phone's Wi-Fi. The entered password is broadcast, and LAN probe
 * results are searched for a device whose reported success time fits the elapsed time. That device
 * is logged into with a fixed default password before its type's next page opens. A 240-second
 * countdown multicasts until 80 seconds remain, sends from a phone hotspot until 20 remain, then
 * only waits. If it ends with no device, a twelve-step advanced run with its own step timer may
 * follow. The shared integer configStatus links timer ticks, library callbacks and dialogs, and
 * most enter methods log and ignore calls from unexpected states.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * Activity for the flow. It overrides the BaseActivity hooks CallbackHandler, CallbackNetChange,
 * initSubView and baseViewOnClickListerCallBack to receive event codes, network changes, view
 * setup and clicks. The fields below fall into groups: run state, timing constants, views and
 * advanced-run data.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmartSocketConfigerTwoActivity extends BaseActivity {

        /**
         * 调试开关
         */
        private static final boolean DEBUG_CONFIG = false;

        /**
         * 是否支持高级配网
         */
        private static final boolean IS_SUPPORT_ADVANCE_CONFIG = true;
        /**
         * 是否检查设备所属社区冲突
         */
        private static final boolean IS_SUPPORT_CHECK_COMMUNITY = true;
        /**
         * 搜索设备倒计时
         */
        private        int                                                                                mCoundDownTime             = 0;
        /**
         * 一键配置状态
         */
        private int                                                                              configStatus               = CONFIG_STATUS_IDLE;
        /**
         * 局域网探测到的设备列表
         */
        private        LanDevInfo[]                                                                      lan_dev;
        /**
         * 配网前已探测到的设备列表
         */
        private        LanDevInfo[]                                                                      base_dev;
        /**
         * Name of the network being provisioned. It is refreshed from WifiConnect in
         * initDataAndView, prepareConfig and on SSID taps. It is sent to the library together with
         * pwd and is also appended to the key under which the password is remembered.
         */
        private        String                                                                            ssid;
        /**
         * When non-zero, enterLanDevFoundStat rejects any probed serial that differs from it. At
         * zero, every non-zero serial may be accepted.
         */
        private        long                                                                              apDevSn                    = 0;
        /**
         * Serial of the device chosen from the probe list; zero means none yet. Login, callback
         * matching and the next-page bundle all read it. enterStopStat and finishPage reset it to
         * zero, so later callbacks match nothing.
         */
        private        long                                                                              newDevSn                   = 0;
        /**
         * wifi连接类
         */
        private        WifiConnect                                                                       wifiConnect;
        /**
         * Counts re-add attempts after a login failure in linkage mode. It is reset on each entry
         * to the login state and capped by MAX_RELOGIN_COUNT.
         */
        private        int                                                                               reloginCounter             = 0;
        /**
         * Result of adding the device for a phone user. It is only checked for null after the add
         * and is cleared by finishPage.
         */
        private        OperResult                                                                        opret;
        /**
         * Handle taken from the launching intent (0 when absent) and passed to CLib.ClUserAddDev
         * for phone users.
         */
        private        int                                                                               user_handle;
        private        GuideAddDevHelper guideAddDevHelper          = null;
        /**
         * Number of steps in each advanced group. Multiples of it (3, 6 and 9) are the boundaries
         * used to pick step durations, sending modes and elapsed-time formulas.
         */
        private static final int         ADVANCE_CONFIG_GROUP_STEP = 3;
        private        InputMethodManager inputMMgr                 = null;

        /***************   一键配置状态 begin   ***************/
        // idel状态。一键配置还未开始
        private static final int CONFIG_STATUS_IDLE = 0;
        // stop状态，一键配置没有找到设备
        private static final int CONFIG_STATUS_STOP = 1;
        // Found状态，设备搜索到，准备登录
        private static final int CONFIG_STATUS_FOUND = 2;
        // AP配网收到设备响应，重新开启wifi搜索设备
        private static final int CONFIG_STATUS_AP_RESPONSE = 3;
        // AP配网状态
        private static final int CONFIG_STATUS_WORKING_AP = 5;
        // 组播配网状态
        private static final int CONFIG_STATUS_WORKING_MUT = 4;
        // 配网过程中的等待状态，此时配置已停止，等待搜索设备
        private static final int CONFIG_STATUS_WORKING_WAITING = 6;
        // 登录设备状态
        private static final int CONFIG_STATUS_LOGIN = 7;
        /***************   一键配置状态 end   ***************/

        private static final int CONFIG_NO_ERR = 0;
        /**
         * Codes passed to enterStopStat to choose the toast. NOT_FOUND shows the config-failed
         * text and LONGI_FAIL shows the found-device text. TIME_OVER shows the found-device text
         * only if the run had reached AP_RESPONSE or LOGIN, and CONFIG_NO_ERR shows nothing.
         */
        private static final int CONFIG_ERR_LONGI_FAIL = -1;
        private static final int CONFIG_ERR_NOT_FOUND = -2;
        private static final int CONFIG_ERR_TIME_OVER = -3;

        /***************   高级配网 begin   ***************/
        /**
         * 高级配网各阶段时长(秒)
         */
        private static final int SF_ADVANCE_FIRST_AP_TIME = 40;
        private static final int SF_ADVANCE_LAST_AP_TIME = 50;
        /**
         * WIFI_WAIT is the remaining-second mark at which each Wi-Fi step (0-5) stops sending and
         * waits for probe results. AP_WAIT is the mark at which the last step pauses and reopens
         * Wi-Fi.
         */
        private static final int SF_ADVANCE_CONFIG_WIFI_WAIT = 10;
        private static final int SF_ADVANCE_CONFIG_AP_WAIT = 30;
        /**
         * Step lengths read by getAdvanceConfigTime and getCountDownTime. BROD is 50 s for steps
         * 0-2 and the final step 11, MULTI 30 s for steps 3-5, AP_BROD 40 s for steps 6-8 and
         * AP_MULTI 20 s for steps 9-10.
         */
        private static final int SF_ADVANCE_CONFIG_AP_BROD = 40;
        private static final int SF_ADVANCE_CONFIG_BROD = 50;
        private static final int SF_ADVANCE_CONFIG_AP_MULTI = 20;
        private static final int SF_ADVANCE_CONFIG_MULTI = 30;

        /**
         * 高级配网等待状态
         */
        private static final int SF_ADVANCE_LIST_STATE_WAIT = 0;
        /**
         * 高级配网活动状态
         */
        private static final int SF_ADVANCE_LIST_STATE_ACTIVE = 1;
        /**
         * 高级配网已尝试完成状态
         */
        private static final int SF_ADVANCE_LIST_STATE_DONE = 2;

        /**
         * 总项目条
         */
        private static final int MAX_CONFIG_TYEP = 12;
        /**
         * SF_COUNT_CONFIG is the sending length handed to the multicast call. It equals the 160
         * seconds between the start (240) and SF_POINT_END_MULT_CONFIG (80). The SF_POINT_END
         * values are remaining seconds: at 80 sending moves to the hotspot, at 20 the hotspot
         * stops, and at 95 or below isSearchedDev relaxes its time check for camera and RFGWS3
         * types.
         */
        private static final int SF_COUNT_CONFIG = 160;
        private static final int SF_COUNT_SPACE = 1000;
        private static final int SF_POINT_END_MULT_CONFIG = 80;
        private static final int SF_POINT_END_AIRKSISS_CONFIG = 95;
        private static final int SF_POINT_END_AP_CONFIG = 20;
        /**
         * 240000 ms, the same 240 seconds as MAX_SEARCH_TIMER, from which getCountDownTime
         * subtracts the remaining seconds.
         */
        private static final int SF_COUNT_DOWN = 240000;
        /**
         * 配网时间判断的误差(秒)
         */
        private static final int THRESHOLD_VALID_TIME = 2;



        /**
         * 高级配网列表项Adapter
         */
        private AdvanceConfigAdapter advanceAdapter;
        /**
         * 界面元素
         */
        private TextView etSsid;
        private EditText etPwd;
        // 配网过程中的波纹区域
        private View rlWaveView;
        // 配网失败提示区域
        private View rlConfigFail;
        // 点击图标
        private Button btnBegin;
        // 配网失败原因
        private TextView tvFailWhy;
        /**
         * Ring animation shown while a normal run is sending. It is started and stopped only
         * through showWaveAnimation and cancalWaveAnimation.
         */
        private            DrawRingView drvWave;
        /**
         * 倒计时类
         */
        private CountDownTimer cDownTimer;
        /**
         * 高级配网列表
         */
        private ListView       advanceList;
        /**
         * 高级配网内容
         */
        private ViewGroup      advanceContainer;
        /**
         * 高级配网显示标题
         */
        private TextView       advanceConfigTitle;
        /**
         * 当前高级配网步骤
         */
        private int            mCurAdvanceConfigStep;
        /**
         * Per-step timer of the advanced run. initAdvanceConfigTimer creates it once with zero
         * length, and startAdvanceConfig restarts it with each step's duration.
         */
        private CountDownTimer mAdvanceTimer;
        /**
         * 高级配网序列
         */
        private int[]          mAdvanceConfigSteps          = {7, 9, 12, 1, 3, 6};
        /**
         * 高级配网是否已经开始
         */
        private boolean        isAdvanceConfigMode          = false;

        /**
         * Called with the new network state; it acts only when that state is 1. The last advanced
         * step, which its timer paused at 30 remaining seconds while Wi-Fi reconnects, resumes
         * only if SystemInfo also reports state 1. A run that is waiting on probe results restarts
         * LAN probing.
         */
        @Override
        protected void CallbackNetChange(int net_state) {
            // 高级配网断网恢复，如果之前已经到了最后，直接继续
            if (net_state == 1) {
                if (isAdvanceConfigMode && mCurAdvanceConfigStep == MAX_CONFIG_TYEP - 1 && mCoundDownTime == SF_ADVANCE_CONFIG_AP_WAIT && SystemInfo.getInstance().netState == 1) {
                    mAdvanceTimer.pause(false);
                }

                // 正在探测家庭网络设备
                if (configStatus == CONFIG_STATUS_WORKING_WAITING) {
                    /*
                     * 在等待PING设备列表时，重新启动了局部PING
                     */
                    CLib.ClStartProbeDevices();
                }
            }
        }
        /**
         * Prefix of the remembered-password key. The current ssid is appended, so each network
         * keeps its own saved password.
         */
        private static final String LOCAL_REF_KEY_PWD = "key.pwd.";
        /**
         * 选中记住密码时，需要保存用户的密码
         */
        private static final String LOCAL_REF_KEY_PWD_REMEMBER = "key.pwd.remember";
        /**
         * 明文显示密/密码，选中是，显示明文，反之暗文
         */
        private static final String LOCAL_REF_KEY_PWD_VISIBLE = "key.pwd.visible";
        /**
         * Password input wrapper. Its checked state is stored inverted under
         * LOCAL_REF_KEY_PWD_VISIBLE.
         */
        private              EditInputLayout mEditLayout;
        /**
         * Remember-password checkbox. Its selected state decides whether saveLocalRef writes the
         * password.
         */
        private              FreeTintImageViewLib mPwdRemCbView;
        /**
         * Password read from etPwd by prepareConfig and sent with ssid. An empty value goes
         * through a confirmation dialog before multicast starts.
         */
        private              String          pwd;
        /**
         * Password used for every add, login retry and login change of the new device.
         */
        public static final  String          DEFAULT_PASSWORD       = "123456";
        /**
         * Fixed hotspot name and password that startAp turns on.
         */
        private static final String          DEFAULT_PHONE_SSID     = "ap_config";
        private static final String          DEFAULT_PHONE_PASSWORD = "smartconfig";
        /**
         * Numeral strings loaded once in initAdvanceConfig and used to label the advanced-step
         * rows.
         */
        private              String[]        numberStrings;
        /**
         * 输入密码时显示的占位区域
         */
        private              View            viewSpace;

        /**
         * 最大重新登录次数
         */
        private static final int MAX_RELOGIN_COUNT = 3;
        /**
         * 普通配网总时长(秒)
         */
        private static final int MAX_SEARCH_TIMER    = 240;

        /**
         * Debug log writer whose file the more menu saves and sends.
         */
        private DebugHandler debugHandler;

        /**
         * Resets the page to its ready state from any status. The ring area is shown, the failure
         * panel hidden, the countdown cancelled, the inputs unlocked and focused, and the
         * remaining time cleared. cDownTimer must already exist, which is why initDataAndView
         * calls initTimer first.
         */
        private void enterIdleStat() {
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

        /**
         * Starts multicast sending. From the hotspot state it first stops sending and reconnects
         * Wi-Fi, and from idle it starts the countdown and the ring. A second call while already
         * multicasting does nothing, and any other state is logged and ignored.
         */
        private void enterMultiStat() {
            if (configStatus == CONFIG_STATUS_WORKING_AP) {
                // ap切换到组播配网
                stopConfig(configStatus);
                // Multicast needs the phone back on the Wi-Fi network, so failing to close the
                // hotspot or open Wi-Fi ends the run here.
                if (!startWifi()) {
                    enterStopStat(CONFIG_NO_ERR);
                    AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
                    return;
                }
            } else if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                // 已经是组播配网
                return;
            } else if (configStatus == CONFIG_STATUS_IDLE) {
                // 设备默认配网状态
                cDownTimer.start();
                showWaveAnimation();
            } else {
                Log.CLib.e("一键配置状态错误 " + configStatus);
                return;
            }

            startConfig(CONFIG_STATUS_WORKING_MUT);
        }

        /**
         * Switches to hotspot sending from multicast, idle or waiting. base_dev is refreshed
         * first, while the phone is still on the LAN, so devices seen before the switch count as
         * already present. If the hotspot cannot start, the current mode is kept; from idle the
         * page is reset.
         */
        private void enterPhoneAPModeStat() {
            if (configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_IDLE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
                base_dev = CLib.ClGetProbeList();
                if (!startAp()) {
                    Log.CLib.e("一键配置 启动ap失败 继续wifi配置" + configStatus);
                    if (configStatus == CONFIG_STATUS_IDLE) {
                        enterIdleStat();
                    }
                    return;
                }
                // Only a start from idle (the AP-mode dialog) needs the countdown and ring here.
                // The 80-second tick arrives with both already running.
                if (configStatus == CONFIG_STATUS_IDLE) {
                    showWaveAnimation();
                    cDownTimer.start();
                }

                startConfig(CONFIG_STATUS_WORKING_AP);
                // startConfig sets the status on success and calls enterStopStat on failure. This
                // check keeps STOP rather than overwriting it.
                if (configStatus != CONFIG_STATUS_STOP) {
                    configStatus = CONFIG_STATUS_WORKING_AP;
                }

            } else {
                Log.CLib.e("一键配置状态错误 " + configStatus);
                return;
            }
        }

        /**
         * Marks that sending has ended and only probe results are awaited. It is valid only from
         * hotspot or multicast sending and changes no timers.
         */
        private void enterWaitStat() {
            if (configStatus == CONFIG_STATUS_WORKING_AP || configStatus == CONFIG_STATUS_WORKING_MUT) {
                configStatus = CONFIG_STATUS_WORKING_WAITING;
            } else {
                Log.CLib.e("一键配置状态错误 " + configStatus);
                return;
            }
        }

        /**
         * Accepts a probed serial as the new device. It refuses when the state cannot take a
         * device, when the serial is zero, or when apDevSn is set and differs. On acceptance it
         * records newDevSn and FOUND, then either shows the community dialog (login waits for its
         * buttons) or logs in at once. Both outcomes return true, so setLanDev stops searching.
         */
        private boolean enterLanDevFoundStat(long devsn) {
            if (configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_WORKING_WAITING) {
                // 处于可接收新设备的状态
            } else {
                Log.Activity.e("一键配置状态错误 " + configStatus);
                return false;
            }

            if (devsn == 0) {
                return false;
            } else if (apDevSn != 0 && apDevSn != devsn) {
                return false;
            }

            newDevSn = devsn;
            configStatus = CONFIG_STATUS_FOUND;

            // 验证设备所属社区是否冲突
            if (IS_SUPPORT_CHECK_COMMUNITY) {
                if (checkScanDeviceInOtherCommunity(devsn)) {
                    return true;
                }
            }
            enterLoginModeStat();
            return true;
        }

        /**
         * Stops sending and starts the login of newDevSn; its outcome is read later in
         * CallbackHandler. It is reached from FOUND directly or from the community dialog, and it
         * resets reloginCounter for the retry limit.
         */
        private void enterLoginModeStat() {
            if (configStatus == CONFIG_STATUS_FOUND || configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
                // 处于可登录设备的状态
            } else {
                Log.Activity.e("一键配置状态错误 " + configStatus);
                return;
            }

            stopConfig(configStatus);

            loginDevice(newDevSn);
            // 进入登录设备状态
            configStatus = CONFIG_STATUS_LOGIN;
            reloginCounter = 0;
        }

        /**
         * Reached on event code 907. While hotspot sending is active it stops it, reopens Wi-Fi
         * and moves to AP_RESPONSE, where probe updates are searched again. Any other state is
         * logged and ignored.
         */
        @Deprecated
        private void enterLanDeviceProbeStat() {
            if (configStatus == CONFIG_STATUS_WORKING_AP) {
                stopConfig(configStatus);
                // 重新开启WIFI
                startWifi();
                // ap配置模式跳到搜索配置设备的状态
                configStatus = CONFIG_STATUS_AP_RESPONSE;
            } else {
                Log.CLib.e("一键配置状态错误 " + configStatus);
                return;
            }
        }

        /**
         * Support is judged by the probe entry's dev_type and ext_type against the app's Config
         * list.
         */
        private boolean isSupportDev(@NonNull LanDevInfo scanDev) {
            return Config.getInstance(this).isAppSupportDevice(scanDev.dev_type, scanDev.ext_type);
        }

        /**
         * An entry becomes the new device only if its type is supported and enterLanDevFoundStat
         * accepts it. Unsupported entries are logged, and false lets the caller try the next
         * entry.
         */
        private boolean checkFoundLanDev(@NonNull LanDevInfo devInfo) {
            if (isSupportDev(devInfo)) {
                if (enterLanDevFoundStat(devInfo.dev_sn)) {
                    Log.Activity.d("sm config found device sn " + devInfo.dev_sn);
                    return true;
                }
            } else {
                Log.Activity.d("search device sn " + devInfo.dev_sn + " is not support");
            }

            return false;
        }

        /**
         * Ends the run from any state and shows the failure panel. It stops sending, both timers
         * and the ring, and clears newDevSn and advanced mode. Example: a normal run that reaches
         * zero while in LOGIN calls this with LONGI_FAIL and shows the found-device toast.
         */
        private void enterStopStat(int configErr) {
            if (configErr != 0) {
                if (configErr == CONFIG_ERR_NOT_FOUND) {
                    AlertToast.showAlertCenter(this,getString(R.string.config_fail));
                } else if (configErr == CONFIG_ERR_LONGI_FAIL) {
                    AlertToast.showAlertCenter(this,getString(R.string.smart_config_found_dev));
                }  else {
                    if(configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_LOGIN){
                        AlertToast.showAlertCenter(this,getString(R.string.smart_config_found_dev));
                    }
                }
            }

            stopConfig(configStatus);
            cDownTimer.cancel();
            newDevSn = 0;
            cancalWaveAnimation();
            rlWaveView.setVisibility(View.GONE);
            rlConfigFail.setVisibility(View.VISIBLE);
            stopAdvanceConfig();
            // Only a run stopped while waiting reopens Wi-Fi here. A failure is reported with a
            // toast but does not change the outcome.
            if(configStatus == CONFIG_STATUS_WORKING_WAITING) {
                if (!startWifi()) {
                    AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
                }
            }
            // The status is set last because the toast choice and the waiting check above both
            // read the previous status.
            configStatus = CONFIG_STATUS_STOP;
            isAdvanceConfigMode = false;
            return;
        }

        /**
         * Passes the device handle (under both dev_handle and handle), the new serial and a
         * new-device flag to the device type's callback, which picks the next page from sub_type
         * and ext_type. It must run before finishPage clears newDevSn.
         */
        private void gotoNextPage(DevInfo devInfo) {
            Bundle bundle = new Bundle();
            bundle.putInt("dev_handle", devInfo.handle);
            bundle.putLong("dev_sn", newDevSn);
            bundle.putBoolean("is_new_config_dev", true);
            bundle.putInt("handle", devInfo.handle);
            ShareData.getDevTypeCallback().gotoSmartconfigNextPage(devInfo.sub_type, devInfo.ext_type, this, bundle);
        }

        /**
         * Returns a step's length in milliseconds for index 0-11: steps 0-2 get 50 s, 3-5 get 30
         * s, 6-8 get 40 s, 9-10 get 20 s and step 11 gets 50 s. Example: idx 7 is at least 6, is
         * not 11 and is below 9, so it gets SF_ADVANCE_CONFIG_AP_BROD, 40 * 1000 = 40000.
         */
        private int getAdvanceConfigTime(int idx) {
            int tmp;
            if (idx >= MAX_CONFIG_TYEP / 2) {
                if (idx == MAX_CONFIG_TYEP - 1) {
                    tmp = SF_ADVANCE_CONFIG_BROD;
                } else {
                    if (idx >= ADVANCE_CONFIG_GROUP_STEP * 3) {
                        tmp = SF_ADVANCE_CONFIG_AP_MULTI;
                    } else {
                        tmp = SF_ADVANCE_CONFIG_AP_BROD;
                    }
                }
            } else {
                if (idx >= MAX_CONFIG_TYEP / 4) {
                    tmp = SF_ADVANCE_CONFIG_MULTI;
                } else {
                    tmp = SF_ADVANCE_CONFIG_BROD;
                }
            }

            return tmp * 1000;
        }

        /**
         * Fills configStates with twelve waiting entries and resets the current step. View lookups
         * and the adapter are created only on the first call, while advanceList is still null.
         */
        private void initAdvanceConfig() {
            configStates.clear();
            mCurAdvanceConfigStep = 0;
            for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
                configStates.add(SF_ADVANCE_LIST_STATE_WAIT);
            }
            if (advanceList == null) {
                numberStrings = getResources().getStringArray(R.array.chines_normal_num);
                advanceContainer = (ViewGroup) subFindViewById(R.id.smart_config_advance_config_container);
                advanceList = (ListView) subFindViewById(R.id.config_avance_list);
                advanceConfigTitle = (TextView) subFindViewById(R.id.config_advance_title);
                advanceAdapter = new AdvanceConfigAdapter();
                advanceList.setAdapter(advanceAdapter);
            }
        }

        /**
         * Checks and captures what a run needs before any mode starts. It requires WifiConnect
         * state 3 and a non-empty SSID, re-reads the SSID and password, and snapshots the probe
         * list into base_dev before sending begins. The inputs are locked only on success. Every
         * start path calls this first and starts nothing when it returns false.
         */
        private boolean prepareConfig() {
            hideSoftware();
            // 检查WIFI打开
            if (wifiConnect.checkState() != 3) {
                AlertToast.showAlert(this, getString(R.string.check_wifi));
                return false;
            }
            refreshWifiSSID();
            pwd = etPwd.getText().toString();

            base_dev = CLib.ClGetProbeList();

            if (ssid == null || ssid.length() == 0) {
                AlertToast.showAlert(this, getString(R.string.check_wifi));
                return false;
            }
            setClickable(false);

            return true;
        }

        /**
         * Saves the current Wi-Fi configuration when Wi-Fi is on, then turns on the phone hotspot
         * with the fixed credentials. It returns WifiConnect's success flag.
         */
        private boolean startAp() {
            if (wifiConnect.isWifiEnabled()) {
                wifiConnect.saveCurwificonfig();
            }
            return wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
        }

        /**
         * Both calls run before their results are combined, so Wi-Fi is opened even when closing
         * the hotspot fails. It returns true only if both succeeded.
         */
        private boolean startWifi() {
            boolean closeflg = wifiConnect.closeWifiAp();
            boolean openflg = wifiConnect.openWifi();

            return closeflg && openflg;
        }

        /**
         * Clears the add result and the new serial before finishing, so callbacks arriving during
         * teardown match no device.
         */
        private void finishPage() {
            opret = null;
            newDevSn = 0;
            finish();
        }

        /**
         * Runs teardown after super.finish: it reopens Wi-Fi if the hotspot was sending, stops the
         * library's sending, and cancels and drops the countdown. The null check covers onCreate
         * calling finish before initTimer has run.
         */
        @Override
        public void finish() {
            super.finish();
            if (configStatus == CONFIG_STATUS_WORKING_AP) {
                startWifi();
            }
            stopConfig(configStatus);
            if (cDownTimer != null) {
                cDownTimer.cancel();
                cDownTimer = null;
            }
            cancalWaveAnimation();
        }

        /**
         * Every mode change and stop path goes through here to CLib.ClStopSmartConfig.
         */
        private void stopConfig(int configStatus) {
            CLib.ClStopSmartConfig();
        }

        /**
         * Cancels both timers. Either may still be null: the step timer exists only once an
         * advanced run has started, and the countdown only after a valid SSID was seen.
         */
        private void stopConfigTimer() {
            if (mAdvanceTimer != null) {
                mAdvanceTimer.cancel();
            }

            if (cDownTimer != null) {
                cDownTimer.cancel();
            }
        }

        /**
         * Decides from a DevInfo whether the run is done. An online device of a supported
         * sub_type/ext_type opens the next page and finishes. An online device of another type
         * finishes without a next page; both cases return true. An offline device with last_err 3
         * gets a login with DEFAULT_PASSWORD only when refreshall is true. Null and every other
         * case return false.
         */
        private boolean isDevExistAndPageChanged(DevInfo dev, boolean refreshall) {
            boolean ret = false;
            if (dev == null) {
                return false;
            }
            if (dev.is_online) {
                if (Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type)) {
                    AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                    gotoNextPage(dev);
                    finishPage();
                    return true;
                }
                ret = true;
            } else if (dev.last_err == 3) {
                if (refreshall) {
                    if (isPhoneUser) {
                        CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
                    } else {
                        if (ConfigUtils.is_support_linkage) {
                            UserManager.sharedUserManager().linkageConfigAddUser(String.valueOf(dev.sn), DEFAULT_PASSWORD);
                        } else {
                            UserManager.sharedUserManager().addUser(String.valueOf(dev.sn), DEFAULT_PASSWORD);
                        }
                    }
                }
            }

            if (ret) {
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                finishPage();
            }
            return ret;
        }

        /**
         * Adds the device by serial with DEFAULT_PASSWORD. Phone users go through
         * CLib.ClUserAddDev with user_handle; others go through UserManager, using the linkage
         * call when linkage is supported. The outcome is read later in CallbackHandler from the
         * device's or user's last_err.
         */
        private void loginDevice(long sn) {
            Log.Activity.d("scan dev sn = " + sn);
            // 登录这台设备
            if (isPhoneUser) {
                opret = CLib.ClUserAddDev(user_handle, String.valueOf(sn), DEFAULT_PASSWORD);
                if (opret == null) {
                    Log.Activity.e("Phone add config device error!");
                }
            } else {
                if (ConfigUtils.is_support_linkage) {
                    UserManager.sharedUserManager().linkageConfigAddUser("" + sn, DEFAULT_PASSWORD);
                } else {
                    UserManager.sharedUserManager().addUser("" + sn, DEFAULT_PASSWORD, true);
                }
            }
        }

        /**
         * Phone users look the device up directly. Other users find the user record by serial and
         * take its master device, which gives null while no record exists.
         */
        private DevInfo getDevInfo(long sn) {
            DevInfo devInfo = null;
            if (isPhoneUser) {
                devInfo = CLib.DevLookup(sn);
            } else {
                UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(sn);
                if (userInfo != null) {
                    devInfo = userInfo.getMasterDeviceInfo();
                }
            }
            return devInfo;
        }

        /**
         * Hides the keyboard and its spacer view together.
         */
        private void hideSoftware() {
            viewSpace.setVisibility(View.GONE);
            ViewUtils.tryHideSoftInput(this, etPwd);
        }

        private void showWaveAnimation() {
            drvWave.startAnim();
        }

        private void cancalWaveAnimation() {
            drvWave.stopAnim();
        }

        /**
         * Loads the two saved toggles (both default true) and, when remembering, the password
         * saved for the current ssid. The visibility flag is stored inverted relative to
         * mEditLayout's checked state: stored true gives setChecked(false), and saveLocalRef
         * writes !isChecked back. The cursor is moved to the end of the restored text.
         */
        private void restoreLocalRef() {
            LocalInfoStoreUtils storeUtils = LocalInfoStoreUtils.getInstance();
            boolean isVisible = storeUtils.restoreBoolean(LOCAL_REF_KEY_PWD_VISIBLE, true);
            boolean visible = !isVisible;
            boolean isRem = storeUtils.restoreBoolean(LOCAL_REF_KEY_PWD_REMEMBER, true);

            mEditLayout.setChecked(visible);
            mPwdRemCbView.setSelected(isRem);
            if (isRem) {
                String pwd = storeUtils.restoreString(LOCAL_REF_KEY_PWD + ssid, "");
                etPwd.setText(pwd);
                etPwd.setSelection(etPwd.getEditableText().length());
            }
        }

        /**
         * Called only after sending has started successfully, so a password is remembered only
         * once it was used. A null pwd is saved as an empty string. With remembering off, the
         * password saved earlier is left as it was.
         */
        private void saveLocalRef() {
            LocalInfoStoreUtils storeUtils = LocalInfoStoreUtils.getInstance();
            boolean visible = !mEditLayout.isChecked();
            boolean rem = mPwdRemCbView.isSelected();
            storeUtils.storeBoolean(LOCAL_REF_KEY_PWD_VISIBLE, visible);
            storeUtils.storeBoolean(LOCAL_REF_KEY_PWD_REMEMBER, rem);
            if (rem) {
                storeUtils.storeString(LOCAL_REF_KEY_PWD+ssid, pwd == null ? "" : pwd);
            }
        }

        /**
         * 取消输入框，波形框等输入需要隐藏键盘的，如果键盘开启，需要关闭
         */
        private void setCancelSoftwareListener() {
            // A touch-down on the ring area while a focused window exists hides the keyboard and
            // spacer and consumes the event, so that tap only closes the keyboard. Touch-up calls
            // performClick so the view's click handling still runs.
            rlWaveView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            viewSpace.setVisibility(View.GONE);
                            return true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return false;
                }
            });
        }

        /**
         * Locks or unlocks the start button and the SSID and password fields. prepareConfig locks
         * them and enterIdleStat unlocks them.
         */
        private void setClickable(boolean isClick) {
            btnBegin.setClickable(isClick);
            etSsid.setEnabled(isClick);
            etPwd.setEnabled(isClick);
            etPwd.setFocusable(isClick);
        }

        /**
         * Receives library events after the base class has handled them and dispatches on code.
         * Codes 3, 4 and 26 test whether the new device is ready, 11 reacts to last_err, and 2104
         * reports a failed add. 901 re-reads the probe list, and 907 moves from hotspot sending to
         * searching. The 3/4/26 and 11 branches act only while newDevSn is non-zero.
         */
        @Override
        public void CallbackHandler(int code, int handle, int err_no) {
            super.CallbackHandler(code, handle, err_no);
            Log.Activity.d(("xxxddd config event = " + code + ",handle=" + handle + ",err_no=" + err_no));
            switch (code) {
                case 3:
                case 4:
                case 26:
                    if (newDevSn != 0) {
                        DevInfo dev = getDevInfo(newDevSn);
                        if (dev != null) {
                            // For phone users any handle is accepted; otherwise the event must
                            // carry the device's own handle.
                            if (isPhoneUser || dev.handle == handle) {
                                if (isDevExistAndPageChanged(dev, false)) {
                                    if (!isPhoneUser) {
                                        // The user list is saved only once the page has moved on,
                                        // so the newly added user is kept.
                                        UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 11:
                    if (newDevSn != 0) {
                        if (isPhoneUser) {
                            DevInfo dev = CLib.DevLookup(newDevSn);
                            if (dev != null && dev.handle == handle) {
                                // last_err 3 changes the login to DEFAULT_PASSWORD, and 13 does
                                // nothing. Any other value removes the device, stops the run and
                                // shows the library's error text.
                                if (dev.last_err == 3) {
                                    // 设备存在，修改它的密码
                                    CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
                                } else if (dev.last_err != 13) {
                                    CLib.ClUserDelDev(dev.handle);
                                    enterStopStat(CONFIG_ERR_LONGI_FAIL);
                                    // 弹出错误提示框
                                    CLib.showLastError(getBaseContext(), dev.last_err);
                                }

                            }
                        } else {
                            UserInfo info = UserManager.sharedUserManager().findUserBySn(newDevSn);
                            // A missing record, or an event for another user's handle, is ignored.
                            if (info == null || info.UserHandle != handle) {
                                break;
                            }
                            if (info.last_err == 3) {
                                if (ConfigUtils.is_support_linkage) {
                                    UserManager.sharedUserManager().linkageConfigAddUser(info.username, DEFAULT_PASSWORD);
                                } else {
                                    UserManager.sharedUserManager().addUser(info.username, DEFAULT_PASSWORD);
                                }
                            } else if (info.last_err == 8) {
                                // Retries happen only in linkage mode while still logging in. With
                                // MAX_RELOGIN_COUNT at 3, a fourth failure with last_err 8 does
                                // nothing here.
                                if (ConfigUtils.is_support_linkage && configStatus == CONFIG_STATUS_LOGIN && reloginCounter < MAX_RELOGIN_COUNT) {
                                    // 登录失败后重新添加
                                    UserManager.sharedUserManager().linkageConfigAddUser(info.username, DEFAULT_PASSWORD);
                                    reloginCounter++;
                                }
                            } else if (info.last_err != 13) {
                                // Any other error except 13 undoes the add. The error is shown,
                                // the user record deleted, the device removed from the community
                                // list, and the run stopped.
                                CLib.showLastError(getBaseContext(), info.last_err);
                                UserManager.sharedUserManager().deleteUserByHandle(handle, (byte) 1);
                                if (IS_SUPPORT_CHECK_COMMUNITY) {
                                    LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
                                }
                                enterStopStat(CONFIG_ERR_LONGI_FAIL);
                            }
                        }
                    }
                    break;
                case 2104:
                    // err_no picks between the two failure messages. Either way the device is
                    // removed from the community list.
                    if (err_no == 0) {
                        AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
                    } else {
                        AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
                    }
                    if (IS_SUPPORT_CHECK_COMMUNITY) {
                        LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
                    }
                    break;
                case 901:
                    lan_dev = CLib.ClGetProbeList();
                    Log.Activity.i("configStatus=" + configStatus + "," + Arrays.toString(lan_dev));
                    // 查找配网时间最小的设备
                    if (configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
                        // Probe updates are searched only while multicasting, after a hotspot
                        // response or while waiting, not while sending through AP.
                        setLanDev();

                        // During multicast the latest list becomes the baseline after the search,
                        // so DeviceExist treats these devices as already present in later updates.
                        if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                            base_dev = lan_dev;
                        }
                    }

                    break;
                case 907:
                    enterLanDeviceProbeStat();
                    break;
                default:
                    break;
            }
        }

        /**
         * Chooses at most one device from lan_dev in two passes. The first pass takes, in list
         * order, the first supported device whose sm_success_time is above 0 and at most the
         * elapsed time plus 2 seconds. Entries outside that window are deferred to a second pass,
         * which filters them with isSearchedDev. Example: at 90 s elapsed the first pass accepts
         * times 1-92, while a device reporting 0 or 150 is deferred.
         */
        private void setLanDev() {
            if (lan_dev == null || lan_dev.length <= 0) {
                return;
            }
            List<LanDevInfo> invalidDevs = new ArrayList<LanDevInfo>();

            // 获取最接近配网时间的实时配网设备
            for (LanDevInfo scanDev : lan_dev) {
                Log.Activity.d("search device setLanDev" + scanDev.toString());
                if (scanDev != null && isInExactConfigTime(scanDev)) {
                    if (checkFoundLanDev(scanDev)) {
                        return;
                    }
                } else {
                    // 将时间不精确的设备先存起来，最后进行时间作为代价的筛选
                    invalidDevs.add(scanDev);
                    continue;
                }

            }

            // 筛选其余设备
            for (LanDevInfo scanDev : invalidDevs) {
                Log.Activity.d("search device " + scanDev.toString());
                if (!isSearchedDev(scanDev)) {
                    // 非法设备，跳过
                    Log.Activity.d("search device sn " + scanDev.dev_sn + " is ignored");
                    continue;
                }

                if (checkFoundLanDev(scanDev)) {
                    return;
                }
            }
        }

        /**
         * Like isInConfigTime, but also passes devices that report -1 as their success time.
         */
        private boolean isWrapInConfigTime(@NonNull LanDevInfo dev) {
            return isInConfigTime(dev) || dev.sm_success_time == -1;
        }

        /**
         * Linear search of base_dev for the serial. A null baseline means no device counts as
         * already present.
         */
        private boolean DeviceExist(long dev_sn) {
            // 设备在配网前已被探测到
            if (base_dev != null) {
                for (int ii = 0; ii < base_dev.length; ii++) {
                    if (dev_sn == base_dev[ii].dev_sn) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 当前时间是否在正确的配网时间内（最大时间+两秒误差判断）
         */
        private boolean isInConfigTime(@NonNull LanDevInfo lanDevInfo) {
            // Accepts success times from 0 up to the elapsed seconds plus THRESHOLD_VALID_TIME, so
            // a device cannot report a time later than the run has reached. Example: with 60 s
            // elapsed, 62 passes and 63 fails.
            int time = getCountDownTime();
            return lanDevInfo.sm_success_time <= time + THRESHOLD_VALID_TIME && lanDevInfo.sm_success_time >= 0;
        }

        /**
         * 当前时间是否在正确的配网时间内（最精确时间+两秒误差判断）
         */
        private boolean isInExactConfigTime(@NonNull LanDevInfo lanDevInfo) {
            int time = getCountDownTime();
            // Unlike isInConfigTime, zero is rejected here; only strictly positive times inside
            // the window pass.
            return lanDevInfo.sm_success_time <= time + THRESHOLD_VALID_TIME && lanDevInfo.sm_success_time > 0;
        }

        /**
         * Filters a deferred probe entry. The default rule rejects devices seen before sending or
         * with a time outside 0 to elapsed+2. For camera and RFGWS3 types, once 95 or fewer
         * seconds remain, a time of -1 is also allowed; advanced-step ticks never exceed 50.
         * Example: a camera reporting -1 with 60 s remaining passes if it is not in base_dev.
         */
        private boolean isSearchedDev(@NonNull LanDevInfo lanDevInfo) {
            if (mCoundDownTime > SF_POINT_END_AIRKSISS_CONFIG || !wrapSuccessTimeDev(ShareData.getDevTypeCallback().getDevTypeClass(lanDevInfo.dev_type, lanDevInfo.ext_type))) {
                if (!isInConfigTime(lanDevInfo) || DeviceExist(lanDevInfo.dev_sn)) {
                    return false;
                }
            } else {
                if (DeviceExist(lanDevInfo.dev_sn) || !isWrapInConfigTime(lanDevInfo)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 摄像头和RFGWS3网关设备的配网时间可能为-1，需要放宽判断
         */
        private boolean wrapSuccessTimeDev(WuDev clazz) {
            // Only the two device classes in the check qualify. A type with no registered class
            // gives null and therefore false.
            return clazz != null && (clazz instanceof CameraDev || clazz instanceof RFGWS3Dev);
        }

        /**
         * Starts sending for the given mode and commits the status only on a zero result. Hotspot
         * mode sends the text SSID. Multicast sends WifiConnect's raw SSID bytes for
         * SF_COUNT_CONFIG, and missing bytes leave ret at -1. On failure, hotspot mode reopens
         * Wi-Fi and the run stops with CONFIG_ERR_NOT_FOUND. On success the password preferences
         * are saved.
         */
        private void startConfig(int state) {
            int ret = -1;
            if (state == CONFIG_STATUS_WORKING_AP) {
                ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
            } else if (state == CONFIG_STATUS_WORKING_MUT) {
                byte[] ssid = wifiConnect.getOctetSSid();
                if (ssid != null && ssid.length > 0) {
                    ret = LanDevInfo.startAirKissConfigRawV2(ssid, pwd, SF_COUNT_CONFIG);
                    Log.Activity.dump("ssid = " + this.ssid + ",raw_ssid = ", ssid);
                }
            }
            if (ret != 0) {
                if (state == CONFIG_STATUS_WORKING_AP && !startWifi()) {
                    AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
                }
                enterStopStat(CONFIG_ERR_NOT_FOUND);
            } else {
                configStatus = state;
                saveLocalRef();
            }
        }

        /**
         * Applies only in linkage mode. A device registered to a community other than the current
         * one (0 means none) pauses the countdown and ring and opens a dialog before login. If the
         * message cannot be built, false is returned and login goes ahead at once.
         */
        private boolean checkScanDeviceInOtherCommunity(long devSn) {
            if (ConfigUtils.is_support_linkage) {
                int communityId = LinkageManager.getInstance().findDevCommunity(devSn);
                if (communityId != 0) {
                    if (communityId != LinkageManager.getInstance().getCurrentCommunityId()) {
                        String msg = getCommunityConfictMsg(devSn, communityId);
                        if (msg != null) {
                            cDownTimer.pause(true);
                            cancalWaveAnimation();
                            showCommunityConfictDialog(msg, communityId);
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Any failed lookup or empty community name is logged and yields null, and the caller then
         * skips the dialog. currCommuunityExport holds the device's own community and
         * newCommuunityExport the current one.
         */
        private String getCommunityConfictMsg(long devSn, int communityId) {
            int currentCommunityId = LinkageManager.getInstance().getCurrentCommunityId();

            DevInfo devInfo = LinkageManager.getInstance().findDevBySn(devSn);
            LinkageCommunityExport currCommuunityExport = LinkageManager.getInstance().findCommmunityById(communityId);
            LinkageCommunityExport newCommuunityExport = LinkageManager.getInstance().findCommmunityById(currentCommunityId);
            if (devInfo == null) {
                Log.Activity.e("can not find devinfo, sn " + devSn);
            } else if (currCommuunityExport == null || TextUtils.isEmpty(currCommuunityExport.name)) {
                Log.Activity.e("community error " + communityId);
            } else if (newCommuunityExport == null || TextUtils.isEmpty(newCommuunityExport.name)) {
                Log.Activity.e("current community error " + currentCommunityId);
            } else {
                // XX为设备名，YY为设备所属社区，ZZ为当前社区
                String tip = getString(R.string.quik_config_community_confict_msg).replace("XX", WuDev.getWuDevName(devInfo)).replace("YY", currCommuunityExport.name).replace("ZZ", newCommuunityExport.name);

                return tip;
            }

            return null;
        }

        /**
         * Both answers resume the countdown and ring, then log in; No first makes the device's
         * community current. The later setCancelable(false) replaces the earlier true, so the
         * dialog can only be closed with a button.
         */
        private void showCommunityConfictDialog(final String msg, final int communityId) {
            final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
            cDialog.setCancelable(true);
            cDialog.setMsgHeight();
            cDialog.setTitle(getString(R.string.kind_remind));
            cDialog.setMsg(msg);
            cDialog.setCancelable(false);
            cDialog.setPositiveButton(getString(R.string.common_yes), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showWaveAnimation();
                    cDownTimer.pause(false);
                    enterLoginModeStat();
                    cDialog.dismiss();
                }
            });

            cDialog.setNegativeButton(getString(R.string.common_no), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchCommunity(communityId);
                    showWaveAnimation();
                    cDownTimer.pause(false);
                    enterLoginModeStat();
                    cDialog.dismiss();
                }
            });

            cDialog.show();
        }

        /**
         * Makes the given community current and sends the update-dev-list broadcast.
         */
        private void switchCommunity(int communityId) {
            LinkageManager.getInstance().setCurrentCommunity(communityId);
            sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
        }

        /**
         * Supplies one row per entry of configStates, each bound to its step index and state.
         * getItem and getItemId both return the position.
         */
        private class AdvanceConfigAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return configStates.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused through the holder stored in the view's tag. A recycled view
                // without one gets a new holder.
                AdvanceConfigHolder holder = convertView != null ? (AdvanceConfigHolder) convertView.getTag() : null;
                if (holder == null) {
                    holder = new AdvanceConfigHolder(parent);
                }
                // A position beyond the list falls back to state 0, the waiting state.
                int state = configStates.size() <= position ? 0 : configStates.get(position);
                holder.bindData(position, state);
                return holder.rooterView;
            }

        }

        /**
         * Wraps one inflated row. The constructor stores the holder as the row's tag so getView
         * can reuse it.
         */
        private class AdvanceConfigHolder {
            View       rooterView;
            TextView   tvTitle;
            ProgressBar progressBar;
            TextView   tvDesc;
            View       bottomDivider;
            int        state;

            AdvanceConfigHolder(ViewGroup container) {
                rooterView = LayoutInflater.from(container.getContext()).inflate(R.layout.liststyle_single_progress_item, container, false);
                tvTitle = (TextView) rooterView.findViewById(R.id.item_title);
                tvDesc = (TextView) rooterView.findViewById(R.id.item_desc);
                progressBar = (ProgressBar) rooterView.findViewById(R.id.item_progress);
                bottomDivider = rooterView.findViewById(R.id.item_divider);
                rooterView.setTag(this);
            }

            /**
             * Shows the spinner only for the active step. Title and description use black_70 while
             * waiting, the app's main color while active, and read_gray when done. The title
             * appends idx + 1 written through MyUtils.toChinesNormalNum with numberStrings, so idx
             * 0 is labeled as the first step.
             */
            void bindData(int idx, int state) {
                this.state = state;
                progressBar.setVisibility(state == SF_ADVANCE_LIST_STATE_ACTIVE ? View.VISIBLE : View.GONE);
                int color;
                if (state == SF_ADVANCE_LIST_STATE_WAIT) {
                    color = getResources().getColor(R.color.black_70);
                    tvDesc.setText(R.string.config_advance_wait);
                } else if (state == SF_ADVANCE_LIST_STATE_ACTIVE) {
                    color = main_color;
                    tvDesc.setText(R.string.config_advance_ing);
                } else {
                    color = getResources().getColor(R.color.read_gray);
                    tvDesc.setText(R.string.config_advance_failed);
                }
                tvTitle.setText(getString(R.string.config_advance_way) + MyUtils.toChinesNormalNum(numberStrings, idx + 1));
                tvTitle.setTextColor(color);
                tvDesc.setTextColor(color);
            }
        }

        /**
         * Steps 0-5 run as multicast and steps 6-11 as hotspot; idx 6 is the first hotspot step.
         */
        private void setAdvanceConfigState(int idx) {
            if (idx >= ADVANCE_CONFIG_GROUP_STEP * 2) {
                // 进入AP的高级配置模式
                configStatus = CONFIG_STATUS_WORKING_AP;
            } else {
                // 进入组播的高级配置模式
                configStatus = CONFIG_STATUS_WORKING_MUT;
            }
        }

        /**
         * Starts advanced step idx. It makes sure the step timer exists, sets the mode and shows
         * idx+1/12 in the title. It then marks earlier rows done, this one active and later ones
         * waiting, starts the timer for the step's length and records the step. Example: idx 4
         * shows 5/12, runs 30 s as multicast and sends mAdvanceConfigSteps[4].
         */
        private void startAdvanceConfig(final int idx) {
            advanceContainer.setVisibility(View.VISIBLE);
            initAdvanceConfigTimer();
            cancalWaveAnimation();
            setAdvanceConfigState(idx);
            advanceConfigTitle.setText(getString(R.string.config_advance_trying).replaceAll("XX", (idx+1) + "" + "/" +MAX_CONFIG_TYEP));
            for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
                int status = SF_ADVANCE_LIST_STATE_WAIT;
                if (i == idx) {
                    // 当前活动ID
                    status = SF_ADVANCE_LIST_STATE_ACTIVE;
                } else if (i < idx) {
                    status = SF_ADVANCE_LIST_STATE_DONE;
                } else {
                    status = SF_ADVANCE_LIST_STATE_WAIT;
                }

                configStates.set(i, status);
            }
            mAdvanceTimer.start(getAdvanceConfigTime(idx));
            advanceAdapter.notifyDataSetChanged();
            mCurAdvanceConfigStep = idx;

            // Hotspot steps after the first stop the previous sending and resend after 1 second
            // unless the page is finishing. Step 6 must turn the hotspot on first. If that fails,
            // the run stops with the current status as its code, which matches no error code and
            // shows no toast. Multicast steps, and step 6 once started, send immediately. idx % 6
            // makes steps 6-11 reuse the six values of steps 0-5.
            if(idx != MAX_CONFIG_TYEP/2 && configStatus == CONFIG_STATUS_WORKING_AP){
                stopConfig(configStatus);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[idx % (MAX_CONFIG_TYEP / 2)]);
                        }
                    }
                }, 1000);

            } else if (idx == MAX_CONFIG_TYEP/2 && !startAp()){
                enterStopStat(configStatus);
            } else {
                CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[idx % (MAX_CONFIG_TYEP / 2)]);
            }

        }

        /**
         * Hides the advanced list, stops sending and cancels the step timer. enterStopStat calls
         * this on every stop, so it must cope with a timer that was never created.
         */
        private void stopAdvanceConfig() {
            advanceContainer.setVisibility(View.GONE);
            stopConfig(configStatus);
            if (mAdvanceTimer != null) {
                mAdvanceTimer.cancel();
            }
        }

        /**
         * Sets up the page once the views exist, and keeps the screen on during the run. With a
         * usable SSID (not null and not the text NULL) it creates the countdown before
         * enterIdleStat cancels it. Preferences are restored after ssid is set, because the saved
         * password key depends on it. Without a usable SSID it shows a Wi-Fi prompt and closes.
         */
        private void initDataAndView() {
            setTitle(getString(R.string.connect_socket));
            setNetworkEffect(false);
            setTitleVisibility(true);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            user_handle = getIntent().getIntExtra("user_handle", 0);
            configOnclick(btnBegin);
            ssid = wifiConnect.getSSID();
            if (ssid != null && !ssid.equals("NULL")) {
                etSsid.setText(ssid);
                initTimer();
                initFailConfigPrompt();
                setEditListener(etPwd);
                initEditInputType(etPwd);
                ViewUtils.tryShowSoftInput(etPwd, 500);
                // 设置为idel状态
                enterIdleStat();
                restoreLocalRef();
            } else {
                AlertToast.showAlert(this, getString(R.string.check_wifi));
                finishPage();
            }
        }

        /**
         * Keeps a timestamped text log in memory and writes it to a fixed file under the app's SD
         * directory. The file's earlier contents are loaded on first use, so saved logs build up
         * across sessions.
         */
        public class DebugHandler {
            private String CONFIG_DEBUG_FILE_PATH;
            /**
             * Timestamps run from year to millisecond, separated by hyphens, in the device's
             * default locale.
             */
            private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS",
                    Locale.getDefault());

            public DebugHandler(Context context) {
                FileUtils fileUtils = new FileUtils(context);
                CONFIG_DEBUG_FILE_PATH = fileUtils.getSDPATH() + "/" + fileUtils.dirForApp()
                        + "/config_debug/smart_config_debug";
            }

            private StringBuffer sBuffer;

            private String formatCurrentTime() {
                return format.format(new Date(System.currentTimeMillis()));
            }

            /**
             * Starts a new buffer with a page-init line, then appends the existing file read in
             * 512-byte chunks, each decoded as UTF-8. If the file is absent it creates the
             * directories and an empty file, logging either step that reports failure. IO errors
             * are printed and leave the buffer as built so far.
             */
            private void getOrBuildBuffer() {
                sBuffer = new StringBuffer(formatCurrentTime()).append(":on page init\n");
                File file = new File(CONFIG_DEBUG_FILE_PATH);
                if (file.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        byte[] b = new byte[512];
                        int len;
                        while ((len = fis.read(b)) != -1) {
                            sBuffer.append(new String(b, 0, len, "UTF-8"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    try {
                        if (!file.getParentFile().mkdirs()) {
                            Log.Activity.e("zzzccc make dirs failed.");
                        }
                        if (!file.createNewFile()) {
                            Log.Activity.e("zzzccc create new file failed.");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Builds the buffer on first use and appends time:text as one line.
             */
            public void appendSmartConfigDebugString(String string) {
                if (sBuffer == null) {
                    getOrBuildBuffer();
                }
                sBuffer.append(formatCurrentTime()).append(":").append(string).append("\n");
            }

            /**
             * Overwrites the file with the whole buffer, which already holds the earlier file
             * contents loaded on first use.
             */
            public void saveDebugInfo() {
                PrintStream ps = null;
                try {
                    ps = new PrintStream(new FileOutputStream(CONFIG_DEBUG_FILE_PATH));
                    ps.print(sBuffer.toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
        }

        /**
         * Offers hotspot sending, and the page is reset to idle as soon as the dialog shows.
         * Confirming runs prepareConfig again. Only if it passes does the dialog close and hotspot
         * sending start from idle, which also starts the countdown; a failed check leaves the
         * dialog open.
         */
        private void showApConfigDialog() {
            final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
            cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
            cDialog.setMsgHeight();
            cDialog.setCancelable(true);
            cDialog.setTitle(getString(R.string.smart_config_mode_ap_title));
            cDialog.setMsg(getString(R.string.smart_config_mode_ap_msg));
            cDialog.setCanceledOnTouchOutside(true);
            cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prepareConfig()) {
                        cDialog.dismiss();
                        //启动AP配网
                        enterPhoneAPModeStat();
                    }
                }
            });
            cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener() {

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
         * Confirms starting with an empty password and shows the SSID in its content. Confirming
         * starts multicast if prepareConfig passes, and the dialog closes either way. Declining,
         * like showing the dialog, leaves the page idle.
         */
        private void showNullWifiPwdConfirDialog() {
            final View contentView = getLayout(R.layout.pop_tips_nopwd);
            TextView tvTip1 = (TextView) contentView.findViewById(R.id.txt_nopwd_tip1);
            tvTip1.setText(ssid);
            final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
            cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
            cDialog.setCancelable(true);
            cDialog.setTitle(getString(R.string.smart_config_mode_change));
            cDialog.setCanceledOnTouchOutside(true);
            cDialog.setContentView(contentView);
            cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prepareConfig()) {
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
            enterIdleStat();
        }

        /**
         * Explains the switch to hotspot mode, with the third tip row hidden. Confirming checks
         * prepareConfig and then opens showApConfigDialog, which checks again before starting.
         */
        private void showModeChangeDialog() {
            View contentView = getLayout(R.layout.pop_tips);
            View tvTip3 = contentView.findViewById(R.id.lin_tips_3);
            TextView tvTip1 = (TextView) contentView.findViewById(R.id.txt_tip_title);
            TextView tvTip2 = (TextView) contentView.findViewById(R.id.txt_tip1);
            TextView tvTip3Text = (TextView) contentView.findViewById(R.id.txt_tip2);
            tvTip1.setText(getString(R.string.smart_config_mode_change_msg_title));
            tvTip2.setText(getString(R.string.smart_config_mode_change_msg1));
            tvTip3Text.setText(getString(R.string.smart_config_mode_change_msg2));
            tvTip3.setVisibility(View.GONE);
            final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
            cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
            cDialog.setCancelable(true);
            cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
            cDialog.setCanceledOnTouchOutside(true);
            cDialog.setContentView(contentView);
            cDialog.setPositiveButton(getString(R.string.smart_config_mode_change_positive), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prepareConfig()) {
                        cDialog.dismiss();
                        showApConfigDialog();
                    }
                }
            });
            cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener() {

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
         * 刷新wifi名称
         */
        private void refreshWifiSSID() {
            // ssid is updated only with WifiConnect state 3 and a real SSID; otherwise the
            // previous value stays. The fail-prompt OK and prepareConfig call this before a retry.
            if (wifiConnect.checkState() == 3) {
                ssid = wifiConnect.getSSID();
                // 手机已连接wifi
                if (ssid != null && !ssid.equals("NULL")) {
                    etSsid.setText(ssid);
                }
            }
        }

        private boolean isConfiging(){
            // True for every status except IDLE and STOP, including the found and login states.
            return configStatus != CONFIG_STATUS_IDLE && configStatus != CONFIG_STATUS_STOP;
        }

        /**
         * Removes every newline from the text and hides the keyboard when one is found. It scans
         * from the end so a removal does not shift positions still to be checked. Replacing text
         * inside afterTextChanged triggers the watchers again, and that pass finds nothing to
         * remove.
         */
        private void initEditInputType(final EditText editInput) {
            editInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // important-去掉回车键点击输入法
                    int length = s.length();
                    for (int index = length; index > 0; index--) {
                        String str = s.subSequence(index - 1, index).toString();
                        if (str.equals("\n")) {
                            s.replace(index - 1, index, "");
                            hideSoftware();
                        }
                    }
                }

            });
        }

        private void initFailConfigPrompt() {
            tvFailWhy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View contentView = getLayout(R.layout.pop_tips);
                    final CustomSlidDialog sDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
                    sDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
                    sDialog.setTitle(getString(R.string.configer_fail_why));
                    sDialog.setContentView(contentView);
                    sDialog.setCanceledOnTouchOutside(true);
                    sDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
                    sDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sDialog.dismiss();
                            // 刷新wifi名称
                            refreshWifiSSID();
                            enterIdleStat();
                        }
                    });
                    sDialog.show();
                }
            });
        }

        /**
         * Tapping the field shows the spacer only while idle. The watcher strips newlines just as
         * initEditInputType does, so the password field carries both watchers.
         */
        private void setEditListener(final EditText editInput) {
            editInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 非配置状态才能显示操作区域
                    if (configStatus == CONFIG_STATUS_IDLE) {
                        viewSpace.setVisibility(View.VISIBLE);
                    }
                }
            });
            editInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // important-去掉回车键
                    int length = s.length();
                    for (int index = length; index > 0; index--) {
                        String str = s.subSequence(index - 1, index).toString();
                        if (str.equals("\n")) {
                            s.replace(index - 1, index, "");
                            hideSoftware();
                        }
                    }
                }

            });
        }

        /**
         * Creates the 240-second countdown of a normal run, ticking each second. Each tick stores
         * the remaining seconds, which getCountDownTime turns into elapsed time, and shows them on
         * the button. At 80 remaining, sending moves from multicast to the hotspot. At 20, the
         * hotspot stops, Wi-Fi reopens and the run waits for probe results.
         */
        private void initTimer() {
            cDownTimer = new CountDownTimer(SF_COUNT_DOWN, 1000, true) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int time = (int) (millisUntilFinished / 1000);
                    mCoundDownTime = time;
                    if (time == SF_POINT_END_MULT_CONFIG) {
                        // 组播配网结束，停止配置并切换到AP配网
                        stopConfig(configStatus);
                        enterPhoneAPModeStat();
                    } else if (time == SF_POINT_END_AP_CONFIG) {
                        // 停止AP
                        stopConfig(configStatus);

                        // 重新启动wifi
                        if (!startWifi()) {
                            enterStopStat(CONFIG_NO_ERR);
                            AlertToast.showAlert(getBaseContext(), getString(R.string.quik_config_open_wifi_failure));
                            return;
                        }

                        // 进入接受扫描状态
                        enterWaitStat();
                    }
                    btnBegin.setText(String.valueOf(time));
                }

                @Override
                public void onFinish() {
                    btnBegin.setText(getString(R.string.config_begin));
                    if (configStatus == CONFIG_STATUS_FOUND || configStatus == CONFIG_STATUS_LOGIN) {
                        //超时结束
                        enterStopStat(CONFIG_ERR_LONGI_FAIL);
                    } else {
                        if (!isAdvanceConfigMode) {
                            if (IS_SUPPORT_ADVANCE_CONFIG) {
                                showAdvanceConfigRemind();
                            } else {
                                //超时结束
                                enterStopStat(CONFIG_ERR_TIME_OVER);
                            }
                        } else {
                            //高级配网超时结束
                            enterStopStat(CONFIG_ERR_TIME_OVER);
                        }
                    }
                }
            };
        }

        /**
         * Alternative 120-second countdown. At 80 remaining it switches to the hotspot. At zero, a
         * run still multicasting returns to idle and shows the mode-change dialog; any other state
         * stops with TIME_OVER.
         */
        private void startApTimer() {
            cDownTimer = new CountDownTimer(120000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int time = (int) (millisUntilFinished / 1000);
                    if (time == SF_POINT_END_MULT_CONFIG) {
                        enterPhoneAPModeStat();
                    }
                    btnBegin.setText(String.valueOf(time));
                }

                @Override
                public void onFinish() {
                    btnBegin.setText(getString(R.string.config_begin));
                    if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                        stopConfig(configStatus);
                        enterIdleStat();
                        showModeChangeDialog();
                    } else {
                        enterStopStat(CONFIG_ERR_TIME_OVER);
                    }
                }
            };
        }

        /**
         * Asks whether to try the advanced run after the countdown ends without a device. Yes
         * starts step 0 in advanced mode and No returns to idle. The ring stops first. The later
         * setCancelable(false) means the dialog closes only through a button.
         */
        private void showAdvanceConfigRemind() {
            cancalWaveAnimation();
            final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
            cDialog.setCancelable(true);
            cDialog.setMsgHeight();
            cDialog.setTitle(null);
            cDialog.setMsg(getString(R.string.config_fail_remind_advance_config));
            cDialog.setCancelable(false);
            cDialog.setPositiveButton(getString(R.string.common_yes), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 打开高级配置
                    mCurAdvanceConfigStep = 0;
                    isAdvanceConfigMode = true;
                    startAdvanceConfig(mCurAdvanceConfigStep);
                    cDialog.dismiss();
                }
            });

            cDialog.setNegativeButton(getString(R.string.common_no), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    enterIdleStat();
                    cDialog.dismiss();
                }
            });

            cDialog.show();
        }

        /**
         * Shows the add-device guide unless the helper reports it as already shown. After hiding
         * the keyboard it waits 500 ms, since views report zero sizes before layout. It then
         * points the guide at the password field and the start button. When the guide closes, the
         * helper is dropped and the keyboard is forced open on the password field.
         */
        private void showHtlGuide() {
            guideAddDevHelper = new GuideAddDevHelper(this, 1);
            if (guideAddDevHelper.getGuideShowStatu()) {
                // 引导图已显示过后
                return;
            }
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            etPwd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideAddDevHelper.createAndInitGuideView();
                    int[] locations = new int[2];
                    etPwd.getLocationOnScreen(locations);
                    // getLocationOnScreen fills [x, y], and the same array is reused for the
                    // button. Example: a field at (40, 600) sized 400 x 80 gives point1 (140,
                    // 640).
                    Point point1 = new Point(locations[0] + etPwd.getWidth() / 4, locations[1] + etPwd.getHeight() / 2);
                    Log.Activity.i("location[0] = " + locations[0] + ",location[1] = " + locations[1] + ",point1 = " + point1.toString());
                    btnBegin.getLocationOnScreen(locations);
                    // The button point is its horizontal middle and three-fifths of the way down.
                    // A 200 x 100 button at (100, 900) gives (200, 960).
                    Point point2 = new Point(locations[0] + btnBegin.getWidth() / 2, locations[1] + btnBegin.getHeight() * 3 / 5);
                    Log.Activity.i("location[0] = " + locations[0] + ",location[1] = " + locations[1] + ",point2 = " + point2.toString());
                    guideAddDevHelper.setPosition(point1, point2);
                    guideAddDevHelper.show(new Runnable() {
                        @Override
                        public void run() {
                            guideAddDevHelper = null;
                            etPwd.post(new Runnable() {
                                @Override
                                public void run() {
                                    etPwd.requestFocus();
                                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                            .showSoftInput(etPwd, InputMethodManager.SHOW_FORCED);
                                    Log.Activity.e("open the inputMethod .....");
                                }
                            });

                            Log.Activity.e("click the input password....");
                        }
                    });
                }
            }, 500);

        }

        /**
         * Row states of the twelve advanced steps, indexed by step. initAdvanceConfig fills it,
         * startAdvanceConfig updates it and the adapter reads it.
         */
        private List<Integer> configStates = new ArrayList<Integer>();

        /**
         * 已经过的配网时间(秒)
         */
        public int getCountDownTime() {
            // In a normal run this is 240 minus the remaining seconds, so 150 remaining gives 90.
            // In advanced mode it depends only on the step: 0-2 give (step+1)*50 (step 0 gives
            // 50), and 3-5 give (step%3+1)*30+150 (step 4 gives 210). Steps 6-8 give
            // (step%6+1)*40+240 (step 8 gives 360), and 9-11 give (step%9+1)*20+360 (step 11 gives
            // 420).
            if (!isAdvanceConfigMode) {
                return MAX_SEARCH_TIMER - mCoundDownTime;
            }
            if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP) {
                return (mCurAdvanceConfigStep + 1) * SF_ADVANCE_CONFIG_BROD;
            } else if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 2) {
                return (mCurAdvanceConfigStep % 3 + 1) * SF_ADVANCE_CONFIG_MULTI + 150;
            } else if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 3) {
                return (mCurAdvanceConfigStep % 6 + 1) * SF_ADVANCE_CONFIG_AP_BROD + 240;
            } else {
                return (mCurAdvanceConfigStep % 9 + 1) * SF_ADVANCE_CONFIG_AP_MULTI + 360;
            }
        }

        /**
         * The event is always passed on, so hiding the spacer never consumes the key.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (event.getKeyCode() == 4) {
                // 点击手机back键
                viewSpace.setVisibility(View.GONE);
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * etSsid is registered through setSubViewOnClickListener in initSubView, so taps on the
         * SSID arrive here.
         */
        @Override
        protected void baseViewOnClickListerCallBack(View v) {
            super.baseViewOnClickListerCallBack(v);
            if (v.getId() == R.id.smart_socket_configer_wifiname) {
                onClickSSID();
            }
        }



        /**
         * 点击wifi名称处理逻辑
         */
        public void onClickSSID() {
            if (wifiConnect.checkState() == 3) {
                ssid = wifiConnect.getSSID();
                // 手机已连接wifi
                if (ssid != null && !ssid.equals("NULL")) {
                    etSsid.setText(ssid);
                }
            }
        }


        /**
         * Wires the start button. After prepareConfig passes, a network that WifiConnect reports
         * as 5 GHz gets a warning and the page returns to idle. An empty password asks for
         * confirmation; otherwise multicast starts at once.
         */
        public void configOnclick(View view) {
            btnBegin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prepareConfig()) {
                        if (wifiConnect.isIn5GFreq(ssid)) {
                            showConfirWifiStatuDialog();
                            enterIdleStat();
                        } else {
                            if (pwd == null || pwd.isEmpty()) {
                                showNullWifiPwdConfirDialog();
                            } else {
                                enterMultiStat();
                            }
                        }

                    }
                }

            });
        }
        /**
         * Informational only. Showing it and pressing OK both reset to idle, which also unlocks
         * the inputs that prepareConfig locked.
         */
        private void showConfirWifiStatuDialog() {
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
            enterIdleStat();
        }

        /**
         * Looks up the views and prepares the advanced list before any page logic uses them. The
         * remember-password toggle flips only when no run is active. initAdvanceConfig creates the
         * twelve row states and the adapter, and the container starts hidden.
         */
        @Override
        protected void initSubView() {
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
            findViewById(R.id.cb_rem_pwd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isConfiging()){
                        mPwdRemCbView.setSelected(!mPwdRemCbView.isSelected());
                    }
                }
            });

            ((ImageView)findViewById(R.id.img_config_start)).setColorFilter(main_color);
            setSubViewOnClickListener(etSsid);
            initAdvanceConfig();
            advanceContainer.setVisibility(View.GONE);
        }

        /**
         * Creates the step timer once, and startAdvanceConfig gives it each step's length. Ticks
         * store the remaining seconds. In steps 0-5, at 10 seconds left, sending stops and the run
         * waits for probes. In the last step, at 30 left, the timer pauses and Wi-Fi reopens;
         * CallbackNetChange resumes it. Steps 6-10 only count down.
         */
        private void initAdvanceConfigTimer() {
            if (mAdvanceTimer == null) {
                mAdvanceTimer = new CountDownTimer(0, 1000, true) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int count = (int) (millisUntilFinished / 1000);
                        mCoundDownTime = count;
                        if (mCurAdvanceConfigStep == MAX_CONFIG_TYEP - 1) {
                            if (count == SF_ADVANCE_CONFIG_AP_WAIT) {
                                // 到达重置WIFI的时候了，打断计时等待恢复
                                mAdvanceTimer.pause(true);
                                if (!startWifi()) {
                                    enterStopStat(CONFIG_NO_ERR);
                                }else{
                                    enterWaitStat();
                                }
                            }
                        }else if (mCurAdvanceConfigStep < MAX_CONFIG_TYEP/2 && count == SF_ADVANCE_CONFIG_WIFI_WAIT) {
                            enterWaitStat();
                            stopConfig(configStatus);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (mCurAdvanceConfigStep < MAX_CONFIG_TYEP - 1) {
                            startAdvanceConfig(++mCurAdvanceConfigStep);
                        } else {
                            mCurAdvanceConfigStep = 0;
                            enterStopStat(CONFIG_ERR_TIME_OVER);
                        }
                    }
                };
            }
        }

        /**
         * Adds one item tagged SendConfigDebugInfo. Choosing it writes the debug log to its file
         * and opens an email chooser with that file attached.
         */
        private void initMoreMenu() {
            List<MoreMenuData> datas = new ArrayList<MoreMenuData>();
            datas.add(new MoreMenuData(R.drawable.air_plug_menu_about, "SendConfigDebugInfo"));
            setMoreMenu(true, datas, new CustomDialogInterface.OnClickListener() {

                @Override
                public void onClick(CustomDialogInterface dialog, int position, CharSequence menuTag) {
                    if (menuTag.equals("SendConfigDebugInfo")) {
                        debugHandler.saveDebugInfo();
                        sendDebugTxt(debugHandler.CONFIG_DEBUG_FILE_PATH);
                    }
                }
            });
        }

        /**
         * Cancels both timers, reopens Wi-Fi if the phone is not on Wi-Fi (as after a hotspot
         * step), and stops sending.
         */
        @Override
        protected void onDestroy() {
            stopConfigTimer();
            checkWifiStateAndStart();
            stopConfig(configStatus);
            super.onDestroy();
        }

        private void checkWifiStateAndStart() {
            // 重开WIFI
            if (!SystemInfo.getInstance().isWifiConnected()) {
                startWifi();
            }
        }

        /**
         * Without WifiConnect state 3 the page closes before initDataAndView, so no countdown is
         * created; the null check in finish covers this.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.smart_socket_configer_two);
            drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            wifiConnect = new WifiConnect(getApplicationContext());

            if (wifiConnect.checkState() != 3) {
                AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.check_wifi));
                finish();
                return;
            }
            initDataAndView();

            setCancelSoftwareListener();
        }

        /**
         * Runs on every start while the guide flag is on. showHtlGuide itself returns when the
         * helper reports the guide as already shown.
         */
        @Override
        protected void onStart() {
            super.onStart();

            if (ConfigUtils.is_support_add_guide) {
                showHtlGuide();
            }
        }

        /**
         * Closes the guide when the page leaves the screen, and onStart decides again whether to
         * show it.
         */
        @Override
        protected void onStop() {
            super.onStop();
            if (guideAddDevHelper != null) {
                guideAddDevHelper.dismiss();
                guideAddDevHelper = null;
            }

        }

        /**
         * 启动邮箱发送调试文件
         */
        public void sendDebugTxt(String debugPath) {
            String[] emailReceiver = {"app-debug@mail.example"};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
            intent.putExtra(Intent.EXTRA_TEXT, "iWUHome SmartConfig Debug Infomation");
            intent.putExtra(Intent.EXTRA_SUBJECT, "iWUHome Debug");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + debugPath));
            intent.setType("text/*");
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Choose Email Client"));
        }
}
