/*
 * Runs the control panel for an RF WuKong device, or for a group when mGroupHandles is set, on top
 * of the WuKongActivity panel framework. initOrRefreshDevData pulls the current Slave, its DevInfo
 * and the RfWukongStat from the device cache. Device-change callbacks re-run it and then refreshUI
 * repaints temperature, timer, mode and the three side indicators. Grid clicks and wheel changes
 * first edit the shared RfWukongStat in place, then send it to the single handle or to every group
 * handle, so the screen shows the new value before the device reports back. An invalid IR id leads
 * to the match page, and autoCheckFailed leads to a calibration prompt.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.SimpleTripleItemDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 射频悟空五路面板
 */
public class RFWuKongPanelActivity extends WuKongActivity {
	/** 小设备数据 */
	private Slave slave;
	/** 小设备的基础对象 */
	private DevInfo dev;
	/** 设备回调对象 */
	private RFWuKongDev rfWuKongDev;
	/** 设备数据对象 */
	private RfWukongStat rfWukongState;
	/** 设备的色值*/
	private int[][] mColors = new int[][] { { -5832812, -13057537 }, { -13483054, -11289103 },
			{ -41949, -11823 }, { -1189476, -11479599 }, { -5898625, -10492815 },
			{ -5844999, -13330177 } };
	/** 控制失败时用到的弹出框 */
	private SimpleTripleItemDialog itemDialog;
	/** 关闭,制冷,制热,除湿,自动,送风,切换设备模式后回到对应的颜色 */
	private final int COLOR_IDX_OFF = 0, COLOR_IDX_COLD = 1, COLOR_IDX_HOT = 2, COLOR_IDX_HUM = 3,
			COLOR_IDX_AUTO = 4, COLOR_IDX_WIND = 5;
	/** 几个模块 */
	protected final int PANEL_MODE_LENGTH = 3, PANEL_MODE_FAN = 0, PANEL_MODE_POWER = 1,
			PANEL_MODE_SPEED = 2;
	/**
	 * Runs the delayed control-failed check on the main thread; only postShowFailedCtrlDialog uses
	 * it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True while a control-failed check is queued on mHandler, so repeated power clicks within 100
	 * ms queue a single check; the Runnable clears it.
	 */
	private boolean mPostShowing;

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		// Without a group title the page serves one device: it is titled with the slave name and
		// gets the more menu when showTitle is set; a group page shows the group title and no
		// menu.
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitle(slave.getObjName());
			if (showTitle) {
				initMoreMenu();
			}
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
		setGridViewScrollEnable(true);
		setPanelAnimColors(mColors);
		// Offers the match page if the IR id is already invalid when the view appears.
		postShowMatchDialog();
	}

	@Override
	protected int getModeColorsIdx(int mode) {
		// Device modes map to colour rows: 0 auto, 2 humidity, 3 wind, 4 hot; 1 and any other
		// value fall back to the cold row.
		int idx = COLOR_IDX_COLD;
		switch (mode) {
		case 0:
			idx = COLOR_IDX_AUTO;
			break;
		case 2:
			idx = COLOR_IDX_HUM;
			break;
		case 3:
			idx = COLOR_IDX_WIND;
			break;
		case 4:
			idx = COLOR_IDX_HOT;
			break;
		default:
			break;
		}
		return idx;
	}

	protected TempCtrlPanelActivity.GridItemData buildGridData(int index) {
		return new MyGridViewData(index);
	}

	/**
	 * Describes one grid cell by index: 0 timer shortcut switch, 1 power, 2 wind direction, 3
	 * timer page, 4 mode, 5 speed, matching the dispatch in gridItemClick.
	 */
	private class MyGridViewData implements TempCtrlPanelActivity.GridItemData {
		int idx;

		public MyGridViewData(int idx) {
			this.idx = idx;
		}

		@Override
		public boolean isEnabled() {
			boolean enabled = true;

			// Cell 0 depends on shortcut support, power (1) and timer (3) stay enabled while the
			// device is off, and every other cell needs the device powered on.
			if (idx == 0) {
				enabled = slave.is_support_public_shortcuts_onoff;
			} else if (idx == 3 || idx == 1) {
				enabled = true;
			} else {
				enabled = rfWukongState.isPowerOn();
			}

			return enabled;
		}

		@Override
		public int getColor() {
			return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
		}

		@Override
		public Object getContent() {
			Object content = "Unkown";

			switch (idx) {
			case 1: {
				content = R.drawable.tcm_ctrl_power;
			}
				break;
			case 2: {
				content = R.drawable.tcm_ctrl_fan;
			}
				break;
			case 3: {
				content = R.drawable.tcm_ctrl_timer;
			}
				break;
			case 4: {
				content = R.drawable.tcm_ctrl_mode;
			}
				break;
			case 5: {
				content = R.drawable.tcm_ctrl_speed;
			}
				break;
			case 0: {
				// Shows timer_off while powered on and timer_on while off, matching
				// onClickTimerOnOff, which sets the shortcut to the opposite of the current power
				// state.
				content = rfWukongState.isPowerOn() ? R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
			}
				break;
			default:
				break;
			}

			return content;
		}
	}

	protected View getGridChildView(int position) {
		// Limits the grid to the six cells 0 to 5 handled above.
		if (position >= 6) {
			return null;
		}
		return super.getGridChildView(position);
	}

	@Override
	protected boolean initOrRefreshDevData() {
		Log.Activity.d("UI refresh:Refresh page dev data");
		// When the lookup fails the previous slave and state are kept, so the return value can
		// still be true from an earlier load.
		Slave slavet = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (slavet != null) {
			slave = slavet;// 重新刷新一下,防止为空
			// The device-type callback is fetched once and reused on later refreshes.
			if (rfWuKongDev == null) {
				rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(slavet.dev_type, slavet.ext_type);
			}
			dev = slavet.dev_info;
			RfWukongInfo dev_priv_data = (RfWukongInfo) slavet.rfdev.dev_priv_data;
			if (dev_priv_data != null) {
				rfWukongState = dev_priv_data.stat;
				if (rfWuKongDev != null && rfWukongState != null) {
					rfWuKongDev.resetModeValue(rfWukongState);
					Log.Activity.d("UI refresh: power=" + rfWukongState.isPowerOn());
				}
			}
		}
		return rfWukongState != null;
	}

	@Override
	protected void CallbackHandler(int eventID, int handler, int result) {
		switch (eventID) {
		case 4: {
			// Only change events for this page's handle reload data, and only while
			// isRefreshEnable allows it; the status checks below run for every such event whatever
			// the handle.
			if (handler == handle && isRefreshEnable()) {
				if (initOrRefreshDevData()) {
					Log.Activity.d("UI refresh:Info modify event come, and refresh ui");
					refreshUI();
				}
			}
			checkStatus(eventID, handler, dev);
			checkPageStatus();
		}
			break;
		case 1251:
		// Both events show the same control-failed toast.
		case 1254: {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
		}
			break;
		case 1261: {
			// Jumps to the match page only in single-device mode; isEventToMatchPage stops
			// repeated events from reopening it.
			if (mGroupHandles == null && !isEventToMatchPage) {
				gotoRFWukongMatchPage();
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
				isEventToMatchPage = true;
			}
		}
			break;
		default:
			break;
		}
	}

	private void checkPageStatus() {
		String reason = null;
		// Either a missing or offline DevInfo or a slave whose status is not 2 produces the same
		// offline text.
		if (dev == null || !dev.is_online) {
			reason = getString(R.string.sys_dev_offline);
		}
		if (slave == null || slave.status != 2) {
			reason = getString(R.string.sys_dev_offline);
		}

		// An error already on screen is left as is; when both checks pass, showErrTopMessage is
		// called with a null reason.
		if (reason != null) {
			if (!isShownErrTopMessage()) {
				showErrTopMessage(reason);
			}
		} else {
			showErrTopMessage(reason);
		}
	}

	@Override
	protected void gridItemClick(int index) {
		if (AppTimerManager.clickInTime(300)) {
			return;
		}
		// Commands go out only when the slave status is 2 and state is loaded, otherwise the
		// offline toast shows; in single-device mode an invalid IR id turns every click into the
		// match dialog.
		if (slave != null && slave.status == 2 && rfWukongState != null) {
			if (rfWukongState.isIrIdInvalid() && mGroupHandles == null) {
				showGotoMatchPageDialog();
			} else {
				// The power cell picks its sound by the state it is leaving: 3 when turning on, 2
				// when turning off; all other cells play 1.
				if (index == 1) {
					if (!rfWukongState.isPowerOn()) {
						soundUtls.playSound(3);
					} else {
						soundUtls.playSound(2);
					}
				} else {
					soundUtls.playSound(1);
				}
				switch (index) {
				case 1:
					onClickPower();
					break;
				case 2:
					onClickWindTo();
					break;
				case 3:
					onClickTimer();
					break;
				case 4:
					onClickMode();
					break;
				case 5:
					onClickSpeed();
					break;
				case 0:
					onClickTimerOnOff();
					break;
				default:
					onClickCustomKey(index);
				}
			}
		} else {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}
	}

	@Override
	protected int sendShortCutPowerCommd(boolean enable, boolean onOff, int time) {
		int result = 0;
		// In group mode each handle gets the command, but per-handle results are dropped and 0 is
		// returned.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			result = CLib.ClRfCommSetShortcutOnoff(handle, enable, onOff, time);
		} else {
			for (int item : mGroupHandles) {
				CLib.ClRfCommSetShortcutOnoff(item, enable, onOff, time);
			}
		}
		return result;
	}

	private void onClickCustomKey(int index) {
		// TODO 自定义按键数据操作,以及刷新界面
	}

	private void onClickTimer() {
		// The timer page is opened for a single handle, so in group mode this cell does nothing.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			UIHelper.showRFTimerPage(this, handle);
		}
	}

	private void onClickTimerOnOff() {
		// Needs both the support flag and a loaded shortcut record before the shortcut is sent.
		if (!slave.is_support_public_shortcuts_onoff || slave.shortcuts_onoff == null) {
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
			return;
		}
		clickTime(!rfWukongState.isPowerOn(), slave.shortcuts_onoff);
	}

	private byte getNextMode(@NonNull RfWukongStat rfWukongStat) {
		// Steps 1, 2, 3, 4 and wraps after 4: mode 4 becomes 0 when the device type supports auto
		// mode, else 1; mode 0 becomes 1.
		int nextMode = rfWukongStat.mode;
		if (nextMode == 4) {
			/*
			 * 最后一个模式: 如果模块类型支持自动模式，则为0;否则，跳到第一个模式`制冷模式
			 */
			nextMode = rfWuKongDev != null && rfWuKongDev.isSupportAutoMode() ? 0 : 1;
		} else {
			nextMode++;
		}
		return (byte) nextMode;
	}

	private void onClickMode() {
		// The local state is changed before sending, so ctrlMode sends the new mode and the panel
		// repaints without waiting for a device report.
		rfWukongState.mode = getNextMode(rfWukongState);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlMode(handle);
		} else {
			rfWukongState.ctrlMode(mGroupHandles);
		}
		refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
		userClickSendCmdEvent();
	}

	private void onClickPower() {
		// Toggles power locally and sends it; the shortcut record is then marked disabled locally,
		// so the timer refresh in refreshUI sees it as off.
		rfWukongState.setPowerOpposStatus();
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlPower(handle);
		} else {
			rfWukongState.ctrlPower(mGroupHandles);
		}
		if (slave != null) {
			if (slave.shortcuts_onoff != null) {
				slave.shortcuts_onoff.enable = false;
			}
		}
		refreshUI();
		userClickSendCmdEvent();
		// Queues the control-failed check 100 ms later instead of waiting for the next device
		// report.
		postShowFailedCtrlDialog();
	}

	private void onClickSpeed() {
		int wind = rfWukongState.wind;
		// Speed steps downward and wraps: 3, 2, 1, 0, then back to 3; an out-of-range value such
		// as 7 becomes 6 and is reset to 3.
		wind--;
		if (wind < 0 || wind > 3) {
			wind = 3;
		}
		rfWukongState.wind = (byte) wind;
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlWind(handle);
		} else {
			rfWukongState.ctrlWind(mGroupHandles);
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	private void onClickWindTo() {
		// Wind direction flips between 0 and 1; any non-zero value turns into 0.
		int wind_direct = rfWukongState.wind_direct == 0 ? 1 : 0;
		rfWukongState.wind_direct = (byte) wind_direct;
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlWindDirect(handle);
		} else {
			rfWukongState.ctrlWindDirect(mGroupHandles);
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	@Override
	protected void refreshUI() {
		// Needs rfWukongState and slave loaded; the room temperature is narrowed to a byte for
		// refreshAttr.
		refreshAttr(rfWukongState.room_humi, (byte) rfWukongState.room_temp);
		refreshCurTemp(rfWukongState.isPowerOn());
		refreshTimer(rfWukongState.isPowerOn(), slave.shortcuts_onoff);
		refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
		refreshExtraMode();
		mMyGridViewAdapter.notifyDataSetChanged();// 提示刷新
		// 弹窗控制,根据状态判断
		showFailedCtrlDialog();
	}

	private void refreshExtraMode() {
		// Battery handling runs only under the same check that made getModeChild build the power
		// slot, which keeps the PowerMode casts valid.
		if (rfWuKongDev.isSupportBattery()) {
			if (rfWukongState.isCharging()) {// 充电中
				// 104 and 103 are written into the battery field itself and passed to
				// setImageLevel, so the reported level is replaced until the next data refresh.
				rfWukongState.battary = 104;
			} else {
				int alarm = rfWuKongDev.hasAlarm(DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, dev));
				if (alarm == 1) {// 有报警
					rfWukongState.battary = 103;
				}
			}
			mDispPanelModes[PANEL_MODE_POWER].setImageLevel(rfWukongState.battary);
			if (rfWukongState.isCharging()) {
				((PowerMode) mDispPanelModes[PANEL_MODE_POWER]).setText(getString(R.string.charging));
			} else {
				((PowerMode) mDispPanelModes[PANEL_MODE_POWER]).setText(getBatteryDesp(rfWukongState.battary));
			}
		}
		mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(getModeSpeedLevel(rfWukongState.wind));
		// The fan indicator is active only when wind_direct is 0 and power is on.
		mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(rfWukongState.wind_direct == 0 && rfWukongState.isPowerOn());
		mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(rfWukongState.isPowerOn());
	}

	protected DispPanelMode[] getModeChild() {
		// The array is rebuilt with PANEL_MODE_LENGTH slots; the power slot stays null when
		// battery is not supported.
		mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];
		/** 供电方式 */
		if (rfWuKongDev.isSupportBattery()) {
			PowerMode pm = buildPowerMode();
			// Starts at 100 until refreshExtraMode applies the real level.
			pm.setImageLevel(100);
			pm.setText("100%");
			mDispPanelModes[PANEL_MODE_POWER] = pm;
		}
		/** 自定义风向 */
		ImageViewMode imageViewMode = buildImageViewMode();
		imageViewMode.setImageResource(R.drawable.tcm_mode_fan_ic);
		mDispPanelModes[PANEL_MODE_FAN] = imageViewMode;
		/** 自定义风速 */
		ImageViewMode imageViewMode1 = buildImageViewMode();
		imageViewMode1.setImageResource(R.drawable.level_list_wukong_mode_speed);
		imageViewMode1.setImageLevel(0);
		mDispPanelModes[PANEL_MODE_SPEED] = imageViewMode1;
		return mDispPanelModes;
	}

	@Override
	protected int getTmcTemp() {
		// Out-of-range temperatures fall back to 16: 25 stays 25, while 35 or 10 become 16.
		return (rfWukongState.temp >= 16 && rfWukongState.temp <= 30) ? rfWukongState.temp : 16;
	}

	@Override
	protected boolean enableAdjustTempMode(byte mode) {
		return true;
	}

	@Override
	protected boolean isNeedShowHumidity() {
		return true;
	}

	@Override
	protected boolean isNeedShowWheel() {
		return true;
	}

	@Override
	protected boolean sendWheelChangeValue(final int value) {
		// The wheel temperature goes to this device's handle, or to every handle in group mode.
		rfWukongState.temp = (byte) value;
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlTemp(handle);
		} else {
			rfWukongState.ctrlTemp(mGroupHandles);
		}
		userClickSendCmdEvent();
		// The display text changes only while powered on and goes through getTmcTemp, so a wheel
		// value of 31 would show 16.
		if (rfWukongState.isPowerOn()) {
			setDispContentTxt(MyUtils.getDisplayTemp(this, getTmcTemp()) + "", 5);
		}
		return true;
	}

	// --------------------- 跳转页面 ---------------------
	/**
	 * 跳转到匹配页面
	 */
	private void gotoRFWukongMatchPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		UIHelper.showFDPEncodeMatchPage(this, bundle);
	}

	/**
	 * 跳转到参数调节页面
	 */
	private void gotoParamAjustPage() {
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.setClass(this, FDPParamAdjustActivity.class);
		startActivity(intent);
	}

	// --------------------- 弹窗控制 ---------------------
	/**
	 * 初始化更多菜单
	 */
	private void initMoreMenu() {
		List<MoreMenuData> mDatas = new ArrayList<>();
		mDatas.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.v3_list_long_changmatch)));
		mDatas.add(new MoreMenuData(R.drawable.rf_wukong_gw_ic, getString(R.string.dev_info_title)));
		mDatas.add(new MoreMenuData(R.drawable.img_para_adjust_icon, getString(R.string.parameter_adjust)));
		// Menu items are told apart by their displayed text, so the three labels must stay
		// distinct strings.
		this.setMoreMenu(true, mDatas, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				if (text.equals(getString(R.string.dev_info_title))) {// 设备信息
					if (slave != null) {
						UIHelper.showSlaveInfoPage(RFWuKongPanelActivity.this, slave);
					}
				} else if (text.equals(getString(R.string.v3_list_long_changmatch))) {// 匹配
					// Matching needs the device online; device info and parameter adjust do not
					// check it.
					if (dev == null || !dev.is_online) {
						AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					} else {
						gotoRFWukongMatchPage();
					}
				} else if (text.equals(getString(R.string.parameter_adjust))) {// 射频五路参数调节
					gotoParamAjustPage();
				}
			}
		});
	}

	/**
	 * 控制失败弹窗,延迟100毫秒;连续点击时只触发一次
	 */
	private void postShowFailedCtrlDialog() {
		// Posts one check and sets the flag; later clicks before it runs add nothing.
		if (!mPostShowing) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The check is skipped if the activity is finishing; the flag is reset either
					// way so a new click can post again.
					if (mPostShowing && !isFinishing()) {
						showFailedCtrlDialog();// 控制失败弹窗
					}
					mPostShowing = false;
				}
			}, 100);
			mPostShowing = true;
		}
	}

	/**
	 * 显示控制失败弹窗
	 */
	private void showFailedCtrlDialog() {
		// The prompt needs autoCheckFailed, no prompt already showing and a visible page.
		if (rfWukongState.autoCheckFailed() && ((itemDialog == null) || !itemDialog.isShowing())
				&& isPageVisible) {
			// The pref holds the time in seconds the prompt was last shown, or -1 after the user
			// chose not to see it again.
			int startTime = ConfigUtils.getIntPrefValue(RfWukongStat.buildKeyForCheckFlag(slave));
			int nowTime = (int) (System.currentTimeMillis() / 1000);
			int delta = nowTime - startTime;
			if (startTime != -1) {
				// Shows at most once per 60 s: last shown at 1000 and now 1030 gives delta 30,
				// suppressed; at 1070 delta 70, shown; a negative delta after a clock change also
				// shows it.
				if (delta < 0 || delta > 60) {// 60秒中之内不要频繁弹出
					itemDialog = new SimpleTripleItemDialog(this);
					itemDialog.setTitle(R.string.kind_remind);
					itemDialog.setMsg(R.string.rf_wukong_check_remind);
					itemDialog.setItemText(R.string.rf_wukong_control_ok, R.string.rf_wukong_control_failed,
							R.string.upgrade_alert_noshow);
					itemDialog.setItemClickListener(new SimpleTripleItemDialog.TripleItemClickListener() {
						@Override
						public void itemClickListener(SimpleTripleItemDialog dialog, int type) {
							switch (type) {
							case 0:// 控制成功
								FDPAutoAdjustActivity.showThisPage(RFWuKongPanelActivity.this, handle, 0);
								break;
							case 1:// 控制失败
								// On failure, ir_one_way devices go to the operation adjust page;
								// others open auto adjust with 1 instead of 0.
								if (rfWukongState.ir_one_way) {
									FDPOperationAdjustActivity.showThisPage(RFWuKongPanelActivity.this, handle);
								} else {
									FDPAutoAdjustActivity.showThisPage(RFWuKongPanelActivity.this, handle, 1);
								}
								break;
							case 2:// 不再提示
								// Stops the prompt for this slave, since the startTime check above
								// skips -1.
								ConfigUtils.saveIntPrefValue(RfWukongStat.buildKeyForCheckFlag(slave), -1);
								break;
							default:
								break;
							}
							dialog.dismiss();
						}
					});
					itemDialog.show();
					// Stamps the time after showing so the 60 s window starts now.
					ConfigUtils.saveIntPrefValue(RfWukongStat.buildKeyForCheckFlag(slave),
							(int) (System.currentTimeMillis() / 1000));
				}
			}
		}
	}

	private void showGotoMatchPageDialog() {
		// Builds a new dialog on each call; both gridItemClick and postShowMatchDialog use it.
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
		customSlidDialog.setTitle(getString(R.string.pop_kind_remind));
		customSlidDialog.setMsg(getString(R.string.v3_board_unmatch_dialog_msg));
		customSlidDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRFWukongMatchPage();
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.show();
	}

	/**
	 * 设备未匹配时,延迟弹窗提示进行匹配
	 */
	private void postShowMatchDialog() {
		// Uses its own Handler, not mHandler, so mPostShowing does not merge it; rfWukongState
		// must already be loaded for the prompt to fire.
		if (rfWukongState != null && rfWukongState.isIrIdInvalid()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showGotoMatchPageDialog();
				}
			}, 100);
		}
	}

}
