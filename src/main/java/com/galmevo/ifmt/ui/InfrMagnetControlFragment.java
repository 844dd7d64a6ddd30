/*
 * Drives the control page for the device behind mHandle. initDatas finds the device and caches its
 * info object, history UI and history parser. The init hooks bind the panel, battery view, guard
 * switch and history list. Kit events registered in onCompatResume and dropped in onCompatPause
 * lead to a full refresh, a history rebuild or a short body-detected display. Toggling the switch
 * changes the cached info object, repaints at once and sends the guard state to the slave.
 * refreshPageUi repaints everything from mInfrMagnet, so it depends on initDatas having run first.
 */
package com.galmevo.ifmt.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.ifmt.ui.view.InfrMagnetPanel;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InfrMagnetControlFragment extends BaseHisRecdFragment<ClibTmGHisRecdItem> implements KitEventHandler {
    private ClibInfrMagnet mInfrMagnet;
    private SlashBatteryView mIvPowerSlash;
    private InfrMagnetPanel mInfrPanel;
    private AnimSwitchView mSwitchView;
    private InfrMagnetSlave mSlave;

    /**
     * Reused on every history refresh: it is cleared, rebuilt and handed to mHisRecdAdapter again.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();
    /**
     * mHisRecdAdapter历史记录标题的构建
     */
    private CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData ret = new CurveScrollData();
        // A negative timestamp makes a title with the placeholder time and unsync strings.
        // Otherwise the title shows the year and a time description.
        if (timeStamp < 0) {
            ret.mAction = ThemeManager.getString(R.string.hsry_item_time);
            ret.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            ret.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            ret.setTimeDesc(timeStamp);
        }
        // Title rows always get -1 as their point color, while entry rows take their color from
        // the parser.
        ret.mPointColor = -1;
        return ret;
    }

    @Override
    protected boolean initDatas() {
        BaseDev bd = UiShareData.sApiFactory.getDev(mHandle);
        // A handle that does not resolve to an InfrMagnetSlave returns false, so doRefresh and
        // changeToBodyStateOnce skip their work.
        if (null == bd || !(bd instanceof InfrMagnetSlave)) {
            return false;
        }
        InfrMagnetSlave slave = (InfrMagnetSlave) bd;
        mInfrMagnet = slave.getInfrMagnetInfo();

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(bd));
        }

        // 历史记录解析
        mHisRecdUI = slave.getHisRecdUiInterface();
        mHisRecdParser = slave.getHisRecdItemParser();

        // Falls back to an empty info object so the later isDefence, isDoorOpen and getBattery
        // calls have an object to read.
        if(null == mInfrMagnet) {
            mInfrMagnet = new ClibInfrMagnet();
        }
        mSlave = slave;
        // Success depends only on the history UI and parser being present. mSlave and mInfrMagnet
        // are set even when this returns false.
        return null != mHisRecdUI && null != mHisRecdParser;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ifmt_ctrl_fragment);
    }

    @Override
    protected void initView() {
        CurveScrollView mScv = (CurveScrollView) findViewById(R.id.gatelock_his);
        mIvPowerSlash = (SlashBatteryView) findViewById(R.id.imgv_door_power_slash);
        mInfrPanel = (InfrMagnetPanel) findViewById(R.id.infrmagnet_panel);
        mSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);

        mSwitchView.setmLeftIc(getDrawable(R.drawable.bsvw_switch_unprotected));
        mSwitchView.setmRightIc(getDrawable(R.drawable.bsvw_switch_protected));
        mSwitchView.setmCenterDesc(getStringSafely(R.string.ifmt_switch_proteced),
                getStringSafely(R.string.ifmt_switch_unproteced));
        mSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isSwitched) {
                // A switched-on state means guard on; it goes straight to setDSProtect.
                setDSProtect(isSwitched);
            }
        });
        mScv.setCurveScrollAdapter(mHisRecdAdapter);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering here stops kit callbacks while the page is paused; onCompatResume
        // registers them again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Uses mSlave, so initDatas must already have set it. Event 4 is watched on both the
        // master handle and this device. Of the registered ranges, onKitEventReceived acts only on
        // 4, 402 and 1002.
        ShareData.sKitEventDispatcher.registerEvent(this, mSlave.getMasterHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errNo) {
        switch (event) {
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            case 402:
                refreshNewHistory();
                break;
            case 1002:
                changeToBodyStateOnce();
                break;
            default:
                break;
        }
    }

    /**
     * 检测到人体时显示切换为人影，2秒后刷新恢复防区状态
     */
    private void changeToBodyStateOnce() {
        // Reloads device data before reading the body flag; if the device is gone, nothing is
        // shown.
        if (!initDatas()) {
            return;
        }

        if (mSlave.isAlarmHasBody()) {
            mInfrPanel.setStatusStr(getStringSafely(R.string.ifmt_ctrl_body));
            mInfrPanel.set2in1PanelInnerIndex(0);
            mInfrPanel.setInnerClosed(mSlave.getGuardState());
            mInfrPanel.refreshView();

            // After 2000 ms a full refresh runs initDatas and refreshPageUi. setProtectSate then
            // replaces the body text with the guard status from mInfrMagnet.
            postDelay(new Runnable() {
                @Override
                public void run() {
                    cmdHandler.doCmdRefresh();
                }
            }, 2000);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 防区开关
        mSwitchView.setSwitchEnable(true);
        // Shows the cached defence state so the switch matches the device after each refresh.
        mSwitchView.immeSwitch(mInfrMagnet.isDefence());

        refreshCircle();

        // 电量
        if (mIvPowerSlash != null) {
            // The power view is visible only when setMacbeeV2Power returns true for the battery
            // value.
            mIvPowerSlash.setVisibility(
                    mIvPowerSlash.setMacbeeV2Power(mInfrMagnet.getBattery()) ? View.VISIBLE : View.INVISIBLE);
        }

        // 面板
        mInfrPanel.postRefreshView();

        // 历史记录
        refreshNewHistory();
    }

    /**
     * 开关动作
     */
    private void setDSProtect(boolean on) {
        CommSoundHelper.getInstance().playSound(1);
        // Changes the local info object before the command goes out, so doSendCmd reads the new
        // value.
        mInfrMagnet.setDefence(on);
        cmdHandler.onHappened(100, on);

        // Repaints at once from the local state without waiting for the device to report back.
        refreshCircle();
    }

    /**
     * 刷新门磁/防区的状态
     */
    private void refreshCircle() {
        // 门磁状态(开合状态)
        setGateState();
        // 防区状态(防区开合)
        setProtectSate();
    }

    /**
     * 设置门磁开合状态
     */
    private void setGateState() {
        StringBuilder sbState = new StringBuilder();
        String gateState = mInfrMagnet.isDoorOpen() ? getStringSafely(R.string.ifmt_door_open)
                : getStringSafely(R.string.ifmt_door_close);
        sbState.append(gateState);
        mInfrPanel.setOuterClosed(!mInfrMagnet.isDoorOpen());
        // Reads the inner state left by the last setProtectSate, and setProtectSate reads the
        // outer state set just above. refreshCircle's order makes the second call see the current
        // door state.
        mInfrPanel.set2in1PanelShowStatus(mInfrPanel.isInnerClosed(), mInfrMagnet.isDoorOpen());
        mInfrPanel.setActionStr(sbState.toString());
        mInfrPanel.refreshView();
    }

    /**
     * 设置防区状态
     */
    private void setProtectSate() {
        StringBuilder sbState = new StringBuilder();
        String state = mInfrMagnet.isDefence()
                ? getStringSafely(R.string.bsvw_comm_guard_open) : getStringSafely(R.string.bsvw_comm_guard_close);
        sbState.append(state);
        // For example, with defence on and the door open this passes (true, true).
        mInfrPanel.set2in1PanelShowStatus(mInfrMagnet.isDefence(), !mInfrPanel.isOuterClosed());
        mInfrPanel.setStatusStr(sbState.toString());
        mInfrPanel.setInnerClosed(mInfrMagnet.isDefence());
        mInfrPanel.refreshView();
    }

    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int action, boolean isContinuous, Object obj) {
            doSendCmd();
        }

        @Override
        public void doRefresh() {
            // Repaints only when the device still resolves; otherwise the page keeps its old
            // state.
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };

    /**
     * 发送命令
     */
    private void doSendCmd() {
        // Repaints the guard status first. The guard value is sent only when a slave has been
        // bound.
        setProtectSate();
        if (null != mSlave) {
            mSlave.setGuard(mInfrMagnet.isDefence());
        }
    }

    /**************************历史记录相关*************************************/
    /**
     * 刷新历史记录
     */
    private void refreshNewHistory() {
        // Without a history UI the list and adapter are left as they were.
        if (mHisRecdUI == null) {
            return;
        }
        mHisRecdList.clear();

        List<ClibTmGHisRecdItem> allHisItems = mHisRecdUI.getAllHisItems();

        // "#" never equals a formatted date, so the first valid item always starts a title row.
        // Items on day A, day A and day B give: title, entry, entry, title, entry.
        String lastDate = "#";
        for (ClibTmGHisRecdItem item : allHisItems) {
            // The parser may replace or reject an item. A null or invalid result is skipped before
            // the date check, so it never starts a title row either.
            item = mHisRecdParser.checkHisItem(item);
            if (item == null || !item.mValid) {
                continue;
            }

            String date = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            if (!lastDate.equals(date)) {
                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
                lastDate = date;
            }

            CurveScrollData sdata = new CurveScrollData();
            sdata.mAction = mHisRecdParser.parseHisItemDesc(item);
            sdata.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            sdata.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(sdata);
        }
        // The adapter gets the same list instance on each refresh.
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }
}
