/*
 * Shows an air-conditioner control page for a McbBldIrtSlave device: a gradient panel displays
 * power, mode, wind level and temperature, and a list of six buttons changes them. A tap plays a
 * sound, updates local state on the slave, refreshes the affected panel part, then hands the
 * control type to mCmdHandler, whose doAction sends the new value through ctrlCmd. When the device
 * is not group-controlled, its remote is valid and no code is matched yet, taps and page opening
 * lead to a dialog offering the code-matching page instead. While resumed, kit events of category
 * 4 trigger a handler refresh, and doRefresh reloads the device before redrawing. initDatas must
 * succeed before any view code touches mIrrtSlave.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.irrt.R;
import com.galmevo.irrt.ui.holder.PanelListItemHolderData;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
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

public class BldIrtAirCtrlFragment extends BaseFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler {
    // 空调开关控制标签
    private static final int SF_CTRL_TYPE_POWER_ON = 1;
    /**
     * Control types double as the mOriData tag on each list item and as the action passed through
     * mCmdHandler.
     */
    private static final int SF_CTRL_TYPE_POWER_OFF = 2;
    // 空调模式设置标签
    private static final int SF_CTRL_TYPE_MODE = 3;
    // 空调风速控制标签
    private static final int SF_CTRL_TYPE_WIND = 4;
    // 空调温度控制标签
    private static final int SF_CTRL_TYPE_TEMP_UP = 5;
    private static final int SF_CTRL_TYPE_TEMP_DOWN = 6;
    // 面板颜色索引
    private static final int COLOR_IDX_DEF = 0;
    /**
     * Color indexes are row numbers into mColors, so their order must match the rows built in
     * initField: 0 off, 1 cold, 2 hot, 3 humidity, 4 auto, 5 wind.
     */
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_HUM = 3;
    private static final int COLOR_IDX_AUTO = 4;
    private static final int COLOR_IDX_WIND = 5;

    /**
     * doAction sends the slave's current value for the action; doRefresh redraws only when the
     * handle still resolves to a McbBldIrtSlave.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int action, boolean execute, Object param) {
            ctrlCmd(action);
        }
        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    private TmcPanelView mWkPanel;
    private RecyclerView mCtrlList;

    private CommSoundHelper mCommSoundHelper;
    /**
     * One {top, bottom} gradient color pair per color index.
     */
    private int[][] mColors;

    private McbBldIrtSlave mIrrtSlave;
    private AcCtrlInterface mWukongCtrlImpl;
    private BaseRecyclerAdapter mCtrlListAdapter;
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    // 使用风速等级相关
    private LevelListDrawable mLevelSpeedDrawable;

    public BldIrtAirCtrlFragment() {
    }

    /**
     * Changes only local slave state and the affected panel part. Power redraws the whole page
     * because power decides what the panel shows. Temperature steps by one, e.g. 26 becomes 27,
     * with no clamping here.
     */
    private void changeLocalDataAndRefreshUi(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
            case SF_CTRL_TYPE_POWER_OFF:
                mIrrtSlave.changePower(SF_CTRL_TYPE_POWER_ON == ctrlType);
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
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() + 1));
                refreshTempValue();
                break;
            case SF_CTRL_TYPE_TEMP_DOWN:
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() - 1));
                refreshTempValue();
                break;
            default:
                break;
        }
    }

    /**
     * Reads values back from the slave, so it must run after changeLocalDataAndRefreshUi has
     * updated them; both power types send the current power flag, and both temperature types send
     * the current temperature.
     */
    private void ctrlCmd(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
            case SF_CTRL_TYPE_POWER_OFF:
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
            default:
                break;
        }
    }

    /**
     * Reuses the item already tagged with ctrlType and marks it changed; otherwise builds a new
     * item with its icon, label and this fragment as click listener. Unknown types fall back to
     * the power-on icon and label in the two helpers below.
     */
    private PanelListItemHolderData getCtrlDataFromList(int ctrlType) {
        for (BaseHolderData data : mCtrlDataList) {
            if ((int) data.mOriData == ctrlType) {
                data.notifyDataChanged();
                return (PanelListItemHolderData) data;
            }
        }
        PanelListItemHolderData holderData = new PanelListItemHolderData(
                getCtrlIcRes(ctrlType), getCtrlStrDesc(ctrlType));
        holderData.mOriData = ctrlType;
        holderData.mItemClickListener = this;
        return holderData;
    }

    private int getCtrlIcRes(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                return R.drawable.irrt_ic_ctrl_on;
            case SF_CTRL_TYPE_POWER_OFF:
                return R.drawable.irrt_ic_ctrl_off;
            case SF_CTRL_TYPE_TEMP_UP:
                return R.drawable.irrt_ic_ctrl_temp_up;
            case SF_CTRL_TYPE_TEMP_DOWN:
                return R.drawable.irrt_ic_ctrl_temp_down;
            case SF_CTRL_TYPE_MODE:
                return R.drawable.irrt_ic_ctrl_mode;
            case SF_CTRL_TYPE_WIND:
                return R.drawable.irrt_ic_ctrl_speed;
            default:
                return R.drawable.irrt_ic_ctrl_on;
        }
    }

    private int getCtrlStrDesc(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                return R.string.cmac_power_turn_on;
            case SF_CTRL_TYPE_POWER_OFF:
                return R.string.cmac_power_shutdown;
            case SF_CTRL_TYPE_TEMP_UP:
                return R.string.irrt_temp_up;
            case SF_CTRL_TYPE_TEMP_DOWN:
                return R.string.irrt_temp_down;
            case SF_CTRL_TYPE_MODE:
                return R.string.cmac_timer_mode;
            case SF_CTRL_TYPE_WIND:
                return R.string.cmac_timer_wind;
            default:
                return R.string.cmac_power_turn_on;
        }
    }

    /**
     * Mode 1 maps to the cold row, 2 to humidity, 3 to wind, 4 to hot, and any other value to
     * auto.
     */
    private int getModeColorsIdx(int mode) {
        switch (mode) {
            case 1:
                return COLOR_IDX_COLD;
            case 4:
                return COLOR_IDX_HOT;
            case 3:
                return COLOR_IDX_WIND;
            case 2:
                return COLOR_IDX_HUM;
            default:
                return COLOR_IDX_AUTO;
        }
    }

    /**
     * Power on, power off and every other control each play a different sound id.
     */
    private void handleSoundPlay(int ctrlType) {
        if (ctrlType == SF_CTRL_TYPE_POWER_ON) {
            mCommSoundHelper.playSound(3);
        } else if (ctrlType == SF_CTRL_TYPE_POWER_OFF) {
            mCommSoundHelper.playSound(2);
        } else {
            mCommSoundHelper.playSound(4);
        }
    }

    /**
     * Builds the items in this fixed order and replaces the whole adapter list with them; on a
     * second call the existing items are reused rather than recreated.
     */
    private void initCtrlList() {
        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(getCtrlDataFromList(SF_CTRL_TYPE_WIND));
        dataList.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_OFF));
        dataList.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_UP));
        dataList.add(getCtrlDataFromList(SF_CTRL_TYPE_MODE));
        dataList.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_ON));
        dataList.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_DOWN));
        mCtrlDataList.clear();
        mCtrlDataList.addAll(dataList);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    /**
     * onItemClick checks the same condition, so a group control, an invalid remote or a remote
     * that already has a code never prompts.
     */
    private void postShowMatchDialog() {
        // 判断是否需要跳转至遥控器匹配
        if (isGroupControl()) {
            return;
        }
        if (mIrrtSlave.isIrtInvalid() || mIrrtSlave.hasIrtCode()) {
            return;
        }
        // The dialog is posted 100 ms later instead of being shown directly while initView is
        // still running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGotoMatchPageDialog();
            }
        }, 100);
    }

    private void refreshPanelMode(boolean needAnim) {
        int colorIdx = getModeColorsIdx(mIrrtSlave.getMode());
        final String modeDesc = AcUiUtil.parseModeDesc(mIrrtSlave.getMode());
        mWkPanel.setPanelMode(needAnim, colorIdx, modeDesc);
    }

    private void refreshSpeedMode() {
        byte wind = mIrrtSlave.getWind();
        // Levels outside 0 to 3 are ignored and leave the drawable at its previous level.
        if (wind < 0 || wind > 3) {
            return;
        }
        mLevelSpeedDrawable.setLevel(wind);
    }

    private void refreshTempValue() {
        mWkPanel.setTempValue(mIrrtSlave.getTemp());
    }

    private void showGotoMatchPageDialog() {
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.bsvw_comm_remind_tips), 0);
        dialog.setMsgContent(R.string.cmac_unmatch_dialog_msg);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        // The positive button opens the code-matching page for this device handle; cancel only
        // closes the dialog.
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未匹配跳转至空调一键匹配页
                CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
            }
        });
        dialog.show(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.irrt_fragment_control);
    }

    @Override
    protected boolean initDatas() {
        // mHandle selects the device; false when it is missing or of another type. Because
        // mWukongCtrlImpl is the same object, the check below is true whenever the cast succeeded.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof McbBldIrtSlave) {
            mIrrtSlave = (McbBldIrtSlave) dev;
            mWukongCtrlImpl = mIrrtSlave;
            // 设备操作接口不为空才算成功
            return mWukongCtrlImpl != null;
        }

        return false;
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        // 悟空面板使用渐变背景
        mColors = new int[][]{
                {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},
                {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},
                {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},
                {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)}
        };
        // The title, built from the air type and remote description strings, is set only when the
        // title bar is shown.
        if (mShowTitle) {
            setTitle(ThemeManager.getString(com.galmevo.mcbbldirt.R.string.bldirt_type_air)
                    + getString(com.galmevo.mcbbldirt.R.string.bldirt_remoter_desc));
        }

        // The single menu item, re-match, is recognised by comparing the clicked key with the same
        // string, and opens the code-matching page.
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出菜单
                PopMenu menu = new PopMenu(getActivity());
                menu.addItem(new PopMenuItem(com.galmevo.mcbgw.R.drawable.cbgw_ctrl_code,
                        getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_retry_match)));
                menu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String key) {
                        if (getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_retry_match).equals(key)) {
                            CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
                        }
                    }
                });
                menu.show(v);
            }
        });
    }

    @Override
    protected void initView() {
        mWkPanel = (TmcPanelView) findViewById(R.id.irrt_tmc_panel);
        mCtrlList = (RecyclerView) findViewById(R.id.irrt_control_list);

        // 控制列表
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        // Control buttons are laid out by a percent grid layout manager paired with a
        // SimpleGridSpan on the same adapter.
        PercentGridLayoutManager layout = new PercentGridLayoutManager(getContext(), 3, 0.5f);
        layout.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));
        mCtrlList.setLayoutManager(layout);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);

        // 初始化风速等级图片
        mLevelSpeedDrawable = (LevelListDrawable) ThemeManager.getDrawable(R.drawable.cmac_level_list_mode_speed);
        // 初始化面板数据
        mWkPanel.setTimeImgDrawable(mLevelSpeedDrawable);
        // The panel temperature scale runs from 16 to 30, and the gradient rows come from
        // initField, which must run first.
        mWkPanel.setTempRang(16, 30);
        mWkPanel.setColors(mColors);
        mWkPanel.setRoomHumContentVisible(false);
        mWkPanel.setRoomTempContentVisible(false);
        mWkPanel.setRotateAnimEnable(false);
        mWkPanel.setTimeContentVisible(true);

        // 灌入数据并刷新视图
        initCtrlList();
        // 连接后未匹配，弹遥控器匹配页对话框
        postShowMatchDialog();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Events arrive only between resume and pause: registration happens before super on resume
        // and removal after super on pause.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 4);
        super.onCompatResume();
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // mOriData holds the control type set in getCtrlDataFromList.
        int ctrlType = (int) data.mOriData;
        // The sound plays on every tap, even when the match dialog is shown instead of a command.
        handleSoundPlay(ctrlType);

        // 未匹配遥控码时提示去匹配
        if (!isGroupControl() && !mIrrtSlave.isIrtInvalid() && !mIrrtSlave.hasIrtCode()) {
            // For an unmatched single remote, no state is changed and no command is sent.
            showGotoMatchPageDialog();
        } else {
            // Local state changes first so the command built by ctrlCmd carries the new value,
            // e.g. tapping temperature up at 26 sends 27.
            changeLocalDataAndRefreshUi(ctrlType);
            mCmdHandler.onHappened(ctrlType, null);
        }
    }

    @Override
    public void onKitEventReceived(int category, int event, int handle) {
        // 打印部分kit事件log
        UiUtils.Dev.logKitEvent(this, category, event, handle);

        // Only category 4 events trigger a refresh through the handler; all received events are
        // logged.
        if (category == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The title follows the device's display name on every refresh.
        setTitle(UiUtils.Dev.getDevShowName(mIrrtSlave));

        // 未匹配遥控码时显示 "未匹配" 状态
        mWkPanel.setDefStatText(getStringSafely(isGroupControl() ? R.string.cmac_power_off :
                ((mIrrtSlave.isIrtInvalid() || mIrrtSlave.hasIrtCode()) ? R.string.cmac_power_off : R.string.irrt_no_match)));

        // 根据匹配状态显示对应面板底色
        boolean isMatched = isGroupControl() || (!mIrrtSlave.isIrtInvalid() && mIrrtSlave.hasIrtCode());
        // Only a matched, powered-on remote shows mode colors, temperature, wind and mode;
        // otherwise the panel goes to the off state with color index 0 and hides time content. An
        // invalid remote counts as unmatched here even though its default text is the power-off
        // string.
        if (isMatched && mIrrtSlave.getPower()) {
            mWkPanel.setTimeContentVisible(true);
            mWkPanel.setPanelStat(true, getModeColorsIdx(mIrrtSlave.getMode()));
            // 刷新温度、风速、模式
            refreshSpeedMode();
            refreshTempValue();
            refreshPanelMode(false);
        } else {
            mWkPanel.setTimeContentVisible(false);
            mWkPanel.setPanelStat(false, 0);
        }
    }
}
