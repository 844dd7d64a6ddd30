/*
 * Runs the phone-hotspot device setup flow: it opens the phone's Wi-Fi hotspot, waits for probe
 * events that list nearby devices, logs in to a chosen device, sends it the stored SSID and
 * password, then restores the phone's own Wi-Fi and waits for that device to come online. Control
 * moves from stage to stage through event registration, with onKitEventReceived as the single
 * entry point: probe event 201, then the login success, failure and overtime events, then SSID-set
 * results 1409 and 1410. mIsConfigOk changes what later probe events and network changes do, from
 * rebuilding the device list to checking whether the configured device is online. mTaskSn holds
 * the serial of the device being configured, and mUpdateSn holds the device sent to the upgrade
 * page. A repeating scanning runner re-dispatches probe events and ends in the failed page after a
 * fixed number of runs.
 */
package com.galmevo.base.cmpg.config;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.ScanListItemData;
import com.galmevo.base.cmpg.data.ScanListTitleData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.smartconfig.SmartConfigWifiDeviceImpl;
import com.galmevo.wukit.smartconfig.login.DeviceLoginImpl;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the device rows and as the kit event handler, so each
 * registerEvent call below routes its events into onKitEventReceived.
 */
public class CmpgSmartConfigApFragment extends CmpgApBaseFragment implements IItemClickListener<BaseHolderData>,
        KitEventHandler {
    /**
     * Set from the SSID-set result; once true, probe events and Wi-Fi changes call checkProbList
     * instead of rebuilding the device list.
     */
    private boolean mIsConfigOk;
    /** 当前扫描task id */
    private long mTaskSn;
    /** 用于区分设备升级之后，是否是同一个设备标识 */
    private long mUpdateSn;

    /**
     * 探测失败计数器
     */
    private int mProbeCounter;
    /**
     * 探测失败计数器最大值
     */
    private static final int SF_SCANNING_COUNTER_MAX = 50;
    /**
     * 延时检查ap定时器
     */
    private Runnable mPostCheckApRunner;
    /**
     * 延时扫描超时定时器时间
     */
    private static final int SF_DELAY_CHECK_PROBE = 6 * 1000;
    /**
     * Time in ms from starting the hotspot to postCheckApStat checking whether it opened; the
     * probe period above it is 6 000 ms.
     */
    private static final int SF_DELAY_CHECK_AP = 10 * 1000;
    /**
     * 探测设备定时器
     */
    private Runnable mScanningOverTimeRunner;
    /**
     * Created in initField and stopped on back press and in onDestroy, so no login keeps running
     * once the page leaves.
     */
    private DeviceLoginImpl mLoginModule;

    /**
     * 重连wifi requestCode
     */
    public static final int SF_REQUEST_CODE = 100;

    /**
     * Built lazily on first use and then reused, with cancel and start switching it on and off
     * between UI states.
     */
    private ValueAnimator mOmitAnim;

    /**
     * Indexed by the animator value 0..4, so its five entries give zero to four trailing dots.
     */
    private String[] pointString = {"", ".", "..", "...", "...."};

    public static void showThisPage(@NonNull Context context){
        SimpleActivity.startFragment(context, CmpgSmartConfigApFragment.class);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        mLoginModule = new DeviceLoginImpl();
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecycler.setAdapter(mAdapter);
        // Turns off item change animations, because refreshProbeList replaces the whole list on
        // every probe event.
        mRecycler.setItemAnimator(null);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        final SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        // ARGB white with alpha 0x1A, about 10% opacity, for the divider lines.
        decoration.setLineColor(0x1AFFFFFF);
        mRecycler.addItemDecoration(decoration);

        // Starts the flow: an already open hotspot goes straight to scanning, otherwise the
        // hotspot is started and checked later.
        showOpenApStyle();
    }

    @Override
    public void refreshNetWorkStat() {
        // Acts only after the device accepted the SSID and the phone is back on Wi-Fi; before
        // that, network changes are ignored here.
        if (SysUtils.Net.getNetState() == NetUtil.NetState.WIFI && mIsConfigOk) {
            // 判断 ssid 是否设置成功
            if (!SmartConfigDataBundle.getInstance().getSsid().equals(SysUtils.Net.getWiFiSSID())) {
                // The phone joined a network other than the one sent to the device, so the whole
                // flow is closed and restarted from the smart config page.
                handleOtherWifi();
            } else {
                checkProbList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful SF_REQUEST_CODE result resumes probing, so refreshProbeList can find the
        // device held in mUpdateSn; any other result clears mUpdateSn, and later probes stop
        // looking for it.
        if (requestCode == SF_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // wifi connect successful
            postScanningRunner();
            registerProbeEvent();
            showScanningUi();
        } else {
            mUpdateSn = 0;
        }
    }


    @Override
    public boolean onBackPressed() {
        // Runs on every back press at whatever stage the flow has reached, always ending on the
        // failed page in exit style with the hotspot closed.
        mLoginModule.stopLogin();

        // 当前有未完成的配置，退出到配置失败页面
        SysUtils.Net.closeWiFiAp();
        SysUtils.Net.openWiFi();
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), CmpgSmartConfigFailedFragment.STYLE_NORMAL_EXIT);
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the AP check, the scanning timer, both animations and the login, so none of them
        // acts on views or the device after destruction.
        stopCheckApStat();
        cancelScanningRunner();
        stopScanAnim();
        stopOmitAnim();
        mLoginModule.stopLogin();
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        // mOriData is set to a ProbeDevInfo in buildItemData, the only place this listener is
        // attached; title rows get no listener.
        ProbeDevInfo devInfo = (ProbeDevInfo) holderData.mOriData;
        // Stops the scanning timer first, so its counter cannot drive the failed page while the
        // chosen device is handled.
        cancelScanningRunner();

        if (isSupportWifiSsidSet(devInfo)) {
            doTempLogin(devInfo.getSn());
        } else if (SysUtils.Net.isCollectWiFiOrMobile()) {
            // 设备不支持一键配置，但手机可能需要重连wifi，以连接到设备
            unregisterEvent();
            // The device cannot take the SSID directly, so login starts and its serial is stored
            // in mUpdateSn; refreshProbeList logs in again once that serial reappears with
            // SSID-set support.
            mLoginModule.startLogin(new SmartConfigWifiDeviceImpl(devInfo.getSn()));
            mUpdateSn = devInfo.getSn();
            CmpgConfigUpdateFragment.showThisPage(this, devInfo.getSn());
        }else {
            // When isCollectWiFiOrMobile is false, only an alert is shown, and the scanning timer
            // stays cancelled.
            showAlertCenter(getStringSafely(R.string.bsvw_config_remind_open_md));
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errno) {
        // Event 201 comes both from the kit and from the scanning runner's own dispatch; each
        // branch relies on the registration made by the stage before it.
        switch (event) {
            // 探测信息变化
            case 201:
                if (mIsConfigOk) {
                    checkProbList();
                } else {
                    refreshProbeList();
                }
                break;

            // 登录成功
            case SmartConfigEventMapper.SC_EVENT_LOGIN_SUCCESS:
                doLoginSuccess(handle);
                break;

            // 登录失败、登录超时
            case SmartConfigEventMapper.SC_EVENT_LOGIN_FAILED:
            case SmartConfigEventMapper.SC_EVENT_LOGIN_OVERTIME:
                // Wi-Fi is restored here because showLoginFailedPage itself does not touch the
                // network.
                restoreWifi();
                showLoginFailedPage();
                break;

            // 设置wifi ssid 成功
            case 1409:
                onHandleSetApSsidResult(true);
                break;

            // 设置wifi ssid 失败
            case 1410:
                onHandleSetApSsidResult(false);
                break;
        }
    }

    private void onHandleSetApSsidResult(boolean isSuccess) {
        mIsConfigOk = isSuccess;
        // On success the phone goes back to its own Wi-Fi, only probe events stay registered, and
        // the timer restarts; with mIsConfigOk now true, the next probe calls checkProbList.
        if (mIsConfigOk) {
            // 还原wifi状态
            restoreWifi();
            unregisterEvent();
            registerProbeEvent();
            postScanningRunner();
        } else {
            // 通知设备wifi ssid 失败
            showFailedPage();
        }
    }

    private void postCheckApStat() {
        // Clears any earlier check first, so at most one hotspot check is pending.
        stopCheckApStat();
        mPostCheckApRunner = new Runnable() {
            @Override
            public void run() {
                // After SF_DELAY_CHECK_AP, an open hotspot moves to scanning; otherwise the failed
                // page opens in AP-open style, Wi-Fi is restored and this page closes.
                if (SysUtils.Net.isWifiApOpen()) {
                    showScanningStat();
                } else {
                    // 开启 失败
                    CmpgSmartConfigFailedFragment.showThisPage(getContext(), CmpgSmartConfigFailedFragment.STYLE_NORMAL_EXIT_AP_OPEN);
                    restoreWifi();
                    postFinish();
                }
            }
        };
        postDelay(mPostCheckApRunner, SF_DELAY_CHECK_AP);
    }

    /***
     * 完成其余操作
     */
    private void checkProbList() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mTaskSn);
        // Moves on only when the device with mTaskSn is known and online, the page is not
        // finishing and isCollectWiFiOrMobile holds; otherwise it waits quietly for the next probe
        // or network change.
        if (SysUtils.Net.isCollectWiFiOrMobile() && !isFinishing() && dev != null && dev.isOnline()) {
            gotoNextPage(dev);
        }
    }

    private void gotoNextPage(BaseDev dev) {
        showAlert(getStringSafely(R.string.bsvw_smart_config_success));
        // Only a WifiDev gets its next setup page; the success alert and closing of this page and
        // the smart config activity happen for any device type.
        if (dev instanceof WifiDev) {
            ((WifiDev) dev).gotoSmartConfigNextPage(getContext());
        }
        finish();
        ActivityManager.getInstance().finishSingleFragmentActivity(CmpgSmartConfigFragment.class);
    }

    private void cancelScanningRunner() {
        // Resetting the counter here gives each newly scheduled timer the full
        // SF_SCANNING_COUNTER_MAX runs.
        mProbeCounter = 0;
        if (mScanningOverTimeRunner != null) {
            removePost(mScanningOverTimeRunner);
        }
    }

    /**
     * wifi扫描失败
     */
    private void showFailedPage() {
        // Cleared before the isFinishing check, so even a finishing page forgets the device.
        mTaskSn = 0;
        if (isFinishing()) {
            return;
        }
        // removeAllPost runs before restoreWifi, so the delayed openWiFi that restoreWifi may post
        // is not removed by it.
        removeAllPost();
        restoreWifi();
        unregisterEvent();
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), CmpgSmartConfigFailedFragment.STYLE_NORMAL_EXIT);
        postFinish();
    }

    /**
     * 登录设备失败
     */
    private void showLoginFailedPage() {
        unregisterEvent();
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), CmpgSmartConfigFailedFragment.STYLE_LOGIN_FAILED);
        postFinish();
    }


    private void postScanningRunner() {
        cancelScanningRunner();

        // The runnable is built once and reused, so cancelScanningRunner can remove it by
        // reference.
        if (mScanningOverTimeRunner == null) {
            mScanningOverTimeRunner = new Runnable() {
                @Override
                public void run() {
                    ++mProbeCounter;
                    // With a maximum of 50, runs 1 to 49 dispatch event 201 and run 50 opens the
                    // failed page.
                    if (mProbeCounter >= SF_SCANNING_COUNTER_MAX) {
                        showFailedPage();
                    } else {
                        // 探测超时,再次发送探测包
                        ShareData.sKitEventDispatcher.dispatchEvent(201, 0, 0);
                    }
                }
            };
        }

        // Posted with SF_DELAY_CHECK_PROBE * 2 = 12 000 ms and SF_DELAY_CHECK_PROBE = 6 000 ms.
        postLoop(mScanningOverTimeRunner, SF_DELAY_CHECK_PROBE * 2, SF_DELAY_CHECK_PROBE);
    }

    /**
     * 还原wifi 状态
     */
    private void restoreWifi() {
        // 关闭wifi 热点，连接到原有WiFi 接入点
        if (SysUtils.Net.isWifiApOpen()) {
            SysUtils.Net.closeWiFiAp();
            // Wi-Fi is reopened 1000 ms after the hotspot is closed instead of at once.
            postDelay(new Runnable() {
                @Override
                public void run() {
                    SysUtils.Net.openWiFi();
                }
            }, 1000);
        } else {
            SysUtils.Net.openWiFi();
        }
    }

    /**
     * 给设备发送wifi ssid
     *
     * @param devHandle 设备句柄
     */
    private boolean sendWifiSsid(int devHandle) {
        SmartConfigDataBundle data = SmartConfigDataBundle.getInstance();
        // Password and SSID info come from the shared SmartConfigDataBundle, and the info class
        // name is converted for the JNI call.
        int rs = Clib.jniLanDevSetApSsid(devHandle, data.getPassword(),
                JniUtil.toJniClassName(ClibSmartConfigSsidInfo.class), data.buildSsidInfo());
        Log.SmartConfig.d("send wifi ssid, handle = %d, ret = %d", devHandle, rs);
        // Succeeds only when the native result maps to 0 through KitRs.clibRsMap.
        return KitRs.clibRsMap(rs) == 0;
    }


    private void doLoginSuccess(int devHandle) {
        // After a successful send, only the SSID-set result events 1409 and 1410 stay registered,
        // and the result arrives later in onHandleSetApSsidResult.
        if(sendWifiSsid(devHandle)) {
            // 发送wifi 设置成功，开始WiFi ssid 设置
            showConfigStyle();
            unregisterEvent();
            registerWifiSetEvent();
        }else {
            showFailedPage();
        }
    }

    private void stopCheckApStat() {
        if (mPostCheckApRunner != null) {
            removePost(mPostCheckApRunner);
        }
    }

    /**
     * 获取支持局域网配置的列表
     */
    private List<ProbeDevInfo> getSupportLanDev() {
        List<ProbeDevInfo> probeInfo = ShareData.sDataManager.getProbeInfo();
        List<ProbeDevInfo> supportLan = new ArrayList<>();
        for (ProbeDevInfo info : probeInfo) {
            // Keeps only probes that carry mProbeInfo and whose digest is a supported type; with
            // no such probe the list comes back empty.
            if (info.mProbeInfo != null && ShareData.sDataManager.isSupportType(info.getDigest())) {
                supportLan.add(info);
            }
        }
        return supportLan;
    }

    private void unregisterEvent() {
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 通知改wifi，并弹出提示窗口
     */
    private void handleOtherWifi() {
        unregisterEvent();
        showAlert(getStringSafely(R.string.bsvw_config_wifi_connect_other_one));
        // 返回一键配置，重新开始配置流程
        finish();
        ActivityManager.getInstance().finishSingleFragmentActivity(CmpgSmartConfigFragment.class);
    }

    /**
     * 刷新探测到的设备列表，
     * 如果列表不为空，展示选择设备UI
     */
    private void refreshProbeList() {
        List<ProbeDevInfo> probeDevList = getSupportLanDev();
        // Hidden first, so the list stays hidden on both early login returns below.
        mRecycler.setVisibility(View.INVISIBLE);

        // 验证待升级设备是否已经连接上新的ssid
        if (mUpdateSn != 0) {
            // A device returning from the upgrade page takes priority: once it reports SSID-set
            // support, it is logged in and mUpdateSn is cleared.
            for (ProbeDevInfo info : probeDevList) {
                if (info.getSn() == mUpdateSn && info.isSupportSsidSet()) {
                    // 升级成功，登录设备
                    doTempLogin(mUpdateSn);
                    mUpdateSn = 0;
                    return;
                }
            }
        }

        // A single supported device that accepts the SSID is logged in at once, with no list
        // shown.
        if (probeDevList.size() == 1) {
            ProbeDevInfo devInfo = probeDevList.get(0);
            if (devInfo.isSupportSsidSet()) {
                cancelScanningRunner();
                doTempLogin(devInfo.getSn());
                return;
            }
        }

        mRecycler.setVisibility(probeDevList.size() != 0 ? View.VISIBLE : View.INVISIBLE);

        List<BaseHolderData> dataList = new ArrayList<>();
        List<ProbeDevInfo> configabled = new ArrayList<>(probeDevList.size());
        List<ProbeDevInfo> unabled = new ArrayList<>(probeDevList.size());
        // Splits devices into those that accept the SSID and those that do not, for example 2 and
        // 1, which gives a title, 2 rows, a title and 1 row, so 5 entries.
        for (ProbeDevInfo info : probeDevList) {
            if (info.isSupportSsidSet()) {
                configabled.add(info);
            } else {
                unabled.add(info);
            }
        }

        if (configabled.size() > 0) {
            dataList.add(buildTitle(getStringSafely(R.string.bsvw_config_configable_dev)));
            for (ProbeDevInfo info : configabled) {
                dataList.add(buildItemData(info));
            }
        }

        if (unabled.size() > 0) {
            dataList.add(buildTitle(getStringSafely(R.string.bsvw_config_unable_dev)));
            for (ProbeDevInfo info : unabled) {
                dataList.add(buildItemData(info));
            }
        }

        mAdapter.updateAndNotifyData(dataList);

        // dataList is empty only when no device was found; in that case the timer keeps probing,
        // otherwise the select UI shows and the timer stops.
        if (dataList.size() > 0) {
            showSelectDevice();
            cancelScanningRunner();
        }
    }

    private ScanListItemData buildItemData(@NonNull ProbeDevInfo devInfo) {
        ScanListItemData itemData = new ScanListItemData();
        ProbeDev dev = new ProbeDev(devInfo);
        final String devType = getStringSafely(dev.getNameRid());
        // Row text is the device type name followed by the formatted serial.
        itemData.mTitle = devType + UiUtils.Dev.getFormatNum(dev.getSn());
        itemData.mItemClickListener = this;
        itemData.mOriData = devInfo;
        return itemData;
    }

    private ScanListTitleData buildTitle(String title) {
        ScanListTitleData data = new ScanListTitleData();
        data.mTitle = title;
        return data;
    }

    private void showSelectDevice() {
        mTvTitle.setText(R.string.bsvw_config_select_device);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(R.string.bsvw_config_scanning);
        // Stops the dots, because the select state shows no progress.
        stopOmitAnim();
    }

    private void showOpenApStyle() {
        if (SysUtils.Net.isWifiApOpen()) {
            showScanningStat();
        } else {
            mTvTitle.setText(getStringSafely(R.string.bsvw_config_opening_ap));
            mTvDesc.setVisibility(View.GONE);
            SysUtils.Net.startWiFiAp("SAMPLECO_TEST", "12345678");
            startScanAnim();
            // Scheduled right after the hotspot starts, so the check runs SF_DELAY_CHECK_AP later.
            postCheckApStat();
        }
    }

    private void stopScanAnim() {
        Drawable drawable = mIvImg.getDrawable();
        // Acts only while the image is an AnimationDrawable and then swaps in a still image, so
        // repeated calls do nothing.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            mIvImg.setImageResource(R.drawable.bsvw_sc_ap_wifi3);
        }
    }

    private void startOmitAnim() {
        if (mOmitAnim == null) {
            // 0 to 4 over 2000 ms, linear and repeating forever, so each cycle walks the title
            // from no dots to four.
            mOmitAnim = ValueAnimator.ofInt(0, 4);
            mOmitAnim.setDuration(2000);
            mOmitAnim.setInterpolator(new LinearInterpolator());
            mOmitAnim.setRepeatCount(ValueAnimator.INFINITE);
            mOmitAnim.setRepeatMode(ValueAnimator.RESTART);
            mOmitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int time = (Integer) animation.getAnimatedValue();
                    // The range check keeps the animated value inside pointString.
                    if(time >= 0 && time < pointString.length) {
                        mTvTitleAnim.setText(pointString[time]);
                    }
                }
            });
        }
        // Skips the start when already running, so several UI states can call this without
        // restarting the cycle.
        if (!mOmitAnim.isStarted()) {
            mOmitAnim.start();
        }

    }

    private void stopOmitAnim() {
        if (mOmitAnim != null) {
            mOmitAnim.cancel();
            // Clears the dots, but only once the animator exists.
            mTvTitleAnim.setText("");
        }
    }

    private void startScanAnim() {
        // The cast below relies on this resource loading as an AnimationDrawable.
        mIvImg.setImageResource(R.drawable.bsvw_anim_list_sc_wifi);
        ((AnimationDrawable) mIvImg.getDrawable()).start();
    }

    private void showScanningStat() {
        // Registers probe events without unregistering first, unlike the later stage changes.
        registerProbeEvent();
        postScanningRunner();
        showScanningUi();
    }

    private void showScanningUi() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_scanning));
        mTvDesc.setVisibility(View.GONE);
        mRecycler.setVisibility(View.INVISIBLE);
        startOmitAnim();
    }

    private void registerWifiSetEvent() {
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1409);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1410);
    }

    private void showConfigStyle() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_doing));
        mTvDesc.setVisibility(View.GONE);
        startOmitAnim();
    }

    /***
     * 登录设备
     * @param taskSn 待登录设备标识
     */
    private void doTempLogin(long taskSn) {
        // 登录之前先查找是否存在列表
        BaseDev dev = UiShareData.sApiFactory.getDev(taskSn);
        // An already known online device skips login: mTaskSn is set and the SSID is sent at once
        // with its existing handle.
        if (dev != null && dev.isOnline()) {
            mTaskSn = dev.getSn();
            doLoginSuccess(dev.getHandle());
            return;
        }

        // Otherwise only the login events stay registered, and their result arrives later in
        // onKitEventReceived.
        unregisterEvent();
        registerLoginEvent();
        showLoginStyle();
        mLoginModule.startLogin(new SmartConfigWifiDeviceImpl(taskSn));
        mTaskSn = taskSn;
    }

    private void showLoginStyle() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_login));
        mTvDesc.setVisibility(View.GONE);
        stopScanAnim();
        startOmitAnim();
    }

    private void registerLoginEvent() {
        ShareData.sKitEventDispatcher.registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_LOGIN_SUCCESS);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_LOGIN_FAILED);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_LOGIN_OVERTIME);
    }

    private void registerProbeEvent() {
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 201);
    }

    private boolean isSupportWifiSsidSet(ProbeDevInfo info) {
        // Returns false for a null info or for missing probe details, instead of failing.
        return info != null && info.mProbeInfo != null && info.mProbeInfo.mSupportWifiSsidSet;
    }
}
