/*
 * Shows and drives the WiFi side of a 4G gateway. The page has a switch that turns the gateway's
 * WiFi on or off, a row for the network the gateway is joining or has joined, a row to add a
 * network, and a list built from the phone's own WiFi scan plus one network stored locally for
 * this gateway. Every rebuild goes through refreshPageUi(), which assembles the rows from fields
 * and hands them to updateListDatas. Three delayed tasks on one Handler keep the page in step: a
 * scan task, a refresh task that ends a 10 s hold on reloading device data, and an event task that
 * batches device events into one forced reload. All pending tasks are dropped on pause, and the
 * ones still needed are posted again on resume.
 */
package com.galmevo.mcbgw.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.mcbgw.ui.data.McbGw4GWiFiData;
import com.galmevo.mcbgw.ui.data.McbGwTextRoundData;
import com.galmevo.mcbgw.ui.data.McbGwWiFiSignalData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 4G 网关 WiFi 配置
 */
public class McbGw4GWiFiConfigFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Set in initField and used only to read the phone's cached scan results and to turn RSSI
     * values into signal levels.
     */
    private WifiManager mWifiManager;
    /** WiFi 是否打开 */
    private boolean mWiFiOpen = false;
    /** 正在连接的wifi名字 */
    private String mDevSsid = "";

    /**
     * Created with the fragment, so every delayed task below runs on the thread that built it, and
     * onCompatPause can cancel them all in one call.
     */
    private Handler mHandler = new Handler();
    /**
     * Example of the timing: a device event is applied 5 s after it arrives, a local change holds
     * off reloading device data for 10 s, and the spinner shows for 3 s before the scan results
     * are read.
     */
    private static final int DELAY_EVENT_REFRESH_TASK_MS    = 5 * 1000;
    private static final int DELAY_REFRESH_TASK_MS          = 10 * 1000;        // 操作设备后延时刷新的时延
    private static final int DELAY_SCAN_TASK_MS             = 3 * 1000;         // 本地扫描的时延

    /**
     * Only SSID-bearing entries from the last read, kept between rebuilds so the list can be
     * redrawn without scanning again.
     */
    private List<ScanResult> mWiFiScanResult = new ArrayList<>();
    private McbGw4GDev mMcbGw4GDev;
    /**
     * True while the page should show the scanning spinner and schedule mScanTask; mScanTask sets
     * it back to false once the results are in.
     */
    private boolean mScanResult = true;
    /**
     * When false, refreshPageUi(boolean) keeps the local state instead of reloading from the
     * device; delayRefreshUi clears it for DELAY_REFRESH_TASK_MS.
     */
    private boolean mNeedUpdate = true;
    private ClibG4GwInfo m4GInfo;
    private int mLinkState = 0;
    private McbGwWiFiSignalData wiFiSignalData;
    private String mLocWiFiSSID = "";
    private String mLocWiFiPwd = "";
    private Button mBtnReScan;

    /**
     * The target reads the device handle back from the bundle in its base class, and the second
     * flag keeps the status bar visible.
     */
    public static void showThisPage(BaseFragment from, int hd) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", hd);
        // 需要保留顶部状态栏
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(from.getContext(), McbGw4GWiFiConfigFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_4g_wifi);
    }

    @Override
    protected boolean initDatas() {
        // The page works only for a 4G gateway; any other device type leaves the fields unset, and
        // the method then returns false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);

        if (baseDev instanceof McbGw4GDev) {
            mMcbGw4GDev = (McbGw4GDev) baseDev;
            m4GInfo = mMcbGw4GDev.getG4Info();
            mLinkState = m4GInfo.getLinkState(ClibG4GwInfo.TYPE_WIFI_STATE);

            // The locally stored network name and password are keyed by the gateway's serial
            // number, so each gateway shows its own stored entry.
            long gwSn = mMcbGw4GDev.getSn();
            mLocWiFiSSID = ShareData.sAppConfigHelper.getGw4GSSID(gwSn);
            mLocWiFiPwd = ShareData.sAppConfigHelper.getGw4GPwd(gwSn);
        }

        // Called on first load and again on every forced reload from refreshPageUi(boolean), so it
        // also refreshes m4GInfo and the link state.
        return m4GInfo != null && mMcbGw4GDev != null;
    }

    @Override
    protected void initField() {
        mWifiManager = (WifiManager) ShareData.sAppContext.getSystemService(Context.WIFI_SERVICE);
        wiFiSignalData = new McbGwWiFiSignalData();
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_4g_wifi));
        }

        // Turns the scan icon a full circle around its own centre once per second, and
        // setRepeatCount keeps it spinning while the scan row is shown.
        mRoundAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRoundAnimation.setRepeatCount(Integer.MAX_VALUE);
        mRoundAnimation.setFillAfter(true);
        mRoundAnimation.setDuration(1000);
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.comm_grayest));
        mBtnReScan = (Button) findViewById(R.id.btn_wifi_rescan);
        setOnClickListener(mBtnReScan);

        // Sets a left inset for the list decoration and decides which neighbouring rows count as
        // one group.
        setItemDecoration(new PaddingItemDecoration(getContext()){
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> baseHolder, RecyclerView.ViewHolder viewHolder) {
                // A switch row followed by the signal row, or two network rows in a row, count as
                // the same group; every other pair falls back to the base rule.
                if (baseHolder instanceof SimpleCheckData.SimpleCheckHolder &&
                        viewHolder instanceof McbGwWiFiSignalData.McbGwWiFiSignalHolder) {
                    return true;
                }
                if (baseHolder instanceof McbGw4GWiFiData.McbGw4GWiFiHolder &&
                        viewHolder instanceof McbGw4GWiFiData.McbGw4GWiFiHolder) {
                    return true;
                }
                return super.isSameHolder(baseHolder, viewHolder);
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Setting the flag before the rebuild makes the rebuild show the spinner and schedule a
        // new scan 3 s later.
        if (v == mBtnReScan) {
            mScanResult = true;
            refreshPageUi();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the page unchanged; otherwise the returned SSID
        // becomes the joining network and its row shows the connecting animation.
        if (resultCode != Activity.RESULT_OK || data == null) { return; }

        mDevSsid = data.getStringExtra("ssid");
        mLinkState = ClibG4GwInfo.LINK_STATE_CONNECTING;
        delayRefreshUi();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Besides the tasks, this also clears the delayed scan, so a spinner left over from before
        // the pause is restarted on resume through mScanResult.
        mHandler.removeCallbacksAndMessages(null);    // 这里注意在onPause取消全部handler消息
        wiFiSignalData.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The next rebuild after returning shows the spinner and reads fresh scan results.
        mScanResult = true;
        // The pause dropped any pending refresh task; without posting it again mNeedUpdate would
        // stay false and device data would never reload.
        if (!mNeedUpdate) {
            mHandler.postDelayed(mRefreshTask, DELAY_REFRESH_TASK_MS);
        }
        // Likewise, mEventRefresh would stay true after the dropped task and recvEventUpdate would
        // never schedule another reload.
        if (mEventRefresh) {
            mHandler.postDelayed(mEventRefreshTask, DELAY_EVENT_REFRESH_TASK_MS);
        }
        // 注册设备事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int eventId, int srcHandle, int reason) {
        UiUtils.Dev.logKitEvent(this, eventId, srcHandle, reason);
        switch (eventId) {
            case 2:
            case 3:
            case 4:
                // Only events for this gateway's handle trigger a reload; the three event ids are
                // treated the same way.
                if (srcHandle == mHandle) {
                    recvEventUpdate();
                }
                break;
        }
    }

    /**
     * WiFi 开关点击回调
     */
    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof CheckBox) {
                CheckBox box = (CheckBox) view;
                mWiFiOpen = box.isChecked();
                // 配置wifi网络
                int errCode = mMcbGw4GDev.configGw4GNet(mWiFiOpen,
                        m4GInfo.isSwitch4g(), m4GInfo.getNetPriority());
                if (errCode != 0) {
                    // 配置失败, 恢复刚才的状态
                    mWiFiOpen = !mWiFiOpen;
                    box.setChecked(mWiFiOpen);
                    return;
                }
                m4GInfo.setSwitchWifi(mWiFiOpen);
                // Turning WiFi on starts a scan cycle, and turning it off stops the spinner;
                // delayRefreshUi then keeps the new switch state for 10 s before reloading it from
                // the device.
                mScanResult = mWiFiOpen;
                delayRefreshUi();
            }
        }
    };

    /**
     * 标准wifi列表item点击回调事件
     */
    private IItemClickListener<BaseHolderData> itemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (data instanceof McbGw4GWiFiData) {
                McbGw4GWiFiData item = (McbGw4GWiFiData) data;
                // A null password marks an encrypted scanned network with no stored key, so the
                // user must enter one first. An open network carries "" and the stored entry
                // carries its saved password; both are sent straight to the gateway.
                if (item.pwd == null) {
                    // 前往输入密码页面
                    McbGwInputPwdFragment.showThisPage(McbGw4GWiFiConfigFragment.this, mHandle,
                            item.title, null);
                    return;
                }
                int errCode = Clib.jniResetDevWiFi(mHandle, item.title, item.pwd);
                // Only a mapped result of 0 marks the network as joining; on failure the page is
                // left as it was.
                if (KitRs.clibRsMap(errCode) == 0) {
                    mDevSsid = item.title;
                    mLinkState = ClibG4GwInfo.LINK_STATE_CONNECTING;
                    delayRefreshUi();
                }
            }
        }
    };

    /**
     * 扫描延时任务, 扫描之后就刷新
     */
    private Runnable mScanTask = new Runnable() {
        @Override
        public void run() {
            // Replaces rather than merges, so networks no longer seen drop out of the list.
            mWiFiScanResult.clear();
            mWiFiScanResult.addAll(getWiFiResults());
            mScanResult = false;
            refreshPageUi();
        }
    };

    @SuppressLint("MissingPermission")
    private List<ScanResult> getWiFiResults() {
        List<ScanResult> tmpResult = new ArrayList<>();
        // Reads the system's most recent scan results without starting a new scan; null or empty
        // gives an empty list.
        List<ScanResult> wiFiScanResult = mWifiManager.getScanResults();
        if (wiFiScanResult != null && !wiFiScanResult.isEmpty()) {
            for (ScanResult item : wiFiScanResult) {
                if (!SysUtils.Text.isEmpty(item.SSID)) {
                    // 过滤掉SSID为空的
                    tmpResult.add(item);
                }
            }
        }
        return tmpResult;
    }

    private boolean mEventRefresh = false;
    /**
     * 接收设备事件
     */
    private void recvEventUpdate() {
        // Batches events: the first one schedules a single reload 5 s later, and any that arrive
        // before it runs are absorbed into it.
        if (!mEventRefresh) {
            mHandler.removeCallbacks(mEventRefreshTask);
            mHandler.postDelayed(mEventRefreshTask, DELAY_EVENT_REFRESH_TASK_MS);
            mEventRefresh = true;
        }
    }

    /**
     * 事件延时刷新任务
     */
    private Runnable mEventRefreshTask = new Runnable() {
        @Override
        public void run() {
            // 强制刷新
            mNeedUpdate = true;
            refreshPageUi(true);
            // Cleared only after the reload, so events that arrive during it do not schedule a
            // second one.
            mEventRefresh = false;
        }
    };

    /**
     * 延时刷新页面, 这样在操作设备后, 可以看到显示效果
     */
    private void delayRefreshUi() {
        // Rebuilds at once with the local values, then blocks device reloads until mRefreshTask
        // runs 10 s later; a second call restarts the 10 s.
        refreshPageUi();
        mNeedUpdate = false;

        mHandler.removeCallbacks(mRefreshTask);
        mHandler.postDelayed(mRefreshTask, DELAY_REFRESH_TASK_MS);
    }

    /**
     * 刷新任务runnable
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            mNeedUpdate = true;
            // 延时刷新页面
            refreshPageUi();
        }
    };

    @Override
    protected void refreshPageUi(boolean reChoose) {
        // Reloads device data and takes the WiFi switch state from it only when no hold is active
        // and the device is still valid; otherwise the base class refreshes with the current
        // values.
        if (mNeedUpdate && initDatas()) {
            mWiFiOpen = m4GInfo.isSwitchWifi();
            refreshPageUi();
        } else {
            super.refreshPageUi(reChoose);
        }
    }

    private Animation mRoundAnimation;
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> list = new ArrayList<>();
        // 分割线
        SimpleLineData splitLine = new SimpleLineData();
        splitLine.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_16));
        splitLine.setBgColorRid(R.color.comm_grayest);
        list.add(splitLine);
        // 开关
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = getString(R.string.mbgw_4g_wifi);
        checkData.checked = mWiFiOpen;
        checkData.checkListener = mCheckListener;
        list.add(checkData);
        //如果开关打开
        if (mWiFiOpen) {
            // 当前对wifi的信息显示
            if (!SysUtils.Text.isEmpty(mDevSsid)){
                wiFiSignalData.title = mDevSsid;
                if (mLinkState == ClibG4GwInfo.LINK_STATE_CONNECTED) {
                    wiFiSignalData.showAnimation = false;
                    list.add(wiFiSignalData);
                } else if (mLinkState == ClibG4GwInfo.LINK_STATE_CONNECTING) {
                    wiFiSignalData.showAnimation = true;
                    list.add(wiFiSignalData);
                }
            }

            // 添加无线网络
            splitLine = new SimpleLineData();
            splitLine.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_16));
            splitLine.setBgColorRid(R.color.comm_grayest);
            list.add(splitLine);

            McbGw4GWiFiData wiFiTitle = new McbGw4GWiFiData();
            wiFiTitle.title = ThemeManager.getString(R.string.mbgw_4g_add_wifi);
            wiFiTitle.iconRid = R.drawable.bsvw_comm_arrow;
            wiFiTitle.colorRid = mMainColor;
            wiFiTitle.mItemClickListener = new IItemClickListener() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    // Opens the edit page with an empty name for a new entry; the two flags differ
                    // from the swipe-menu call, which passes false and whether the row is
                    // connected.
                    McbGw4GWiFiEditFragment.showThisPage(McbGw4GWiFiConfigFragment.this,
                            mHandle, "", true, false);
                }
            };
            list.add(wiFiTitle);

            // 扫描提示
            McbGwTextRoundData scanTitle = new McbGwTextRoundData();
            scanTitle.colorBgRid = ThemeManager.getColor(R.color.comm_grayest);
            if (mScanResult) {
                scanTitle.title = ThemeManager.getString(R.string.mbgw_4g_wifi_list);
                scanTitle.iconRid = R.drawable.bsvw_detect_round;
                scanTitle.colorRid = mMainColor;
                scanTitle.animation = mRoundAnimation;
                scanTitle.needDivideLine = false;
                list.add(scanTitle);
                // 延时启动扫描
                mHandler.removeCallbacks(mScanTask);
                mHandler.postDelayed(mScanTask, DELAY_SCAN_TASK_MS);
            } else {
                // The empty text is used only when nothing was scanned and nothing is stored; a
                // stored network alone still shows the list title.
                if (mWiFiScanResult.isEmpty() && TextUtils.isEmpty(mLocWiFiSSID)) {
                    // 无网络
                    scanTitle.title = ThemeManager.getString(R.string.mbgw_4g_wifi_empty);
                    scanTitle.needDivideLine = false;
                } else {
                    scanTitle.title = ThemeManager.getString(R.string.mbgw_4g_wifi_list);
                    scanTitle.needDivideLine = true;
                }
                scanTitle.iconRid = 0;
                scanTitle.colorRid = 0;
                scanTitle.animation = null;
                list.add(scanTitle);

                // 增加扫描显示本地添加的wifi

                if (!TextUtils.isEmpty(mLocWiFiSSID)) {
                    McbGw4GWiFiData localWiFi = new McbGw4GWiFiData();
                    localWiFi.title = mLocWiFiSSID;
                    localWiFi.pwd = mLocWiFiPwd;
                    // If the stored network is the one the gateway uses, it gets a check mark and
                    // level -1, which the swipe menu treats as connected, and no click handler.
                    // Otherwise it uses a fixed level of 3 and shows a lock icon only if a
                    // password is stored.
                    if (!TextUtils.isEmpty(mDevSsid) && mLocWiFiSSID.equals(mDevSsid)) {
                        // 已经连接该设备
                        localWiFi.iconRid = R.drawable.bsvw_comm_hook;
                        localWiFi.colorRid = mMainColor;
                        localWiFi.level = -1;
                    } else{
                        // 没有连接该设备
                        localWiFi.mItemClickListener = itemClickListener;
                        localWiFi.level = 3;
                        if (!TextUtils.isEmpty(localWiFi.pwd)) {
                            localWiFi.iconRid = R.drawable.mbgw_4g_wifi_pwd;
                        }
                        localWiFi.colorRid = ThemeManager.getColor(R.color.comm_black_20);
                    }
                    localWiFi.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                            buildEditSet(), swipeMenuItemClickListener);
                    list.add(localWiFi);
                }
            }
            // Adds at most one row for the gateway's network, with a check mark and level -1, and
            // skips it when the stored row already covers that SSID.
            for (ScanResult scan : mWiFiScanResult) {
                if (!scan.SSID.equals(mDevSsid)) {
                    continue;
                }

                if (scan.SSID.equals(mLocWiFiSSID)) {
                    continue;
                }

                McbGw4GWiFiData dev = new McbGw4GWiFiData();
                dev.title = scan.SSID;
                dev.iconRid = R.drawable.bsvw_comm_hook;
                dev.colorRid = mMainColor;
                dev.level = -1;
                dev.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                        buildEditSet(), swipeMenuItemClickListener);
                list.add(dev);
                break;
            }

            // Example: with results A (joined), B (no capabilities) and C (with capabilities) and
            // a stored SSID L, the rows are L, A with a check mark, B with pwd "", and C with a
            // lock icon and pwd null.
            for (ScanResult wiFi : mWiFiScanResult) {
                if (wiFi.SSID.equals(mDevSsid)) {
                    // The connected network feeds the signal row's level, 0..3 for four levels.
                    wiFiSignalData.level = WifiManager.calculateSignalLevel(wiFi.level, 4);
                }
                if (mLocWiFiSSID.equals(wiFi.SSID)) {
                    // The stored network gets no second row.
                    continue;
                }
                if (!wiFi.SSID.equals(mDevSsid)) {
                    // 未连接的设备
                    McbGw4GWiFiData data = new McbGw4GWiFiData();
                    data.title = wiFi.SSID;
                    data.mItemClickListener = itemClickListener;
                    data.level = WifiManager.calculateSignalLevel(wiFi.level, 4);
                    // Any non-empty capabilities string is treated as encrypted.
                    if (!SysUtils.Text.isEmpty(wiFi.capabilities)) {
                        // 加密
                        data.iconRid = R.drawable.mbgw_4g_wifi_pwd;
                        data.colorRid = ThemeManager.getColor(R.color.comm_black_20);
                        data.pwd = null;
                    } else {
                        // 无密码
                        data.pwd = "";
                    }
                    data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                            buildEditSet(), swipeMenuItemClickListener);
                    list.add(data);
                }
            }
        }

        updateListDatas(list);
    }

    /**
     * 构建侧滑按钮
     *
     * @return enh
     */
    private EnhBitSet buildEditSet() {
        EnhBitSet set = new EnhBitSet();
        // Each network row gets a swipe menu with this one entry; the listener below matches the
        // same value.
        set.set(17);
        return set;
    }

    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder baseSwipeHolder, int position, int menu, String flag) {
            BaseHolderData holderData = baseSwipeHolder.getBindData();
            if (holderData instanceof McbGw4GWiFiData) {
                if (17 == menu) {
                    McbGw4GWiFiData wiFiData = (McbGw4GWiFiData) holderData;
                    // Level below 0 marks a connected row, so the edit page learns whether the
                    // network is the one in use.
                    McbGw4GWiFiEditFragment.showThisPage(McbGw4GWiFiConfigFragment.this,
                            mHandle, wiFiData.title, false, wiFiData.level < 0);
                }
            }
        }
    };

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> list) {
        // The rescan button appears only when WiFi is on, no scan is pending and the last scan
        // found nothing, even if a stored network is listed.
        if (mWiFiOpen && !mScanResult && mWiFiScanResult.isEmpty()) {
            mBtnReScan.setVisibility(View.VISIBLE);
        } else {
            mBtnReScan.setVisibility(View.GONE);
        }
        super.updateListDatas(list);
    }
}
