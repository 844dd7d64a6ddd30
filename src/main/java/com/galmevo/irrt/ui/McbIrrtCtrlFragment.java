/*
 * Drives the infrared air-conditioner control page: a temperature panel plus a three-column grid
 * of six buttons for power on and off, mode, wind and temperature up and down. initDatas binds the
 * page either to an infrared branch, which becomes the control interface, or to a single slave
 * found by handle; the slave keeps the local state that the panel reads. A click plays a sound,
 * changes the slave's local state and redraws at once, then passes the type to the command
 * handler, whose doAction sends the new value through the control interface. Kit event 4 for this
 * handle makes the handler re-run initDatas and redraw.
 */
package com.galmevo.irrt.ui;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtBranch;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.holder.PanelListItemHolderData;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentGridLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 集红外控制页面界面
 *
 */
public class McbIrrtCtrlFragment extends BaseFragment implements IItemClickListener<BaseHolderData>,
        KitEventHandler {
    // 模式颜色指数
    private static final int COLOR_IDX_DEF = 0;
    /**
     * Row indices into mColors; the order must match the rows built in initField (default, cold,
     * hot, humidity, auto, wind), so COLD is 1 and WIND is 5.
     */
    private static final int COLOR_IDX_COLD = COLOR_IDX_DEF + 1;
    private static final int COLOR_IDX_HOT = COLOR_IDX_COLD + 1;
    private static final int COLOR_IDX_HUM = COLOR_IDX_HOT + 1;
    private static final int COLOR_IDX_AUTO = COLOR_IDX_HUM + 1;
    private static final int COLOR_IDX_WIND = COLOR_IDX_AUTO + 1;

    //---------------------智控操作项 start-----------------------
    private static final int SF_CTRL_TYPE_POWER_ON = 1;
    /**
     * Control type ids stored in each grid item's mOriData and read back as int; they choose the
     * sound, local change, command, icon and label for a button.
     */
    private static final int SF_CTRL_TYPE_POWER_OFF = 2;
    private static final int SF_CTRL_TYPE_MODE = 3;
    private static final int SF_CTRL_TYPE_WIND = 4;
    private static final int SF_CTRL_TYPE_TEMP_UP = 5;
    private static final int SF_CTRL_TYPE_TEMP_DOWN = 6;

    private BaseRecyclerAdapter mCtrlListAdapter;
    /**
     * Holds the grid items; initCtrlList reuses entries already here, so the same item objects
     * survive repeated calls.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();
    //---------------------智控操作项 end-----------------------
    private TmcPanelView mWkPanel;
    private RecyclerView mCtrlList;
    private CommSoundHelper mCommSoundHelper;
    private int[][] mColors;
    /**
     * Where commands go: the branch when the page belongs to an infrared branch, otherwise the
     * slave itself.
     */
    private AcCtrlInterface mWukongCtrlImpl;
    /**
     * Level-list image on the panel whose level is set to the wind value 0 to 3.
     */
    private LevelListDrawable mLevelSpeedDrawable;

    private McbIrrtSlave mIrrtSlave;

    @Override
    protected boolean initDatas() {
        boolean initOk = true;
        BranchDev dev = getBranchDev();
        // For a branch, state comes from its prime slave and the branch receives commands; init
        // fails when there is no prime slave.
        if (dev instanceof McbIrrtBranch) {
            McbIrrtBranch irrtBranch = (McbIrrtBranch) dev;
            McbIrrtSlave irrtSlv = irrtBranch.getPrimeDev();
            mWukongCtrlImpl = irrtBranch;
            if (null != irrtSlv) {
                mIrrtSlave = irrtSlv;
            }
            initOk = irrtSlv != null;
        } else {
            McbIrrtSlave irrtSlv = IrrtUtils.findIrrtSlave(mHandle);
            if (null != irrtSlv) {
                mIrrtSlave = irrtSlv;
                mWukongCtrlImpl = mIrrtSlave;
            }
            // The result checks the field, so a slave found by an earlier call still counts as
            // success when this lookup returns null.
            initOk = null != mIrrtSlave;
        }
        return initOk;
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        // Each row is a top and bottom color pair, picked by the COLOR_IDX constants.
        mColors = new int[][]{
                {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},           // 默认色
                {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},         // 制冷色
                {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},           // 制热
                {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},           // 抽湿
                {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},         // 自动
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)},         // 送风
        };
        if (mShowTitle) {
            setTitle(R.string.irrt_dev_name);
        }
    }

    @Override
    protected void initView() {
        mWkPanel = (TmcPanelView) findViewById(R.id.irrt_tmc_panel);
        mCtrlList = (RecyclerView) findViewById(R.id.irrt_control_list);

        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        //网格布局
        PercentGridLayoutManager layoutManager = new PercentGridLayoutManager(getContext(),
                3, 0.5f);
        // The span lookup uses the same column count of 3 as the layout manager.
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));
        mCtrlList.setLayoutManager(layoutManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // With no item animator, items marked changed redraw without change animations.
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);

        mLevelSpeedDrawable = (LevelListDrawable) ThemeManager.getDrawable(R.drawable.cmac_level_list_mode_speed);
        mWkPanel.setTimeImgDrawable(mLevelSpeedDrawable);
        // The panel shows temperatures from 16 to 30.
        mWkPanel.setTempRang(16.0f, 30.0f);
        mWkPanel.setColors(mColors);
        mWkPanel.setRoomHumContentVisible(false);
        mWkPanel.setRoomTempContentVisible(false);
        mWkPanel.setRotateAnimEnable(false);
        mWkPanel.setTimeContentVisible(true);
        // initCtrlList needs the adapter set above, since it pushes the items into it.
        initCtrlList();
        // 如果发现当前设备未匹配未学习则自动显示匹配引导界面
        postShowMatchDialog();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Registration happens on resume and removal on pause, so kit events for this handle
        // arrive only while the page is visible.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        super.onCompatResume();
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        // mOriData holds the control type set in getCtrlDataFromList; the cast unboxes it.
        int ctrlType = (int) holderData.mOriData;
        handleSoundPlay(ctrlType);
        // Commands go out for group control, a device flagged invalid, or one with a learned code;
        // otherwise only the match dialog is shown and no state changes. Local state changes first
        // so the command reads the new value, e.g. temperature up from 24 stores 25 and then sends
        // setTemp(25).
        if (isGroupControl() || mIrrtSlave.isIrtInvalid()
                || mIrrtSlave.hasIrtCode()) {
            changeLocalDataAndRefreshUi(ctrlType);
            mCmdHandler.onHappened(ctrlType, null);
        } else {
            showGotoMatchPageDialog();
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int attrID) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, attrID);
        if (eventID == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (isGroupControl()) {
            // The off panel says power off for group control or for a device that is invalid or
            // has a code, and shows the no-match text otherwise.
            mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        } else {
            mWkPanel.setDefStatText(mIrrtSlave.isIrtInvalid() || mIrrtSlave.hasIrtCode()
                    ? getStringSafely(R.string.cmac_power_off)
                    : getStringSafely(R.string.irrt_no_match));
        }

        // The full panel is shown only while on, for group control or a valid device with a code.
        // A device with the invalid flag still sends commands but shows the off panel.
        if ((isGroupControl() || (!mIrrtSlave.isIrtInvalid()
                && mIrrtSlave.hasIrtCode())) && mIrrtSlave.getPower()) {
            mWkPanel.setTimeContentVisible(true);
            // Panel color comes from the mode mapping in getModeColorsIdx.
            mWkPanel.setPanelStat(true, getModeColorsIdx(mIrrtSlave.getMode()));
            refreshSpeedMode();
            refreshTempValue();
            refreshPanelMode(false);
        } else {
            mWkPanel.setTimeContentVisible(false);
            // The off state uses color row 0, the default pair.
            mWkPanel.setPanelStat(false, 0);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.irrt_fragment_control);
    }


    /**
     * isOn and exData are ignored; the value sent is read from the slave's state, which the click
     * has already changed.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int ctrlType, boolean isOn, Object exData) {
            ctrlCmd(ctrlType);
        }

        @Override
        public void doRefresh() {
            // The page redraws only when initDatas finds a slave again.
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    private void handleSoundPlay(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                // Power on and power off each have their own sound; every other button shares one.
                mCommSoundHelper.playSound(3);
                break;
            case SF_CTRL_TYPE_POWER_OFF:
                mCommSoundHelper.playSound(2);
                break;
            default:
                mCommSoundHelper.playSound(4);
                break;
        }
    }

    private void changeLocalDataAndRefreshUi(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                // Power changes redraw the whole page because the panel switches between its on
                // and off layouts; the other buttons redraw only the part they affect.
                mIrrtSlave.changePower(true);
                refreshPageUi();
                break;
            case SF_CTRL_TYPE_POWER_OFF:
                mIrrtSlave.changePower(false);
                refreshPageUi();
                break;
            case SF_CTRL_TYPE_MODE:
                mIrrtSlave.changeNextMode();
                refreshPanelMode(true);
                break;
            case SF_CTRL_TYPE_WIND:
                mIrrtSlave.changeNextWind();
                refreshSpeedMode();
                break;
            case SF_CTRL_TYPE_TEMP_UP:
                // Temperature moves by one degree and is cast back to byte; 24 becomes 25.
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() + 1));
                refreshTempValue();
                break;
            case SF_CTRL_TYPE_TEMP_DOWN:
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() - 1));
                refreshTempValue();
                break;
        }
    }

    private void ctrlCmd(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
            case SF_CTRL_TYPE_POWER_OFF:
                // Both power buttons send the slave's current power flag, which the click has
                // already set.
                mWukongCtrlImpl.setPower(mIrrtSlave.getPower());
                break;
            case SF_CTRL_TYPE_MODE:
                mWukongCtrlImpl.setMode(mIrrtSlave.getMode());
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongCtrlImpl.setWind(mIrrtSlave.getWind());
                break;
            case SF_CTRL_TYPE_TEMP_UP:
            case SF_CTRL_TYPE_TEMP_DOWN:
                mWukongCtrlImpl.setTemp(mIrrtSlave.getTemp());
                break;
        }
    }

    /**
     * 初始化智控操作项信息集合
     */
    private void initCtrlList() {
        // With three columns this order gives two rows: wind, off, temperature up, then mode, on,
        // temperature down.
        List<PanelListItemHolderData> datas = new ArrayList<>();
        datas.add(getCtrlDataFromList(SF_CTRL_TYPE_WIND));
        datas.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_OFF));
        datas.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_UP));
        datas.add(getCtrlDataFromList(SF_CTRL_TYPE_MODE));
        datas.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_ON));
        datas.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_DOWN));
        // The list is cleared only after all items are built, because getCtrlDataFromList searches
        // mCtrlDataList for items to reuse.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(datas);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    private PanelListItemHolderData getCtrlDataFromList(int ctrlType) {
        // An existing item with the same type is marked changed and reused; otherwise a new one is
        // built with icon, label, type and this page as its click listener.
        for (BaseHolderData baseData : mCtrlDataList) {
            if ((int) baseData.mOriData == ctrlType) {
                baseData.notifyDataChanged();
                return (PanelListItemHolderData) baseData;
            }
        }
        PanelListItemHolderData itemHolderData = new PanelListItemHolderData(
                getCtrlIcRes(ctrlType), getCtrlStrDesc(ctrlType));
        itemHolderData.mOriData = ctrlType;
        itemHolderData.mItemClickListener = this;
        return itemHolderData;
    }

    /**
     * 获取对应操作控制项图标资源
     */
    private int getCtrlIcRes(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                return R.drawable.irrt_ic_ctrl_on;
            case SF_CTRL_TYPE_POWER_OFF:
                return R.drawable.irrt_ic_ctrl_off;
            case SF_CTRL_TYPE_MODE:
                return R.drawable.irrt_ic_ctrl_mode;
            case SF_CTRL_TYPE_WIND:
                return R.drawable.irrt_ic_ctrl_speed;
            case SF_CTRL_TYPE_TEMP_UP:
                return R.drawable.irrt_ic_ctrl_temp_up;
            case SF_CTRL_TYPE_TEMP_DOWN:
                return R.drawable.irrt_ic_ctrl_temp_down;
        }
        // Unknown types fall back to the power-on icon, as getCtrlStrDesc falls back to the
        // power-on label.
        return R.drawable.irrt_ic_ctrl_on;
    }

    /**
     * 获取对应智控项标题文字资源
     */
    private int getCtrlStrDesc(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                return R.string.cmac_power_turn_on;
            case SF_CTRL_TYPE_POWER_OFF:
                return R.string.cmac_power_shutdown;
            case SF_CTRL_TYPE_MODE:
                return R.string.cmac_timer_mode;
            case SF_CTRL_TYPE_WIND:
                return R.string.cmac_timer_wind;
            case SF_CTRL_TYPE_TEMP_UP:
                return R.string.irrt_temp_up;
            case SF_CTRL_TYPE_TEMP_DOWN:
                return R.string.irrt_temp_down;
        }
        return R.string.cmac_power_turn_on;
    }


    /**
     * 根据设备模式获取对应颜色集合索引
     */
    private int getModeColorsIdx(int devMode) {
        // Mode 1 maps to cold, 2 to humidity, 3 to wind, 4 to hot, and any other value to auto;
        // for example mode 4 gives index 2.
        switch (devMode) {
            case 1:
                return COLOR_IDX_COLD;
            case 2:
                return COLOR_IDX_HUM;
            case 3:
                return COLOR_IDX_WIND;
            case 4:
                return COLOR_IDX_HOT;
            default:
                return COLOR_IDX_AUTO;
        }
    }

    /**
     * 显示跳转匹配页面对话框
     */
    private void showGotoMatchPageDialog() {
        MsgDialogFragment alertDialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.bsvw_comm_remind_tips), 0);
        alertDialog.setMsgContent(R.string.cmac_unmatch_dialog_msg);
        alertDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        alertDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button opens the match page for this handle; cancel just closes the
                // dialog.
                CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
            }
        });
        alertDialog.show(this);
    }

    private void postShowMatchDialog() {
        // Same condition as in onItemClick: the dialog appears only for a single device that is
        // neither flagged invalid nor has a code.
        if (isGroupControl() || mIrrtSlave.isIrtInvalid()
                || mIrrtSlave.hasIrtCode()) {
            return;
        }
        // Shown 100 ms later through a Handler on the calling thread's looper rather than during
        // initView itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGotoMatchPageDialog();
            }
        }, 100);
    }

    private void refreshPanelMode(boolean useWkAnim) {
        int idxColor = getModeColorsIdx(mIrrtSlave.getMode());
        // The mode text comes from AcUiUtil; the panel animates only when a mode button triggered
        // the change.
        String desc = AcUiUtil.parseModeDesc(mIrrtSlave.getMode());
        mWkPanel.setPanelMode(useWkAnim, idxColor, desc);
    }

    private void refreshSpeedMode() {
        byte currentWind = mIrrtSlave.getWind();
        // Wind values outside 0 to 3 leave the level unchanged; for example -1 or 4 are skipped.
        if (currentWind < 0 || currentWind > 3) {
            return;
        }
        mLevelSpeedDrawable.setLevel(currentWind);
    }

    private void refreshTempValue() {
        mWkPanel.setTempValue(mIrrtSlave.getTemp());
    }

}
