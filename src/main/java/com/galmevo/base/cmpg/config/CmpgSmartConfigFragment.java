/*
 * Collects Wi-Fi credentials and provisions a device onto that network in two phases: a
 * multi-connect configuration runs first and, when it times out, an AP configuration follows. The
 * static entry points decide whether to open the config-type list, the problem list or this page.
 * This page is shown directly only after a location-permission and GPS check on Android 8.1 and
 * later. Pressing start runs checks in order: add permission, Wi-Fi enabled, 2.4G band, then
 * confirmation of an empty password. It then records the start time, saves preferences and the
 * shared data bundle, starts the multi phase and registers with the kit event dispatcher, whose
 * events drive the countdown, the login label, success and failure.
 */
package com.galmevo.base.cmpg.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.config.holder.ConfigTypeData;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.DrawRingView;
import com.galmevo.view.widget.EditInputLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.smartconfig.SmartConfigHelper;
import com.galmevo.wukit.smartconfig.login.DeviceLoginImpl;
import com.galmevo.wukit.smartconfig.way.ApConfigImpl;
import com.galmevo.wukit.smartconfig.way.MultiConfigImpl;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键配置界面<br/>
 */
public class CmpgSmartConfigFragment extends BaseFragment implements KitEventHandler {

    /// 多连模式注册名称
    private static final String SF_DEF_MULT_CONFIG_NAME = "mult";
    /// AP模式注册名称
    private static final String SF_DEF_AP_CONFIG_NAME = "ap";

    /// 界面控件
    private ViewGroup mVgStart;
    private Button mBtnStart;
    private TextView mTvSsid;
    private EditText mEtPwd;
    private EditInputLayout mEilPwd;
    private ViewGroup mVgCheckRmPwd;
    private ImageView mIvCheckRmPwd;
    /**
     * Ring animation tinted with the page colour in initView; stopAnim null-checks it because
     * onDestroy also calls stopAnim.
     */
    private DrawRingView mDrvAnim;

    /// 当前使用的SSID
    private String mSsid = "";
    /// SSID 原始数据
    private byte[] mSsidRaw;
    /// 当前输入的wifi密码
    private String mPassword = "";
    /// 记录配置开始时间
    private long mStartTime = 0;
    /**
     * Handed to the helper as its login implementation in initField; showTimerCounter asks it
     * whether login is under way.
     */
    private DeviceLoginImpl mLoginImpl;
    /**
     * Set when the user chooses to open the write-settings screen; onCompatResume resumes the AP
     * phase only when this and mTriggerPageStop are both set, meaning the page really left and
     * came back.
     */
    private boolean mTriggerOpenPermissionAct = false;
    private boolean mTriggerPageStop = false;

    /**
     * Package-visible static registry of config types, created on first registration; duplicates
     * are appended as-is. Null or empty sends showThisPage down the no-config-type path.
     */
    static List<ConfigTypeData> sListData;
    /**
     * The registered names "mult" and "ap" let isCurrentConfig tell which phase the helper is
     * running.
     */
    private MultiConfigImpl multConfigImpl;
    private ApConfigImpl apConfigImpl;
    private SmartConfigHelper mSmartConfigHelper;

    /** 注册配置信息*/
    public static void registerConfigType(ConfigTypeData data) {
        // Lazy creation, so sListData stays null until something registers.
        if (sListData == null) {
            sListData = new ArrayList<>();
        }
        sListData.add(data);
    }

    /** 显示本页面*/
    public static void showThisPage(BaseFragment fm) {
        // 没有注册配置方式, 进入未找到设备页面
        if (sListData != null && sListData.size() > 0) {
            // At least one registered type: the user picks a config type first instead of coming
            // straight here.
            CmpgConfigTypeFragment.showThisPage(fm.getContext());
        } else {
            showNoConfigType(fm);
        }
    }

    /** 显示配置类型示界面*/
    static void showNoConfigType(BaseFragment fm) {
        // With no config types, a problem list takes precedence; otherwise this page opens after
        // the permission check.
        if (CmpgProbListFragment.hasProbList()) {
            CmpgProbListFragment.showThisPage(fm.getContext());
        } else {
            showThisPageDirect(fm);
        }
    }

    /** 显示本页面*/
    private static void showThisPage(Context context) {
        // Plain launch with no checks; the public entry points run their checks before reaching
        // it.
        SimpleActivity.startFragment(context, CmpgSmartConfigFragment.class);
    }

    /** 判断权限直接显示本页面*/
    public static void showThisPageDirect(BaseFragment fm) {
        // SSID需要位置信息, Android8.1及以上动态权限检查
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 || fm.getActivity() == null) {
            // Below Android 8.1, or with no hosting activity to request from, the page opens
            // without asking for location.
            showThisPage(fm.getContext());
        } else {
            final BaseFragment fragment = fm;
            // The first listener opens the page only if openGPS reports GPS on. The second shows a
            // settings dialog with the location-failure message.
            WuPermission.requestDynamicPermissions(fragment,
                R.string.bsvw_permission_request_location_fail,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When GPS is off, openGPS has already sent the user to location settings
                        // and returns false, so the page is not opened; the user must start again.
                        if (openGPS(fragment.getActivity())) {
                            CmpgSmartConfigFragment.showThisPage(fragment.getContext());
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WuPermission.defaultSettingDialog(fragment, 2)
                                .setMessage(R.string.bsvw_permission_msg_location_fail)
                                .show();
                    }
                },
                null,
                "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    /**
     * 打开GPS<br/>
     * true: 已经打开 false 未打开
     */
    private static boolean openGPS(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(
                Context.LOCATION_SERVICE);
        // Without a location service the GPS state is unknown, so the page is not opened.
        if (locationManager == null) {
            return false;
        }
        boolean gpsProviderEnable = locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
        if (!gpsProviderEnable) {
            // 未开启, 提示并跳转
            AlertToast.showAlertCenter(ThemeManager.getString(R.string.bsvw_permission_request_gps));
            Intent locationIntent = new Intent();
            locationIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // ignoreThisJump is called right after launching the system settings screen.
            activity.startActivityForResult(locationIntent, 2);
            ActivityManager.getInstance().ignoreThisJump();
        }
        // Returns the state read before any redirect, so it is still false after sending the user
        // to settings.
        return gpsProviderEnable;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_smart_config);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(getStringSafely(R.string.bsvw_smart_config));
        mVgStart = (ViewGroup) findViewById(R.id.sc_fl_start);
        mBtnStart = (Button) findViewById(R.id.sc_btn_start);
        mTvSsid = (TextView) findViewById(R.id.sc_tv_wifi_ssid);
        mEtPwd = (EditText) findViewById(R.id.sc_et_wifi_pwd);
        mEilPwd = (EditInputLayout) findViewById(R.id.sc_eil_wifi_pwd_layout);
        mVgCheckRmPwd = (ViewGroup) findViewById(R.id.sc_lil_cb_rem_pwd);
        mIvCheckRmPwd = (ImageView) findViewById(R.id.sc_ftiv_check_box);
        mDrvAnim = (DrawRingView) findViewById(R.id.sc_drv_anim);
        // mMainColor comes from the base fragment, so the animation follows the page colour.
        mDrvAnim.setRingColor(mMainColor);

        // 设置点击监听
        setOnClickListener(mVgCheckRmPwd, mBtnStart, mVgStart);

        // refreshSsid must run before restoreLocalRef, because the remembered password is looked
        // up by mSsid.
        refreshSsid();
        restoreLocalRef();
        // With no SSID, the keyboard is offered for the SSID view. Otherwise the password field
        // gets focus, and the keyboard is offered only if no remembered password was filled in.
        if (mSsid == null || mSsid.trim().length() == 0) {
            UiUtils.View.tryShowSoftInput(getContext(), mTvSsid, 100);
        } else {
            mEtPwd.requestFocus();
            if (mPassword == null || mPassword.length() == 0) {
                UiUtils.View.tryShowSoftInput(getContext(), mEtPwd, 100);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Toggles the remember-password box; saveLocalRef reads its selected state when
        // configuration starts.
        if (id == R.id.sc_lil_cb_rem_pwd) {
            mIvCheckRmPwd.setSelected(!mIvCheckRmPwd.isSelected());
        } else if (id == R.id.sc_btn_start) {
            startConfig();
        } else if (id == R.id.sc_fl_start) {
            // Tapping the background area only hides the keyboard.
            UiUtils.View.tryHideSoftInput(getContext(), mEtPwd);
        }
    }

    @Override
    protected void initField() {
        multConfigImpl = new MultiConfigImpl(SF_DEF_MULT_CONFIG_NAME);
        apConfigImpl = new ApConfigImpl(SF_DEF_AP_CONFIG_NAME);
        mSmartConfigHelper = new SmartConfigHelper();
        mLoginImpl = new DeviceLoginImpl();
        // The login implementation is attached before any configuration can start, so the login
        // step is available to both phases.
        mSmartConfigHelper.setConfigLoginImpl(mLoginImpl);

        //本页面正在进行重要操作时保持屏幕常亮
        if(getActivity()!= null){
            final Window window = getActivity().getWindow();
            if(window!= null){
                // Keeps the screen on while this page is open.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // 不显示错误信息
        setErrorInfoEnable(false);
    }

    @Override
    public void onKitEventReceived(int id, int ret, int leftTime) {
        switch (id) {
            // Once login starts, the button shows the login label and showTimerCounter stops
            // overwriting it.
            case SmartConfigEventMapper.SC_EVENT_START_LOGIN:
                // 配网流程进入登陆过程
                mBtnStart.setText(getStringSafely(R.string.bsvw_smart_config_login));
                break;
            // Success and failure both end in stopSearch, which unregisters this fragment, so
            // later events are not handled.
            case SmartConfigEventMapper.SC_EVENT_SUCCESS:
                // 配网成功
                onSuccess(mSmartConfigHelper.getConfigDevice());
                break;
            case SmartConfigEventMapper.SC_EVENT_FAILED:
                // 配网失败
                onFailed();
                break;
            // leftTime is the remaining time of the current phase; getLeftTime adds the AP
            // duration while the multi phase runs.
            case SmartConfigEventMapper.SC_EVENT_TIMER:
                // 时间更新
                showTimerCounter(leftTime);
                break;
            // A timeout in the multi phase moves on to the AP phase; a timeout in the AP phase
            // counts as failure.
            case SmartConfigEventMapper.SC_EVENT_TIME_OUT:
                // 多连结束后切换到AP配置, 否则视为失败
                if (mSmartConfigHelper.isCurrentConfig(SF_DEF_MULT_CONFIG_NAME)) {
                    // The AP phase needs write-settings permission. Without it, a dialog offers
                    // the settings screen, and onCompatResume restarts the AP phase on return.
                    if (WuPermission.checkWriteSettings(getContext())) {
                        startApConfig();
                    } else {
                        showWriteSettingDialog();
                    }
                } else {
                    // Any timeout outside the multi phase counts as failure.
                    onFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isForbiddenErrInfo() {
        // Suppresses the base fragment's error info, together with setErrorInfoEnable(false) in
        // initField.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops configuration and the animation and unregisters, so no events reach a destroyed
        // fragment.
        mSmartConfigHelper.stopConfig();
        stopAnim();
        // 注销事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean isSlef) {
        super.refreshPageUi(isSlef);
        // When the refresh is for this page, the problem-list and config-type activities that led
        // here are finished, so back navigation skips them.
        if (isSlef) {
            ActivityManager.getInstance().finishSingleFragmentActivity(CmpgProbListFragment.class);
            ActivityManager.getInstance().finishSingleFragmentActivity(CmpgConfigTypeFragment.class);
        }
    }

    private void refreshSsid() {
        // 获取当前wifi名称
        mSsidRaw = SysUtils.Net.getWiFiOctetSSID();
        // mSsid is updated only when the raw SSID bytes were obtained; otherwise the previous text
        // is kept.
        if (mSsidRaw != null) {
            mSsid = SysUtils.Net.getWiFiSSID();
        }
        // Normalised to empty so later trim, length and preference lookups never see null.
        if (mSsid == null) {
            mSsid = "";
        }
        if (SysUtils.Text.isNotEmpty(mSsid)) {
            mTvSsid.setFocusable(false);
            mTvSsid.setFocusableInTouchMode(true);
        }
        mTvSsid.setText(mSsid);
    }

    /** 显示时钟计时器*/
    private void showTimerCounter(int leftTime) {
        // During login the button keeps the login label instead of the countdown.
        if (mLoginImpl.isLogging()) {
            // 登录期间不显示
            return;
        }
        mBtnStart.setText(String.valueOf(getLeftTime(leftTime)));
    }

    /** 获取倒计时剩余时间(秒)*/
    protected int getLeftTime(int localLeftTime) {
        // During the multi phase the AP phase is still ahead, so its duration is added. With 30 s
        // left and a 60 s AP phase, the button shows 90.
        if (mSmartConfigHelper.isCurrentConfig(SF_DEF_MULT_CONFIG_NAME)) {
            return localLeftTime + apConfigImpl.getDurationTime();
        } else {
            return localLeftTime;
        }
    }

    private void stopSearch() {
        // Shared teardown for success, failure and declining write settings: it stops the helper,
        // re-enables input and unregisters events.
        mSmartConfigHelper.stopConfig();
        // 恢复输入界面
        mBtnStart.setEnabled(true);
        mBtnStart.setText(getStringSafely(R.string.bsvw_smart_config_start));
        mEtPwd.setEnabled(true);
        mEtPwd.setFocusable(true);
        mEtPwd.setFocusableInTouchMode(true);
        mVgCheckRmPwd.setEnabled(true);
        stopAnim();
        // 注销事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /** 配网成功*/
    private void onSuccess(final SmartConfigDevicesInterface devInfo) {
        // 分析
        DevInfoInterface devInfoItf = devInfo != null ? devInfo.getDevInterface() : null;
        // Handle 0 is used when the helper returned no device or no device interface.
        int devHandle = devInfoItf != null ? devInfoItf.getHandle() : 0;
        // Whole seconds since doStartConfig set mStartTime; 95400 ms gives 95.
        int totalTime = (int) ((System.currentTimeMillis() - mStartTime) / 1000L);
        UserAnalysisAgent.Count.smartConfigOk(getContext(), totalTime);
        // 停止配对
        stopSearch();
        // 进入下页面
        gotoNextPage(devHandle);
        // 销毁本页面
        finish();
    }

    /** 跳转到下页面*/
    private void gotoNextPage(int devHandle) {
        // 提示成功
        showAlert(getStringSafely(R.string.bsvw_smart_config_success));
        // 分别进入不同页面
        BaseDev dev = getBaseDev(devHandle);
        // Only a WifiDev opens a follow-up page; for any other device type, the user sees the
        // success alert and this page finishes.
        if (dev instanceof WifiDev) {
            ((WifiDev) dev).gotoSmartConfigNextPage(getContext());
        }
    }

    /** 配网失败*/
    private void onFailed() {
        // 分析
        UserAnalysisAgent.Count.smartConfigFail(getContext());
        // 进入下页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The failure page gets 4 on Android 8.0 and later, otherwise 0.
            CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
        } else {
            CmpgSmartConfigFailedFragment.showThisPage(getContext(), 0);
        }
        // 停止配对
        stopSearch();
    }

    /** 开始配置时执行*/
    protected void doFirstConfig(String ssid, String pwd) {
        // 执行多连配置
        startWifiConfig();
    }

    protected SmartConfigHelper getConfigHelper() {
        return mSmartConfigHelper;
    }

    /** 获取配网总耗时, 多连配置与AP配置时长之和*/
    protected int getTotalTime() {
        // Shown on the button when configuration starts, so the countdown covers both phases.
        return multConfigImpl.getDurationTime() + apConfigImpl.getDurationTime();
    }

    /** 执行配置*/
    private void startConfig() {
        // 隐藏软键盘
        UiUtils.View.tryHideSoftInput(getContext(), mEtPwd);

        // 判断权限
        if(!PermissionManager.checkPermission("bsvw_device_add")) {
            // Returns silently when the add-device permission check fails.
            return;
        }

        // 检查wifi是否打开
        if (!SysUtils.Net.isWiFiEnable()) {
            // Configuration cannot start with Wi-Fi off; only an alert is shown.
            showAlert(getStringSafely(R.string.bsvw_smart_config_check_wifi));
            return;
        }
        // 刷新SSID
        refreshSsid();
        // 获取密码, 密码允许为空
        mPassword = mEtPwd.getEditableText().toString();
        // 判断ssid的频段
        if (!SysUtils.Net.is24GFreq(mSsid)) {
            // 显示dialog , 非2.4G
            showConfirWifiStatuDialog();
            // This dialog has only a dismiss button, so a non-2.4G network can never proceed.
            return;
        }

        // 密码为空提示
        if (SysUtils.Text.isEmpty(mPassword)) {
            // 显示dialog
            showNullWifiPwdConfirDialog();
            // An empty password is allowed but must be confirmed in the dialog first.
            return;
        }

        // 执行配置
        doStartConfig();
    }

    /** 显示密码为空提示*/
    private void showNullWifiPwdConfirDialog() {
        // Shows the SSID and an empty-password notice, so the user can check what will be sent.
        String content = "SSID: " + mSsid + "\n"
                + getStringSafely(R.string.bsvw_comm_password) + ": "
                + getStringSafely(R.string.bsvw_pwd_empty) + "\n"
                + getStringSafely(R.string.bsvw_null_pwd_msg_desp);
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(content, 0);
        dialog.setTitle(R.string.bsvw_comm_remind_tips);
        dialog.setNegativeMsg(R.string.bsvw_re_input);
        dialog.setPositiveMsg(R.string.bsvw_start_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming skips the remaining checks and starts configuration with the empty
                // password.
                doStartConfig();
            }
        });
        dialog.setMsgGravity(Gravity.LEFT);
        dialog.show(this);
    }

    /** 显示确认wifi信息*/
    private void showConfirWifiStatuDialog() {
        String content = getStringSafely(R.string.bsvw_smart_config_no_24g_wifi_remind);

        // 显示非2.4G无法联网
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(content, 0);
        dialog.setTitle(R.string.bsvw_comm_remind_tips);
        dialog.setNegativeMsg(R.string.bsvw_comm_well);
        dialog.show(this);
    }

    /** 执行配置*/
    private void doStartConfig() {
        // 记录开始时间
        mStartTime = System.currentTimeMillis();
        // 保存SSID记录
        saveLocalRef();
        // 执行配置
        doFirstConfig(mSsid, mPassword);
        // 更新剩余时间
        mBtnStart.setText(String.valueOf(getTotalTime()));
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 300, 399);
    }

    /** 执行多连配置*/
    private void startWifiConfig() {
        // 记录ssid 和密码
        multConfigImpl.setWifiSsidAndPwd(mSsidRaw, mPassword);
        // 开始配置
        mSmartConfigHelper.startConfig(multConfigImpl);
        // The multi phase uses the raw SSID bytes and the password captured by startConfig.
        startSearchUi();
    }

    /** 执行AP配置*/
    private void startApConfig() {
        // 记录ssid 和密码
        apConfigImpl.setWifiSsidAndPwd(mSsidRaw, mPassword);
        // 开始配置
        mSmartConfigHelper.startConfig(apConfigImpl);
        // The AP phase reuses the same raw SSID and password the multi phase used.
        startSearchUi();
    }

    protected void startSearchUi() {
        // 禁用输入界面
        mBtnStart.setEnabled(false);
        // Input stays locked until stopSearch re-enables it.
        mEtPwd.setEnabled(false);
        mEtPwd.setFocusable(false);
        mVgCheckRmPwd.setEnabled(false);
        startAnim();
    }

    /**
     * Restores the password visibility, the remember flag and, when remembering, the password
     * saved for the current SSID.
     */
    private void restoreLocalRef() {
        // 读取配置和ssid
        boolean rmPwd = ShareData.sAppConfigHelper.getSmartConfigPwdRemember();
        boolean pwdVisible = ShareData.sAppConfigHelper.getSmartConfigPwdVisible();
        // The layout's checked state means hidden, so the stored visible flag is inverted here and
        // again in saveLocalRef.
        mEilPwd.setChecked(!pwdVisible);
        mIvCheckRmPwd.setSelected(rmPwd);

        if (rmPwd && mSsid != null) {
            String lastRemPwd = ShareData.sAppConfigHelper.getSmartConfigPwdSSID(mSsid);
            mEtPwd.setText(lastRemPwd);
            // Moves the cursor to the end of the restored password.
            mEtPwd.setSelection(mEtPwd.getEditableText().length());
            mPassword = lastRemPwd;
        }
    }

    private void saveLocalRef() {
        // 保存编辑配置
        boolean pwdVisible = !mEilPwd.isChecked();
        boolean rmPwd = mIvCheckRmPwd.isSelected();
        ShareData.sAppConfigHelper.setSmartConfigPwdVisible(pwdVisible);
        ShareData.sAppConfigHelper.setSmartConfigPwdRemember(rmPwd);
        // The password is stored per SSID only when remember is selected; null is saved as empty.
        if (rmPwd && mSsid != null) {
            ShareData.sAppConfigHelper.setSmartConfigPwdSSID(mSsid, mPassword == null ? "" : mPassword);
        }
        // The shared data bundle gets the raw SSID, the SSID and the password on every start,
        // whether or not remember is selected.
        SmartConfigDataBundle bundle = SmartConfigDataBundle.getInstance();
        bundle.setSsidRaw(mSsidRaw);
        bundle.setSsid(mSsid);
        bundle.setPassword(mPassword);
    }

    private void startAnim() {
        mDrvAnim.startAnim();
    }

    private void stopAnim() {
        if (mDrvAnim != null) mDrvAnim.stopAnim();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records that the page left the foreground, such as when the write-settings screen
        // opened.
        mTriggerPageStop = true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Both flags are required, so an ordinary resume, or one without leaving the page, does
        // not restart the AP phase.
        if ((mTriggerOpenPermissionAct) && mTriggerPageStop ) {
            // 从系统设置页面返回, 检查写设置权限状态
            if (WuPermission.checkWriteSettings(getContext())) {
                startApConfig();
            } else {
                showWriteSettingDialog();
            }
        }
        // Both flags are cleared on every resume so a later resume cannot trigger the AP phase
        // again.
        mTriggerOpenPermissionAct = false;
        mTriggerPageStop = false;
    }

    private void showWriteSettingDialog() {
        // dialog提示授权
        DialogFactory.showSimpleTipsDialog(this,
                ThemeManager.getString(R.string.bsvw_comm_remind_tips),
                ThemeManager.getString(R.string.bsvw_smart_config_write_settings_tips),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before opening settings so the return through onStop and onCompatResume can
                // be recognised.
                mTriggerOpenPermissionAct = true;
                // 去系统设置页面打开权限
                WuPermission.openWriteSettings(CmpgSmartConfigFragment.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the search with a failure alert only; the failure page is not
                // shown.
                stopSearch();
                showAlert(getStringSafely(R.string.bsvw_smart_config_fail));
            }
        });
    }
}
