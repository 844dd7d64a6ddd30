/*
 * Shows and controls one air conditioner device on a page with a circular panel, a strip of status
 * icons and a three-column grid of controls. initDatas takes the device, its state and its info
 * from the shared factory by mHandle, and refreshPageUi redraws all three sections from that
 * state. A tap or wheel change plays a sound, then changes the local state object at once and
 * redraws only the part it affects. It then hands the change to mCmdHandler, whose doAction
 * override calls ctrlCmd, and ctrlCmd builds the device command from the already changed state.
 * Kit event registration and the shortcut UI callback are attached in onCompatResume and detached
 * in onCompatPause.
 */
package com.galmevo.kxmaircon.ui;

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
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.dev.IKxmAirconCtrl;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.ui.CommTimerListFragment;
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
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * @ingroup ui_page
 * <p>
 * 空新模页面
 * <p>
 */
public class KxmAirconControlFragment extends BaseFragment implements IItemClickListener<BaseHolderData>, KitEventHandler, ShortcutPowerHelper.ShortcutPowerUiCallBack {
	/**
	 * Control type codes. Each one is stored in a holder's mOriData and is the switch key in
	 * onItemClick, handleSoundPlay, changeLocalDataAndRefreshUi and ctrlCmd.
	 */
	protected static final int SF_CTRL_TYPE_SHORTCUT = 1;							/**< 快捷开关机 */
	protected static final int SF_CTRL_TYPE_POWER = 2;								/**< 电源 */
	protected static final int SF_CTRL_TYPE_ENERGY = 3;								/**< 节能 */
	protected static final int SF_CTRL_TYPE_TIMER = 4;								/**< 定时器 */
	protected static final int SF_CTRL_TYPE_MODE = 5;								/**< 模式 */
	protected static final int SF_CTRL_TYPE_WIND = 6;								/**< 风速 */
	protected static final int SF_CTRL_TYPE_TEMP = 8;								/**< 温度 */
	/**
	 * Colour indexes are row positions in mColors, so they must follow the row order that
	 * initField builds.
	 */
	protected static final int COLOR_IDX_OFF = 0;									/**< 待机颜色索引 */
	private static final int COLOR_IDX_COLD = 1;									/**< 制冷颜色索引 */
	private static final int COLOR_IDX_FAN = 2;										/**< 送风颜色索引 */
	private static final int COLOR_IDX_WATER = 3;									/**< 除湿颜色索引 */
	private static final int COLOR_IDX_FAN_WATER = 4;								/**< 换气颜色索引 */
	/**
	 * Levels returned by getChildLockLevel and shown by the child lock icon in the status strip.
	 */
	private static final int LEVEL_CHILD_LOCK_ALL = 0;								/**< 所有操作子锁级别 */
	private static final int LEVEL_CHILD_LOCK_EXC_POWER = 1;						/**< 除开关机操作子锁级别 */

	protected ShortcutPowerHelper mShortcutPowerHelper;								/**< 定时开关帮助类 */
	protected ShortcutPowerImpl mShortcutPowerImpl;									/**< 定时开关接口 */
	protected CommSoundHelper mCommSoundHelper;                                  	/**< 声音播放帮助类 */
	protected KxmAirconDev mKxmAirconDev = null;                                     /**< 设备实例 */
	protected IKxmAirconCtrl mAirconCtrl = null;                                       /**< 控制接口 */
	protected ClibKxmAirconStat mKxmAirconStat = null;                                  /**< 设备状态 */
	private ClibCmacInfo mCmacInfo = null;											/**< 设备信息 */
	/**
	 * Kept across refreshes so getCtrlDataFromList can reuse the same holder objects instead of
	 * creating new ones each time.
	 */
	protected List<BaseHolderData> mCtrlDataList = new ArrayList<>();   /**< 控制列表集合数据 */
	protected TmcPanelView mKmacPanel;                                           	/**< 上半部分控制器 */
	/**
	 * Five rows of two colours each, indexed by the COLOR_IDX constants and handed to the panel.
	 */
	protected int[][] mColors = null;                                            	/**< 颜色资源，主要控制器样式 */
	protected BaseRecyclerAdapter mCtrlListAdapter;                              	/**< 控制列表适配器 */
	/**
	 * Created once by initOrRefreshWheelTempData and then only updated, so its callback is set up
	 * a single time.
	 */
	protected CmacCtrlTempHolderData mTempWheelData;								/**< 温度轮盘 */
	/**
	 * Routes queued control actions to ctrlCmd, and routes refresh requests to a full page refresh
	 * that reloads data.
	 */
	protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int type, boolean checked, Object data) {
			ctrlCmd(type, data);
		}

		@Override
		public void doRefresh() {
			refreshPageUi(true);
		}
	};

	private RecyclerView mExtraList;                                            	/**< 上半列表控件 */
	private RecyclerView mCtrlList;                                              	/**< 控制列表控件 */
	private BaseRecyclerAdapter mExtraListAdapter;                               	/**< 上半列表适配器 */

	@Override
	protected void setContent() {
		setContentView(R.layout.kmac_fragment_control);
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// The instanceof test also rejects null, so any device that is not a KxmAirconDev makes
		// loading fail.
		if (dev == null || !(dev instanceof KxmAirconDev)) {
			return false;
		}
		mKxmAirconDev = (KxmAirconDev) dev;
		mKxmAirconStat = mKxmAirconDev.getAirconStat();
		mCmacInfo = mKxmAirconDev.getCmacInfo();
		// The device object itself serves as the control interface that ctrlCmd calls.
		mAirconCtrl = mKxmAirconDev;
		mShortcutPowerImpl = mKxmAirconDev.getShortcutPowerImpl();

		if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
		}
		// Returns false when the state or info is missing, which makes refreshPageUi(true) stop
		// before it redraws anything.
		return mKxmAirconStat != null && mCmacInfo != null;
	}

	@Override
	protected void initField() {
		mCommSoundHelper = CommSoundHelper.getInstance();

		mShortcutPowerHelper = new ShortcutPowerHelper();
		mShortcutPowerHelper.setUiCallBack(this);

		// Rows follow COLOR_IDX order: standby, cold, fan, water, fan plus water.
		mColors = new int[][]{
				{ThemeManager.getColor(R.color.kmac_standy_1), ThemeManager.getColor(R.color.kmac_standy_2)},
				{ThemeManager.getColor(R.color.kmac_mode_cold_1), ThemeManager.getColor(R.color.kmac_mode_cold_2)},
				{ThemeManager.getColor(R.color.kmac_mode_fan_1), ThemeManager.getColor(R.color.kmac_mode_fan_2)},
				{ThemeManager.getColor(R.color.kmac_mode_water_1), ThemeManager.getColor(R.color.kmac_mode_water_2)},
				{ThemeManager.getColor(R.color.kmac_mode_fan_water_1), ThemeManager.getColor(R.color.kmac_mode_fan_water_2)}};
	}

	@Override
	protected void initView() {
		mKmacPanel = (TmcPanelView) findViewById(R.id.kmac_tmc_panel);
		mExtraList = (RecyclerView) findViewById(R.id.kmac_extra_info_list);
		mCtrlList = (RecyclerView) findViewById(R.id.kmac_control_list);

		mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
		mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

		// The horizontal status strip gets a fraction of one third, and getExtraStatList supplies
		// three items for it.
		LinearLayoutManager linearLayoutManager = new PercentLinearLayoutManager(getContext(), 0.33333334f);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Three columns. The temperature wheel sets mItemSpanSize to 3 so it fills a whole row,
		// and the six buttons after it fill two rows of three.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
		gridLayoutManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

		mExtraList.setLayoutManager(linearLayoutManager);
		mCtrlList.setLayoutManager(gridLayoutManager);
		mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
		// With no item animator, items redraw without the default change animation whenever
		// holders are marked changed.
		mExtraList.setItemAnimator(null);
		mCtrlList.setItemAnimator(null);
		mExtraList.setAdapter(mExtraListAdapter);
		mCtrlList.setAdapter(mCtrlListAdapter);

		mKmacPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
		mKmacPanel.setColors(mColors);
		mKmacPanel.setRoomHumContentVisible(false);
	}

	@Override
	protected void refreshPageUi(boolean reloadData) {
		// On a reload, a failed initDatas leaves the page as it is, so no section is drawn from
		// missing state.
		if (reloadData && !initDatas()) {
			return;
		}
		super.refreshPageUi(reloadData);
	}

	@Override
	public void refreshPageUi() {
		// The panel is redrawn without animation here; animation is only requested through
		// refreshCirclePanel's argument.
		super.refreshPageUi();
		refreshCirclePanel(false);
		refreshExtraList();
		initOrRefreshCtrlList();
	}

	/**
	 * 刷新上半环形控制器
	 *
	 * @param showAnim true 播放动画，false 不播放动画
	 */
	protected void refreshCirclePanel(boolean showAnim) {
		// Room temperature, target temperature, colour, mode text and shortcut time all come from
		// the current local state.
		boolean onoff = mKxmAirconStat.isOnoff();
		mKmacPanel.setRoomTempContentVisible(true);
		mKmacPanel.setRoomTemp(mKxmAirconStat.getRoomTemp());
		mKmacPanel.setTempValue(mKxmAirconStat.getSetTemp());
		refreshPanelColor(onoff);
		refreshPanelPowerTxt(onoff, showAnim);
		refreshPanelShortcut(onoff);
	}

	/**
	 * 刷新上半列表信息
	 */
	protected void refreshExtraList() {
		mExtraListAdapter.updateAndNotifyData(getExtraStatList());
	}

	/**
	 * 刷新控制列表界面
	 */
	protected void initOrRefreshCtrlList() {
		// Builds a new list in a fixed order: wheel, shortcut, power, energy, timer, mode, wind.
		// Power and timer are always enabled, the shortcut button depends on shortcut support, and
		// energy, mode and wind depend on the device being on.
		List<BaseHolderData> dataList = new ArrayList<>();
		// 设置温度轮盘
		CmacCtrlTempHolderData tempHolderData = initOrRefreshWheelTempData();
		if (tempHolderData != null) {
			dataList.add(tempHolderData);
		}

		// 设置快捷开关机
		CmacCtrlHolderData shortcutHolderData = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
		shortcutHolderData.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
		// The icon is set again on each refresh because the shortcut icon changes with on/off.
		shortcutHolderData.mImgRes = getKmacCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
		dataList.add(shortcutHolderData);

		// 设置电源
		CmacCtrlHolderData powerHolderData = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
		powerHolderData.mEnable = true;
		dataList.add(powerHolderData);

		// 设置节能
		CmacCtrlHolderData energyHolderData = getCtrlDataFromList(SF_CTRL_TYPE_ENERGY);
		energyHolderData.mEnable = mKxmAirconStat.isOnoff();
		dataList.add(energyHolderData);

		// 设置定时器
		CmacCtrlHolderData timerHolderData = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
		timerHolderData.mEnable = true;
		dataList.add(timerHolderData);

		// 设置模式
		CmacCtrlHolderData modeHolderData = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
		modeHolderData.mEnable = setModeEnable();
		dataList.add(modeHolderData);

		// 设置风速
		CmacCtrlHolderData windHolderData = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
		windHolderData.mEnable = setWindEnable();
		dataList.add(windHolderData);

		// Contents are replaced rather than appended, so the grid never holds the same control
		// twice.
		mCtrlDataList.clear();
		mCtrlDataList.addAll(dataList);
		mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
	}

	/**
	 * 从列表数据中获取，不存在则新建(初始化)
	 *
	 * @param type 控制类型
	 * @return 获得的数据
	 */
	protected CmacCtrlHolderData getCtrlDataFromList(int type) {
		// Each holder in mCtrlDataList has an Integer mOriData, set either when the holder is
		// created or on the wheel. A match is marked changed and returned. A new holder is not
		// added to the list here, because initOrRefreshCtrlList replaces the whole list
		// afterwards.
		for (BaseHolderData data : mCtrlDataList) {
			if ((int) data.mOriData == type) {
				data.notifyDataChanged();
				return (CmacCtrlHolderData) data;
			}
		}

		CmacCtrlHolderData holderData = new CmacCtrlHolderData();
		holderData.mOriData = type;
		holderData.mImgRes = getKmacCtrlPanelIc(type);
		holderData.mItemClickListener = this;
		return holderData;
	}

	/**
	 * 初始化或刷新温度轮盘数据
	 *
	 * @return 轮盘数据实例
	 */
	protected CmacCtrlTempHolderData initOrRefreshWheelTempData() {
		// The wheel is built on first use with the device's temperature limits and a full-row
		// span.
		if (mTempWheelData == null) {
			mTempWheelData = new CmacCtrlTempHolderData();
			mTempWheelData.mItemSpanSize = 3;
			mTempWheelData.mMinTemp = ClibKxmAirconStat.KXM_TEMP_MIN;
			mTempWheelData.mMaxTemp = ClibKxmAirconStat.KXM_TEMP_MAX;
			mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
			mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float value, boolean byValue) {
                    // byValue controls whether a command is sent. The local temperature and panel
                    // are updated either way, and the sound call has no effect for the temperature
                    // type.
                    if (byValue) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, value);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, value);
                    handleSoundPlay(SF_CTRL_TYPE_TEMP);
                }
            };
		}
		// Target temperature and enabled state are copied from the state on every refresh, so the
		// wheel is only usable while the device is on.
		mTempWheelData.mTemp = mKxmAirconStat.getSetTemp();
		mTempWheelData.mEnable = mKxmAirconStat.isOnoff();
		mTempWheelData.notifyDataChanged();
		return mTempWheelData;
	}

	@Override
	public void onItemClick(View view, BaseHolderData holderData) {
		// The order matters. The power sound is chosen before the toggle, then local state
		// changes, then the command reads that changed state. For example, with the device off,
		// tapping power plays sound 3, sets the state to on, and ctrlCmd then sends (1, 1).
		int code = (int) holderData.mOriData;
		handleSoundPlay(code);
		changeLocalDataAndRefreshUi(code, holderData.extraObj);
		mCmdHandler.onHappened(code, holderData.extraObj);
	}

	/**
     * 声音播放
     *
     * @param code 控制类型
     */
    protected void handleSoundPlay(int code) {
	    // Temperature changes play no sound, power picks its sound from the current on/off state,
	    // and every other code plays the same sound.
	    switch (code) {
            case SF_CTRL_TYPE_POWER:
                mCommSoundHelper.playSound(mKxmAirconStat.isOnoff() ? 2 : 3);
                break;
			case SF_CTRL_TYPE_TEMP:
				break;
            default:
                mCommSoundHelper.playSound(4);
                break;
        }
    }

	/**
	 * 刷新中心文字颜色
	 *
	 * @param isOnoff 是否开机
	 */
	protected void refreshPanelColor(boolean isOnoff) {
		// The standby index is used while off; when on, the index comes from the work mode.
		int colorIdx = COLOR_IDX_OFF;
		if (isOnoff) {
			colorIdx = getModeColorsIdx(mKxmAirconStat.getWorkMode());
		}
		mKmacPanel.setPanelStat(isOnoff, colorIdx);
	}

	/**
	 * 刷新中心文字
	 *
	 * @param isOnoff 是否开机
	 */
	protected void refreshPanelPowerTxt(boolean isOnoff, boolean needAnimate) {
		int colorIdx = COLOR_IDX_OFF;
		if (isOnoff) {
			colorIdx = getModeColorsIdx(mKxmAirconStat.getWorkMode());
		}
        // The mode text is taken from the work mode even when the device is off; only the colour
        // index falls back to standby.
        String modeDesc = KxmAirconUtil.parseCtrlModeDesc(mKxmAirconStat.getWorkMode());
        mKmacPanel.setPanelMode(needAnimate, colorIdx, modeDesc);
	}

	/**
	 * 刷新快捷关机
	 *
	 * @param isOnoff 是否开机
	 */
	protected void refreshPanelShortcut(boolean isOnoff) {
		// The time area appears only when shortcut power is supported. The helper is updated only
		// in that case, and the update may later hide the area through updateShortcutTimerUi.
		mKmacPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
		if (mShortcutPowerImpl.isSupportShortcutPower()) {
			mShortcutPowerHelper.updateShortcutPower(isOnoff, mShortcutPowerImpl);
		}
	}

	@Override
	public void updateShortcutTimerUi(boolean isOnoff, int timerRemain) {
		// The time area is hidden when the remaining time is zero or less, for example when the
		// shortcut timer has run out.
		mKmacPanel.setTimeContentVisible(timerRemain > 0);
		mKmacPanel.setTimeImgAndText(isOnoff, ShortcutPowerHelper.buildTimeString(timerRemain));
	}

	/**
	 * 根据本地数据修改界面数据
	 *
	 * @param code  控制类型
	 * @param param 参数
	 */
	protected void changeLocalDataAndRefreshUi(int code, Object param) {
        // Applies the expected result locally before the command is sent, so the UI reacts at
        // once. Power and energy redraw the whole page without reloading, because enabled states
        // and the temperature depend on them. Mode redraws only the panel, and wind redraws only
        // the status strip.
        switch (code) {
            case SF_CTRL_TYPE_POWER:
                mKxmAirconStat.setOnoff(!mKxmAirconStat.isOnoff());
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_ENERGY:
                mKxmAirconStat.setEnergyCons(!mKxmAirconStat.isEnergyCons());
                // Turning energy saving on also sets a preset target temperature: the cold preset
                // in cold mode and the hot preset in any other mode. Turning it off leaves the
                // temperature unchanged.
                if (mKxmAirconStat.isEnergyCons()) {
                    byte temp = (mKxmAirconStat.getWorkMode() == ClibKxmAirconStat.KXM_WM_COLD)
                            ? ClibKxmAirconStat.KXM_POWER_COLD_TEMP : ClibKxmAirconStat.KXM_POWER_HOT_TEMP;
                    mKxmAirconStat.setSetTemp(temp);
                }
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_MODE:
                mKxmAirconStat.changeNextMode();
                refreshCirclePanel(false);
                break;
			case SF_CTRL_TYPE_WIND:
				mKxmAirconStat.changeNextSpeed();
				refreshExtraList();
				break;
            case SF_CTRL_TYPE_TEMP:
	            // A manual temperature cancels energy saving. The param must be a Float, and
	            // byteValue drops the fraction, so 25.7f becomes 25.
	            mKxmAirconStat.setEnergyCons(false);
                mKxmAirconStat.setSetTemp(((Float) param).byteValue());
                refreshCirclePanel(false);
                break;
            case SF_CTRL_TYPE_TIMER:
            default:
                break;
        }
    }

	/**
	 * 发送控制命令
	 *
	 * @param code  控制类型
	 * @param param 控制参数
	 */
	protected void ctrlCmd(int code, Object param) {
		// ret stays -1 for the shortcut, the timer and unknown codes, because these send no device
		// command, so the log shows -1 for them. The other cases send a selector byte from 1 to 5
		// with a value read from local state that onItemClick has already changed.
		int ret = -1;
		switch (code) {
			case SF_CTRL_TYPE_SHORTCUT:
				// The current on/off state goes to the helper, which handles the shortcut power
				// action itself.
				mShortcutPowerHelper.onHappendShortcutPower(mKxmAirconStat.isOnoff());
				break;
			case SF_CTRL_TYPE_TEMP:
				ret = mAirconCtrl.ctrlKxmAircon((byte) 3, mKxmAirconStat.getSetTemp());
				break;
			case SF_CTRL_TYPE_POWER:
				ret = mAirconCtrl.ctrlKxmAircon((byte) 1, (byte) (mKxmAirconStat.isOnoff() ? 1 : 0));
				break;
            case SF_CTRL_TYPE_TIMER:
                // Opens the timer list page for this device instead of sending a command.
                CommTimerListFragment.showThisPage(this, (byte) 1, mHandle);
                break;
            case SF_CTRL_TYPE_ENERGY:
                ret = mAirconCtrl.ctrlKxmAircon((byte) 5, (byte) (mKxmAirconStat.isEnergyCons() ? 1 : 0));
                break;
            case SF_CTRL_TYPE_MODE:
                ret = mAirconCtrl.ctrlKxmAircon((byte) 2, mKxmAirconStat.getWorkMode());
                break;
			case SF_CTRL_TYPE_WIND:
				ret = mAirconCtrl.ctrlKxmAircon((byte) 4, mKxmAirconStat.getFanSpeed());
				break;
            default:
                break;
        }
        Log.Tools.i("Control the action key : %d, ret : %d. ", code, ret);
    }

	@Override
	public void onKitEventReceived(int eventType, int handler, int errCode) {
		UiUtils.Dev.logKitEvent(this, eventType, handler, errCode);
		// Only event type 4 causes the command handler to refresh; all other events are just
		// logged.
		switch (eventType) {
			case 4:
				mCmdHandler.doCmdRefresh();
				break;
            default:
                break;
		}
	}

	@Override
	public void onCompatPause() {
        super.onCompatPause();
        // Events and the shortcut callback are detached while paused, so updates from outside do
        // not touch the views.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
		mShortcutPowerHelper.setUiCallBack(null);
	}

	@Override
	public void onCompatResume() {
		// The callback and the event range 0 to 99 for this handle are attached before the base
		// class resumes.
		mShortcutPowerHelper.setUiCallBack(this);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		super.onCompatResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released and its callback is cleared only if initField created it.
		if (mShortcutPowerHelper != null) {
			mShortcutPowerHelper.release();
			mShortcutPowerHelper.setUiCallBack(null);
		}
	}

	/**
	 * 获取颜色索引
	 *
	 * @param mode 本地模式
	 * @return 颜色索引
	 */
	protected int getModeColorsIdx(byte mode) {
		// Modes other than the four listed fall back to the standby colour. For example, an
		// unlisted mode shows standby colours even while the device is on.
		int idx = COLOR_IDX_OFF;
		switch (mode) {
			case ClibKxmAirconStat.KXM_WM_COLD:
				idx = COLOR_IDX_COLD;
				break;
			case ClibKxmAirconStat.KXM_WM_FAN_HOT:
				idx = COLOR_IDX_FAN;
				break;
			case ClibKxmAirconStat.KXM_WM_WATER_HOT:
				idx = COLOR_IDX_WATER;
				break;
			case ClibKxmAirconStat.KXM_WM_FAN_WATER_HOT:
				idx = COLOR_IDX_FAN_WATER;
				break;
			default:
				break;
		}
		return idx;
	}

    /**
     * 获取控制面板图标
     *
     * @param code 控制类型
     * @return 图标资源
     */
    protected int getKmacCtrlPanelIc(int code) {
        // Returns 0 for codes without an icon, which includes the temperature code. The shortcut
        // icon shows the timer-off image while the device is on and the timer-on image while it is
        // off.
        int img = 0;
        switch (code) {
            case SF_CTRL_TYPE_ENERGY:
                img = R.drawable.kmac_ic_ctrl_power_saving;
                break;
            case SF_CTRL_TYPE_MODE:
                img = R.drawable.cmac_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_POWER:
                img = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_SHORTCUT:
                img = mKxmAirconStat.isOnoff() ? R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
                break;
            case SF_CTRL_TYPE_TIMER:
                img = R.drawable.cmac_ic_ctrl_timer;
                break;
	        case SF_CTRL_TYPE_WIND:
		        img = R.drawable.cmac_ic_ctrl_speed;
		        break;
            default:
                break;
        }
        return img;
    }

	/**
	 * 获取除控制面板外上部分附加状态集合
	 *
	 * @return 附加状态集合
	 */
	protected List<BaseHolderData> getExtraStatList() {
		// Builds three items in order: child lock, energy saving and fan speed. This order matches
		// the one-third item width of the strip.
		List<BaseHolderData> dataList = new ArrayList<>();
		// 子锁信息
		CmacExtraStatHolderData lockData = new CmacExtraStatHolderData();
		lockData.mIcRes = R.drawable.cmac_level_list_mode_childclock;
		lockData.mLevel = getChildLockLevel();
		// The lock is highlighted only when child lock is supported and its mode is not 0.
		lockData.mSelected = mCmacInfo.isSupportChildLock() && (mCmacInfo.getChildLockMode() != 0);
		dataList.add(lockData);
		// 节能
		CmacExtraStatHolderData energyData = new CmacExtraStatHolderData();
		energyData.mIcRes = R.drawable.kmac_ic_power_saving;
		// Energy saving is highlighted only while it is set and the device is on.
		energyData.mSelected = mKxmAirconStat.isEnergyCons() && mKxmAirconStat.isOnoff();
		dataList.add(energyData);
		// 风速
		CmacExtraStatHolderData speedData = new CmacExtraStatHolderData();
		speedData.mIcRes = R.drawable.cmac_level_list_mode_speed;
		speedData.mLevel = mKxmAirconStat.getShowFanSpeed();
		speedData.mSelected = mKxmAirconStat.isOnoff();
		dataList.add(speedData);
        return dataList;
    }

	/**
	 * 获取子锁档位
	 *
	 * @return 档位
	 */
	protected int getChildLockLevel() {
		int level = LEVEL_CHILD_LOCK_ALL;
		// Modes 0 and 1 map to the all-operations level, and any other value maps to the level
		// that excludes power.
		byte mode = mCmacInfo.getChildLockMode();
		switch (mode) {
			case 0:
			case 1:
				level = LEVEL_CHILD_LOCK_ALL;
				break;
			default:
				level = LEVEL_CHILD_LOCK_EXC_POWER;
				break;
		}
		return level;
	}

	/**
	 * 设置模式开关类控制按钮是否可用
	 *
	 * @return true：可用；false：不可用
	 */
	protected boolean setModeEnable() {
        // A protected hook so subclasses can change when the mode button is enabled; here it
        // requires the device to be on.
        return mKxmAirconStat.isOnoff();
    }

	/**
	 * 设置风速类控制按钮是否可用
	 *
	 * @return true：可用；false：不可用
	 */
	protected boolean setWindEnable() {
		// The same rule applies to the wind button: it is enabled only while the device is on.
		return mKxmAirconStat.isOnoff();
	}
}
