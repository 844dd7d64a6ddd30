/*
 * Drives the air conditioner control screen: a round panel showing room temperature, humidity, set
 * temperature, run mode and timer, a row of extra status icons, and a grid holding a temperature
 * wheel and six buttons. A click first checks permission and plays a sound, then changes the local
 * ClibLkAirconStat and redraws, and only after that passes the action key to mCmdHandler. ctrlCmd
 * therefore sends the already changed state to the device. Device events and the handler's refresh
 * reload the device through initDatas and redraw the page. The shortcut timer helper calls
 * updateShortcutTimerUi back while the fragment is resumed.
 */
package com.galmevo.lkaircon.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.dev.ILkAirconCtrl;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调控制主界面
 *
 */
public class LkAirconControlFragment extends BaseFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler, ShortcutPowerHelper.ShortcutPowerUiCallBack {
    /**
     * Level passed to the child lock indicator in the extra status row; the indicator's selected
     * flag carries the actual lock state.
     */
    private static final int LEVEL_CHILD_LOCK_ALL = 0;
    private static final int LEVEL_CHILD_LOCK_EXC_POWER = 1;

    /**
     * Row indexes into mColors, which initField fills in this same order (off, cold, hot,
     * aeration); getModeColorsIdx maps a run mode to one of them.
     */
    private static final int COLOR_IDX_OFF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_AERATION = 3;


    /**
     * 按钮类型
     */
    private static final int SF_CTRL_TYPE_SHORTCUT = 1;
    /**
     * Each action type is stored in a holder's mOriData and is the action key sent through
     * mCmdHandler; ctrlCmd maps types 2 to 7 onto device command codes 0 to 5 in a different
     * order, while the shortcut type stays local.
     */
    private static final int SF_CTRL_TYPE_POWER = 2;
    private static final int SF_CTRL_TYPE_SCENE = 3;
    private static final int SF_CTRL_TYPE_CHILD_LOCK = 4;
    private static final int SF_CTRL_TYPE_MODE = 5;
    private static final int SF_CTRL_TYPE_SPEED = 6;
    private static final int SF_CTRL_TYPE_TEMP = 7;

    /**
     * 空调设备
     */
    private LkAirconDev mLkAirconDev = null;
    private ClibCmacInfo mCmacInfo = null;
    /**
     * 私有控制接口
     */
    private ILkAirconCtrl mLkAirconCtrl = null;
    /**
     * 空调状态
     */
    private ClibLkAirconStat mLkAirconStat = null;
    /**
     * 快捷定时
     */
    private ShortcutPowerImpl mShortcutPowerImpl;
    private ShortcutPowerHelper mShortcutPowerHelper;
    /**
     * 控制面板视图
     */
    private TmcPanelView mLkacPanel;
    private RecyclerView mExtraList;
    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mExtraListAdapter;
    private BaseRecyclerAdapter mCtrlListAdapter;

    /**
     * 滚轮处理
     */
    private CmacCtrlTempHolderData mTempWheelData;

    /**
     * Holders currently shown in the control grid; getCtrlDataFromList looks up existing holders
     * here by type, so they are reused across refreshes.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    private int[][] mColors = null;
    private CommSoundHelper mCommSoundHelper;

    /**
     * Bridges click actions to the device: doAction forwards the key and its extra object to
     * ctrlCmd, and doRefresh resyncs with the device before redrawing.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int actionKey, boolean isRefresh, Object extraObj) {
            ctrlCmd(actionKey, extraObj);
        }

        @Override
        public void doRefresh() {
            LkAirconControlFragment.this.refreshPageUi(true);
        }
    };

    /***
     * 发送控制命令
     *
     * @param actionKey 动作键值
     * @param extraObj 扩展参数
     */
    private void ctrlCmd(int actionKey, Object extraObj) {
        // Stays -1 for the shortcut and unknown keys, which send no device command, so the log
        // shows -1 for them.
        int ret = -1;
        switch (actionKey) {
            case SF_CTRL_TYPE_SHORTCUT:
                mShortcutPowerHelper.onHappendShortcutPower(mLkAirconStat.isOnoff());
                break;
            case SF_CTRL_TYPE_POWER:
                // The local state has already been flipped by changeLocalDataAndRefreshUi, so the
                // value sent is the new power state, 1 for on and 0 for off.
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 0,
                        mLkAirconStat.isOnoff() ? 1 : 0);
                break;
            case SF_CTRL_TYPE_SCENE:
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 2,
                        mLkAirconStat.getWorkMode());
                break;
            case SF_CTRL_TYPE_CHILD_LOCK:
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 1,
                        mLkAirconStat.isChildLock() ? 1 : 0);
                break;
            case SF_CTRL_TYPE_MODE:
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 3,
                        mLkAirconStat.getRunMode());
                break;
            case SF_CTRL_TYPE_SPEED:
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 4,
                        mLkAirconStat.getWindSpeed());
                break;
            case SF_CTRL_TYPE_TEMP:
                // The set temperature goes out in tenths of a degree, for example 26.5 becomes
                // 265.
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 5,
                        (int) (mLkAirconStat.getSetTemp() * 10));
                break;
            default:
                break;
        }
        Log.Tools.i("Control the action key : %d, ret : %d. ", actionKey, ret);
    }

    @Override
    protected boolean initDatas() {
        // Looks the device up again by handle each time, so a resync sees a replaced or removed
        // device.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);

        if (dev != null && dev instanceof LkAirconDev) {
            mLkAirconDev = (LkAirconDev) dev;
            mCmacInfo = mLkAirconDev.getCmacInfo();
            mLkAirconStat = mLkAirconDev.getLkAirconStat();
            mShortcutPowerImpl = mLkAirconDev.getShortcutPowerImpl();
            // The device object itself serves as the private control interface.
            mLkAirconCtrl = mLkAirconDev;

            if (mShowTitle) {
                mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
            }

            // Succeeds only when both the status and the info object exist; the redraw methods
            // read mLkAirconStat without null checks.
            return mLkAirconStat != null && mCmacInfo != null;
        }

        return false;
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
        // 初始化颜色
        mColors = new int[][]{
                { ThemeManager.getColor(R.color.lkac_standy_1),
                    ThemeManager.getColor(R.color.lkac_standy_2) }, // 默认主题色
                { ThemeManager.getColor(R.color.lkac_mode_cold_1),
                    ThemeManager.getColor(R.color.lkac_mode_cold_2) }, // 制冷主题色
                { ThemeManager.getColor(R.color.lkac_mode_hot_1),
                    ThemeManager.getColor(R.color.lkac_mode_hot_2) }, // 制热主题色
                { ThemeManager.getColor(R.color.lkac_mode_aeration_1),
                    ThemeManager.getColor(R.color.lkac_mode_aeration_2) } // 送风主题色
        };
    }

    @Override
    protected void initView() {
        mLkacPanel = (TmcPanelView) findViewById(R.id.lkac_tmc_panel);
        mExtraList = (RecyclerView) findViewById(R.id.lkac_extra_info_list);
        mCtrlList = (RecyclerView) findViewById(R.id.lkac_control_list);

        mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        // Horizontal strip for the extra status icons, whose layout manager is given the fraction
        // 1/3.
        LinearLayoutManager extraLayoutManager = new PercentLinearLayoutManager(getContext(), 1/3f);
        extraLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Three-column grid; the temperature wheel has span size 3, so it takes a full row above
        // the buttons.
        GridLayoutManager ctrlGridLayoutManager = new GridLayoutManager(getContext(), 3);
        ctrlGridLayoutManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter , 3));

        mExtraList.setLayoutManager(extraLayoutManager);
        mCtrlList.setLayoutManager(ctrlGridLayoutManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

        // Null item animators make RecyclerView skip item change animations, so the frequent
        // notify calls redraw items in place.
        mExtraList.setItemAnimator(null);
        mCtrlList.setItemAnimator(null);
        mExtraList.setAdapter(mExtraListAdapter);
        mCtrlList.setAdapter(mCtrlListAdapter);

        // 初始化面板显示文字
        mLkacPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mLkacPanel.setColors(mColors);
        mLkacPanel.setRoomHumContentVisible(false);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lkac_fragment_control);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops device events and timer callbacks while paused; onCompatResume registers both
        // again before calling super.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mShortcutPowerHelper.setUiCallBack(null);
    }

    @Override
    public void onCompatResume() {
        // Listens for events 0 to 99 on this device's handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        mShortcutPowerHelper.setUiCallBack(this);
        super.onCompatResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mShortcutPowerHelper != null) {
            // Releases the helper, then detaches the callback so it can't call back into a
            // destroyed view.
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // mOriData holds the SF_CTRL_TYPE value set when the holder was created.
        int dataType = (int) data.mOriData;

        // Plays the sound before the local state changes, so the power sound reflects the state
        // before the click.
        handleSoundPlay(dataType);

        if (dataType == SF_CTRL_TYPE_CHILD_LOCK) {
            // 童锁按钮需要管理员权限
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                // Without admin permission a child lock click ends here, after the sound, with no
                // state change or command.
                return;
            }
        }
        // 刷新本地数据和ui
        changeLocalDataAndRefreshUi(dataType, data.extraObj);
        // 发送控制
        mCmdHandler.onHappened(dataType, data.extraObj);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, event, handle, error);
        // Only event 4 causes a command refresh; other events are just logged.
        if (event == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void refreshPageUi() {
        // Redraws from the current local state; the panel goes first, then the extra icons, then
        // the control grid.
        super.refreshPageUi();

        // 刷新圆盘ui
        refreshCirclePanel(false);

        // 刷新空调附加状态
        refreshExtraList();

        // 刷新控制按钮列表
        initOrRefreshCtrlList();
    }

    @Override
    protected void refreshPageUi(boolean syncDev) {
        // With syncDev the device and status are fetched again, and a failed lookup leaves the
        // screen as it is.
        if (syncDev) {
            if (!initDatas()) {
                return;
            }
        }

        super.refreshPageUi(syncDev);
    }

    @Override
    public void updateShortcutTimerUi(boolean isOn, int leftTime) {
        // The time area is hidden once no time is left, for example when leftTime is 0.
        mLkacPanel.setTimeContentVisible(leftTime > 0);
        mLkacPanel.setTimeImgAndText(isOn, ShortcutPowerHelper.buildTimeString(leftTime));
    }

    private void handleSoundPlay(int dataType) {
        // The power sound depends on the state before the toggle: 2 when the unit was on, 3 when
        // it was off.
        if (dataType == SF_CTRL_TYPE_POWER) {
            // 处理开关音效
            mCommSoundHelper.playSound(mLkAirconStat.isOnoff() ? 2 : 3);
        } else if (dataType != SF_CTRL_TYPE_TEMP) {
            // 除滚轮，其他的处理点击音效
            mCommSoundHelper.playSound(4);
        }
    }

    /**
     * Returns the existing holder for a type after marking it changed, or builds a new one with
     * its icon and this fragment as click listener; a new holder is not added to mCtrlDataList
     * here.
     */
    private CmacCtrlHolderData getCtrlDataFromList(int type) {

        for (BaseHolderData baseHolderData : mCtrlDataList) {
            if (((int) baseHolderData.mOriData) == type) {
                baseHolderData.notifyDataChanged();
                return (CmacCtrlHolderData) baseHolderData;
            }
        }

        CmacCtrlHolderData ctrlHolderData = new CmacCtrlHolderData();
        ctrlHolderData.mOriData = type;
        ctrlHolderData.mImgRes = getLkacCtrlPanelIc(type);
        ctrlHolderData.mItemClickListener = this;
        return ctrlHolderData;
    }

    private void initOrRefreshCtrlList() {
        List<BaseHolderData> dataList = new ArrayList<>();

        dataList.add(initOrRefreshWheelTempData());

        CmacCtrlHolderData shortcutCtrlData = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
        // The shortcut icon is set again on every refresh because it switches between on and off
        // timer images with the power state.
        shortcutCtrlData.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        shortcutCtrlData.mImgRes = getLkacCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
        dataList.add(shortcutCtrlData);

        CmacCtrlHolderData ctrlData = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        ctrlData.mEnable = true;
        dataList.add(ctrlData);

        ctrlData = getCtrlDataFromList(SF_CTRL_TYPE_SCENE);
        // Scene, mode and speed buttons are usable only while the unit is on; power and child lock
        // stay enabled.
        ctrlData.mEnable = mLkAirconStat.isOnoff();
        dataList.add(ctrlData);

        ctrlData = getCtrlDataFromList(SF_CTRL_TYPE_CHILD_LOCK);
        ctrlData.mEnable = true;
        dataList.add(ctrlData);

        ctrlData = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        ctrlData.mEnable = mLkAirconStat.isOnoff();
        dataList.add(ctrlData);

        ctrlData = getCtrlDataFromList(SF_CTRL_TYPE_SPEED);
        ctrlData.mEnable = mLkAirconStat.isOnoff();
        dataList.add(ctrlData);

        // The new list is built first because getCtrlDataFromList searches mCtrlDataList; clearing
        // it earlier would make every refresh create new holders.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(dataList);

        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // 初始化温度设置轮
        if (mTempWheelData == null) {
            // The wheel holder and its callback are built once and kept in the field; later calls
            // only update the value and the enabled flag.
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mItemSpanSize = 3;
            // Wheel range 5 to 35 degrees in steps of 0.5, shown with one decimal digit.
            mTempWheelData.mMinTemp = 5f;
            mTempWheelData.mMaxTemp = 35f;
            mTempWheelData.mStepTemp = (float) 0.5;
            mTempWheelData.mDigitTemp = 1;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;

            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {

                @Override
                public void onTempValueChaged(float curTemp, boolean isUser) {
                    // Only changes made by the user send a command; the local state and panel
                    // follow every change.
                    if (isUser) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, curTemp);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, curTemp);
                    handleSoundPlay(SF_CTRL_TYPE_TEMP);
                }
            };
        }
        // The temperature and enabled flag are set again on every call, so a device refresh moves
        // the wheel to the device's setting.
        mTempWheelData.mTemp = mLkAirconStat.getSetTemp();
        // 送风模式下不可设置温度
        mTempWheelData.mEnable = mLkAirconStat.isOnoff() && 
                (mLkAirconStat.getRunMode() != ClibLkAirconStat.LK_WM_AERATION);
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    // 刷新空调仪表盘
    private void refreshCirclePanel(boolean animate) {
        // Read once so the color, text and timer parts are drawn from the same power state.
        boolean onoff = mLkAirconStat.isOnoff();
        // 刷新室内温度
        mLkacPanel.setRoomTempContentVisible(true);
        // Room temperature is shown with one decimal digit.
        mLkacPanel.setRoomTemp(mLkAirconStat.getHouseTemp(),1);

        // 刷新室内湿度
        mLkacPanel.setRoomHumContentVisible(true);
        mLkacPanel.setRoomHum(mLkAirconStat.getHumidity());
        
        // 刷新设定温度
        mLkacPanel.setTempValue(mLkAirconStat.getSetTemp(), 1);
        
        refreshPanelColor(onoff);
        refreshPanelPowerTxt(onoff, animate);
        refreshPanelShortcut(onoff);
    }

    private void refreshPanelColor(boolean onoff) {
        // When off, the panel uses the standby colors whatever the run mode.
        int colorIdx = COLOR_IDX_OFF;
        if (onoff) {
            colorIdx = getModeColorsIdx(mLkAirconStat.getRunMode());
        }

        mLkacPanel.setPanelStat(onoff, colorIdx);
    }

    private void refreshPanelPowerTxt(boolean onoff, boolean animate) {
        int colorIdx = COLOR_IDX_OFF;
        if (onoff) {
            colorIdx = getModeColorsIdx(mLkAirconStat.getRunMode());
        }
        String runModeTitle;
        // 设置电源
        if (!onoff || mLkAirconStat.getRunMode() != ClibLkAirconStat.LK_WM_AERATION) {
            // 关机的时候设置标题电源
            mLkacPanel.setDefStatText(ThemeManager.getString(R.string.cmac_power_off));
            // 开机的时候显示工作模式
            runModeTitle = LkAirconUtil.parseRunMode(mLkAirconStat.getRunMode());
            mLkacPanel.setPanelMode(animate, colorIdx, runModeTitle);
        }else {
            mLkacPanel.setPanelMode(animate, colorIdx, "");
            // 设置中间文字
            mLkacPanel.setCenterDesc(ThemeManager.getString(R.string.cmac_mode_aeration));
        }
    }

    // 刷新快捷定时
    private void refreshPanelShortcut(boolean onoff) {
        // Without shortcut support the time area stays hidden; with it, the helper is given the
        // current power state and implementation.
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mLkacPanel.setTimeContentVisible(true);
            mShortcutPowerHelper.updateShortcutPower(onoff, mShortcutPowerImpl);
        } else {
            mLkacPanel.setTimeContentVisible(false);
        }
    }

    // 刷新下方的图标
    private void refreshExtraList() {
        // A new list of three status holders is built on each call and handed to the adapter.
        mExtraListAdapter.updateAndNotifyData(getExtraStatList());
    }

    private List<BaseHolderData> getExtraStatList() {
        List<BaseHolderData> dataList = new ArrayList<>();

        // Child lock indicator at the fixed level; selected shows whether the lock is on.
        CmacExtraStatHolderData extraStatHolderData = new CmacExtraStatHolderData();
        extraStatHolderData.mIcRes = R.drawable.cmac_level_list_mode_childclock;
        extraStatHolderData.mLevel = LEVEL_CHILD_LOCK_ALL;
        extraStatHolderData.mSelected = mLkAirconStat.isChildLock();
        dataList.add(extraStatHolderData);

        // The scene indicator's level is the work mode and the speed indicator's level is the
        // display speed; both show as selected only while the unit is on.
        extraStatHolderData = new CmacExtraStatHolderData();
        extraStatHolderData.mIcRes = R.drawable.lkac_level_list_scene_mode;
        extraStatHolderData.mLevel = mLkAirconStat.getWorkMode();
        extraStatHolderData.mSelected = mLkAirconStat.isOnoff();
        dataList.add(extraStatHolderData);

        extraStatHolderData = new CmacExtraStatHolderData();
        extraStatHolderData.mIcRes = R.drawable.cmac_level_list_mode_speed;
        extraStatHolderData.mLevel = mLkAirconStat.getShowWindSpeed();
        extraStatHolderData.mSelected = mLkAirconStat.isOnoff();
        dataList.add(extraStatHolderData);

        return dataList;
    }


    // 刷新本地数据和UI
    private void changeLocalDataAndRefreshUi(int actionType, Object extraObj) {

        // Power, scene and mode redraw the whole page; child lock and speed redraw only the extra
        // icons; temperature redraws only the panel.
        boolean needRefreshPanel = false;

        switch (actionType) {
            case SF_CTRL_TYPE_SHORTCUT:
                break;
            case SF_CTRL_TYPE_POWER:
                mLkAirconStat.setOnoff(!mLkAirconStat.isOnoff());
                needRefreshPanel = true;
                break;
            case SF_CTRL_TYPE_SCENE:
                mLkAirconStat.changeNextWorkMode();
                needRefreshPanel = true;
                break;
            case SF_CTRL_TYPE_CHILD_LOCK:
                // 童锁按钮需要管理员权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                mLkAirconStat.setChildLock(!mLkAirconStat.isChildLock());
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_MODE:
                mLkAirconStat.changeNextRunMode();
                needRefreshPanel = true;
                break;
            case SF_CTRL_TYPE_SPEED:
                mLkAirconStat.changeNextSpeed();
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_TEMP:
                // The temperature action always carries its value as a Float, from the wheel
                // callback.
                mLkAirconStat.setSetTemp((float) extraObj);
                refreshCirclePanel(false);
                break;
            default:
                // Unknown action types change nothing and skip the redraw.
                return;
        }
        if (needRefreshPanel) {
            // Passing false redraws without reloading the device, so the locally changed state is
            // what gets shown.
            refreshPageUi(false);
        }
    }

    /**
     * Run modes other than hot, cold and aeration use the off color index.
     */
    private int getModeColorsIdx(byte mode) {
        int colorIdx = COLOR_IDX_OFF;
        switch (mode) {
            case ClibLkAirconStat.LK_WM_HOT:
                colorIdx = COLOR_IDX_HOT;
                break;
            case ClibLkAirconStat.LK_WM_COLD:
                colorIdx = COLOR_IDX_COLD;
                break;
            case ClibLkAirconStat.LK_WM_AERATION:
                colorIdx = COLOR_IDX_AERATION;
                break;
        }
        return colorIdx;
    }

    private int getLkacCtrlPanelIc(int type) {
        // Type 7, the temperature wheel, and unknown types get 0, meaning no icon.
        int imgRes = 0;

        switch (type) {
            case SF_CTRL_TYPE_POWER:
                imgRes = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_SCENE:
                imgRes = R.drawable.lkac_ic_ctrl_scene;
                break;
            case SF_CTRL_TYPE_CHILD_LOCK:
                imgRes = R.drawable.lkac_ic_ctrl_childlock;
                break;
            case SF_CTRL_TYPE_MODE:
                imgRes = R.drawable.cmac_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_SPEED:
                imgRes = R.drawable.cmac_ic_ctrl_speed;
                break;
            case SF_CTRL_TYPE_SHORTCUT:
                // While the unit is on the button shows the timer-off image, and while it is off
                // the timer-on image.
                imgRes = mLkAirconStat.isOnoff() ? R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
                break;
            default:
                break;
        }
        return imgRes;
    }
}
