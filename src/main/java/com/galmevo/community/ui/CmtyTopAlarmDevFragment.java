/*
 * Lists every emergency-warning device across the user's communities, each row showing the device
 * name and the name of the community it belongs to. Tapping a device in the current community
 * opens its control page and closes the list; tapping one from another community opens a
 * change-community dialog instead. While the page is resumed, selected kit notifications trigger a
 * throttled refresh that reloads the interfaces and the community list before the rows are
 * rebuilt.
 */
package com.galmevo.community.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.helper.TopAlarmHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 社区紧急告警列表Fragment
 */
public class CmtyTopAlarmDevFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Interval passed to refreshInTime to throttle list rebuilds during bursts of notifications.
     */
    private static final long DELAY_REFRESH_MS = 5_000;
    private CmntyUserInterface mCmntyUserInterface;
    private CmntyInterface mCmntyInterface;

    /**
     * Snapshot of all communities used to label rows; it is replaced only when a fresh non-empty
     * list arrives, so an empty result keeps the previous names.
     */
    private List<CmntyUiInfo> mCmntyUiInfos = new LinkedList<CmntyUiInfo>();

    private IItemClickListener<DevListData> mItemClickListener = new IItemClickListener<DevListData>() {

        @Override
        public void onItemClick(View v, DevListData devListData) {
            // Rows built by refreshPageUi carry their BaseDev here; any other row gets a failure
            // toast.
            if (devListData.extraObj instanceof BaseDev) {
                final BaseDev dev = (BaseDev) devListData.extraObj;
                // 不属于当前社区的设备, 弹切换社区窗
                int devCmntyHandle = mCmntyUserInterface.getCmntyHandleByDev(dev.getHandle());
                // Matching handles mean the device is in the current community; otherwise the
                // helper offers a switch of community first.
                if (mCmntyInterface.getHandle() == devCmntyHandle) {
                    dev.gotoControlPage(CmtyTopAlarmDevFragment.this, true);
                    finish();
                } else {
                    TopAlarmHelper.getHelper().showChangeCommunityDialog(
                            CmtyTopAlarmDevFragment.this, dev, true);
                }

            } else {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }

        }
    };

    public static void showThisPage(@NonNull BaseFragment baseFragment) {
        SimpleActivity.startFragment(baseFragment.getContext(), CmtyTopAlarmDevFragment.class, null);
    }

    @Override
    protected boolean initDatas() {
        // If the factory is not a CmntyApiFactory the interfaces keep their previous values, which
        // are null on the first call, and the method returns false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            List<CmntyUiInfo> cmntyAllInfos = mCmntyUserInterface.getCmntyList();
            if (!SysUtils.Arrays.isEmpty(cmntyAllInfos)) {
                mCmntyUiInfos.clear();
                mCmntyUiInfos.addAll(cmntyAllInfos);
            }
        }
        return mCmntyUserInterface != null && mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        setTitle(ThemeManager.getString(R.string.cmty_low_power_title));
        setTitleVisibility(true);
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(itemDecoration);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }


    @Override
    public void onKitEventReceived(int eventId, int serial, int error) {
        UiUtils.Dev.logKitEvent(this, eventId, serial, error);
        switch (eventId) {
            case 4:
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                // While refreshInTime returns true the event is dropped; otherwise the page
                // refreshes with reloaded interface data.
                if (BsLogicUtils.IntervalTime.refreshInTime(DELAY_REFRESH_MS)) {
                    return;
                }
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<DevListData> listDatas = new ArrayList<>();
        // Each emergency device becomes one row; an empty result gives an empty list, which still
        // replaces the shown rows.
        List<BaseDev> devs = mCmntyUserInterface.getEmergencyWarningDevs();
        if (!SysUtils.Arrays.isEmpty(devs)) {
            for (BaseDev dev : devs) {
                DevListData devListData = new DevListData();
                devListData.icon = dev.getIconRid();
                devListData.iconColor = R.color.comm_alarm_color;
                devListData.title = UiUtils.Dev.getDevShowName(dev);
                // A blank display name falls back to the device's name resource.
                if (SysUtils.Text.isEmpty(devListData.title)) {
                    devListData.title = ThemeManager.getString(dev.getNameRid());
                }
                devListData.desc = findCommunityName(dev.getHandle());
                devListData.extraObj = dev;
                // The arrow is shown only for devices with valid data, but the click listener is
                // attached either way.
                devListData.showArrow = dev.checkDataValid();
                devListData.mItemClickListener = mItemClickListener;

                listDatas.add(devListData);
            }
        }
        updateListDatas(listDatas);
    }

    @Override
    protected void refreshPageUi(boolean refreshPage) {
        // 先刷新接口数据后刷新页面
        if (refreshPage && !initDatas()) {
            return;
        }
        super.refreshPageUi(refreshPage);
    }

    /**
     * 根据设备句柄查找其对应的社区名称
     * @param devHandle 设备句柄
     * @return 社区名称, 未找到或名称为空时返回默认社区名称
     */
    private String findCommunityName(int devHandle) {
        // Linear scan for the first community whose handle matches. A device in community 7, with
        // the list holding 3 and 7, takes the name of 7; no match or a blank name yields the
        // default community name.
        int cmntyHandleByDev = mCmntyUserInterface.getCmntyHandleByDev(devHandle);
        String cmntyName = null;
        for (CmntyUiInfo cmntyUiInfo : mCmntyUiInfos) {
            if (cmntyUiInfo.getHandle() != cmntyHandleByDev) {
                continue;
            }
            cmntyName = cmntyUiInfo.getName();
            break;
        }

        if (SysUtils.Text.isEmpty(cmntyName)) {
            cmntyName = ThemeManager.getString(R.string.cmty_default_name);
        }
        return cmntyName;
    }
}
