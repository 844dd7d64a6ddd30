/*
 * Control page for an HEAirconSlave: a circular TmcPanelView shows the power state, and a 3-column
 * grid holds a temperature wheel and six control buttons. Only the power button is enabled. A tap
 * plays a sound, toggles the device's local power and redraws the page, then goes to
 * mCmdHandler.onHappened, whose doAction override forwards to ctrlCmd and sends the power value to
 * the device. Kit event cause 4 is listened for only between resume and pause and is passed to
 * mCmdHandler.doCmdRefresh; the handler's doRefresh reloads the device and redraws the page.
 */
package com.galmevo.mcbheaircon.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.mcbheaircon.R;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.SimpleOnEndScrollListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

public class HEAirconControlFragment extends BaseFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler {

    /**
     * Control type codes are stored as mOriData in each holder and pick the icon, the enabled flag
     * and the action. Only POWER has behaviour in ctrlCmd and changeLocalDataAndRefreshUi.
     */
    private static final int SF_CTRL_TYPE_SHORTCUT   = 1            ;
    private static final int SF_CTRL_TYPE_POWER      = 2            ;
    private static final int SF_CTRL_TYPE_WIND_DIRECTION = 3;
    private static final int SF_CTRL_TYPE_TIMER      = 4            ;
    private static final int SF_CTRL_TYPE_MODE       = 5            ;
    private static final int SF_CTRL_TYPE_WIND       = 6            ;
    private static final int SF_CTRL_TYPE_TEMP       = 7            ;
    /**
     * Colour indices passed to the panel through setPanelStat and setPanelMode.
     */
    private static final int COLOR_IDX_OFF               = 0            ;
    private static final int COLOR_IDX_AUTO              = 2            ;

    /** 设备实体 */
    private HEAirconSlave mHeDev;
    /** he空调控制接口 */
    private AcCtrlInterface mHeCtrlImpl;
    /** 统一控制栏命令获取路由 */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdType, boolean fromNoti, Object data) {
            ctrlCmd(cmdType, data);
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mCtrlListAdapter;
    private TmcPanelView mHePanel;
    private View mViewArrow;
    /**
     * Six rows of top and bottom colour pairs, built in initField and given to the panel in
     * initView.
     */
    private int[][] mColors;

    /**
     * Holders now shown in the grid, which getCtrlDataFromList searches so that each type keeps
     * one holder across refreshes.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();
    private CmacCtrlTempHolderData mTempWheelData;
    private CommSoundHelper mCommSoundHelper;

    /**
     * Only power changes local state. onItemClick calls this before mCmdHandler.onHappened, so by
     * the time ctrlCmd runs for that tap, getPower already returns the toggled value. Temperature
     * changes also arrive here and are ignored.
     */
    private void changeLocalDataAndRefreshUi(int type, Object data) {
        if (type == SF_CTRL_TYPE_POWER) {
            mHeDev.changeNextPower();
            refreshPageUi(false);
        }
    }

    /**
     * Sends the device's current power value, not the data argument; other types send nothing.
     */
    private void ctrlCmd(int cmdType, Object data) {
        if (cmdType == SF_CTRL_TYPE_POWER) {
            mHeCtrlImpl.setPower(mHeDev.getPower());
        }
    }

    /**
     * Returns the existing holder whose mOriData equals type and marks it changed. Otherwise it
     * builds a new holder with its icon and this fragment as click listener. The Integer cast
     * requires every listed holder's mOriData to be an Integer, which holds because each stores an
     * SF_CTRL_TYPE code.
     */
    private CmacCtrlHolderData getCtrlDataFromList(int type) {
        for (BaseHolderData holderData1 : mCtrlDataList) {
            if (((Integer) holderData1.mOriData).intValue() == type) {
                holderData1.notifyDataChanged();
                return (CmacCtrlHolderData) holderData1;
            }
        }
        CmacCtrlHolderData holderData = new CmacCtrlHolderData();
        holderData.mOriData = type;
        holderData.mImgRes = getWkCtrlPanelIc(type);
        holderData.mItemClickListener = this;
        return holderData;
    }

    /**
     * Unknown types and TEMP fall back to the add icon.
     */
    private int getWkCtrlPanelIc(int type) {
        int resid = R.drawable.cmac_ic_ctrl_add;
        switch (type) {
            case SF_CTRL_TYPE_POWER:
                resid = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                resid = R.drawable.cmac_ic_ctrl_fan;
                break;
            case SF_CTRL_TYPE_TIMER:
                resid = R.drawable.cmac_ic_ctrl_timer;
                break;
            case SF_CTRL_TYPE_MODE:
                resid = R.drawable.cmac_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_WIND:
                resid = R.drawable.cmac_ic_ctrl_speed;
                break;
            case SF_CTRL_TYPE_SHORTCUT:
                // The shortcut icon follows the power state: the timer-off drawable when power is
                // on, the timer-on drawable when it is off.
                resid = mHeDev.getPower() ?
                        R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
                break;
            case SF_CTRL_TYPE_TEMP:
            default:
                resid = R.drawable.cmac_ic_ctrl_add;
               break;
        }
        return resid;
    }

    private void handleSoundPlay(int cmdType) {
        if (cmdType == SF_CTRL_TYPE_POWER) {
            // One of two sounds is chosen by the power value. This runs before the toggle in
            // onItemClick, so it reads the state from before the tap.
            mCommSoundHelper.playSound(mHeDev.getPower() ? 2 : 3);
        }
    }

    /**
     * Rebuilds the grid in a fixed order: wheel, shortcut, power, wind direction, timer, mode,
     * wind. The new list is built separately because getCtrlDataFromList searches mCtrlDataList,
     * which must keep the old holders until every lookup is done.
     */
    private void initOrRefreshCtrlList() {
        List<BaseHolderData> tempDataList = new ArrayList<>();

        tempDataList.add(initOrRefreshWheelTempData());
        CmacCtrlHolderData holderData = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
        holderData.mEnable = false;
        // A reused holder keeps the icon set when it was created, so the power-dependent shortcut
        // icon is reset on each refresh.
        holderData.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
        tempDataList.add(holderData);

        holderData = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        holderData.mEnable = true;
        tempDataList.add(holderData);

        holderData = getCtrlDataFromList(SF_CTRL_TYPE_WIND_DIRECTION);
        holderData.mEnable = false;
        tempDataList.add( holderData);

        holderData = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
        holderData.mEnable = false;
        tempDataList.add(holderData);

        holderData = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        holderData.mEnable = false;
        tempDataList.add(holderData);

        holderData = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
        holderData.mEnable = false;
        tempDataList.add(holderData);

        // The swap happens after all lookups. Clearing earlier would make each lookup create a new
        // holder.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(tempDataList);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    /**
     * The wheel holder is created once and then reused; each call disables it and marks it
     * changed.
     */
    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        if (mTempWheelData == null) {
            mTempWheelData = new CmacCtrlTempHolderData();
            // A span of 3 fills a whole row of the 3-column grid.
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float value, boolean changeByTouch) {
                    // Only touch changes send a command. The value is narrowed to a byte, so for
                    // example 24.5 becomes 24.
                    if (changeByTouch) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, (byte) value);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, (byte) value);
                }
            };
        }
        mTempWheelData.mEnable = false;
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    private void refreshCirclePanel(boolean withAnim) {
        // Power is read once so that colour and text use the same value.
        boolean isPowerOn = mHeDev.getPower();
        refreshPanelColor(isPowerOn);
        refreshPanelPowerTxt(isPowerOn, withAnim);
    }

    private void refreshPanelColor(boolean isPowerOn) {
        // Power on uses index 2 and power off uses index 0.
        int colorIdx = isPowerOn ? COLOR_IDX_AUTO : COLOR_IDX_OFF;
        mHePanel.setPanelStat(isPowerOn, colorIdx);
    }

    private void refreshPanelPowerTxt(boolean isPowerOn, boolean withAnim) {
        int colorIdx = isPowerOn ? COLOR_IDX_AUTO : COLOR_IDX_OFF;
        mHePanel.setPanelMode(withAnim, colorIdx, "");
        String powerTxt = getStringSafely(isPowerOn ? R.string.cmac_power_on : R.string.cmac_power_off);
        mHePanel.setDefStatText(powerTxt);
    }

    @Override
    protected boolean initDatas() {
        // The cast requires the device behind mHandle to be an HEAirconSlave. If the lookup
        // returns null, the old fields stay and false is returned.
        HEAirconSlave dev = (HEAirconSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mHeDev = dev;
            // The same object serves as both the device model and its control interface.
            mHeCtrlImpl = dev;
        }
        return dev != null;
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        // Rows in order: off, cold, hot, humidity, auto, wind, each with the top colour first and
        // the bottom colour second.
        mColors = new int[][]{
                {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},
                {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},
                {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},
                {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)}
        };
    }

    @Override
    protected void initView() {
        mHePanel = (TmcPanelView) findViewById(R.id.mhea_tmc_panel);
        mCtrlList = (RecyclerView) findViewById(R.id.mhea_control_list);
        mViewArrow = findViewById(R.id.mhea_iv_arrow);

        // SimpleGridSpan gets the adapter and the same column count of 3 as the layout manager.
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new SimpleGridSpan(
                mCtrlListAdapter, 3));
        mCtrlList.setLayoutManager(gridLayoutManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // With no item animator, the rebinds on every refresh are not animated.
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);
        mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
            @Override
            public void onEndScroll(boolean isEnd) {
                // The arrow is hidden once the list reports it has scrolled to the end, and shown
                // otherwise.
                mViewArrow.setVisibility(isEnd ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // The panel shows the power-off text until the first refresh. Temperatures are limited to
        // 16 to 30.
        String offTxt = getStringSafely(R.string.cmac_power_off);
        mHePanel.setDefStatText(offTxt);
        mHePanel.setColors(mColors);
        mHePanel.setRoomHumContentVisible(false);
        mHePanel.setTempRang(16.0F, 30.0F);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.heac_fragment_control);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Paired with registration in onCompatResume, so kit events reach this fragment only while
        // it is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        // 注册事件处理器，放在 super.onCompatResume() 之前
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        super.onCompatResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        // The order matters: sound first, then the local toggle and redraw, then the command.
        int type = (int) itemData.mOriData;
        handleSoundPlay(type);
        changeLocalDataAndRefreshUi(type, itemData.extraObj);
        mCmdHandler.onHappened(type, itemData.extraObj);
    }

    @Override
    public void onKitEventReceived(int cause, int handle, int errNo) {
        // Every event is logged, but only cause 4 triggers a refresh.
        UiUtils.Dev.logKitEvent(this, cause, handle, errNo);
        switch (cause) {
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean isTouched) {
        super.refreshPageUi(isTouched);
        // The panel is redrawn first and then the list, with no animation from this path.
        refreshCirclePanel(false);
        initOrRefreshCtrlList();
    }
}
