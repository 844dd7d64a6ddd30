/*
 * Shows one door magnet's state, arm switch, battery and history timeline, and reacts to device
 * events. Each time the page refreshes or an alarm arrives, initDatas finds the device again from
 * mHandle, and a branch device can take over control. refreshPageUi redraws the switch, the circle
 * view, the battery and the history list. onCompatResume registers for device, master, history and
 * alarm events and onCompatPause unregisters them, with onKitEventReceived sending each event to
 * the matching refresh. Moving the switch arms or disarms the local model first and then sends the
 * command.
 */
package com.galmevo.mcbdoormagnet.ui;

import android.view.View;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbdoormagnet.dev.IDoorMagnetCtrl;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>门磁设备控制界面</>
 */
public class DoorMagnetControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    // 门磁
    private DoorMagnetSlave mDoorMagnetSlave = null;
    /**
     * Holds the open, guard and battery state that the UI reads; setDoorMagnetDefence changes its
     * guard flag locally.
     */
    private ClibDoorMagnet mDoorMagnet = null;
    /**
     * Points to the slave by default and switches to the branch device when one is set and
     * supports this interface.
     */
    private IDoorMagnetCtrl mDoorMagnetCtrl;
    // UI相关对象
    private CircleMagnetLockView mCmvState = null;          // 门磁状态的圆形显示框
    private SlashBatteryView mSbvBattery = null;            // 门磁电量控件
    private CurveScrollView mCsvHistory = null;             // 门磁记录滚动历史框
    private AnimSwitchView mAsvSwitch = null;               // 布撤防的开关控件
    private String mBranchTitle;                            // 支路名

    // 历史记录
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();             // 历史记录滚动列表
    /**
     * Holds one shared list that refreshHistory rebuilds each time; mCsvHistory is bound to it in
     * initView.
     */
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();    // 历史记录适配器

    /**
     * 构建一个滚动历史框项
     * @param timeStamp 时间戳
     * @return CurveScrollData 滚动框数据
     */
    private CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData data = new CurveScrollData();
        // A negative timestamp means the device time is not synced, so the header shows fixed
        // labels instead of a year. For example, -1 shows the time and unsynced strings.
        if (timeStamp < 0) {
            // 未同步时间戳
            data.mAction = ThemeManager.getString(R.string.hsry_item_time);
            data.mTime = ThemeManager.getString(R.string.hsry_item_unsync);

        } else {
            // 同步了时间戳, 取年份
            data.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            // 设置时间标签
            data.setTimeDesc(timeStamp);
        }
        // 设置默认历史点颜色
        data.mPointColor = -1;
        return data;
    }

    /**
     * 控制警报消息
     */
    private void controlAlarmMsg() {
        if (!initDatas()) {
            return;
        }

        // 强制刷新警报警界面
        ClibMcbAlarmInfo alarmInfo = mDoorMagnetSlave.getAlarmInfo();
        // Only info type 1 starts the red flashing, and nothing here clears the flashing for other
        // types.
        if (alarmInfo != null && alarmInfo.mInfoType == 1) {
            // 圆圈红色闪烁
            mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.drmg_alarm_tips));
            mCmvState.postRefreshView();
        }
    }

    /**
     * 控制设备通用警报消息
     */
    private void controlCommAlarmMsg() {
        if (!initDatas()) {
            return;
        }

        // 强制刷新警报警界面
        ClibMcbCommAlarmInfo commAlarmInfo = mDoorMagnetSlave.getCommAlarmInfo();
        // Same handling as controlAlarmMsg, but only for common alarm type 8.
        if (commAlarmInfo != null && commAlarmInfo.mType == 8) {
            // 圆圈红色闪烁
            mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.drmg_alarm_tips));
            mCmvState.postRefreshView();
        }
    }

    /**
     * 刷新历史记录列表
     */
    private void refreshHistory() {
        mHisRecdList.clear();

        // 将历史信息加入列表中
        List<ClibMcbHisRecdItem> recdItems = mHisRecdUI.getAllHisItems();
        // 本条历史记录时间日期 根据此判断是否需要在信息前面添加日期头
        String timeDate = "#";
        // 循环读取全部历史记录并填充到数据List中
        for (int i = 0; i < recdItems.size(); ++i) {
            ClibMcbHisRecdItem itemData = recdItems.get(i);
            // 检查此条历史取效性
            itemData = mHisRecdParser.checkHisItem(itemData);
            // A null result means checkHisItem rejected the record's type; records marked not
            // valid are also skipped, and neither gets a header.
            if (itemData == null || !itemData.mValid) {
                // 无效数据,不显示
                continue;
            }

            // 判断此条历史记录是否需要添加新的日期头
            String tempTime = SysUtils.Time.getFormatTime("yyyy-MM-dd", itemData.mTimeStamp);
            // Compares only with the previous valid record's day. For example, records on day A,
            // A, B produce header A, item, item, header B, item, and if a day comes back after
            // another day, it gets a second header.
            if (!timeDate.equals(tempTime)) {
                // 添加一条新的信息并且改变标志符号
                mHisRecdList.add(buildHisRecdTitle(itemData.mTimeStamp));

                // 改变标志变量的值
                timeDate = tempTime;
            }

            // 构造一个新的CurveSrcollData对象并加入列表中
            CurveScrollData item = new CurveScrollData();
            // 设置大标题标题字符串为本条历史记录的内容描述
            item.mAction = mHisRecdParser.parseHisItemDesc(itemData);
            // 设置小标题字符串为本条历史记录的时间
            item.mTime = SysUtils.Time.getFormatTime("HH:mm", itemData.mTimeStamp);
            // 设置此项历史点的颜色
            item.mPointColor = mHisRecdParser.getBgColor(itemData);
            // 添加此条数据到列表
            mHisRecdList.add(item);
        }
        // 更新历史记录适配器
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * 根据门磁实体类判断门磁布防状态UI数据及显示的逻辑
     */
    private void setDefenceState() {
        StringBuilder defence = new StringBuilder();
        defence.append(ThemeManager.getString(mDoorMagnet.isGuard()? R.string.drmg_defence:R.string.drmg_offence));
        //内部圆圈显示闭合，外部圆圈由门磁状态开闭来决定
        mCmvState.setPanelShowStatus(!mDoorMagnet.isGuard() || mDoorMagnet.isDoorOpen(), !mCmvState.isOuterClosed());
        mCmvState.setActionStr(defence.toString());
        mCmvState.setInnerClosed(mDoorMagnet.isGuard());
        mCmvState.refreshView();
    }

    /**
     * 设置门磁布撤防状态
     * @param isGuard 是否布防
     */
    private void setDoorMagnetDefence(boolean isGuard) {
        CommSoundHelper.getInstance().playSound(1);
        // Arming with the door open only shows a warning; the arm command is still sent.
        if (isGuard && mDoorMagnet.isDoorOpen()) {
            String devName = UiUtils.Dev.getDevShowName(mDoorMagnetSlave);
            // Uses a generic door magnet label when the device has no display name.
            devName = SysUtils.Text.isEmpty(devName) ? ThemeManager.getString(R.string.drmg_door_magnet) : devName;
            String tipMsg = SysUtils.Text.format(ThemeManager.getString(R.string.drmg_control_tips), devName);
            // 布防开关被打开 但门为打开状态 弹出提示框
            showAlertCenter(tipMsg);
        }
        // The model and circle are updated before the command is sent, and a non-zero result is
        // only logged, so the UI keeps the new state even if the command fails.
        mDoorMagnet.setGuard(isGuard);
        setDefenceState();
        int ret = mDoorMagnetCtrl.ctrlGuardState(isGuard);
        Log.Tools.i("control door magnet defence, result : "+ret);
    }

    /**
     * 根据门磁实体类判断门磁开关状态UI数据及显示的逻辑
     */
    private void setDoorMagnetState() {
        StringBuilder stateString = new StringBuilder();
        stateString.append(ThemeManager.getString(R.string.drmg_door_magnet));
        stateString.append(ThemeManager.getString(mDoorMagnet.isDoorOpen()? R.string.drmg_open : R.string.drmg_close));
        // The outer ring is marked closed exactly when the door is closed, and setDefenceState
        // reads this later.
        mCmvState.setOuterClosed(!mDoorMagnet.isDoorOpen());
        //内部圆圈显示门磁闭合，外部圆圈由门磁状态开闭来决定
        mCmvState.setPanelShowStatus(mCmvState.isInnerClosed(), mDoorMagnet.isDoorOpen());
        mCmvState.setStatusStr(stateString.toString());
        mCmvState.refreshView();
    }


    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle does not resolve to a DoorMagnetSlave; in that case the
        // fields keep their previous values.
        if (baseDev == null || !(baseDev instanceof DoorMagnetSlave)) {
            return false;
        }
        mDoorMagnetSlave = (DoorMagnetSlave) baseDev;
        mDoorMagnet = mDoorMagnetSlave.getDoorMagnet();
        mDoorMagnetCtrl = mDoorMagnetSlave;
        mHisRecdUI = mDoorMagnetSlave.getHisRecdUiInterface();
        mHisRecdParser = mDoorMagnetSlave.getHisRecdItemParser();

        // A branch id switches control to the branch device when it implements IDoorMagnetCtrl,
        // and shows the branch title if titles are on.
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDev instanceof IDoorMagnetCtrl) {
                mDoorMagnetCtrl = (IDoorMagnetCtrl) branchDev;
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }

        // Succeeds when a door magnet model exists, even if the branch lookup failed.
        return mDoorMagnet != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            // The title from the extras is read only when titles are shown, and initDatas uses it
            // only for branch pages.
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected void initView() {
        // 获取到门磁状态的圆形显示框view
        mCmvState = (CircleMagnetLockView) findViewById(R.id.cmv_magnet_state);
        // 获取到门磁电量控件
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_magnet_battery);
        // 获取到门磁的操作历史记录滚动框控件
        mCsvHistory = (CurveScrollView) findViewById(R.id.csv_magnet_history);
        // 获取到布撤防开关控件
        mAsvSwitch = (AnimSwitchView) findViewById(R.id.asv_magnet_switch);

        // 设置门磁历史记录滚动框的adapter
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);
        // 设置开关控件布撤防的图片
        mAsvSwitch.setmLeftIc(ThemeManager.getDrawable(R.drawable.drmg_switch_unprotected));
        mAsvSwitch.setmRightIc(ThemeManager.getDrawable(R.drawable.drmg_switch_protected));
        mAsvSwitch.setmCenterDesc(ThemeManager.getString(R.string.drmg_switch_protected)
                , ThemeManager.getString(R.string.drmg_switch_unprotected));
        // 设开关控件切换事件监听
        mAsvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isSwitchOn) {
                setDoorMagnetDefence(isSwitchOn);
            }
        });
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.drmg_fragment_control);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消事件监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册设备通知
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Reads mDoorMagnetSlave directly, so initDatas must have succeeded before resume. State
        // events from the master handle also refresh this page.
        ShareData.sKitEventDispatcher.registerEvent(this, mDoorMagnetSlave.getMasterHandle(), 0, 99);
        // 注册历史记录通知
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        // 注册告警通知
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int extraId) {
        UiUtils.Dev.logKitEvent(this, event, handle, extraId);

        // Event 402 rebuilds history, events 1 to 4 trigger a full refresh, and 1001 and 1002 go
        // to the alarm handlers. Other events in the registered ranges are ignored.
        switch (event) {
            // 历史记录更新
            case 402:
                refreshHistory();
                break;
            // 设备状态变化
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi();
                break;
            case 1001:
                // 告警处理
                controlAlarmMsg();
                break;
            case 1002:
                // 通用告警处理
                controlCommAlarmMsg();
                break;
            default:
                break;

        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Everything below needs the resolved device, so nothing is redrawn when it cannot be
        // found.
        if (!initDatas()) {
            return;
        }

        // 设备在线检查与显示
        checkDevOffline(mDoorMagnetSlave);

        // Re-enables the switch and moves it to the model's guard state immediately on each
        // refresh.
        mAsvSwitch.setSwitchEnable(true);
        // 开关控件UI切换
        mAsvSwitch.immeSwitch(mDoorMagnet.isGuard());

        // 设置门磁显示状态
        setDoorMagnetState();
        // 设置门磁布撤防状态
        setDefenceState();
        // 设置门磁电量控件数据
        mSbvBattery.setVisibility(mSbvBattery.setMacbeeV2Power(mDoorMagnet.getBattery())? View.VISIBLE : View.INVISIBLE);
        //刷新历史记录
        refreshHistory();
    }
}
