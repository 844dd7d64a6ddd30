/*
 * Shows a gateway's sub-devices as an expandable list: one group of unbound devices, then one
 * group per bound device type with online and offline counts and upgrade state. initDatas resolves
 * the gateway from mHandle, and refreshPageUi rebuilds every group from the gateway's current
 * device list. Kit events on the gateway's handles trigger refreshes, which are throttled through
 * mHasMoreEvent and the delayed mRefreshTask. Tapping a type group starts that type's upgrade
 * after a chain of checks. Tapping an unbound device binds it to the gateway, and the unbound
 * group's bind-all action joins every listed serial number at once.
 */
package com.galmevo.mcbgw.ui;

import android.view.View;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.data.McbGwSlaveTypeData;
import com.galmevo.mcbgw.ui.data.McbGwUnbindData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class McbGwControlFragment extends BaseListFragment implements
        KitEventHandler {

    /**
     * Set again on each initDatas call, so every event and refresh works on the object the API
     * factory currently returns for mHandle.
     */
    private McbGwDev mMcbGwDev = null;

    /**
     * Throttle window in milliseconds for event-driven refreshes; the catch-up task is posted at
     * this value plus 500, which is 2500.
     */
    private static final int DEX_REFRESH_UI = 2000;

    // 每种从机类型对应的分组数据
    private HashMap<McbSlaveType, McbGwSlaveTypeData> mSlaveTypes = new HashMap<McbSlaveType, McbGwSlaveTypeData>();
    // 存放每种类型网关下 对应的每个从机设备
    private HashMap<McbSlaveType, List<MacbeeSlave>> mMacbeeSlaveTypes = new HashMap<McbSlaveType, List<MacbeeSlave>>();
    //刷新间隔内快速收到了多次事件，需要标记
    private boolean mHasMoreEvent = false;

    /**
     * Starts an upgrade for the tapped type group. The checks run in order and stop at the first
     * failure: the upgrade manager must allow this type's upgrade type, the user must be ADMIN,
     * the gateway itself must not be upgrading, and no other sub-device may be upgrading.
     */
    private IGroupClickListener<BaseGroupHolderData> mSlaveGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {

        @Override
        public void onGroupItemClick(View view, BaseGroupHolderData groupData) {
            if (!(groupData instanceof McbGwSlaveTypeData)) {
                return;
            }
            McbGwSlaveTypeData mcbGwSlaveTypeData = (McbGwSlaveTypeData) groupData;
            if (!ShareData.sUpgradeManager.canMcbSlaveUpgrade(mHandle, mcbGwSlaveTypeData.mUpgradeType)) {
                return;
            }

            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            // 检查网关是否在升级
            if (ShareData.sUpgradeManager.isWifiDevUpgrading(mHandle)) {
                showAlert(ThemeManager.getString(R.string.mbgw_upgrade_wifi_dev_upgrading));
                return;
            }
            // 检查是否有正在升级的智慧棒
            if (ShareData.sUpgradeManager.isUpgradingMcbSlave(mHandle)) {
                showAlert(ThemeManager.getString(R.string.bsvw_upgrade_upgrading_other_mcb_slave));
                return;
            }
            // Uses the per-type lists built by the last refreshPageUi, so a group tapped before
            // any refresh finds a null list and skips the scan.
            List<MacbeeSlave> alertSlaveList = mMacbeeSlaveTypes.get(mcbGwSlaveTypeData.mcbSlaveType);
            int lowPowerCount = 0;
            String lowPowerDevName = null;
            if (!SysUtils.Arrays.isEmpty(alertSlaveList)) {
                for (MacbeeSlave slave : alertSlaveList) {
                    if (slave instanceof AlarmDev) {
                        AlarmDev alarmDev = (AlarmDev) slave;
                        // 2: 低电量告警
                        if (alarmDev.hasAlarm() == 2) {
                            lowPowerCount++;
                            lowPowerDevName = UiUtils.Dev.getDevShowName(slave);
                        }
                    }
                }
            }

            // With one low-battery device the alert names it; with several, only the count is
            // shown. For example, three such devices give the plural message with 3. In both cases
            // the upgrade is not started.
            if (lowPowerCount > 0) {
                if (lowPowerCount == 1) {
                    showAlert(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_upgrade_power_low), lowPowerDevName));
                } else {
                    showAlert(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_upgrade_power_low_n), lowPowerCount));
                }
                return;
            }

            // Only a 0 result shows the stay-near-gateway tip and refreshes, so the group can pick
            // up its upgrading state; other results are ignored silently.
            int upgradeRet = ShareData.sUpgradeManager.upgradeMcbSlave(mHandle, mcbGwSlaveTypeData.mUpgradeType,
                    mcbGwSlaveTypeData.extType);
            if (upgradeRet == 0) {
                showAlert(ThemeManager.getString(R.string.mbgw_upgrade_close_to_gw_tips));
                refreshPageUi();
            }
        }

    };

    /**
     * Each unbound row carries its device in extraObj, which refreshPageUi sets; rows without a
     * MacbeeSlave there do nothing.
     */
    private IItemClickListener<McbGwUnbindData> mUnbindClickListener = new IItemClickListener<McbGwUnbindData>() {

        @Override
        public void onItemClick(View view, McbGwUnbindData data) {
            Object object = data.extraObj;
            if (object instanceof MacbeeSlave) {
                MacbeeSlave macbeeSlave = (MacbeeSlave) object;
                showUnBindDialog(macbeeSlave);
            }
        }
    };

    /**
     * Strip dialog titled with the formatted serial number and a single bind entry plus cancel;
     * picking the entry re-checks ADMIN permission, then binds the device to this gateway.
     */
    private void showUnBindDialog(final MacbeeSlave macbeeSlave) {
        final String[] items = new String[]{ThemeManager.getString(R.string.bsvw_swipe_menu_bind)};
        StripDialogFragment bindDialog = DialogFactory.buildStripDialog(BsLogicUtils.Business.formatSnShow(
                macbeeSlave.getSn()), items, null);
        bindDialog.setShowCancel(true);
        bindDialog.setColorDefault(ThemeManager.getColor(R.color.bsvw_strip_text));
        bindDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // Only a true result is logged; a false result gives the user no feedback.
                if (macbeeSlave.bound2Master(mHandle)) {
                    Log.Tools.i("control join each slave into gateway,gw handle = %d, sn = %d.",
                            mHandle, macbeeSlave.getSn());
                }
            }
        });

        bindDialog.show(this);
    }


    /**
     * Returns false when the handle does not resolve to a McbGwDev; event handling and the delayed
     * task then skip all work.
     */
    @Override
    protected boolean initDatas() {
        //获取设备对象
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) dev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mMcbGwDev));
        }
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(mMainColor);
        SimpleItemDecoration dec = new SimpleItemDecoration(getContext());
        dec.setLineColor(ThemeManager.getColor(R.color.comm_white));
        setItemDecoration(dec);
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Unregistering and removing the pending task together keep a paused page from refreshing
        // on later events or on a timer.
        removePost(mRefreshTask);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Asks the native layer for the sub-device upgrade state each time the page resumes; the
        // mapped result is only logged.
        int ret = McbGwDev.jniQuerySlaveUpgrade(mHandle);
        ret = KitRs.clibRsMap(ret);
        Log.Tools.i("control query slave upgrade state,ret = %d.", ret);

        // Subscribes to event ids 0–99 and 100–199 for any handle; onKitEventReceived filters
        // handles with isCareHandle.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);

    }

    /**
     * Catch-up refresh for events that arrived inside a throttle window; it rebuilds the page only
     * if one was flagged.
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (mHasMoreEvent) {
                if (initDatas()) {
                    refreshPageUi();
                }
            }
        }
    };

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, err);
        if (!initDatas()) {
            return;
        }
        // 不是关注的句柄
        if (!mMcbGwDev.isCareHandle(handle)) {
            return;
        }

        // Ids 1–4 are throttled refreshes, 108 shows a finished alert and refreshes, 109 only
        // alerts, and 105 only logs the gateway's upgrade data with err as progress.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // When refreshInTime(2000) returns false, the page refreshes at once and a
                // catch-up task is re-armed for 2500 ms later. When it returns true, the event
                // only sets the flag, so events landing in that window are covered by the pending
                // task.
                if (!BsLogicUtils.IntervalTime.refreshInTime(DEX_REFRESH_UI)) {
                    refreshPageUi();
                    mHasMoreEvent = false;
                    //刷新一次后清掉延时任务
                    removePost(mRefreshTask);
                    postDelay(mRefreshTask, DEX_REFRESH_UI + 500);
                } else {
                    //在两次刷新之间，标记事件未处理
                    mHasMoreEvent = true;
                }
                break;
            case 108:
                showAlert(ThemeManager.getString(R.string.bsvw_upgrade_finish));
                refreshPageUi();
                break;
            case 109:
                showAlert(ThemeManager.getString(R.string.bsvw_upgrade_download_failed));
                break;
            case 105: {
                BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
                if (baseDev instanceof McbGwDev) {
                    ClibMcbGw clibMcbGw = ((McbGwDev) baseDev).getMcbGwData();
                    if (clibMcbGw != null) {
                        Log.Tools.d("升级进度：%d, %s.", err, clibMcbGw.getUpgrade());
                    }
                }
            }
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> datas = new ArrayList<>();
        Log.Fragment.d("prepare to refresh ui.");
        // Both maps are rebuilt from scratch from this list, so a device removed from the gateway
        // disappears from its group and from the low-battery scan.
        List<MacbeeSlave> allSlaveList = mMcbGwDev.getAllMacbeeSlaves();
        // 每次刷新从机类型一次
        mSlaveTypes.clear();
        mMacbeeSlaveTypes.clear();
        // 存放未绑定的设备
        List<McbGwUnbindData> unBindList = new ArrayList<>();
        // An unbound device becomes a row in the unbound group and is left out of the type groups
        // and their counts.
        for (MacbeeSlave slave : allSlaveList) {
            //1、未绑定
            if (slave.isUnBound()) {
                // 使用extraObj字段存放从设备对象
                McbGwUnbindData unbindData = new McbGwUnbindData();
                unbindData.title = UiUtils.Dev.getDevShowName(slave);
                unbindData.devSn = slave.getSn();
                unbindData.mItemClickListener = mUnbindClickListener;
                unbindData.extraObj = slave;
                unbindData.iconRid = slave.getIconRid();
                unBindList.add(unbindData);
                continue;
            }
            // 从机
            McbSlaveType slaveType = slave.getSlaveType();
            // Devices with no type, or type NONE, get no group and are only logged.
            if (slaveType == null || slaveType == McbSlaveType.NONE) {
                Log.Fragment.i("slave type is NONE, slave=%s.", slave);
                continue;
            }

            // 去除相同type,如果是新的type才再去处理
            McbGwSlaveTypeData slaveTypeData = null;
            if (mSlaveTypes.containsKey(slaveType)) {
                slaveTypeData = mSlaveTypes.get(slaveType);
            } else {
                slaveTypeData = new McbGwSlaveTypeData();
                slaveTypeData.itemType = 0;
                slaveTypeData.mcbSlaveType = slaveType;


                int nameStrId = slave.getNameRid();
                int mrbGwIconRid = slave.getIconRidInGwPage();
                // When the name or icon resource is 0, the group is not stored and this device is
                // skipped entirely. A later device of the same type builds a new group and tries
                // again.
                if (nameStrId == 0 || mrbGwIconRid == 0) {
                    Log.Fragment.e("check the slave name or icon is empty.nameRid=%d,iconRid=%d.",
                            nameStrId, mrbGwIconRid);
                    continue;
                }

                slaveTypeData.typeIconRid = mrbGwIconRid;
                slaveTypeData.title = ThemeManager.getString(nameStrId);
                slaveTypeData.mGroupClickListener = mSlaveGroupClickListener;
                slaveTypeData.setExpanded(true);
                slaveTypeData.setSupportExpand(false);
                mSlaveTypes.put(slaveType, slaveTypeData);
            }

            // 统计是否有升级状态
            if (!slaveTypeData.canUpgrade) {
                // The first device that can upgrade fixes the group's upgrade type and extType.
                // Until one does, each device overwrites them. For example, with devices A (not
                // upgradable) and B (upgradable), the group ends with B's values; with neither
                // upgradable, it keeps the last device's values.
                slaveTypeData.canUpgrade = slave.canMcbSlaveUpgrade();
                slaveTypeData.mUpgradeType = slave.getUpgradeType();
                slaveTypeData.extType = slave.getExtType();
            }

            // 统计是否在升级状态
            if (!slaveTypeData.isUpgrading) {
                // Once any device marks the group as upgrading, it stays so for this refresh; a
                // device whose data fails checkDataValid counts as not upgrading.
                boolean isUpgrading = slave.checkDataValid() ? ShareData.sUpgradeManager.isUpgradingMcbSlave(mHandle, slaveTypeData.mUpgradeType) : false;
                slaveTypeData.isUpgrading = isUpgrading;
            }

            // 将从机塞到对应类型的集合里面去
            if (mMacbeeSlaveTypes.containsKey(slaveType)) {
                List<MacbeeSlave> list = mMacbeeSlaveTypes.get(slaveType);
                list.add(slave);
            } else {
                LinkedList<MacbeeSlave> list = new LinkedList<>();
                list.add(slave);
                mMacbeeSlaveTypes.put(slaveType, list);
            }

            // 判断在线和离线情况,到此处，从设备必然都是绑定的了
            if (slave.isOnline()) {
                slaveTypeData.onlineNum++;
            } else {
                slaveTypeData.offlineNum++;
            }
        }

        // 列表排序
        Collections.sort(unBindList, new Comparator<McbGwUnbindData>() {

            @Override
            public int compare(McbGwUnbindData lhs, McbGwUnbindData rhs) {
                return SysUtils.Text.compareTo(lhs.title, rhs.title);
            }
        });

        // 未绑定设备分组
        final McbGwSlaveTypeData unBindTypeData = new McbGwSlaveTypeData();
        // Item type 1 and group key 1 mark the unbound group; type groups use item type 0. Unlike
        // the type groups, this group can be collapsed.
        unBindTypeData.itemType = 1;
        unBindTypeData.setExpanded(true);
        unBindTypeData.setSupportExpand(true);
        unBindTypeData.setChildList(unBindList);
        unBindTypeData.setGroupHolderDataKey(1);
        // 全部绑定按钮点击事件
        unBindTypeData.bindAllListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 查询所有的子项
                List<BaseHolderData> childList = unBindTypeData.getChildList();
                if (childList == null || childList.isEmpty()) {
                    return;
                }
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                List<Long> bindSns = new ArrayList<Long>();
                for (BaseHolderData baseHolderData : childList) {
                    if (baseHolderData instanceof McbGwUnbindData) {
                        bindSns.add(((McbGwUnbindData) baseHolderData).devSn);
                    }
                }
                // Sends every collected serial number in one native join call; the result is only
                // logged.
                int joinSlave = McbGwDev.joinSlave(mHandle, SysUtils.Arrays.toLongArray(bindSns));
                Log.Tools.i("control join all slave into gateway,gateway handle = %d, sns = %s,ret = %d.",
                        mHandle, bindSns, joinSlave);
            }
        };

        // The unbound group always comes first. The type groups follow in HashMap value order,
        // which is not sorted.
        datas.add(unBindTypeData);
        datas.addAll(mSlaveTypes.values());

        updateListDatas(datas);
    }

}
