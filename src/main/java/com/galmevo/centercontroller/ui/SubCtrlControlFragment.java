/*
 * Shows and controls one sub-controller air conditioner that sits under a central AC controller,
 * picked by an id passed in the fragment's extras. initDatas resolves the sub device and the
 * parent's status. refreshPageUi then repaints three parts from the device state: the circular
 * panel, a one-item extra-status list and a grid of control items. A tap on a control item plays a
 * sound, changes the device's local state and refreshes the affected UI, then sends the command
 * through mCmdHandler, whose doAction forwards to ctrlCmd. Kit events registered on resume and the
 * shortcut power helper's timer callback keep the panel in step with the device.
 */
package com.galmevo.centercontroller.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.centercontroller.dev.AcCtrlBranchDev;
import com.galmevo.centercontroller.dev.McbSubCtrlAirconSlave;
import com.galmevo.centercontroller.dev.WifiSubCtrlAirconDev;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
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
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SubCtrlControlFragment extends BaseFragment
		implements IItemClickListener<BaseHolderData>, KitEventHandler, ShortcutPowerHelper.ShortcutPowerUiCallBack {
	// View
	private TmcPanelView 		mCtrlPanel;
	// Extra 信息列表
	private RecyclerView 		mExtraList;
	// 控制项
	private RecyclerView 		mCtrlList;
	// 从控设备
	private AbsSubCtrlDev 		mSubCtrlDev;
	/**
	 * Command side of the same sub device: initDatas assigns it the same object as mSubCtrlDev,
	 * cast to the interface, and it receives setPower, setMode, setTemp and setWind.
	 */
	private AcCtrlInterface     mSubCtrlCtrlImpl;
	private BaseDev				mDev;
	/**
	 * Status of the parent controller; its brand and model codes choose the temperature range and
	 * the wind-level display, and it is null-checked before each use.
	 */
	private ClibAcCtrlStat 		mStat;
	/**
	 * Built once and reused across refreshes so the wheel keeps its callback and range; only the
	 * temperature and enable flag are updated on each refresh.
	 */
	private CmacCtrlTempHolderData mTempWheelData;
	// View
	private View				mViewArrow;

	/** 控制类型定义 */
	// 开关
	private static final int SF_CTRL_TYPE_POWER = 2;
	// 能量
	private static final int SF_CTRL_TYPE_ENERGY = 3;
	// 模式
	private static final int SF_CTRL_TYPE_MODE = 5;
	// 风速
	private static final int SF_CTRL_TYPE_WIND = 6;

	// 温度
	private static final int SF_CTRL_TYPE_TEMP = 7;

	// 缓存的控制项
	private List<BaseHolderData> mCtrlDataList = new ArrayList<>();
	// 控制界面颜色
	private int mColors[][];
	/**
	 * Row indexes into mColors; each row holds the top and bottom panel colour for that state.
	 */
	private static final int COLOR_IDX_OFF = 0;
	private static final int COLOR_IDX_COLD = 1;
	private static final int COLOR_IDX_HOT = 2;
	private static final int COLOR_IDX_HUM = 3;
	private static final int COLOR_IDX_AUTO = 4;
	private static final int COLOR_IDX_WIND = 5;

	// ID
	private byte mId;

	private CommSoundHelper mCommSoundHelper;

	private BaseRecyclerAdapter mExtraListAdapter;
	private BaseRecyclerAdapter mCtrlListAdapter;

	// 定时开关相关
	private ShortcutPowerImpl mShortcutPowerImpl;
	private ShortcutPowerHelper mShortcutPowerHelper;

	/**
	 * Links the command helper back to this fragment: doAction sends the command for a control
	 * type through ctrlCmd and ignores the append flag, while doRefresh repaints from device data.
	 */
	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int type, boolean append, Object extraObj) {
			ctrlCmd(type, extraObj);
		}

		@Override
		public void doRefresh() {
			onRefreshDataAndUiEvent();
		}
	};
	@Override
	protected void setContent() {
		setContentView(R.layout.acctrl_fragment_sub_control);
	}

	/**
	 * Two lookup paths lead to the same result: from a branch device its prime device is used,
	 * otherwise the fragment's base device. In both, the sub device is chosen by mId (read in
	 * initField) and must be an AbsSubCtrlDev, else false is returned. A sub device that is not an
	 * McbSubCtrlAirconSlave is cast to WifiSubCtrlAirconDev; either one supplies the command
	 * interface and the shortcut power implementation.
	 */
	@Override
	protected boolean initDatas() {

		/* 根据来源拿到从控设备 */
		AbsSubCtrlDev ctrlDev = null;
		BranchDev branchDev = getBranchDev();
		if (branchDev instanceof AcCtrlBranchDev) {
			BaseDev dev = ((AcCtrlBranchDev) branchDev).getPrimeDev();
			if (!(dev instanceof AbsAcCtrlDev)) {
				return false;
			}
			mDev = ((AbsAcCtrlDev) dev).getSubCtrlDevById(mId);
			mStat = ((AbsAcCtrlDev) dev).getAcCtrlStat();
			if (!(mDev instanceof AbsSubCtrlDev)) {
				return false;
			}
		} else {
			BaseDev dev = getBaseDev();
			if (dev instanceof AbsAcCtrlDev) {
				mDev = ((AbsAcCtrlDev) dev).getSubCtrlDevById(mId);
				mStat = ((AbsAcCtrlDev) dev).getAcCtrlStat();
			}
			if (!(mDev instanceof AbsSubCtrlDev)) {
				return false;
			}
		}
		String title = UiUtils.Dev.getDevShowName(mDev);
		if (SysUtils.Text.isEmpty(title)) {
			title = ThemeManager.getString(R.string.acctrl_sub_dev_name);
		}
		ctrlDev = (AbsSubCtrlDev) mDev;
		if (ctrlDev != null) {
			mSubCtrlDev = ctrlDev;
			if(ctrlDev instanceof McbSubCtrlAirconSlave) {
				mSubCtrlCtrlImpl = ((McbSubCtrlAirconSlave) ctrlDev);
				mShortcutPowerImpl = ((McbSubCtrlAirconSlave) mSubCtrlDev).getShortcutPowerImpl();
			}else {
				mSubCtrlCtrlImpl = ((WifiSubCtrlAirconDev) ctrlDev);
				mShortcutPowerImpl = ((WifiSubCtrlAirconDev) mSubCtrlDev).getShortcutPowerImpl();
			}
		}

		return mSubCtrlDev != null;
	}

	@Override
	protected void initField() {
		mId = mExtra.getByte(SubCtrlTabFragment.KEY_SUB_CTRL_ID, (byte) 0);
		mCommSoundHelper = CommSoundHelper.getInstance();
		mShortcutPowerHelper = new ShortcutPowerHelper();
		mShortcutPowerHelper.setUiCallBack(this);

		// One top/bottom colour pair per state, in the order of the COLOR_IDX constants, so the
		// result of getModeColorsIdx can index it directly.
		mColors = new int[][] { { getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom) },
				{ getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom) },
				{ getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom) },
				{ getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom) },
				{ getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom) },
				{ getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom) } };

		if (mShowTitle) {
			setTitle(R.string.acctrl_sub_dev_name);
		}
	}

	@Override
	protected void initView() {
		mCtrlPanel = (TmcPanelView) findViewById(R.id.acctrl_tmc_panel);
		mExtraList = (RecyclerView) findViewById(R.id.acctrl_extra_info_list);
		mCtrlList = (RecyclerView) findViewById(R.id.acctrl_control_list);
		mViewArrow = findViewById(R.id.acctrl_iv_arrow);

		mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
		mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

		LinearLayoutManager linManager = new PercentLinearLayoutManager(getContext(), RecyclerView.VERTICAL);
		// The extra list ends up horizontal, because the orientation given to the constructor is
		// replaced here.
		linManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		GridLayoutManager gridManager = new GridLayoutManager(getContext(), 3);
		// The grid has three columns; the temperature wheel item sets mItemSpanSize to the same
		// count, 3, for SimpleGridSpan to read.
		gridManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

		mExtraList.setLayoutManager(linManager);
		mCtrlList.setLayoutManager(gridManager);
		mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

		// 禁用动画
		mExtraList.setItemAnimator(null);
		mCtrlList.setItemAnimator(null);

		mExtraList.setAdapter(mExtraListAdapter);
		mCtrlList.setAdapter(mCtrlListAdapter);

		mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
			@Override
			public void onEndScroll(boolean is) {
				// The arrow hint is hidden while onEndScroll reports true and shown otherwise.
				mViewArrow.setVisibility(is ? View.INVISIBLE : View.VISIBLE);
			}
		});

		mCtrlPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
		mCtrlPanel.setColors(mColors);
		mCtrlPanel.setRoomHumContentVisible(false);
		// Panel range is 16 to 32 for the DAJIN brand, and 16 to 30 for GELI or when no status is
		// known; any other brand leaves the panel's own default.
		if (mStat != null) {
			if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
				mCtrlPanel.setTempRang(16, 32);
			} else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
				mCtrlPanel.setTempRang(16, 30);
			}
		} else {
			mCtrlPanel.setTempRang(16, 30);
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Unregisters on every pause, although onCompatResume registers only outside group
		// control; the UI callback is also cleared so timer updates do not reach a paused page.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		mShortcutPowerHelper.setUiCallBack(null);
	}

	@Override
	public void onCompatResume() {
		if (!isGroupControl()) {
			// Events 4 and 1408 are listened to on this device's handle; only event 4 causes a
			// refresh in onKitEventReceived.
			ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
			ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1408);
		}

		// Restores the callback cleared in onCompatPause.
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
	public void onItemClick(View v, BaseHolderData holder) {

		// mOriData holds the SF_CTRL_TYPE value set in getCtrlDataFromList. Order matters: the
		// sound is chosen from the power state before changeLocalDataAndRefreshUi toggles it, and
		// the command step reads the new state afterwards. Example: device off, power tapped, so
		// sound 3 plays, power flips to on and setPower(true) is sent.
		int type = (int) holder.mOriData;

		// 播放按键声
		handleSoundPlay(type);

		// 触发本地数据变化和刷新 UI
		changeLocalDataAndRefreshUi(type, holder.extraObj);

		// 触发发送命令
		mCmdHandler.onHappened(type, holder.extraObj);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int serialNum) {
		UiUtils.Dev.logKitEvent(this, event, handle, serialNum);
		// Any other registered event is only logged.
		if (event == 4) {
			mCmdHandler.doCmdRefresh();
		}
	}

	@Override
	protected void refreshPageUi(boolean isGpButtonShow) {
		super.refreshPageUi(isGpButtonShow);
		// Repaints the circle panel, then the extra list, then the control grid, and finally runs
		// the offline check on mDev.
		refreshCirclePanel(false);
		refreshExtraList();
		initOrRefreshCtrlList();
		checkDevOffline(mDev);
	}

	private void refreshCirclePanel(boolean needAni) {
		// Power is read once and passed to each panel part; needAni only reaches the mode text
		// update.
		boolean isPowerOn = mSubCtrlDev.getPower();

		refreshPanelRoomTemp();
		refreshPanelColor(isPowerOn);
		refreshPanelPowerTxt(isPowerOn, needAni);
		refreshPanelShortcut(isPowerOn);
	}

	private void refreshPanelShortcut(boolean isPowerOn) {
		// The time area is first shown whenever shortcut power is supported; updateShortcutTimerUi
		// later limits it to remaining time above zero.
		mCtrlPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());

		if (mShortcutPowerImpl.isSupportShortcutPower())
			mShortcutPowerHelper.updateShortcutPower(isPowerOn, mShortcutPowerImpl);
	}

	private void refreshPanelColor(boolean isPowerOn) {
		// When powered off, COLOR_IDX_OFF is used whatever the mode.
		int idx = COLOR_IDX_OFF;
		if (isPowerOn) {
			int mode = mSubCtrlDev.getMode();
			idx = getModeColorsIdx(mode);
		}
		mCtrlPanel.setPanelStat(isPowerOn, idx);
	}

	private void refreshPanelPowerTxt(boolean isPowerOn, boolean needAni) {
		int color = COLOR_IDX_OFF;
		if (isPowerOn) {
			int mode = mSubCtrlDev.getMode();
			color = getModeColorsIdx(mode);
		}
		String modeText = mSubCtrlDev.parseModeDesc();
		mCtrlPanel.setPanelMode(needAni, color, modeText);
		mCtrlPanel.setTempValue(mSubCtrlDev.getTemp());
	}

	/**
	 * Maps the device mode to a mColors row: 1 cold, 2 humidity, 3 wind, 4 hot, anything else
	 * auto. Example: mode 4 gives COLOR_IDX_HOT, which is 2, so the hot top/bottom pair is used.
	 */
	private int getModeColorsIdx(int mode) {
		int ret = 0;
		switch (mode) {
			case 1:
				ret = COLOR_IDX_COLD;
				break;

			case 2:
				ret = COLOR_IDX_HUM;
				break;

			case 3:
				ret = COLOR_IDX_WIND;
				break;

			case 4:
				ret = COLOR_IDX_HOT;
				break;

			default:
				ret = COLOR_IDX_AUTO;
				break;
		}
		return ret;
	}

	private void refreshPanelRoomTemp() {
		mCtrlPanel.setRoomTemp(mSubCtrlDev.getRoomTemp());
	}

	private void refreshExtraList() {
		mExtraListAdapter.updateAndNotifyData(getExtraStatList());
	}

	private List<BaseHolderData> getExtraStatList() {
		// A single entry showing the wind level, marked selected while powered on.
		List<BaseHolderData> list = new ArrayList<>();
		CmacExtraStatHolderData holder = new CmacExtraStatHolderData();

		holder.mIcRes = R.drawable.acctrl_level_list_mode_speed;
		holder.mLevel = mSubCtrlDev.getWind();
		//风速只有三档件开关特殊处理
		if (mStat != null && mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN && mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD && mSubCtrlDev.getWind() == 5) {
			// Example: DAJIN status with the old model code and wind 5 shows level 2 instead of 5.
			holder.mLevel = 2;
		}
		holder.mSelected = mSubCtrlDev.getPower();

		list.add(holder);

		return list;
	}

	/**
	 * Builds the grid in a fixed order: temperature wheel, then shortcut-on, power, energy,
	 * shortcut-off, mode and wind. Power is always enabled, while energy, mode, wind and the wheel
	 * are enabled only while on. Shortcut-on needs support and power off, and shortcut-off needs
	 * support and power on, so at most one of the two is active.
	 */
	private void initOrRefreshCtrlList() {
		List<BaseHolderData> list = new ArrayList<>();

		CmacCtrlTempHolderData wheelHolder = initOrRefreshWheelTempData();

		list.add(wheelHolder);

		CmacCtrlHolderData cmacCtrlHolderData = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT_ON);
		cmacCtrlHolderData.mEnable = mShortcutPowerImpl.isSupportShortcutPower() && !mSubCtrlDev.getPower();
		list.add(cmacCtrlHolderData);

		cmacCtrlHolderData = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
		cmacCtrlHolderData.mEnable = true;
		list.add(cmacCtrlHolderData);

		cmacCtrlHolderData = getCtrlDataFromList(SF_CTRL_TYPE_ENERGY);
		cmacCtrlHolderData.mEnable = mSubCtrlDev.getPower();
		list.add(cmacCtrlHolderData);

		cmacCtrlHolderData = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT_OFF);
		cmacCtrlHolderData.mEnable = mShortcutPowerImpl.isSupportShortcutPower() && mSubCtrlDev.getPower();
		list.add(cmacCtrlHolderData);

		cmacCtrlHolderData = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
		cmacCtrlHolderData.mEnable = mSubCtrlDev.getPower();
		list.add(cmacCtrlHolderData);

		cmacCtrlHolderData = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
		cmacCtrlHolderData.mEnable = mSubCtrlDev.getPower();
		list.add(cmacCtrlHolderData);

		// The holders were already taken from the old list above, so clearing here keeps them;
		// clearing before the lookups would recreate every holder.
		mCtrlDataList.clear();
		mCtrlDataList.addAll(list);

		mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
	}

	private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
		if (mTempWheelData == null) {
			mTempWheelData = new CmacCtrlTempHolderData();
			if (mStat != null) {
				if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
					mTempWheelData.mMinTemp = 16;
					mTempWheelData.mMaxTemp = 32;
				} else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
					mTempWheelData.mMinTemp = 16;
					mTempWheelData.mMaxTemp = 30;
				}
			}
			mTempWheelData.mItemSpanSize = 3;
			mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
			mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
				@Override
				public void onTempValueChaged(float value, boolean fingerTouched) {
					// Every wheel change updates the local temperature and panel text, but only a
					// change made by touch sends a command.
					if (fingerTouched) {
						mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, value);
					}
					changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, value);
				}
			};
		}

		// Refreshed from device state on every call, whether or not the holder was just created.
		mTempWheelData.mTemp = mSubCtrlDev.getTemp();
		mTempWheelData.mEnable = mSubCtrlDev.getPower();
		mTempWheelData.notifyDataChanged();
		return mTempWheelData;
	}

	/**
	 * Returns the cached holder for a type and marks it changed, or creates one with its icon and
	 * this fragment as click listener. New holders enter mCtrlDataList only when
	 * initOrRefreshCtrlList stores its list. The wheel holder, type 7, is also in that list but
	 * never matches a requested type, so it is never cast here.
	 */
	private CmacCtrlHolderData getCtrlDataFromList(int type) {
		for (BaseHolderData holder : mCtrlDataList) {
			if ((int) holder.mOriData == type) {
				holder.notifyDataChanged();
				return (CmacCtrlHolderData) holder;
			}
		}

		CmacCtrlHolderData holder = new CmacCtrlHolderData();
		holder.mOriData = type;
		holder.mImgRes = getCtrlPanelIc(type);
		holder.mItemClickListener = this;

		return holder;
	}

	/**
	 * Any unlisted type falls back to the add icon; the temperature type has no button and is
	 * never passed here.
	 */
	private int getCtrlPanelIc(int type) {
		int ic = R.drawable.cmac_ic_ctrl_add;
		switch (type) {
		case SF_CTRL_TYPE_POWER:
			ic = R.drawable.cmac_ic_ctrl_power;
			break;
		case SF_CTRL_TYPE_MODE:
			ic = R.drawable.cmac_ic_ctrl_mode;
			break;

		case SF_CTRL_TYPE_ENERGY:
			ic = R.drawable.acctrl_ic_ctrl_energy;
			break;

		case SF_CTRL_TYPE_WIND:
			ic = R.drawable.cmac_ic_ctrl_speed;
			break;
		case SF_CTRL_TYPE_SHORTCUT_ON:
			ic = R.drawable.cmac_ic_ctrl_timer_on;
			break;

		case SF_CTRL_TYPE_SHORTCUT_OFF:
			ic = R.drawable.cmac_ic_ctrl_timer_off;
			break;
		default:
			break;
		}
		return ic;
	}

	private void handleSoundPlay(int type) {
		// Power plays sound 2 when currently on, which is about to turn off, and 3 when off; the
		// temperature wheel plays nothing; every other type plays 4.
		if (type == SF_CTRL_TYPE_POWER) {
			if (mSubCtrlDev.getPower()) {
				mCommSoundHelper.playSound(2);
			} else {
				mCommSoundHelper.playSound(3);
			}
		} else if (type != SF_CTRL_TYPE_TEMP){
			mCommSoundHelper.playSound(4);
		}
	}

	/**
	 * Power refreshes the whole page because every enable flag depends on it. Mode repaints only
	 * the panel, with animation; temperature updates only the panel text; wind updates only the
	 * extra list. Energy and the shortcut types change nothing locally. Temperature is truncated
	 * to a byte, e.g. 25.6f becomes 25.
	 */
	private void changeLocalDataAndRefreshUi(int type, Object extraObj) {
		switch (type) {
		case SF_CTRL_TYPE_POWER:
			mSubCtrlDev.changeNextPower();
			refreshPageUi(false);
			break;

		case SF_CTRL_TYPE_MODE:
			mSubCtrlDev.changeNextMode();
			refreshCirclePanel(true);
			break;

		case SF_CTRL_TYPE_TEMP:
			mSubCtrlDev.changeLocalTemp(((Float)extraObj).byteValue());
			refreshPanelPowerTxt(mSubCtrlDev.getPower(), false);
			break;
		case SF_CTRL_TYPE_WIND:
			mSubCtrlDev.changeNextWind();
			refreshExtraList();
			break;

		}
	}

	/**
	 * Sends the state already changed locally, read back from mSubCtrlDev. Energy is set on
	 * mSubCtrlDev with value 1 instead of through the command interface, and both shortcut types
	 * pass the current power state to the helper.
	 */
	private void ctrlCmd(int type, Object extraObj) {
		switch (type) {
		case SF_CTRL_TYPE_POWER:
			mSubCtrlCtrlImpl.setPower(mSubCtrlDev.getPower());
			break;

		case SF_CTRL_TYPE_MODE:
			mSubCtrlCtrlImpl.setMode(mSubCtrlDev.getMode());
			break;

		case SF_CTRL_TYPE_ENERGY:
			mSubCtrlDev.setEnergy((byte) 1);
			break;

		case SF_CTRL_TYPE_TEMP:
			mSubCtrlCtrlImpl.setTemp(((Float)extraObj).byteValue());
			break;
		case SF_CTRL_TYPE_WIND:
			mSubCtrlCtrlImpl.setWind(mSubCtrlDev.getWind());
			break;

		case SF_CTRL_TYPE_SHORTCUT_ON:
		case SF_CTRL_TYPE_SHORTCUT_OFF:
			mShortcutPowerHelper.onHappendShortcutPower(mSubCtrlDev.getPower());
			break;

		}
	}

	/**
	 * Together with the constants above, types 1 to 7 are all distinct, which getCtrlDataFromList
	 * relies on to match holders by mOriData.
	 */
	private static final int SF_CTRL_TYPE_SHORTCUT_ON = 1;
	private static final int SF_CTRL_TYPE_SHORTCUT_OFF = 4;

	@Override
	public void updateShortcutTimerUi(boolean isPowerOn, int remainTime) {
		mCtrlPanel.setTimeContentVisible(remainTime > 0);
		mCtrlPanel.setTimeImgAndText(isPowerOn, ShortcutPowerHelper.buildTimeString(remainTime));
	}
}
