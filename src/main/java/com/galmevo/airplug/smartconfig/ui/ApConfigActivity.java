/*
 * Drives AP-mode device setup: on creation it opens the phone's hotspot, waits for network state
 * 5, then reads the LAN probe list on every 901 event and keeps only supported devices. A single
 * device with SSID-set support, or the device clicked before a successful return from the update
 * page, is logged into directly through the temporary login module; otherwise a two-section list
 * lets the user pick. When the temporary login reports the SSID was set (code 100), the hotspot is
 * closed, Wi-Fi is reopened and scanning resumes until mConfigSn shows up again, and then the
 * normal login module ends the flow. A 10-second hotspot check and a 2-minute scan timeout on
 * myHandler, plus the flags mScanEnable, mIsConfigOk and noNeedTempLogout, tie these steps
 * together.
 */
package com.galmevo.airplug.smartconfig.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NetWorkUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.SmartConfigDataBundle;
import com.galmevo.airplug.smartconfig.SmartConfigHelper;
import com.galmevo.airplug.smartconfig.login.ApTempLoginModule;
import com.galmevo.airplug.smartconfig.login.ILoginState;
import com.galmevo.airplug.smartconfig.login.LoginModule;
import com.galmevo.airplug.smartconfig.ui.list.ScanListItemDecoration;
import com.galmevo.airplug.smartconfig.ui.list.ScanListItemHolder;
import com.galmevo.airplug.smartconfig.ui.list.ScanListTitleHolder;
import com.galmevo.airplug.smartconfig.ui.update.SmartConfigUpdateActivity;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>AP 模式设备配置页面, 在页面创建之后会先启动Ap, 不需用户选择.
 *
 */
public class ApConfigActivity extends ApConfigBaseActivity {
    // 在此时长之内未扫描到设备跳转配置失败页面
    private static final int SF_DELAY_SCANNING = 2 * 60 * 1000;
    // 在此时长之内未检测到AP开启将跳转失败页面
    private static final int SF_DELAY_CHECK_AP = 10 * 1000;
    // 页面返回结果的请求码
    public static final int SF_REQUEST_CODE = 100;

    // 临时用户登录模块
    private ApTempLoginModule mTempLoginModule;
    // 正常用户登录模块
    private LoginModule mLoginModule;
    // 控制AP, 连接WiFi类
    private WifiConnect mWifiConnect;
    // 扫描到的设备列表
    private LanDevInfo[] mScanDev;
    // 记录当前目标SN
    private long mConfigSn;
    // 标示设备是否已经配置上WiFi
    private boolean mIsConfigOk;
    // 是否可以扫描
    private boolean mScanEnable;
    // 列表数据
    private List<BaseHolderData> mList = new ArrayList<>();
    // 标记进入设备配置页面之前的用户点击目标 SN
    private long mClickDevSn;
    // 标记是否不需要登出临时用户
    private boolean noNeedTempLogout;

    /**
     * 启动设备配置页面.
     *
     * @param context
     */
    public static void showThisPage(final Context context) {
        context.startActivity(new Intent(context, ApConfigActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mWifiConnect = new WifiConnect(this);
        mLoginModule = new LoginModule(30);
        mTempLoginModule = new ApTempLoginModule(30);

        // Callbacks are registered before startAp; logins are only started later, from scan events
        // or item clicks.
        initLoginModule();
        initTempLoginModule();

        startAp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both pending timers are removed so neither can open a failure page after destruction;
        // the temporary user stays logged in only while noNeedTempLogout is set by a jump to the
        // update page.
        stopCheckApStat();
        cancelScanningRunner();
        stopScanAnim();
        stopOmitAnim();
        if (!noNeedTempLogout) {
            mTempLoginModule.tempUserLogout();
        }
        mLoginModule.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to this page means the temporary user must again be logged out on destroy.
        noNeedTempLogout = false;
    }

    /**
     * 静默登录结果
     */
    private void initLoginModule() {
        mLoginModule.setLoginStateCallBack(new ILoginState() {

            @Override
            public void loginCallBack(long sn, int handler, int errno) {
                // errno 0 means the silent login reached the configured device: the handle goes to
                // SmartConfigHelper for the next page, and the 2-minute timeout is cancelled so it
                // cannot open the failure page afterwards; any other errno ends on the failure
                // page.
                if (!isFinishing()) {
                    if (errno == 0) {
                        AlertToast.showAlert(getString(R.string.finish_config));
                        SmartConfigHelper.gotoNextPage(ApConfigActivity.this, handler);
                        postFinish();
                        cancelScanningRunner();
                    } else {
                        showFailedPage();
                    }
                }
            }
        });
    }

    /**
     * 临时登录结果
     */
    private void initTempLoginModule() {
        mTempLoginModule.setLoginStateCallBack(new ILoginState() {

            @Override
            public void loginCallBack(long sn, int handler, int errno) {
                // Codes 100 and -101 report whether setting the SSID on the device worked, and
                // they decide whether the page moves on to the post-configuration scan.
                switch (errno) {
                    case 0: // 登录成功
                        showConfigStyle();
                        break;
                    case -1: // 登录失败
                    case 1:
                        showLoginFailedPage();
                        restoreWifi();
                        break;
                    case -101: // 设置 ssid 失败
                        onHandleSetApSsidResult(false);
                        break;
                    case 100: // 设置 ssid 成功
                        onHandleSetApSsidResult(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 检查启动AP的状态.
     */
    private void postCheckApStat() {
        // Any earlier check is removed first so only one runner is pending; if the hotspot is
        // still off 10 seconds later, the error page opens with type 2 and Wi-Fi is restored.
        // CallbackNetChange cancels this check once state 5 arrives.
        stopCheckApStat();
        mPostCheckApRunner = new Runnable() {

            @Override
            public void run() {
                if (!mWifiConnect.isApEnabled()) {
                    SmartConfigErrActivity.showThisPage(ApConfigActivity.this, 2);
                    restoreWifi();
                    finish();
                }
            }
        };
        myHandler.postDelayed(mPostCheckApRunner, SF_DELAY_CHECK_AP);

    }

    private void cancelScanningRunner() {
        // The null check covers calls made before postScanningRunner has created the runner, such
        // as from onDestroy or the login callback.
        if (mScanningOverTimeRunner != null) {
            myHandler.removeCallbacks(mScanningOverTimeRunner);
        }
    }


    /** 扫描设备超时, 跳转设备配置失败页面. */
    private Runnable mScanningOverTimeRunner;

    /**
     * 启动扫描设备超时定时器, 时间到了, 将跳转失败页面.
     */
    private void postScanningRunner() {
        // Cancelling first restarts the full 2-minute window, so the call after the SSID is set
        // gives the rescan its own 2 minutes; the runner is built once and reused.
        cancelScanningRunner();

        if (mScanningOverTimeRunner == null) {
            mScanningOverTimeRunner = new Runnable() {

                @Override
                public void run() {
                    showFailedPage();
                }
            };
        }
        myHandler.postDelayed(mScanningOverTimeRunner, SF_DELAY_SCANNING);
    }

    /**
     * 启动AP, 将状态键入等待AP启动中.
     */
    private void startAp() {
        // Scanning stays off until the network state is 5 (already, or once CallbackNetChange
        // reports it) or the SSID-set result turns it on. The old scan result is dropped.
        mScanEnable = false;
        mScanDev = null;

        showOpenApStyle();
        postCheckApStat();
        postScanningRunner();
    }

    /**
     * AP 开始状态
     */
    private void showOpenApStyle() {
        // With the network state already 5 the hotspot is not started again and scanning begins at
        // once; otherwise the hotspot is started with the fixed name and passphrase and the Wi-Fi
        // animation runs until CallbackNetChange reports state 5.
        if (SystemInfo.getInstance().netState == 5) {
            showScanningStyle();
        } else {
            mTvTitle.setText(getString(R.string.config_opening_ap));
            mTvDesc.setVisibility(View.GONE);
            mWifiConnect.stratWifiAp("VENDOR_TEST", "12345678");
            startScanAnim();
        }
    }

    /**
     * 开始扫描局域网设备
     */
    private void showScanningStyle() {
        // Only 901 events that arrive after this point call scanLanDev.
        mScanEnable = true;
        showScanningUi();
    }

    private void showScanningUi() {
        mTvTitle.setText(getString(R.string.config_scanning));
        mTvDesc.setVisibility(View.GONE);
        startOmitAnim();
    }

    @Override
    protected void CallbackNetChange(int netchanged) {
        super.CallbackNetChange(netchanged);

        if (!isFinishing()) {
            Log.SmartConfig.d("net change, netState=" + netchanged);
            // State 5 also ends the hotspot check, so the 10-second runner cannot fail the page
            // later.
            if (netchanged == 5) {
                stopCheckApStat();
                showScanningStyle();
            }

            if (mIsConfigOk) {
                // 已经配上WiFi, 尝试静默登录
                if (netchanged == 1 && !SmartConfigDataBundle.getInstance().getSsid().equals(mWifiConnect.getSSID())) {
                    // Only after the SSID was set: state 1 on a Wi-Fi whose SSID differs from the
                    // one in SmartConfigDataBundle starts a login attempt, then handleOtherWifi
                    // closes this page and SmartConfigActivity.
                    mLoginModule.login(mConfigSn);
                    handleOtherWifi();
                }
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int handler, int errno) {
        super.CallbackHandler(event, handler, errno);

        if (!isFinishing()) {
            Log.SmartConfig.d("Rcv event=" + event + ", handle=" + handler + ", err_no" + errno);
            // Both login modules see every event before the page filters it, so their own progress
            // does not depend on mScanEnable.
            mLoginModule.eventCallBack(event, handler, errno);
            mTempLoginModule.eventCallBack(event, handler, errno);

            switch (event) {
                case 901: // 局域网设备探测事件
                    // Probe events are dropped while scanning is off: during hotspot startup,
                    // while a login runs, or once the target SN was found.
                    if (mScanEnable) {
                        scanLanDev();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取扫描到的局域网设备并处理.
     */
    private void scanLanDev() {
        // The list is replaced on each event rather than merged, so a device that stops appearing
        // drops out of the list.
        mScanDev = getSupportProbeList();

        Log.SmartConfig.d("get scan list, scandev=" + (mScanDev == null ? "0" : mScanDev.length));

        if (mScanDev != null) {
            for (LanDevInfo info : mScanDev) {
                if (info != null) {
                    Log.SmartConfig.d("Scan dev=" + info.toString());
                }
            }
        }

        // Any supported device cancels the 2-minute timeout; a null list leaves it running.
        if (mScanDev != null && mScanDev.length > 0) {
            cancelScanningRunner();
        }

        // After the SSID is set only the configured SN matters and no list is drawn; before that,
        // a direct login is tried first and the list is rebuilt only if none starts.
        if (mIsConfigOk) {
            searchConfigedLanDev();
        } else if (!onlyOneSupportLandev()) {
            initOrRefreshList();
        }
    }

    /**
     * 获取探测到的设备中支持的设备, 没有则返回 null.
     */
    private LanDevInfo[] getSupportProbeList() {
        // Raw probe results are filtered by the device-type callback and an empty result comes
        // back as null, so callers need one null check; e.g. 3 probed devices with none supported
        // give null.
        LanDevInfo[] infos = CLib.ClGetProbeList();
        if (infos != null) {
            List<LanDevInfo> list = new ArrayList<>(infos.length);
            for (LanDevInfo info : infos) {
                if (ShareData.getDevTypeCallback().isSupportDev(info.dev_type, info.ext_type)) {
                    list.add(info);
                }
            }
            if (list.size() > 0) {
                LanDevInfo[] supportInfos = new LanDevInfo[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    supportInfos[i] = list.get(i);
                }
                return supportInfos;
            }
        }
        return null;
    }

    /**
     * AP 配置完成后, 在获取到的局域网设备列表中查询是否有待配置设备
     */
    private void searchConfigedLanDev() {
        if (mScanDev == null) {
            return;
        }
        for (LanDevInfo info : mScanDev) {
            // Scanning is switched off right after a match, so the silent login starts once; if
            // the SN is absent, the next probe event checks again.
            if (info.dev_sn == mConfigSn) {
                // 找到目标设备
                mLoginModule.login(mConfigSn);
                mScanEnable = false;
                break;
            }
        }
    }

    /**
     * 临时登录成功, 显示配置中
     */
    private void showConfigStyle() {
        mTvTitle.setText(getString(R.string.config_doing));
        mTvDesc.setVisibility(View.GONE);
        startOmitAnim();
    }

    /**
     * 设备配置到了其他 Wi-Fi
     */
    private void handleOtherWifi() {
        // Both this page and SmartConfigActivity are closed, ending the whole setup flow.
        AlertToast.showAlert(this, getString(R.string.config_wifi_connect_other_one));
        finish();
        ActivityManagement.getInstance().finishActivity(SmartConfigActivity.class);
    }

    /** 跳转配置失败页面, 并停止配置. */
    private void showFailedPage() {
        if (!isFinishing()) {
            int failType = 1;

            SmartConfigErrActivity.showThisPage(this, failType);

            postFinish();
            // Wi-Fi is restored here because the hotspot may still be on when the timeout or a
            // failed login fires.
            restoreWifi();
        }
    }

    /** 登录失败页面 */
    private void showLoginFailedPage() {
        // Wi-Fi is not restored here; the temporary-login callback calls restoreWifi right after
        // this.
        SmartConfigErrActivity.showThisPage(this, 5);
        postFinish();
    }

    private void initOrRefreshList() {
        // The shared list is cleared first so both branches start empty; with no devices the
        // adapter is emptied, the list hidden and the scanning text shown again.
        mList.clear();
        if (mScanDev == null) {
            if (mAdapter != null) {
                mAdapter.updateData(mList);
                mAdapter.notifyDataSetChanged();
            }
            mRecycler.setVisibility(View.GONE);

            showScanningUi();
        } else {
            // Adapter, layout manager and item decoration are set up only once; later refreshes
            // only swap the data.
            if (mAdapter == null) {
                mAdapter = new SimpleRecyclerAdapter();
                mRecycler.setAdapter(mAdapter);
                mRecycler.setItemAnimator(null);
                mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                mRecycler.addItemDecoration(new ScanListItemDecoration(this));
            }
            // Devices with SSID-set support come first, then the unsupported ones, each under its
            // own title.
            mList.addAll(buildConfigableList(true, mScanDev));
            mList.addAll(buildConfigableList(false, mScanDev));

            mAdapter.updateData(mList);
            mAdapter.notifyDataSetChanged();
            mRecycler.setVisibility(View.VISIBLE);

            showSelectDevice();
        }
    }

    /**
     * 构建扫描Item数据.
     */
    private List<BaseHolderData> buildConfigableList(boolean isConfigable, LanDevInfo[] scanDevs) {
        // Devices whose is_support_wifi_ssid_set matches isConfigable are collected, a section
        // title is added, then one item for each device whose type class is known.
        List<BaseHolderData> l = new ArrayList<>();
        List<LanDevInfo> ls = new ArrayList<>();
        if (scanDevs != null) {
            for (LanDevInfo info : scanDevs) {
                if (info.is_support_wifi_ssid_set) {
                    if (isConfigable) {
                        ls.add(info);
                    }
                } else {
                    if (!isConfigable) {
                        ls.add(info);
                    }
                }
            }
        }

        if (ls.size() > 0) {
            if (isConfigable) {
                l.add(buildTitle(getString(R.string.config_configable_dev)));
            } else {
                l.add(buildTitle(getString(R.string.config_unable_dev)));
            }
        }

        for (LanDevInfo info : ls) {
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info.dev_type, info.ext_type);
            if (dev != null) {
                l.add(buildItem(info, dev));
            }
        }

        // If no device had a type class only the title remains, so it is dropped: e.g. 2 matching
        // devices with no WuDev give [title], which becomes an empty list.
        if (l.size() == 1) {
            l.clear();
        }

        return l;
    }


    private ScanListTitleHolder.ScanListTitleHolderData buildTitle(String title) {
        ScanListTitleHolder.ScanListTitleHolderData data = new ScanListTitleHolder.ScanListTitleHolderData();
        data.mTitle = title;
        return data;
    }

    private ScanListItemHolder.ScanListItemHolderData buildItem(
            @NonNull LanDevInfo data, @NonNull WuDev dev) {
        ScanListItemHolder.ScanListItemHolderData itemData = new ScanListItemHolder.ScanListItemHolderData();
        itemData.mTitle = buildItemTitle(getString(dev.getGroupTitleRid()), data.getSn());
        itemData.mOriData = data;
        itemData.mItemClickListener = new IItemClickListener() {

            @Override
            public void onItemClick(View view, BaseHolderData holderdata) {
                LanDevInfo l = (LanDevInfo) holderdata.mOriData;

                if (l.is_support_wifi_ssid_set) {
                    // 支持 ssid 设置就可以走这一步
                    startTempLogin(l);
                } else {
                    Log.SmartConfig.d("not support wifi ssid set, sn=" + l.dev_sn);
                    // A device without SSID support goes to the update page, which needs mobile
                    // data; without it only a hint is shown. mClickDevSn lets onlyOneSupportLandev
                    // pick this device after a successful return, and noNeedTempLogout keeps the
                    // temporary user while away.
                    if (!NetWorkUtils.isMobileNet(getBaseContext())) {
                        AlertToast.showAlertCenter(getString(R.string.config_remind_open_md));
                    } else {
                        SmartConfigUpdateActivity.showThisPage(ApConfigActivity.this, l.dev_sn);
                        mClickDevSn = l.dev_sn;
                        noNeedTempLogout = true;
                    }
                }
            }
        };
        return itemData;
    }

    private String buildItemTitle(String title, long sn) {
        StringBuffer sb = new StringBuffer(title);
        // The label is the type's group title followed by the SN formatted by
        // MyUtils.formatSnLast4Show inside square brackets.
        sb.append("[").append(MyUtils.formatSnLast4Show(Long.valueOf(sn))).append("]");
        return sb.toString();
    }

    /**
     * 开始临时登录.
     *
     * @param l
     */
    private void startTempLogin(LanDevInfo l) {
        // The SN is kept so that after the SSID is set, searchConfigedLanDev and the silent login
        // target the same device; scanning stops so later probe events cannot start a second
        // login.
        mConfigSn = l.dev_sn;
        mTempLoginModule.login(l.dev_sn);
        mScanEnable = false;
        showLoginStyle();
        mRecycler.setVisibility(View.GONE);
    }

    private void restoreWifi() {
        // After closing the hotspot, Wi-Fi is opened 1 second later; if the hotspot is already
        // off, Wi-Fi opens at once.
        Handler handler = new Handler(Looper.getMainLooper());
        // 恢复用户WiFi, 避免出现无网的情况
        if (mWifiConnect.isApEnabled()) {
            mWifiConnect.closeWifiAp();// 关闭AP后延时再打开WiFi
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mWifiConnect != null) {
                        mWifiConnect.openWifi();
                    }
                }
            }, 1000);
        } else {
            mWifiConnect.openWifi();
        }
    }

    /**
     * 只有一个局域网设备, 就尝试登录该局域网设备, 有些情况下该设备只支持绑定, 需要展示Item
     *
     * @return true 尝试登录, false 展示列表
     */
    private boolean onlyOneSupportLandev() {
        // A device clicked before the update page comes first: found with SSID support it is
        // logged into, found without support the mark is cleared and the list shows. Otherwise
        // exactly one device with SSID support triggers the login; two devices, or one without
        // support, return false.
        if (mScanDev != null) {
            if (mClickDevSn != 0) {
                for (LanDevInfo tmp : mScanDev) {
                    if (tmp.dev_sn == mClickDevSn) {
                        if (tmp.is_support_wifi_ssid_set) {
                            startTempLogin(tmp);
                            return true;
                        } else {
                            mClickDevSn = 0;
                            return false;
                        }
                    }
                }
            }

            if (mScanDev.length == 1 && mScanDev[0].is_support_wifi_ssid_set) {
                startTempLogin(mScanDev[0]);
                return true;
            }
        }

        return false;
    }

    private void showLoginStyle() {
        mTvTitle.setText(getString(R.string.config_login));
        mTvDesc.setVisibility(View.GONE);

        mScanEnable = false;
        stopScanAnim();
        startOmitAnim();
    }

    private void showSelectDevice() {
        stopOmitAnim();

        // The description keeps the scanning text because probe events still refresh the list
        // while it is shown.
        mTvTitle.setText(R.string.config_select_device);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(R.string.config_scanning);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK for SF_REQUEST_CODE reruns scanLanDev on the current data so the clicked
        // device (mClickDevSn) can be picked up at once; any other result clears that mark.
        if (requestCode == SF_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 返回成功后重新处理扫描到的局域网设备
            scanLanDev();
        } else {
            // 清空点击目标标记
            mClickDevSn = 0;
        }
    }

    @Override
    public boolean onBackPressIntercept() {
        // Leaving with the back key cancels both logins, restores Wi-Fi and opens the failure page
        // with type 1 before the base class handles the key.
        mTempLoginModule.cancel();
        mLoginModule.cancel();
        restoreWifi();
        SmartConfigErrActivity.showThisPage(this, 1);
        return super.onBackPressIntercept();
    }

    /**
     * The animated value 0 to 4 indexes this array, giving zero to four dots after the title.
     */
    private String[] pointString = {"", ".", "..", "...", "...."};
    private ValueAnimator mOmitAnim;
    private Runnable mPostCheckApRunner;

    private void startOmitAnim() {
        if (mOmitAnim == null) {
            // The value counts 0 to 4 linearly over 2 seconds and restarts without end; the
            // animator is built once, and isStarted keeps a second call from restarting it.
            mOmitAnim = ValueAnimator.ofInt(0, 4);
            mOmitAnim.setDuration(2000);
            mOmitAnim.setInterpolator(new LinearInterpolator());
            mOmitAnim.setRepeatCount(ValueAnimator.INFINITE);
            mOmitAnim.setRepeatMode(ValueAnimator.RESTART);
            mOmitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    if (v >= 0 && v < pointString.length) {
                        mTvTitleAnim.setText(pointString[v]);
                    }
                }
            });
        }

        if (!mOmitAnim.isStarted()) {
            mOmitAnim.start();
        }
    }

    private void stopOmitAnim() {
        if (mOmitAnim != null) {
            mOmitAnim.cancel();
            // Cancelling keeps the last dots on screen, so the text is cleared here.
            mTvTitleAnim.setText("");
        }
    }

    private void startScanAnim() {
        mIvImg.setImageResource(R.drawable.anim_list_sc_wifi);
        // The cast holds only while anim_list_sc_wifi is an animation list.
        AnimationDrawable d = (AnimationDrawable) mIvImg.getDrawable();
        d.start();
    }

    private void stopScanAnim() {
        Drawable d = mIvImg.getDrawable();
        // Only a running animation is stopped and swapped for the still image, so this does
        // nothing when the hotspot animation never started.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
            mIvImg.setImageResource(R.drawable.ic_sc_ap_wifi3);
        }
    }

    private void stopCheckApStat() {
        if (mPostCheckApRunner != null) {
            myHandler.removeCallbacks(mPostCheckApRunner);
        }
    }

    /**
     * 设置AP的ssid之后的响应, 关闭AP恢复WiFi
     * @param isLoginSuccess true 成功, false 失败
     */
    private void onHandleSetApSsidResult(boolean isLoginSuccess) {
        // The hotspot is closed and Wi-Fi reopened whether the SSID was set or not; scanning
        // resumes with a fresh 2-minute timeout only when Wi-Fi reopened and the set worked,
        // otherwise the failure page opens.
        mWifiConnect.closeWifiAp();

        boolean state = mWifiConnect.openWifi();

        mIsConfigOk = isLoginSuccess;
        if (state && isLoginSuccess) {
            mScanEnable = true;
            postScanningRunner();
        } else {
            showFailedPage();
        }
    }
}
