/*
 * Lists one entry for each online, authorized device that supports history and has a history UI
 * interface, placed after any entries a subclass supplies. Each entry shows the device icon, name
 * and unread count, plus a description and timestamp of its latest record when one is available.
 * Device state events schedule one refresh 5 s later, with further events ignored until it runs;
 * history update events refresh at once and cancel the pending refresh. A click clears the unread
 * count and opens the device's history page at the latest record, or without a record if none was
 * attached. Pausing unregisters events, calls stopAllQuery and cancels the delayed refresh.
 */
package com.galmevo.history.ui;

import android.os.Handler;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.R;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.event.HisRecdEventMapper;
import com.galmevo.history.ui.data.HisRecdSetData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的历史记录集合页面，所有设置了 ｛@link HisRecdDev} 的兼容实现
 * @see #refreshPageUi()
 */
public class CommHistorySetsFragment extends BaseListFragment implements
                                        IItemClickListener<HisRecdSetData>, KitEventHandler {
    /**
     * Created with no arguments, so the delayed refresh runs on the looper of the thread that
     * builds the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a delayed refresh is posted; it keeps checkDelayTask to one pending refresh at a
     * time.
     */
    private boolean mInDelayTask = false;
    // 5s 之后刷新一次
    private static final int DELAY_REFRESH_TASK = 5000;

    /**
     * Clears the flag after refreshing so the next state event can schedule another refresh.
     */
    private Runnable mDelayTask = new Runnable() {
        @Override
        public void run() {
            refreshPageUi();
            mInDelayTask = false;
        }
    };


    /**
     * 获取需要显示在记录集合最前面的条目数据
     * @return list 子设备条目
     */
    protected List<HisRecdSetData> obtainChildItems() {
        // The default adds no leading entries.
        return null;
    }

    @Override
    protected boolean initDatas() {
        // No device is needed up front; every device is read in refreshPageUi.
        return true;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_tab_history_record));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops all queries through the agent and removes any pending delayed refresh, so nothing
        // refreshes while paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        HistoryRecordAgent.getInstance().stopAllQuery();
        cancelDelayTask();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers the same two event id ranges as the record page, here with handle 0.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 400, 499);
        // cancelDelayTask in onCompatPause already removed the callback, so the flag can be reset
        // safely.
        mInDelayTask = false;
    }

    @Override
    public void onItemClick(View v, HisRecdSetData itemData) {
        HisRecdDev hisRecdDev = itemData.hisRecdDev;
        // extraObj holds the latest record only when refreshPageUi found one. Only then is the
        // unread count cleared, using the UI interface from the device rather than from the agent.
        if (itemData.extraObj instanceof BaseHisRecdItem) {
            IHisRecdUI hisRecdUI = null;
            if (hisRecdDev instanceof HistoryRecordDev) {
                hisRecdUI = ((HistoryRecordDev) hisRecdDev).getHisRecdUiInterface();
            } else if (hisRecdDev instanceof TmGHistoryRecordDev) {
                hisRecdUI = ((TmGHistoryRecordDev) hisRecdDev).getHisRecdUiInterface();
            }

            if (hisRecdUI != null) {
                hisRecdUI.clearUnReadCount();
            }
            hisRecdDev.gotoHisRecdPage(getContext(), (BaseHisRecdItem) itemData.extraObj);
        } else {
            hisRecdDev.gotoHisRecdPage(getContext(), null);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int errType, int handle) {
        // Events 1 to 4 debounce into one delayed refresh. Example: events at 0 s, 1 s and 3 s
        // give a single refresh at 5 s.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 设备状态变化，延时刷新
                checkDelayTask();
                break;
            // An immediate refresh makes the pending delayed one redundant, so it is cancelled.
            case HisRecdEventMapper.HRE_HISTORY_UPDATE:
                refreshPageUi();
                cancelDelayTask();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<HisRecdSetData> datas = new ArrayList<>();
        List<HisRecdSetData> headItems = obtainChildItems();
        // Subclass entries always come first, and they are still shown when no devices exist.
        if (!SysUtils.Arrays.isEmpty(headItems)) {
            datas.addAll(headItems);
        }
        // 遍历获取支持历史记录的设备
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        if (devs == null || devs.isEmpty()) {
            updateListDatas(datas);
            return;
        }

        for (BaseDev dev : devs) {
            // 不在线，或者没有授权
            if (!dev.isOnline() || !dev.isAuthorized()) {
                continue;
            }
            if (dev instanceof HisRecdDev) {
                HisRecdDev hrDev = (HisRecdDev)dev;
                if (hrDev.isSupportHisRecd()) {
                    // The agent's UI interface takes precedence; the device's own is only a
                    // fallback.
                    IHisRecdUI hisRecdUI =
                            HistoryRecordAgent.getInstance().getHisRecdUI(dev.getHandle());
                    // 尝试从当前设备接口中读取
                    if (hisRecdUI == null) {
                        if (dev instanceof HistoryRecordDev) {
                            hisRecdUI = ((HistoryRecordDev) dev).getHisRecdUiInterface();
                        } else if (dev instanceof TmGHistoryRecordDev) {
                            hisRecdUI = ((TmGHistoryRecordDev) dev).getHisRecdUiInterface();
                        }
                    }

                    // 如果从设备中都不到历史记录，会是不支持历史记录
                    if (hisRecdUI == null) {
                        continue;
                    }
                    // A query is started on every refresh for each listed device.
                    hisRecdUI.startSingleQuery();
                    HisRecdSetData setData = new HisRecdSetData();
                    setData.iconRid = dev.getIconRid();
                    setData.title = UiUtils.Dev.getDevShowName(dev);
                    setData.unReadCount = hisRecdUI.getUnReadCount();
                    // 获取最后一条历史记录
                    BaseHisRecdItem item = hisRecdUI.getLastHisItem();
                    setData.hisRecdDev = hrDev;
                    // 如果已经获取到最后一条历史，那么更新UI
                    if (item != null) {
                        IHisRecdParser hisRecdParser = HistoryRecordAgent.getInstance()
                                .getHisRecdParser(dev.getHandle());
                        if (hisRecdParser == null) {
                            if (setData.hisRecdDev instanceof HistoryRecordDev) {
                                hisRecdParser =
                                        ((HistoryRecordDev) setData.hisRecdDev).getHisRecdItemParser();
                            } else if (setData.hisRecdDev instanceof TmGHistoryRecordDev) {
                                hisRecdParser =
                                        ((TmGHistoryRecordDev) setData.hisRecdDev).getHisRecdItemParser();
                            }
                        }
                        // Without a parser the device is dropped entirely, even though its latest
                        // record exists, because continue skips datas.add.
                        if (hisRecdParser == null) {
                            continue;
                        }

                        // 解析最后一条记录的描述，点击时直接进入该记录
                        item.setExtraObj(1);
                        // The item carries extra object 1 only while its description is parsed and
                        // is cleared right after, so the stored item reaches the click handler
                        // without it.
                        setData.desc = hisRecdParser.parseHisItemDesc(item);
                        item.clearExtraObj();
                        setData.timestamp = item.mTimeStamp;
                        setData.extraObj = item;
                    }
                    // 注册点击事件
                    setData.mItemClickListener = this;
                    // Devices with no latest record are still listed, without a description or
                    // timestamp.
                    datas.add(setData);
                }
            }
        }
        // 更新UI
        updateListDatas(datas);
    }

    private void checkDelayTask() {
        if (!mInDelayTask) {
            // Posts only when nothing is pending, so repeated events do not push the refresh
            // further back.
            mHandler.postDelayed(mDelayTask, DELAY_REFRESH_TASK);
            mInDelayTask = true;
        }
    }

    private void cancelDelayTask() {
        // Clears the flag before removing the callback, so the next state event can schedule
        // again.
        mInDelayTask = false;
        mHandler.removeCallbacks(mDelayTask);
    }
}
