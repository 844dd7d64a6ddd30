/*
 * Fragment that shows and controls an air-conditioner style device, either a single McbWukongSlave
 * or a McbWukongBranch group. initDatas resolves the device and the AcCtrlInterface that receives
 * commands, and refreshPageUi redraws the circular panel, the extra status list and the control
 * grid from the device's state. A tap on a grid button or a move of the temperature wheel first
 * changes the local device state and redraws, then goes to mCmdHandler, whose doAction override
 * routes it to ctrlCmd. Kit event 4 goes to mCmdHandler.doCmdRefresh, and the doRefresh override
 * reloads the data and redraws. Power commands may also schedule a calibration reminder that
 * stored timestamps limit.
 */
package com.galmevo.mnwk.ui;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongBranch;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.adjust.McbWkAutoAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOperationAdjustFragment;
import com.galmevo.mnwk.ui.holder.WkBatteryStatHolderData;
import com.galmevo.mnwk.ui.view.TripleItemDialog;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.SimpleOnEndScrollListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

public class McbWukongCtrlFragment extends BaseFragment implements IItemClickListener<BaseHolderData>,
        KitEventHandler, ShortcutPowerHelper.ShortcutPowerUiCallBack {
    /**
     * Control type ids, stored as each holder's mOriData; onItemClick, ctrlCmd,
     * changeLocalDataAndRefreshUi and getWkCtrlPanelIc all switch on these values.
     */
    private static final int SF_CTRL_TYPE_SHORTCUT = 0x01;
    private static final int SF_CTRL_TYPE_POWER = 0x02;
    private static final int SF_CTRL_TYPE_WIND_DIRECTION = 0x03;
    private static final int SF_CTRL_TYPE_TIMER = 0x04;
    private static final int SF_CTRL_TYPE_MODE = 0x05;
    private static final int SF_CTRL_TYPE_WIND = 0x06;
    private static final int SF_CTRL_TYPE_TEMP = 0x07;

    /**
     * Upper count of extra status entries; getExtraModeNum drops it to 2 when the device has no
     * battery, matching the two or three holders getExtraStatList builds.
     */
    private static final int DEF_EXTRA_MODE_NUM = 3;

    /**
     * Row indices into mColors, passed to the panel by refreshPanelColor and refreshPanelPowerTxt;
     * they must follow the row order built in initField.
     */
    private static final int COLOR_IDX_OFF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_HUM = 3;
    private static final int COLOR_IDX_AUTO = 4;
    private static final int COLOR_IDX_WIND = 5;

    /**
     * Six top/bottom gradient colour pairs, one row per COLOR_IDX constant, set on the panel in
     * initView.
     */
    private int[][] mColors;

    /**
     * Device whose state drives every refresh and whose values ctrlCmd sends; for a branch it is
     * the prime device.
     */
    private McbWukongSlave mWukongDev;
    /**
     * Only assigned on the single-device path of initDatas; read by the "control failed" choice in
     * showFailedCtrlDialog.
     */
    private ClibMcbWkAdjust mWkAdjust;
    /**
     * Receiver of outgoing commands: the branch itself in group mode, otherwise the slave.
     */
    private AcCtrlInterface mWukongCtrlImpl;
    private ShortcutPowerImpl mShortcutPowerImpl;

    // UI对象
    private TmcPanelView mWkPanel;
    private RecyclerView mExtraList;
    private RecyclerView mCtrlList;
    private View mViewArrow;

    private BaseRecyclerAdapter mExtraListAdapter;
    private BaseRecyclerAdapter mCtrlListAdapter;

    /**
     * Holders shown in the control grid; getCtrlDataFromList searches it so that holders survive
     * across refreshes instead of being rebuilt.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    // 声音播放对象
    private CommSoundHelper mCommSoundHelper;
    private Handler mHandler = new Handler();
    /**
     * True while a delayed failed-control dialog is pending, so that repeated power taps queue
     * only one Runnable.
     */
    private boolean mPostShowing;
    /**
     * Kept so that showFailedCtrlDialog can skip building a second dialog while this one is still
     * added.
     */
    private TripleItemDialog itemDialog;

    // 滚轮数据对象
    private CmacCtrlTempHolderData mTempWheelData;

    // 定时器对象
    private ShortcutPowerHelper mShortcutPowerHelper;

    // 指令发送对象
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdCustom, boolean handleOnly, Object extraData) {
            ctrlCmd(cmdCustom, extraData);
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Returns true when a device is available; the branch path needs only a prime device, while
     * the single-device path also needs adjust data. When the branch has no prime device,
     * mWukongDev keeps whatever value it had before.
     */
    @Override
    protected boolean initDatas() {
        BranchDev branchDev = getBranchDev();
        if (branchDev instanceof McbWukongBranch) {
            McbWukongBranch branchGroup = (McbWukongBranch) branchDev;
            McbWukongSlave primeDev = branchGroup.getPrimeDev();
            mShortcutPowerImpl = branchGroup.getShortcutPowerImpl();
            mWukongCtrlImpl = branchGroup;
            if (primeDev != null) {
                mWukongDev = primeDev;
            }
            return primeDev != null;
        } else {
            McbWukongSlave mcbWukongSlave = (McbWukongSlave) UiShareData.sApiFactory.getDev(mHandle);
            if (mcbWukongSlave != null) {
                mWukongDev = mcbWukongSlave;
                mShortcutPowerImpl = mWukongDev.getShortcutPowerImpl();
                mWukongCtrlImpl = mcbWukongSlave;
                mWkAdjust = mcbWukongSlave.getWkAdjust();
            }
            return mcbWukongSlave != null && mWkAdjust != null;
        }
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
        // Row order fixes the COLOR_IDX values: off, cold, hot, humidity, auto, wind.
        mColors = new int[][]{
                {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},
                {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},
                {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},
                {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)}};

        if (mShowTitle) {
            setTitle(R.string.mnwk_dev_name);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_control);
    }

    @Override
    protected void initView() {
        mWkPanel = (TmcPanelView) findViewById(R.id.mnwk_tmc_panel);
        mExtraList = (RecyclerView) findViewById(R.id.mnwk_extra_info_list);
        mCtrlList = (RecyclerView) findViewById(R.id.mnwk_control_list);
        mViewArrow = findViewById(R.id.mnwk_iv_arrow);
        mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

        // The horizontal extra list gets the fraction 1/n, for example 1/3 with battery support or
        // 1/2 without, so the entries share the row.
        LinearLayoutManager extraManager = new PercentLinearLayoutManager(getContext(), 1f / getExtraModeNum());
        extraManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The control grid has three columns; the temperature wheel holder sets mItemSpanSize to
        // 3, a full row, and the six buttons after it make two rows of three.
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 3);
        gridManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));
        mExtraList.setLayoutManager(extraManager);
        mCtrlList.setLayoutManager(gridManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // Removing the item animators stops RecyclerView's default change animations from running
        // on each updateAndNotifyData.
        mExtraList.setItemAnimator(null);
        mCtrlList.setItemAnimator(null);
        mExtraList.setAdapter(mExtraListAdapter);
        mCtrlList.setAdapter(mCtrlListAdapter);
        // 滚动到底部时隐藏箭头
        mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
            @Override
            public void onEndScroll(boolean isEnd) {
                // The arrow hints that more controls lie below and is hidden once the list reaches
                // its end.
                mViewArrow.setVisibility(isEnd ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mWkPanel.setColors(mColors);
        // The panel's temperature range is 16 to 30.
        mWkPanel.setTempRang(16, 30);
        // Runs after the views exist, so that a missing IR code can prompt the user soon after the
        // page opens.
        postShowMatchDialog();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mShortcutPowerHelper.setUiCallBack(null);
    }

    @Override
    public void onCompatResume() {
        // Group control registers no kit events, so its page only refreshes after its own actions;
        // otherwise both the device handle and its master handle are watched for event 4.
        if (!isGroupControl()){
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
            ShareData.sKitEventDispatcher.registerEvent(this, mWukongDev.getMasterHandle(), 4);
        }

        mShortcutPowerHelper.setUiCallBack(this);
        super.onCompatResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int extra) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, extra);
        if (eventID == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void updateShortcutTimerUi(boolean power, int leftTime) {
        mWkPanel.setTimeContentVisible(leftTime > 0);
        mWkPanel.setTimeImgAndText(power, ShortcutPowerHelper.buildTimeString(leftTime));
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        int ctrlType = (int) holderData.mOriData;
        handleSoundPlay(ctrlType);

        if (!isGroupControl()) {
            // 判断是否有红外转发器数据, 没有提示用户
            if (mWukongDev.isIrtInvalid()) {
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
                return;
            }
            // 判断是否有红外遥控数据, 没有提示用户
            if (!mWukongDev.hasIrtCode()) {
                showGotoMatchPageDialog();
                return;
            }
        }

        changeLocalDataAndRefreshUi(ctrlType, holderData.extraObj);
        mCmdHandler.onHappened(ctrlType, holderData.extraObj);
    }

    @Override
    protected void refreshPageUi(boolean force) {
        super.refreshPageUi(force);
        refreshCirclePanel(false);
        refreshExtraList();
        initOrRefreshCtrlList();
        checkDevOffline(mWukongDev);
    }

    /**
     * Sends the already-changed local value for each type; for example, after changeNextPower the
     * new power state is sent. Temperature comes from extra as a Byte, and the timer type opens a
     * page instead of sending a command. Power also schedules the calibration reminder.
     */
    private void ctrlCmd(int ctrlType, Object extra) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_SHORTCUT:
                mShortcutPowerHelper.onHappendShortcutPower(mWukongDev.getPower());
                break;
            case SF_CTRL_TYPE_POWER:
                mWukongCtrlImpl.setPower(mWukongDev.getPower());
                postShowFailedCtrlDialog();
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                mWukongCtrlImpl.setWindDirect(mWukongDev.getWindDirect());
                break;
            case SF_CTRL_TYPE_TIMER:
                gotoTimerPage();
                break;
            case SF_CTRL_TYPE_MODE:
                mWukongCtrlImpl.setMode(mWukongDev.getMode());
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongCtrlImpl.setWind(mWukongDev.getWind());
                break;
            case SF_CTRL_TYPE_TEMP:
                mWukongCtrlImpl.setTemp((Byte) extra);
                break;
        }

    }

    /**修改本地数据显示类型*/
    private void changeLocalDataAndRefreshUi(int ctrlType, Object extra) {
        // Each type redraws only what it affects; power redraws everything, because most buttons
        // are enabled only while powered. Shortcut and timer change no local state.
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                mWukongDev.changeNextPower();
                refreshPageUi(false);
                break;

            case SF_CTRL_TYPE_WIND_DIRECTION:
                mWukongDev.changeNextWindDirect();
                refreshExtraList();
                break;

            case SF_CTRL_TYPE_WIND:
                mWukongDev.changeNextWind();
                refreshExtraList();
                break;

            case SF_CTRL_TYPE_TEMP:
                // Unboxes the Byte passed from onItemClick or the wheel callback.
                byte temp = (byte) extra;
                mWukongDev.changeLocalTemp(temp);
                // Only the mode text and temperature value are redrawn, so dragging the wheel does
                // not rebuild the lists.
                refreshPanelPowerTxt(mWukongDev.getPower(), false);
                break;

            case SF_CTRL_TYPE_MODE:
                mWukongDev.changeNextMode();
                refreshCirclePanel(true);
                break;
        }
    }

    /**处理声音的播放*/
    private void handleSoundPlay(int ctrlType) {
        // Power plays sound 2 when turning off from on and sound 3 otherwise; temperature plays
        // nothing; every other type plays sound 4.
        if (ctrlType == SF_CTRL_TYPE_POWER) {
            if (mWukongDev.getPower()) {
                mCommSoundHelper.playSound(2);
            } else {
                mCommSoundHelper.playSound(3);
            }
        } else if (ctrlType != SF_CTRL_TYPE_TEMP){
            mCommSoundHelper.playSound(4);
        }
    }

    /**刷新圆形操作面板显示*/
    private void refreshCirclePanel(boolean isModeChanged)
    {
        // Power is read once so that the colour, text and shortcut parts all use the same value.
        boolean power = mWukongDev.getPower();
        refreshPanelRoomTempHum();
        refreshPanelColor(power);
        refreshPanelPowerTxt(power, isModeChanged);
        refreshPanelShortcut(power);
    }

    /**刷新圆形操作面板房间温湿度*/
    private void refreshPanelRoomTempHum() {
        mWkPanel.setRoomTemp(mWukongDev.getRoomTemp());
        mWkPanel.setRoomHum(mWukongDev.getRoomHum());
    }
    /**刷新圆形操作面板颜色*/
    private void refreshPanelColor(boolean power)
    {
        // When power is off the panel uses the off colours whatever the mode is.
        int colorIdx = COLOR_IDX_OFF;
        if (power) {
            colorIdx = getModeColorsIdx(mWukongDev.getMode());
        }
        mWkPanel.setPanelStat(power, colorIdx);
    }

    /**刷新圆形操作面板的控制文本*/
    private void refreshPanelPowerTxt(boolean power, boolean isModeChanged) {
        int colorIdx = COLOR_IDX_OFF;
        // The mode text is always taken from the device, even when power is off and the colour is
        // the off colour.
        if (power) colorIdx = getModeColorsIdx(mWukongDev.getMode());
        String modeDesc = AcUiUtil.parseModeDesc(mWukongDev.getMode());

        mWkPanel.setPanelMode(isModeChanged, colorIdx, modeDesc);
        mWkPanel.setTempValue(mWukongDev.getTemp());
    }

    /**刷新圆形操作面板定时器显示*/
    private void refreshPanelShortcut(boolean power)
    {
        // The time area is visible only when shortcut power is supported, and only then is the
        // helper asked to update the countdown.
        mWkPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mShortcutPowerHelper.updateShortcutPower(power, mShortcutPowerImpl);
        }
    }

    /**刷新扩展数据列表*/
    private void refreshExtraList() {
        List<BaseHolderData> list = getExtraStatList();
        mExtraListAdapter.updateAndNotifyData(list);
    }

    /**
     * Order is wind-direction status, optional battery, then wind speed. The direction icon is
     * highlighted only when power is on and the wind direction is 0; the speed icon shows the wind
     * level and is highlighted whenever power is on.
     */
    private List<BaseHolderData> getExtraStatList() {
        List<BaseHolderData> list = new ArrayList<>();
        CmacExtraStatHolderData extraStatHolderData = new CmacExtraStatHolderData();
        extraStatHolderData.mIcRes = R.drawable.cmac_ic_mode_fan;
        extraStatHolderData.mSelected = mWukongDev.getWindDirect() == 0 && mWukongDev.getPower();
        list.add(extraStatHolderData);

        if (mWukongDev.isSupportBattery()) {
            WkBatteryStatHolderData wkBatteryStatHolderData = new WkBatteryStatHolderData();
            wkBatteryStatHolderData.mCharging = mWukongDev.isCharging();
            wkBatteryStatHolderData.mBattery = mWukongDev.getBattery();
            list.add(wkBatteryStatHolderData);
        }

        CmacExtraStatHolderData windStatHolderData = new CmacExtraStatHolderData();
        windStatHolderData.mIcRes = R.drawable.cmac_level_list_mode_speed;
        windStatHolderData.mLevel = mWukongDev.getWind();
        windStatHolderData.mSelected = mWukongDev.getPower();
        list.add(windStatHolderData);
        return list;
    }

    /**初始化或刷新控制列表*/
    private void initOrRefreshCtrlList() {
        // Fixed order: temperature wheel, shortcut, power, direction, timer, mode, wind. Power and
        // timer are always enabled, shortcut follows device support, and the rest follow power.
        // Only the shortcut icon is reset here, since it changes with power; the others keep the
        // icon set when they were created.
        List<BaseHolderData> list = new ArrayList<>();
        list.add(initOrRefreshWheelTempData());
        CmacCtrlHolderData ctrlHolderData_shortcut = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
        ctrlHolderData_shortcut.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        ctrlHolderData_shortcut.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
        list.add(ctrlHolderData_shortcut);

        CmacCtrlHolderData ctrlHolderData_power = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        ctrlHolderData_power.mEnable = true;
        list.add(ctrlHolderData_power);

        CmacCtrlHolderData ctrlHolderData_direction = getCtrlDataFromList(SF_CTRL_TYPE_WIND_DIRECTION);
        ctrlHolderData_direction.mEnable = mWukongDev.getPower();
        list.add(ctrlHolderData_direction);

        CmacCtrlHolderData ctrlHolderData_timer = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
        ctrlHolderData_timer.mEnable = true;
        list.add(ctrlHolderData_timer);

        CmacCtrlHolderData ctrlHolderData_mode = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        ctrlHolderData_mode.mEnable = mWukongDev.getPower();
        list.add(ctrlHolderData_mode);

        CmacCtrlHolderData ctrlHolderData_wind = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
        ctrlHolderData_wind.mEnable = mWukongDev.getPower();
        list.add(ctrlHolderData_wind);

        // The list is replaced only after the lookups above, because getCtrlDataFromList searches
        // the old contents.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(list);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    /**初始化或刷新滚轮数据*/
    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // The wheel holder and its callback are created once. The callback updates the local state
        // on every change but sends a command only when last is true, so a drag produces one
        // command.
        if (mTempWheelData == null) {
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float tempValue, boolean last) {
                    if (last) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, (byte) tempValue);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, (byte) tempValue);
                }
            };
        }

        mTempWheelData.mTemp = mWukongDev.getTemp();
        mTempWheelData.mEnable = mWukongDev.getPower();
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    /**设置控制图标*/
    private int getWkCtrlPanelIc(int type) {
        int icRes = R.drawable.cmac_ic_ctrl_add;
        switch (type) {
            case SF_CTRL_TYPE_SHORTCUT:
                // Power on shows the timer-off icon; power off shows the timer-on icon.
                icRes = mWukongDev.getPower() ? R.drawable.cmac_ic_ctrl_timer_off: R.drawable.cmac_ic_ctrl_timer_on;
                break;
            case SF_CTRL_TYPE_POWER:
                icRes = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                icRes = R.drawable.cmac_ic_ctrl_fan;
                break;
            case SF_CTRL_TYPE_TIMER:
                icRes = R.drawable.cmac_ic_ctrl_timer;
                break;
            case SF_CTRL_TYPE_MODE:
                icRes = R.drawable.cmac_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_WIND:
                icRes = R.drawable.cmac_ic_ctrl_speed;
                break;
        }

        return icRes;
    }

    /**通过控制类型，从集合中获取控制数据*/
    private CmacCtrlHolderData getCtrlDataFromList(int ctrlType) {
        // Linear search by control type; a reused holder is marked changed so that its view
        // rebinds. A new holder gets its icon and registers this fragment for clicks.
        for (BaseHolderData holderData : mCtrlDataList) {
            if ((int) holderData.mOriData == ctrlType) {
                holderData.notifyDataChanged();
                return (CmacCtrlHolderData) holderData;
            }
        }

        CmacCtrlHolderData ctrlHolderData = new CmacCtrlHolderData();
        ctrlHolderData.mOriData = ctrlType;
        ctrlHolderData.mImgRes = getWkCtrlPanelIc(ctrlType);
        ctrlHolderData.mItemClickListener = this;
        return ctrlHolderData;
    }

    /**获取模式类型对应的颜色数据索引*/
    private int getModeColorsIdx(int mode) {
        // Mode 1 maps to cold, 2 to humidity, 3 to wind, 4 to hot, and any other value to auto.
        int colorIdx = COLOR_IDX_AUTO;
        switch (mode) {
            case 1:
                colorIdx = COLOR_IDX_COLD;
                break;
            case 2:
                colorIdx = COLOR_IDX_HUM;
                break;
            case 3:
                colorIdx = COLOR_IDX_WIND;
                break;
            case 4:
                colorIdx = COLOR_IDX_HOT;
                break;
        }
        return colorIdx;
    }

    /**获取扩展模式的个数*/
    private int getExtraModeNum() {
        int extraNum = DEF_EXTRA_MODE_NUM;
        if (!mWukongDev.isSupportBattery()) {
            extraNum --;
        }
        return extraNum;
    }

    /**跳转到定时器*/
    private void gotoTimerPage() {
        // Timers are per device, so group control shows a "not supported" alert instead.
        if (isGroupControl()) {
            showAlert(getStringSafely(R.string.bsvw_branch_not_support));
            return;
        }
        CommTimerListFragment.showThisPage(this, (byte) 1, mHandle);
    }

    /**延时显示控制失败提示框*/
    private void postShowFailedCtrlDialog() {
        // Waits 100 ms before showing the dialog. The flag is set after posting and cleared inside
        // the Runnable, so taps in between add nothing. If the fragment is finishing by then, no
        // dialog is shown but the flag is still cleared.
        if (isGroupControl()) {
            return;
        }

        // 弹出校正提示框
        if(!mPostShowing) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPostShowing) {
                        if (!isFinishing()) {
                            showFailedCtrlDialog();
                        }
                        mPostShowing = false;
                    }
                }
            }, 100);
            mPostShowing = true;
        }
    }

    /**显示控制失败提示框*/
    private void showFailedCtrlDialog() {
        // Shown only when the device reports a failed auto check and no reminder dialog is already
        // added.
        if (!mWukongDev.autoCheckFailed()) {
            return;
        }

        if (itemDialog != null && itemDialog.isAdded()) {
            return;
        }

        int lastRemindTime = StoreManager.getInstance().getDefaultSharedPrfInterface()
                .take(McbWukongSlave.buildKeyForCheckFlag(mWukongDev), 0);
        // Seconds since the last reminder; for example, stored 1000 and now 1030 gives 30, which
        // is skipped, while now 1061 gives 61, which shows the dialog. A negative diff also shows
        // it.
        int diff = (int) (System.currentTimeMillis() / 1000) - lastRemindTime;
        // -1 表示不再提示，60秒内不重复提示
        if (lastRemindTime == -1 || (diff >=0 && diff <= 60)) {
            return;
        }

        itemDialog = TripleItemDialog.buildItemDialog();
        itemDialog.setTitle(R.string.bsvw_comm_remind_tips);
        itemDialog.setMsg(R.string.mnwk_check_remind);
        itemDialog.setItemText(R.string.mnwk_control_ok, R.string.mnwk_control_failed, R.string.mnwk_upgrade_alert_noshow);
        itemDialog.setItemClickListener(new TripleItemDialog.TripleItemClickListener() {
            @Override
            public void itemClickListener(TripleItemDialog dialog, int index) {
                // Choice 0 opens auto adjust with 0. Choice 1 opens operation adjust for one-way
                // IR, otherwise auto adjust with 1. Choice 2 stores -1, so the reminder never
                // shows again.
                switch (index) {
                    case 0:
                        McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, 0);
                        break;
                    case 1:
                        if (mWkAdjust.isIrOneWay()) {
                            McbWkOperationAdjustFragment.showThisPage(getContext(), mHandle);
                        } else {
                            McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, 1);
                        }
                        break;
                    case 2:
                        StoreManager.getInstance().getDefaultSharedPrfInterface()
                                .save(McbWukongSlave.buildKeyForCheckFlag(mWukongDev), -1);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        itemDialog.show(this);

        // Saved when the dialog is shown; choosing "no show" later overwrites this time with -1.
        StoreManager.getInstance().getDefaultSharedPrfInterface()
                .save(McbWukongSlave.buildKeyForCheckFlag(mWukongDev), (int) (System.currentTimeMillis() / 1000));
    }

    /**显示未匹配弹框*/
    private void postShowMatchDialog() {
        // Called from initView, so mWukongDev may still be null. The dialog is posted only when IR
        // data is valid but no IR code has been matched.
        if (isGroupControl()) return;

        // 红外数据无效时跳过
        if (mWukongDev == null || mWukongDev.isIrtInvalid()) {
            return;
        }

        // 已匹配过红外码，跳过
        if (mWukongDev.hasIrtCode()) {
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGotoMatchPageDialog();
            }
        }, 100);
    }

    /**显示匹配提示框*/
    private void showGotoMatchPageDialog() {
        // Confirming opens the IR code match page for this handle.
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(getStringSafely(R.string.bsvw_comm_remind_tips), 0);
        msgDialogFragment.setMsgContent(R.string.cmac_unmatch_dialog_msg);
        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
            }
        });
        msgDialogFragment.show(this);
    }
}
