/*
 * Shows the timers of one device as a list and lets the user add, edit, delete and enable or
 * disable them. initDatas resolves the device from mHandle to get its TimerInterface and
 * TimerUiParser, and refreshPageUi pulls the timers, sorts them and turns each into a
 * TimerListData row that carries its click, checkbox and swipe-menu listeners. Add requests come
 * from the toolbar button, the empty-view tiles or the ACTION_ADD_TIMER broadcast. Enable toggles
 * go through mCmdHandler, which calls timerSet. The receiver and the kit event registrations are
 * made in onCompatResume and dropped in onCompatPause, so they must stay paired.
 */
package com.galmevo.timer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.R;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.ui.data.TimerListData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 定时器列表页面
 * <p>
 * 定时器类型: 1 --> 开关定时, 2 --> 周期定时, 3 --> 进阶定时
 */
public class CommTimerListFragment extends BaseListFragment implements IPageStyle,
        IItemClickListener<BaseHolderData>, OnSwipeMenuItemClickListener, KitEventHandler {
    /**
     * Used both as the broadcast sent by openAddTimerDialog and as the only action in the filter
     * built by registerReceiver.
     */
    private static final String   ACTION_ADD_TIMER = "com.galmevo.timer.ui.ACTION_ADD_TIMER";

    /**
     * Command ids passed to mCmdHandler.onHappened; doAction only acts on CMD_TIMER_CHECK_ENABLE,
     * and any other id falls through to its default branch.
     */
    private static final int CMD_TIMER_CHECK_ENABLE = 1;
    private static final int CMD_TIMER_DELETE = 2;

    /**
     * Inflated in setContent; initView and setStyle look up its children, so setContent must run
     * before either of them.
     */
    private RelativeLayout   mRelEmptyView = null;
    /**
     * Read from the "bf.k.style" extra in initField, default 1; setStyle gives 0 and 1 the same
     * light colours and 2 the dark ones.
     */
    private byte mPageStyle = 1;
    private RelativeLayout   mRelStyleOnoff = null;
    private RelativeLayout   mRelStylePeriod = null;
    private View             mViewCenter = null;

    protected BaseDev       mBaseDev = null;
    /**
     * Bits 17 and 20 are set in initField, and onMenuItemClick handles those same two values as
     * the edit and delete menu ids.
     */
    private EnhBitSet        mSwipeBitSet = new EnhBitSet();

    /**
     * Rows in display order; onMenuItemClick removes by the swipe position, so positions must
     * match this list, and onClickAddTimer compares its size against maxTimerNum.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<BaseHolderData>();
    protected TimerInterface mTimerInterface = null;
    protected TimerUiParser mUiParser = null;

    /**
     * Keeps registerReceiver and unRegisterReceiver from acting twice; onReceive also checks it so
     * a late broadcast after pause is ignored.
     */
    private boolean            mRegisterReceiver = false;

    /**
     * @see CommCmdHandler
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmd, boolean success, Object extra) {
            switch (cmd) {
                // 使能或失能定时器
                case CMD_TIMER_CHECK_ENABLE:
                    // The extra is the ClibTimer whose enable flag TimerEnableListener has already
                    // changed, so timerSet sends the new state to the device.
                    if (extra instanceof ClibTimer
                            && mTimerInterface != null) {
                        ClibTimer clibTimer = (ClibTimer) extra;
                        mTimerInterface.timerSet(clibTimer);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void doRefresh() {
            // 在从全局事件中收到关于本页面的事件时, 触发刷新界面
            refreshPageUi(true);
        }
    };

    /**
     * @see BroadcastReceiver
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns unless the receiver is registered and the page is active, so a paused list
            // never opens the add dialog.
            if (!mRegisterReceiver || !CommTimerListFragment.this.isPageActive()) {
                return;
            }

            // 点击添加按钮
            if (ACTION_ADD_TIMER.equals(intent.getAction())) {
                onClickAddTimer();
            }
        }
    };

    /**
     * 打开定时器列表页面, handle为设备句柄
     */
    public static void showThisPage(@NonNull BaseFragment parent, byte style,
                                             int handle) {
        // "bf.k.style" is the key read back in initField; the style byte is forwarded unchanged to
        // the edit page through getStyle.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("bf.k.style", style);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(parent.getContext(), CommTimerListFragment.class, bundle);
    }

    /**
     * 打开添加定时任务对话框的辅助方法。
     * <p>
     * 该方法只要求传入一个Fragment的实例用于取出其Context, 之后执行广播。
     * <p>
     * CommTimerListFragment必须显示在界面上, 才能收到该广播。
     */
    public static void openAddTimerDialog(@NonNull BaseFragment parent) {
        // Reaches the list only while its receiver is registered, which happens between
        // onCompatResume and onCompatPause.
        Intent intent = new Intent(ACTION_ADD_TIMER);
        parent.getContext().sendBroadcast(intent);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int viewId = view.getId();
        // Tiles of the empty view: the on/off tile opens type 1 and the period tile opens type 2,
        // both with id 0, which every add path passes.
        if (viewId == R.id.timer_empty_onoff) {
            gotoTimerEditPage(1, (short) 0);
        } else if (viewId == R.id.timer_empty_period) {
            gotoTimerEditPage(2, (short) 0);
        }
    }

    @Override
    public byte getStyle() {
        return mPageStyle;
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle does not resolve to a TimerDev or when either the timer
        // interface or the parser is null; onClickAddTimer treats that as offline.
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(mBaseDev instanceof TimerDev)) { return false; }
        mTimerInterface = ((TimerDev) mBaseDev).getTimerInterface();
        mUiParser = ((TimerDev) mBaseDev).getTimerParser();

        return mTimerInterface != null && mUiParser != null;
    }

    @Override
    protected void initField() {
        // The same byte drives setStyle in initView and the style of every row built in
        // transferTimer.
        mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmtm_list_title));
        mCtrlBarHelper.clearRightAdded();
        // clearRightAdded runs first so that repeated initField calls leave only one add button.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddTimer();
            }
        });

        // only edit (17) and delete (20)
        mSwipeBitSet.set(17);
        mSwipeBitSet.set(20);
    }

    @Override
    protected void initView() {
        super.initView();
        // Children are looked up in mRelEmptyView, not in the page layout. mTimerInterface is used
        // without a null check below, so initDatas must have succeeded before this runs.
        mRelStyleOnoff = (RelativeLayout) findViewById(mRelEmptyView, R.id.timer_empty_onoff);
        mViewCenter = findViewById(mRelEmptyView, R.id.timer_empty_center_line);
        mRelStylePeriod = (RelativeLayout) findViewById(mRelEmptyView, R.id.timer_empty_period);
        setOnClickListener(mRelStyleOnoff, mRelStylePeriod);

        // 判断是否支持周期定时
        if (mTimerInterface.isSupportPeriod()) {
            mRelStylePeriod.setVisibility(View.VISIBLE);
        } else {
            // Without period support the period tile and the divider beside it are both hidden,
            // leaving only the on/off tile.
            mRelStylePeriod.setVisibility(View.GONE);
            mViewCenter.setVisibility(View.GONE);
        }

        // setStyle runs after the empty view is installed, so the colours apply to the same view
        // the list shows when it has no rows.
        setCustomEmptyView(mRelEmptyView);
        setStyle(mPageStyle);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Undoes each registration made in onCompatResume, so no events or add broadcasts reach
        // the page while it is paused.
        unRegisterReceiver();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mCmdHandler.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to events 0–99 and 1700–1799 of this device. For a Slave it also listens to
        // events 0–99 of its master handle, so that master's events trigger the offline check too.
        registerReceiver();
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle,
                0,
                99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                1700, 1799);
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this,
                    ((Slave) mBaseDev).getMasterHandle(),
                    0,
                    99);
        }
        // Checks the device state right away instead of waiting for the next event.
        checkDevOffline();
    }

    @Override
    public void onItemClick(View view, BaseHolderData holder) {
        // A missing holder or a non-ClibTimer payload gives null and the click is ignored.
        ClibTimer timer = (holder != null && holder.extraObj instanceof ClibTimer)
                ? ((ClibTimer) holder.extraObj) : null;
        if (timer == null || mTimerInterface == null) { return; }

        // isPeriod is tested before isAdvance, so a timer reporting both opens as type 2; one
        // reporting neither opens as type 1 (on/off).
        int timerType = 1;
        if (timer.isPeriod()) {
            timerType = 2;
        } else if (timer.isAdvance()) {
            timerType = 3;
        }

        gotoTimerEditPage(timerType, timer.mId);
    }

    @Override
    public void onKitEventReceived(int eventId, int sendId, int ercd) {
        // 调试信息
        UiUtils.Dev.logKitEvent(this, eventId, sendId, ercd);

        // 处理全局事件
        switch (eventId) {
            // Events 1 to 3 only re-check whether the device is offline.
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            // Event 4 hands the refresh to mCmdHandler, whose doRefresh reloads the page through
            // refreshPageUi(true).
            case 4:
                // 使能状态切换的操作会在这里回调
                mCmdHandler.doCmdRefresh();
                break;
            default:
                // Events 1701 to 1703 show a fixed alert each, for add failure, delete failure and
                // timer conflict; any other event id is ignored.
                int msgId = -1;
                // 特殊的cli错误码, 暂未确定界面, 暂统一提示
                switch (eventId) {
                    case 1701:
                        msgId = R.string.cmtm_timer_add_fail;
                        break;
                    case 1702:
                        msgId = R.string.cmtm_timer_del_fail;
                        break;
                    case 1703:
                        msgId = R.string.cmtm_timer_conflict;
                        break;
                    default:
                        break;
                }
                if (msgId != -1) {
                    showAlert(ThemeManager.getString(msgId));
                }
                break;
        }
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder swipeHolder,
                                int position,
                                int menuItemId,
                                String menuTitle) {
        // The swipe row is closed before anything else, so it is closed even when the payload is
        // missing or permission is refused.
        swipeHolder.close(true);
        BaseHolderData holderData = swipeHolder.getBindData();
        ClibTimer timer = (holderData != null && holderData.extraObj instanceof ClibTimer)
                ? ((ClibTimer) holderData.extraObj) : null;
        if (timer == null || mTimerInterface == null) { return; }

        // Edit (17) uses the same type mapping as onItemClick: period gives 2, otherwise advance
        // gives 3, otherwise 1.
        if (menuItemId == 17) {
            int timerType = 1;
            if (timer.isPeriod()) {
                timerType = 2;
            } else if (timer.isAdvance()) {
                timerType = 3;
            }

            gotoTimerEditPage(timerType, timer.mId);
        } else if (menuItemId == 20) {
            // Deleting needs ADMIN permission; without it the method returns and no delete is
            // sent.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            int msgId;
            // A return value of 0 means success. The row is then removed locally by position
            // instead of re-reading the timers, and any other value only shows the failure alert.
            int ret = mTimerInterface.timerDel(timer.mId);
            if (ret == 0) {
                mCmdHandler.onHappened(CMD_TIMER_DELETE, null);
                mDataSource.remove(position);
                updateListDatas(mDataSource);
                msgId = R.string.cmtm_list_del_success;
            } else {
                msgId = R.string.cmtm_list_del_failure;
            }
            showAlert(ThemeManager.getString(msgId));
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from the device each time. getTimers' list is sorted in place by
        // ClibTimer's natural order, and a null or empty result still clears the rows so no stale
        // entries remain.
        checkDevOffline(mBaseDev);

        mDataSource.clear();
        List<? extends ClibTimer> timers = mTimerInterface.getTimers();
        if (timers != null && !timers.isEmpty()) {
            Collections.sort(timers);
            TimerListData item;
            for (ClibTimer temp : timers) {
                if ((item = transferTimer(temp)) != null) {
                    mDataSource.add(item);
                }
            }
        }

        updateListDatas(mDataSource);
    }

    @Override
    protected void refreshPageUi(boolean reInit) {
        // With reInit, a failed initDatas skips the refresh entirely, so refreshPageUi never runs
        // with a null interface or parser.
        if (reInit && !initDatas()) {
            return;
        }
        super.refreshPageUi(reInit);
    }

    @Override
    protected void setContent() {
        super.setContent();
        // Inflated with no parent; it is attached later through setCustomEmptyView in initView.
        mRelEmptyView = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.cmtm_list_empty_view, null);
    }

    @Override
    public void setStyle(byte style) {
        // Only the page background and the empty view are coloured here; rows take the style
        // through setStyle in transferTimer. Values other than 0, 1 and 2 leave the colours
        // unchanged.
        switch (style) {
            case 0:
            case 1:
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                mRelEmptyView.setBackgroundColor(getColor(R.color.cmtm_white_item_bg));
                ((TextView) findViewById(mRelEmptyView, R.id.timer_empty_title)).setTextColor(getColor(R.color.cmtm_white_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.timer_empty_sub_title)).setTextColor(getColor(R.color.cmtm_white_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.tv_timer_empty_style_onoff)).setTextColor(getColor(R.color.cmtm_white_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.tv_timer_empty_style_period)).setTextColor(getColor(R.color.cmtm_white_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.timer_empty_add_timer)).setTextColor(getColor(R.color.cmtm_white_empty_text_small));
                findViewById(mRelEmptyView, R.id.timer_empty_bottom_bar_line).setBackgroundColor(getColor(R.color.cmtm_white_empty_line_top_bottom));
                findViewById(mRelEmptyView, R.id.timer_empty_style_top_line).setBackgroundColor(getColor(R.color.cmtm_white_empty_line_top_bottom));
                findViewById(mRelEmptyView, R.id.timer_empty_center_line).setBackgroundColor(getColor(R.color.cmtm_white_empty_line_center));
                break;
            case 2:
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background_black));
                mRelEmptyView.setBackgroundColor(getColor(R.color.cmtm_black_item_bg));
                ((TextView) findViewById(mRelEmptyView, R.id.timer_empty_title)).setTextColor(getColor(R.color.cmtm_black_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.timer_empty_sub_title)).setTextColor(getColor(R.color.cmtm_black_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.tv_timer_empty_style_onoff)).setTextColor(getColor(R.color.cmtm_black_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.tv_timer_empty_style_period)).setTextColor(getColor(R.color.cmtm_black_empty_text));
                ((TextView) findViewById(mRelEmptyView, R.id.timer_empty_add_timer)).setTextColor(getColor(R.color.cmtm_black_empty_text_small));
                findViewById(mRelEmptyView, R.id.timer_empty_bottom_bar_line).setBackgroundColor(getColor(R.color.cmtm_black_empty_line_top_bottom));
                findViewById(mRelEmptyView, R.id.timer_empty_style_top_line).setBackgroundColor(getColor(R.color.cmtm_black_empty_line_top_bottom));
                findViewById(mRelEmptyView, R.id.timer_empty_center_line).setBackgroundColor(getColor(R.color.cmtm_black_empty_line_center));
                break;
            default: break;
        }
    }

    private void registerReceiver() {
        if (!mRegisterReceiver) {
            // The filter matches only ACTION_ADD_TIMER, with priority 1000.
            IntentFilter filter = new IntentFilter(ACTION_ADD_TIMER);
            filter.setPriority(1000);
            registerReceiver(mReceiver, filter);
            mRegisterReceiver = true;
        }
    }

    /**
     * 添加定时器, 设备离线或定时器数目已达上限时给出提示
     */
    private void onClickAddTimer() {
        String msg;
        // initDatas is re-run so a device that has gone away shows the offline alert. Example:
        // with maxTimerNum 10 and 10 rows, 10 < 10 fails and the limit message is formatted with
        // 10.
        if (initDatas()) {
            if (mTimerInterface == null) { return; }
            // 取出定时器可能存储的最大的数目
            int maxTimerNum = mTimerInterface.maxTimerNum();
            if (mDataSource.size() < maxTimerNum) {
                showStyleChooseDialog();
                return;
            }
            msg = ThemeManager.getString(R.string.cmtm_list_max_timer_num);
            msg = SysUtils.Text.format(msg, maxTimerNum);
        } else {
            msg = ThemeManager.getString(R.string.bsvw_comm_device_offline);
        }
        showAlert(msg);
    }

    /**
     * 选择定时器类型, 只支持开关定时时直接进入编辑页面
     */
    private void showStyleChooseDialog() {
        if (mTimerInterface == null) { return; }

        // The on/off entry is always present, and the period and advance entries are added only
        // when the device supports them.
        List<String> items = new ArrayList<>(3);
        // 开关定时
        items.add(ThemeManager.getString(R.string.cmtm_list_switch_timer));
        // 周期定时
        if (mTimerInterface.isSupportPeriod()) {
            items.add(ThemeManager.getString(R.string.cmtm_list_period_timer));
        }
        // 进阶定时
        if (mTimerInterface.isSupportAdvance()) {
            items.add(ThemeManager.getString(R.string.cmtm_list_advance_timer));
        }

        // When on/off is the only choice, no dialog is shown and the edit page opens directly as
        // type 1.
        if (items.size() == 1) {
            gotoTimerEditPage(1, (short) 0);
            return;
        }
        String[] arr = items.toArray(new String[items.size()]);
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null, arr, null);
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String itemTxt) {
                // The chosen text is mapped back by comparing it to the same theme strings used to
                // build the list; text matching none of them leaves -1 and nothing opens.
                int timerType = -1;
                // 开关定时器
                if (ThemeManager.getString(R.string.cmtm_list_switch_timer).equals(itemTxt)) {
                    timerType = 1;
                    // 周期定时器
                } else if (ThemeManager.getString(R.string.cmtm_list_period_timer).equals(itemTxt)) {
                    timerType = 2;
                    // 进阶定时器
                } else if (ThemeManager.getString(R.string.cmtm_list_advance_timer).equals(itemTxt)) {
                    timerType = 3;
                }
                if (timerType != -1) {
                    gotoTimerEditPage(timerType, (short) 0);
                }
            }
        });
        dialog.show(this);
    }

    protected void gotoTimerEditPage(int timerType, short timerId) {
        // Passes the device handle, the current style, the type and the timer id; the add paths
        // use id 0 and the edit paths use the timer's mId.
        CommTimerEditFragment.showThisPage(this, mHandle, getStyle(), timerType, timerId);
    }

    private TimerListData transferTimer(ClibTimer extraObj) {
        TimerListData timerData = new TimerListData();
        timerData.setStyle(getStyle());

        // Period timers show the start and end times on two lines; other types show only the start
        // time.
        timerData.time = mUiParser.parseStartTime(extraObj)
                + (extraObj.isPeriod() ? "\n" + mUiParser.parseEndTime(extraObj) : "");
        timerData.action= mUiParser.parseAction(extraObj);
        timerData.nextDay = extraObj.isCrossDay();
        timerData.timerTo = extraObj.isPeriod();
        timerData.weekRepeat = mUiParser.parseWeekRepeat(extraObj);
        timerData.color_2 = extraObj.getColor();
        timerData.extraDesc = mUiParser.parseExtraDesc(extraObj);

        timerData.enable = extraObj.isEnable();
        timerData.extraObj = extraObj;
        timerData.mItemClickListener = this;
        // Each row gets its own listener bound to that row, so a toggle updates only its own
        // timer.
        timerData.checkListener = new TimerEnableListener(timerData);
        // The swipe menu is rebuilt from mSwipeBitSet for every row, with this fragment as the
        // handler of its clicks.
        timerData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                .createSwipeMenuByBitSet(mSwipeBitSet, this));

        return timerData;
    }

    /**
     * Handles the enable checkbox of one row: it checks permission, updates the timer and the row,
     * and queues the change on mCmdHandler.
     */
    private class TimerEnableListener implements View.OnClickListener {
        private TimerListData mTimerData;

        private TimerEnableListener(TimerListData timerData) {
            mTimerData = timerData;
        }

        @Override
        public void onClick(View view) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                // 失败时恢复按钮状态
                mTimerData.notifyDataChanged();
                return;
            }

            if (!(mTimerData.extraObj instanceof ClibTimer)) { return; }
            // Any view that is not a CheckBox gives false, which disables the timer.
            boolean newState = view instanceof CheckBox && ((CheckBox) view).isChecked();
            ClibTimer clibTimer = (ClibTimer) mTimerData.extraObj;
            // The timer object changes before it is queued, so doAction's timerSet sends the new
            // state. The row shows that state at once, without waiting for the device to confirm.
            clibTimer.setEnable(newState);
            mCmdHandler.onHappened(CMD_TIMER_CHECK_ENABLE, clibTimer);
            mTimerData.enable = newState;
            mTimerData.notifyDataChanged();
        }
    }

    private void unRegisterReceiver() {
        // Pairs with registerReceiver through the flag, so calling it when nothing is registered
        // does nothing.
        if (mRegisterReceiver) {
            unregisterReceiver(mReceiver);
            mRegisterReceiver = false;
        }
    }
}
