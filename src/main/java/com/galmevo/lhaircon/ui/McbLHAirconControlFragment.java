/*
 * Drives the control page of a single device or a branch of devices. initDatas resolves the
 * device, its shortcut-power source and the command target, and refreshPageUi redraws the circular
 * panel and rebuilds a 3-column grid holding the temperature wheel, timer-on, power and timer-off.
 * A click first changes the local device data and UI, then passes the control type to mCmdHandler,
 * whose doAction callback sends it through ctrlCmd. The ShortcutPowerHelper reports timer text
 * back through updateShortcutTimerUi; that callback is detached on pause and destroy and
 * reattached on resume.
 */
package com.galmevo.lhaircon.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.data.ClibLHAirconStat;
import com.galmevo.lhaircon.dev.McbLHAirconBranch;
import com.galmevo.lhaircon.dev.McbLHAirconDevType;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class McbLHAirconControlFragment extends BaseFragment implements IItemClickListener<BaseHolderData>, KitEventHandler,
        ShortcutPowerHelper.ShortcutPowerUiCallBack {

    // Panel color indexes
    private static final int COLOR_IDX_OFF = 0x00000000;
    /**
     * Used as the row index into mColors: 0 selects the off colors and 1 the on colors.
     */
    private static final int COLOR_IDX_AUTO = 0x00000001;
    // Control item types
    private static final int SF_CTRL_TYPE_POWER = 0x00000001;
    /**
     * Stored in each item's mOriData and read back in onItemClick, ctrlCmd and getCtrlDataFromList
     * to tell controls apart; the temperature type belongs to the wheel item only.
     */
    private static final int SF_CTRL_TYPE_TEMP = 0x00000002;
    private static final int SF_CTRL_TYPE_SHORTCUT_ON = 0x00000003;
    private static final int SF_CTRL_TYPE_SHORTCUT_OFF = 0x00000004;

    private TmcPanelView mLhPanel;
    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mCtrlListAdapter;
    private CommSoundHelper mCommSoundHelper;
    private ShortcutPowerHelper mShortcutPowerHelper;
    private ShortcutPowerImpl mShortcutPowerImpl;
    /**
     * Created once and reused so the wheel keeps its callback; its temperature and enable state
     * are refreshed on every list rebuild.
     */
    private CmacCtrlTempHolderData mTempWheelData;
    /**
     * Device whose state the page shows and changes locally; stays null when initDatas finds none.
     */
    private McbLHAirconSlave mLhDev;
    /**
     * Command target: the whole branch in branch mode, otherwise the single device.
     */
    private AcCtrlInterface mHeCtrlImpl;
    // Whether the seasonal tips dialog may still be shown
    private boolean isShowDilog = true;

    // Top and bottom panel colors for the off and on states
    private int[][] mColors;

    /**
     * Bridges control requests to the device: doAction sends a command through ctrlCmd, and
     * doRefresh reloads data and redraws.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int ctrlType, boolean poped, Object newValue) {
            ctrlCmd(ctrlType, newValue);
        }

        @Override
        public void doRefresh() {
            // Redraws only when a device was resolved, since the refresh methods dereference
            // mLhDev.
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Holder data currently shown; kept between rebuilds so getCtrlDataFromList can reuse items.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<BaseHolderData>();

    @Override
    protected void setContent() {
        setContentView(R.layout.lhac_fragment_control);
    }

    @Override
    protected boolean initDatas() {
        BranchDev dev = getBranchDev();
        // In branch mode the prime device supplies the shown state while commands go to the branch
        // itself.
        if (dev instanceof McbLHAirconBranch) {
            McbLHAirconBranch lhBranch = (McbLHAirconBranch)dev;
            mLhDev = lhBranch.getPrimeDev();
            mShortcutPowerImpl = lhBranch.getShortcutPowerImpl();
            mHeCtrlImpl = lhBranch;
        } else {
            // Otherwise the device is looked up by mHandle; if none is found, mShortcutPowerImpl
            // and mHeCtrlImpl keep their earlier values.
            mLhDev = (McbLHAirconSlave) UiShareData.sApiFactory.getDev(mHandle);
            if (mLhDev != null) {
                mShortcutPowerImpl = mLhDev.getShortcutPowerImpl();
                mHeCtrlImpl = mLhDev;
            }
        }
        // The flag limits the dialog to one attempt per fragment instance, and
        // EXTTYPE_LH_H5_AIRCON devices never get it; showTipsDialog can still return early for a
        // device the user opted out.
        if (isShowDilog && mLhDev != null && mLhDev.getExtType() != McbLHAirconDevType.EXTTYPE_LH_H5_AIRCON) {
            showTipsDialog();
            isShowDilog = false;
        }
        return mLhDev != null;
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
        // Row 0 holds the off colors and row 1 the on colors, matching COLOR_IDX_OFF and
        // COLOR_IDX_AUTO.
        mColors = new int[][]{
                new int[]{getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                new int[]{getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)}
        };
    }

    @Override
    protected void initView() {
        mLhPanel = (TmcPanelView) findViewById(R.id.lhac_tmc_panel);
        mCtrlList = (RecyclerView) findViewById(R.id.lhac_control_list);

        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        // Three columns; the wheel item sets mItemSpanSize to 3, so it fills a whole row.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 3);
        lm.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

        mCtrlList.setLayoutManager(lm);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // With no item animator, the list rebuilt on every refresh redraws its items without
        // change animations.
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);

        mLhPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mLhPanel.setColors(mColors);
        mLhPanel.setRoomHumContentVisible(false);
        // Panel range is fixed at 5 to 35, separate from ClibLHAirconStat.TEMP_MIN and TEMP_MAX
        // used by the wheel.
        mLhPanel.setTempRang(5f, 35f);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops kit events and timer callbacks so they no longer reach this page until resume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mShortcutPowerHelper.setUiCallBack(null);
    }

    @Override
    public void onCompatResume() {
        if (!isGroupControl()) {
            // Registration is repeated on every resume because onCompatPause unregisters this
            // handler.
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        }

        // Reattaches the timer callback cleared in onCompatPause.
        mShortcutPowerHelper.setUiCallBack(this);
        super.onCompatResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShortcutPowerHelper != null) {
            // Releases the helper before clearing its callback; the null check covers a destroy
            // before initField ran.
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // mOriData holds the boxed control type set in getCtrlDataFromList or the wheel setup; the
        // cast fails for any other object.
        int ctrl = (int) data.mOriData;
        // Order matters: the sound is chosen from the power state before the change, the local
        // data changes next, and the command goes last, so ctrlCmd reads the already updated power
        // state.
        handleSoundPlay(ctrl);
        changeLocalDataAndRefreshUi(ctrl, data.extraObj);
        mCmdHandler.onHappened(ctrl, data.extraObj);
    }

    @Override
    public void onKitEventReceived(int id, int cliHandle, int errCode) {
        UiUtils.Dev.logKitEvent(this, id, cliHandle, errCode);
        // Ids 1 to 4 request a refresh through mCmdHandler; all other ids are only logged.
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    public void updateShortcutTimerUi(boolean on, int sec) {
        // A count of zero or less hides the timer area.
        mLhPanel.setTimeContentVisible(sec > 0);
        mLhPanel.setTimeImgAndText(on, ShortcutPowerHelper.buildTimeString(sec));
    }

    @Override
    protected void refreshPageUi(boolean dataRefreshOnly) {
        super.refreshPageUi(dataRefreshOnly);
        checkDevOffline(mLhDev);
        // The panel is redrawn with changed set to false, then the control list is rebuilt from
        // the current device state.
        refreshCirclePanel(false);
        initOrRefreshCtrlList();
    }

    /**
     * Applies a control change to the local device data and refreshes the UI.
     *
     * @param ctrlType control item type
     * @param newValue new value for the control, if any
     */
    private void changeLocalDataAndRefreshUi(int ctrlType, Object newValue) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                // A power change redraws the whole page because panel colors and the enable state
                // of both timer items depend on it.
                mLhDev.changeNextPower();
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_TEMP:
                // A temperature change updates only the panel's mode and set temperature; the list
                // is not rebuilt.
                mLhDev.changeLocalTemp((byte) newValue);
                refreshPanelPowerTxt(mLhDev.getPower(), false);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the control command to the device.
     *
     * @param ctrlType control item type
     * @param newValue new value for the control, if any
     */
    private void ctrlCmd(int ctrlType, Object newValue) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                // Sends the power state already updated by changeLocalDataAndRefreshUi, not the
                // state before the click.
                mHeCtrlImpl.setPower(mLhDev.isPowerOn());
                break;
            case SF_CTRL_TYPE_TEMP:
                // newValue must be a Byte, as the wheel callback supplies it.
                mHeCtrlImpl.setTemp((byte) newValue);
                break;
            case SF_CTRL_TYPE_SHORTCUT_ON:
                mShortcutPowerHelper.onHappendShortcutPower(false);
                break;
            case SF_CTRL_TYPE_SHORTCUT_OFF:
                mShortcutPowerHelper.onHappendShortcutPower(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the wheel item on the first call and later only refreshes its temperature and its
     * enable state, which follows power; the same instance is returned each time.
     */
    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        if (mTempWheelData == null) {
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mMinTemp = ClibLHAirconStat.TEMP_MIN;
            mTempWheelData.mMaxTemp = ClibLHAirconStat.TEMP_MAX;
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {

                @Override
                public void onTempValueChaged(float newTemp, boolean poped) {
                    // Only a committed change (poped) sends the command, but every change updates
                    // local data and the panel. The float is narrowed to a byte, so 25.5 becomes
                    // 25.
                    if (poped) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, (byte) newTemp);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, (byte) newTemp);
                }
            };
        }
        mTempWheelData.mTemp = mLhDev.getTemp();
        mTempWheelData.mEnable = mLhDev.isPowerOn();
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    private void refreshCirclePanel(boolean changed) {
        // Power is read once and passed to every panel part so they all agree.
        boolean pOn = mLhDev.isPowerOn();
        mLhPanel.setRoomTemp(mLhDev.getRoomTemp());
        refreshPanelColor(pOn);
        refreshPanelPowerTxt(pOn, changed);
        refreshPanelShortcut(pOn);
    }

    private void refreshPanelColor(boolean pOn) {
        // On maps to color row 1 and off to row 0 of mColors.
        int colorIdx = pOn ? COLOR_IDX_AUTO : COLOR_IDX_OFF;
        mLhPanel.setPanelStat(pOn, colorIdx);
    }

    private void refreshPanelPowerTxt(boolean pOn, boolean changed) {
        // The mode text passed is always empty; the shown temperature comes from the device's set
        // temperature.
        String text = "";
        int colorIdx = pOn ? COLOR_IDX_AUTO : COLOR_IDX_OFF;
        mLhPanel.setPanelMode(changed, colorIdx, text);
        mLhPanel.setTempValue(mLhDev.getTemp());
    }

    private void refreshPanelShortcut(boolean pOn) {
        // Visibility follows support here; updateShortcutTimerUi may hide the area again once the
        // remaining seconds reach zero.
        mLhPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mShortcutPowerHelper.updateShortcutPower(pOn, mShortcutPowerImpl);
        }
    }

    /**
     * Rebuilds the control list: temperature wheel, timer on, power, timer off.
     */
    private void initOrRefreshCtrlList() {
        List<BaseHolderData> list = new ArrayList<BaseHolderData>();
        // Item order sets grid position: the wheel on its own row, then timer-on, power and
        // timer-off.
        list.add(initOrRefreshWheelTempData());
        // Timed power-on is only usable while the device is off
        McbLHCtrlHolderData timerOn = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT_ON);
        timerOn.mEnable = mShortcutPowerImpl.isSupportShortcutPower() && !mLhDev.isPowerOn();
        timerOn.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT_ON);
        list.add(timerOn);
        McbLHCtrlHolderData power = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        // Power is enabled in every state. Example: with shortcut support and the device on,
        // timer-on is disabled and timer-off enabled; with the device off this reverses.
        power.mEnable = true;
        list.add(power);
        // Timed power-off is only usable while the device is on
        McbLHCtrlHolderData timerOff = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT_OFF);
        timerOff.mEnable = mShortcutPowerImpl.isSupportShortcutPower() && mLhDev.isPowerOn();
        timerOff.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT_OFF);
        list.add(timerOff);
        // Items are looked up before this clear, so existing holder data objects are reused rather
        // than recreated.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(list);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    /**
     * Returns the existing item of the given control type, or a new one.
     */
    private McbLHCtrlHolderData getCtrlDataFromList(int ctrl) {
        // Linear scan by control type; a found item is marked changed and cast, which holds for
        // the power and timer types requested here since only the wheel has another class.
        for (BaseHolderData ctrlData : mCtrlDataList) {
            int ori = (int) ctrlData.mOriData;
            if (ori == ctrl) {
                // find in list
                ctrlData.notifyDataChanged();
                return (McbLHCtrlHolderData) ctrlData;
            }
        }
        // not found ,create a new one

        McbLHCtrlHolderData data = new McbLHCtrlHolderData();
        data.mOriData = ctrl;
        data.mImgRes = getWkCtrlPanelIc(ctrl);
        // New items route their clicks to this fragment's onItemClick.
        data.mItemClickListener = this;
        return data;
    }

    private int getWkCtrlPanelIc(int ctrl) {
        // Types without an own icon, such as the temperature type, fall back to the add icon.
        int res = R.drawable.cmac_ic_ctrl_add;
        switch (ctrl) {
            case SF_CTRL_TYPE_POWER:
                res = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_SHORTCUT_ON:
                res = R.drawable.cmac_ic_ctrl_timer_on;
                break;
            case SF_CTRL_TYPE_SHORTCUT_OFF:
                res = R.drawable.cmac_ic_ctrl_timer_off;
                break;
            default:
                break;
        }
        return res;
    }

    private void handleSoundPlay(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                // Only power plays a sound, chosen from the state before the local change.
                mCommSoundHelper.playSound(mLhDev.isPowerOn() ? 2 : 3);
                break;
        }
    }

    /**
     * Shows the seasonal tips dialog unless the user chose not to be reminded for this device.
     */
    private void showTipsDialog() {
        // Opt-outs are stored per serial number in this custom database; any matching row
        // suppresses the dialog.
        String dbName = "db_lh_dev_tip.db";
        long sn = mLhDev.getMcbLHAirconInfo().getSn();
        IDBStore dbInterface = StoreManager.getInstance().getCustomDataBaseInterface(dbName);
        List<?> findAll = dbInterface.findAll(Selector.from(McbLHSnHelp.class).expr("sn", "=", sn));
        if (findAll != null && findAll.size() > 0) return;
        String seasonTip = getString(R.string.lhac_winter_tip);
        // Calendar.MONTH is zero-based, hence the +1. Example: July gives 6+1=7, inside 5 to 10,
        // so the summer tip; November gives 11, so the winter tip.
        int month = Calendar.getInstance().get(Calendar.MONTH)+1;
        if (month>=5&&month<=10) {
            seasonTip = getString(R.string.lhac_summer_tip);
        }
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(seasonTip, 0);
        dialog.setTitle(getString(R.string.bsvw_comm_remind_tips));
        dialog.setNegativeMsg(R.string.bsvw_comm_no_remind, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving the serial number makes later calls return early at the lookup above.
                McbLHSnHelp help = new McbLHSnHelp(sn);
                dbInterface.save(help);
            }
        });
        dialog.setNegativeTextColorRid(R.color.bsvw_color_state_gray_or_white);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, null);

        dialog.setPositiveTextColorRid(R.color.comm_main);
        dialog.setCancelable(true);
        dialog.setTouchCancelEnable(true);
        dialog.show(this);
    }
}
