/*
 * Retries smart config by encoding the saved Wi-Fi SSID in each charset of
 * SmartConfigDataBundle.SF_SUPPORT_CHARSET in turn, showing one title row and one status row per
 * charset. Each step stops any running config and restarts MultiConfigImpl with the newly encoded
 * SSID. A failure or timeout event, or an encoding error, advances mCurIdx and schedules the next
 * step one second later. A success event passes the device on to its next page and closes this
 * one, while running out of charsets, losing Wi-Fi or being on another network also ends the page.
 * onDestroy removes the event registration and stops the helper.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.ScanListItemData;
import com.galmevo.base.cmpg.data.ScanListTitleData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.smartconfig.SmartConfigHelper;
import com.galmevo.wukit.smartconfig.login.DeviceLoginImpl;
import com.galmevo.wukit.smartconfig.way.MultiConfigImpl;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     SmartConfig 尝试遍历所有字符编码的配网页面{@link BaseListFragment}
 * </p>
 *
 */
public class CmpgConfigTryCharsetFragment extends BaseListFragment
        implements KitEventHandler{
    /**
     * Name given to MultiConfigImpl.
     */
    private static final String                     SF_DEF_CONFIG_NAME = "mult";
    /**
     * Passed together with SF_EACH_CONFIG_WAITING to setConfigTime, which applies to every charset
     * attempt.
     */
    private static final int                        SF_EACH_CONFIG_TIME = 24;
    private static final int                        SF_EACH_CONFIG_WAITING = 10;

    /**
     * Refers to the shared support array, so the list rows and the encoding attempts follow its
     * order; TOTAL_IDX is the length of that array.
     */
    private String[]                                mListCharSet = SmartConfigDataBundle.SF_SUPPORT_CHARSET;
    /**
     * Can reach mListCharSet.length, which switchToStep treats as all charsets tried.
     */
    private int                                     mCurIdx = 0; // mListCharSet 对应的索引
    private static final int                        TOTAL_IDX =SmartConfigDataBundle.SF_SUPPORT_CHARSET.length;

    private SmartConfigDataBundle                   mDataBundler;
    private SmartConfigHelper                       mConfigHelper;
    private MultiConfigImpl                         mConfiger;
    private DeviceLoginImpl                         mLoginImpl;
    private List<BaseHolderData>                    mListData;

    /**
     * The switch runner is reused so that a new post can cancel a pending one. A non-null check
     * runner tells initView that a Wi-Fi check is still pending.
     */
    private Runnable                                mPostSwitchStatRunner;
    private Runnable                                mPostCheckWifiRunner;

    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, CmpgConfigTryCharsetFragment.class);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    // ========================================[override]===

    @Override
    protected void initField() {
        mDataBundler = SmartConfigDataBundle.getInstance();

        setErrorInfoEnable(false);

        // Wi-Fi does not come up at once, so the network check is delayed through
        // postCheckWifiStat instead of being made in initView.
        if (!SysUtils.Net.isWiFiEnable()) {
            SysUtils.Net.openWiFi();
            postCheckWifiStat();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // 不是连接的配网Wi-Fi（刚打开Wi-Fi时延迟检测）
        if (null == mPostCheckWifiRunner && !mDataBundler.getSsid().equals(SysUtils.Net.getWiFiSSID())) {
            // Ends the page before any config state exists: mConfigHelper stays null and no events
            // are registered.
            handleOtherWifi();
            return;
        }
        // 保持屏幕常亮
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setTitle(R.string.bsvw_config_anyway);
        // The order matters: the rows must exist and mLoginImpl must be created before
        // switchToStep uses both.
        initListView();
        initConfigHelper();
        switchToStep(mCurIdx);

        // Success, timeout and failure events reach onKitEventReceived until onDestroy unregisters
        // them.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_SUCCESS);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_TIME_OUT);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_FAILED);
    }

    @Override
    public boolean onBackPressed() {
        // Leaving with Back opens the same failed page, with code 4, that is shown when every
        // charset has been tried.
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // This is null when initView returned early because the phone was on another network.
        if (null != mConfigHelper) {
            mConfigHelper.stopConfig();
        }
    }

    // ========================================[init ui]===

    /**
     * 初始化列表
     */
    private void initListView() {
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(0x1a000000);
        mListData = new ArrayList<>();

        // Row 0 is the title and row i+1 holds charset i; switchToStep casts the rows by these
        // positions.
        mListData.add(initListTitle(mCurIdx, new ScanListTitleData()));
        for (int idx = 0; idx < mListCharSet.length; idx++) {
            mListData.add(initListItem(idx, new ScanListItemData()));
        }

        updateListDatas(mListData);
    }

    private ScanListTitleData initListTitle(int curIdx, ScanListTitleData data) {
        // Shows a counter that starts at 1: with three charsets and curIdx 1, the argument is 2/3.
        String title = String.format(getStringSafely(R.string.bsvw_config_trying_anyway),
                (curIdx + 1) + "/" + TOTAL_IDX);
        data.mTitle = title;
        data.mColor = 0x99000000;
        return data;
    }

    private ScanListItemData initListItem(int pos, ScanListItemData data) {
        String aDesc;
        int aStatus;
        // The status is relative to mCurIdx. With mCurIdx 2, rows 0 and 1 get -1, row 2 gets 0,
        // and rows 3 and up get 1.
        if (pos < mCurIdx) { // 已尝试
            aStatus = -1;
        } else if (pos > mCurIdx) {// 待开始
            aStatus = 1;
        } else { // 正在设置
            aStatus = 0;
        }

        aDesc = getStatusString(aStatus);
        data.mTitle = mListCharSet[pos];
        data.mStatus = aStatus;
        data.mDesc = aDesc;

        return data;
    }

    /**
     * 获取描述文字
     */
    private String getStatusString(int status) {
        String desc;

        // -1 maps to the failed text, 0 to the in-progress text, and any other value to the
        // waiting text.
        desc = status == -1 ? getStringSafely(R.string.bsvw_config_advance_failed) :
                (status == 0 ? getStringSafely(R.string.bsvw_config_advance_ing) :
                        getStringSafely(R.string.bsvw_config_advance_wait));

        return desc;
    }

    // ========================================[inner]===

    /**
     * 遍历字符编码切换
     */
    private void switchToStep(int next) {
        // While a device login is running, the switch is dropped and not retried here.
        if (mLoginImpl.isLogging()) {
            return;
        }
        // 超出字符个数，则跳到失败页面
        if (next >= mListCharSet.length) {
            CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
            finish();
            return;
        }
        // 设置新的标题
        mCurIdx = next;
        // Rows are updated in place and then pushed to the list again with updateListDatas.
        initListTitle(mCurIdx, ((ScanListTitleData) mListData.get(0)));
        // 遍历设置状态
        for (int i = 0; i < mListCharSet.length; i++) {
            initListItem(i, ((ScanListItemData) mListData.get(i + 1)));
        }
        // 更新列表数据
        updateListDatas(mListData);

        // 设置新的SSID并开始配网
        setConfigerSsidAndStart();
    }

    /**
     *  尝试下一种字符编码
     */
    private void onNextStep() {
        // mCurIdx advances now, but the switch reads it only when the delayed runner fires one
        // second later.
        mCurIdx++;
        posSwitchStat();
    }

    /**
     * 配网成功
     * @param devHandle 成功配网后，设备的句柄
     */
    private void onSuccess(final int devHandle) {
        gotoNextPage(devHandle);
        finish();
    }

    /**
     * 延迟切换设置的字符集编码
     */
    private void posSwitchStat() {
        // Removing the pending post before posting again keeps at most one switch queued. That
        // switch uses mCurIdx as it stands when it runs.
        if (null != mPostSwitchStatRunner) {
            removePost(mPostSwitchStatRunner);
        } else {
            mPostSwitchStatRunner = new Runnable() {
                @Override
                public void run() {
                    switchToStep(mCurIdx);
                }
            };
        }
        postDelay(mPostSwitchStatRunner, 1000);
    }

    /**
     * 延迟检测当前的Wi-Fi状态
     */
    private void postCheckWifiStat() {
        // Fires once, 10000 ms after initField turned Wi-Fi on; the field is not cleared
        // afterwards.
        mPostCheckWifiRunner = new Runnable() {
            @Override
            public void run() {
                // Wi-Fi that is still off counts as an error. Wi-Fi that is on but connected to
                // another SSID only ends the page.
                if (!isFinishing() && !SysUtils.Net.isWiFiEnable()) {
                    handleErrWifi();
                } else if (!isFinishing() && !mDataBundler.getSsid().equals(SysUtils.Net.getWiFiSSID())) {
                    handleOtherWifi();
                }
            }
        };
        postDelay(mPostCheckWifiRunner, 10000);
    }

    /**
     * 初始化配网设置设备类
     */
    private void initConfigHelper() {
        mConfigHelper = new SmartConfigHelper();
        mConfiger = new MultiConfigImpl(SF_DEF_CONFIG_NAME);
        mLoginImpl = new DeviceLoginImpl();

        mConfiger.setConfigTime(SF_EACH_CONFIG_TIME, SF_EACH_CONFIG_WAITING);
        // The same login object is checked by switchToStep through isLogging before each switch.
        mConfigHelper.setConfigLoginImpl(mLoginImpl);
    }

    /**
     * 设置Wi-Fi的ssid参数并开始配网
     */
    private void setConfigerSsidAndStart() {
        byte[] ssidBytes = null;
        try {
            // getBytes with the current charset name gives the SSID bytes sent in this attempt;
            // the password is passed as stored.
            ssidBytes = mDataBundler.getSsid().getBytes(mListCharSet[mCurIdx]);
            mConfiger.setWifiSsidAndPwd(ssidBytes, mDataBundler.getPassword());
            // Stopping first means the previous round is not left running when the next one
            // starts.
            mConfigHelper.stopConfig();
            mConfigHelper.startConfig(mConfiger);
        } catch (UnsupportedEncodingException e) {
            Log.SmartConfig.d("can not encode ssid=" + mDataBundler.getSsid() + ", charset=" + mListCharSet[mCurIdx]);
            // 编码失败,进行下一轮
            onNextStep();
        }
    }

    // ========================================[error handle]===
    /**
     * wifi 连接失败
     */
    private void handleErrWifi() {
        // Unlike handleOtherWifi, this also opens the failed page before finishing.
        showAlert(getStringSafely(R.string.bsvw_config_wifi_connect_err));
        CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
        finish();
    }

    /**
     * wifi 连接其它网络
     */
    private void handleOtherWifi() {
        showAlert(getStringSafely(R.string.bsvw_config_wifi_connect_other_one));
        finish();
    }

    private void gotoNextPage(int devHandle) {
        showAlert(getStringSafely(R.string.bsvw_smart_config_success));
        // The handle from the success event is turned into a device; only a WifiDev picks the next
        // page itself.
        final BaseDev dev = getBaseDev(devHandle);
        if (dev instanceof WifiDev) {
            ((WifiDev)dev).gotoSmartConfigNextPage(getContext());
        }
        // Also closes the single-fragment activity that hosts CmpgSmartConfigFragment.
        ActivityManager.getInstance().finishSingleFragmentActivity(CmpgSmartConfigFragment.class);
    }

    // ========================================[Hook inner]===

    @Override
    public void refreshNetWorkStat() {
        // Any network state other than WIFI ends the attempt as a Wi-Fi error.
        if (SysUtils.Net.getNetState() != NetUtil.NetState.WIFI) {
            handleErrWifi();
        }
    }

    // ========================================[KitEventHandler]===

    @Override
    public void onKitEventReceived(int eventCode, int handle, int extra) {
        switch (eventCode) {
            // For success, handle carries the configured device's handle; extra is not used.
            case SmartConfigEventMapper.SC_EVENT_SUCCESS:
                // 设备上线，配网成功
                onSuccess(handle);
                break;
            // Failure and timeout both move on to the next charset.
            case SmartConfigEventMapper.SC_EVENT_FAILED:
            case SmartConfigEventMapper.SC_EVENT_TIME_OUT:
                onNextStep();
                break;
            default:
                break;
        }
    }
}
