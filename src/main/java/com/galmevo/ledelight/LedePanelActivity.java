/*
 * Colour panel for LEDE lamps, alone or in a group. The handle comes from the intent or, when that
 * gives none, from the first group handle. refresh copies that lamp's LedeLampInfo into the
 * LightPanelView, and the panel listener edits lampInfo and sends it to every handle from
 * getHandles, so one lamp's state stands for the whole group. Subclasses turn on white light
 * through isSupportWc, which adds the colour-temperature controls.
 */
package com.galmevo.ledelight;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * LEDE灯的色盘界面: 开关, 彩光颜色和亮度; 群组控制时命令发给组内每盏灯
 */
public class LedePanelActivity extends BaseActivity {

	protected int handle;
	protected LedeLampInfo lampInfo;
	protected LightPanelView panelView;

	/** 是否支持白光(色温) */
	protected boolean isSupportWc() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		// With no handle in the intent but a group set, the first member is used for state and
		// title.
		if (handle == 0 && !MyUtils.isArrayEmpty(mGroupHandles)) {
			handle = mGroupHandles[0];
		}
		panelView = new LightPanelView(this);
		// The panel's extra mode is the colour-temperature selector only when white light is
		// supported.
		panelView.supportExtraMode = isSupportWc() ? LightPanelView.MODE_COLORT_SELECT : LightPanelView.MODE_NA_SELECT;
		panelView.setPanelClickListener(mPanelListener);
		setContentView(panelView);
		// The title shows unless the intent passes ShowTitle false; without extras it shows.
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		refresh();
	}

	private int[] getHandles() {
		// In a group every member gets the command; otherwise a one-element array with this
		// handle.
		return MyUtils.isArrayEmpty(mGroupHandles) ? new int[] { handle } : mGroupHandles;
	}

	protected void refresh() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(mGroupTitle != null ? mGroupTitle : WuDev.getWuDevName(dev));
		// State is looked up by handle in LedeLampInfo, not through DevInfo; null is treated as
		// offline.
		lampInfo = LedeLampInfo.findLampInfoByHandle(handle);
		if (lampInfo == null) {
			// Without state the panel shows power as unavailable; it is not given new colour
			// values.
			panelView.setPowerStatus(LightPanelView.POWER_STATUS_NA);
			panelView.postRefreshView();
			return;
		}
		panelView.setPowerStatus(lampInfo.onoff);
		panelView.setRgbValue(lampInfo.rgb());
		panelView.setRGBLightValue(lampInfo.l);
		if (isSupportWc()) {
			panelView.setColourTempValue(lampInfo.cold);
			panelView.setColdLightValue(lampInfo.cold_l);
		}
		// Colour-temperature mode is shown only when supported and the lamp is in it; otherwise
		// RGB.
		panelView.setModeStatus(isSupportWc() && lampInfo.isWcMode() ? LightPanelView.MODE_COLORT_SELECT
				: LightPanelView.MODE_RGB_SELECT);
		panelView.postRefreshView();
	}

	private void checkResult(int ret) {
		if (ret != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	private LightPanelView.LightPanelClickListener mPanelListener = new LightPanelView.LightPanelClickListener() {
		@Override
		public void onClickPower(LightPanelView view, int curStatus) {
			if (lampInfo == null) {
				AlertToast.showAlert(LedePanelActivity.this, getString(R.string.sys_dev_offline));
				return;
			}
			// lampInfo and the panel take the new power state before the command is sent, so the
			// panel changes at once.
			lampInfo.onoff = curStatus == LightPanelView.POWER_STATUS_ON;
			view.setPowerStatus(lampInfo.onoff);
			view.postRefreshView();
			// A non-zero result from the power command shows a failure toast.
			checkResult(lampInfo.ctrlStatePower(getHandles()));
		}

		@Override
		public void onCtrlRGBColor(LightPanelView panelView, int color, boolean done) {
			// Only the final value (done) is sent, so a drag sends one command, not one per step.
			if (done && lampInfo != null) {
				// Keeps the current brightness and colour temperature and switches the action to
				// RGB.
				lampInfo.setValues(color, lampInfo.l, lampInfo.cold, LedeLampInfo.LAMP_ACTION_RGB);
				checkResult(lampInfo.LEDECtrState(getHandles()));
			}
		}

		@Override
		public void onLightValueChange(LightPanelView view, int lightValue, boolean done) {
			if (!done || lampInfo == null) {
				return;
			}
			// In colour-temperature mode the slider sets white brightness through ctrlStateWc;
			// otherwise it sets RGB brightness through LEDECtrState.
			if (view.getModeStatus() == LightPanelView.MODE_COLORT_SELECT) {
				lampInfo.cold_l = lightValue;
				checkResult(lampInfo.ctrlStateWc(getHandles()));
			} else {
				lampInfo.l = lightValue;
				checkResult(lampInfo.LEDECtrState(getHandles()));
			}
		}

		@Override
		public void onChangeCtrlColdValue(LightPanelView view, int colortValue, boolean done) {
			if (done && lampInfo != null) {
				lampInfo.cold = colortValue;
				checkResult(lampInfo.ctrlStateWc(getHandles()));
			}
		}

		@Override
		public void onClickSwitchPanel(LightPanelView view, int mode) {
			if (lampInfo == null) {
				return;
			}
			view.setModeStatus(mode);
			view.postRefreshView();
			// Any mode other than RGB is sent as the warm action.
			lampInfo.action = mode == LightPanelView.MODE_RGB_SELECT ? LedeLampInfo.LAMP_ACTION_RGB
					: LedeLampInfo.LAMP_ACTION_WARM;
			checkResult(lampInfo.ctrlStateMode(getHandles()));
		}

		// Light-mode and left-power clicks do nothing on this panel.
		@Override
		public void onClickLightMode(LightPanelView view, int colortValueSelected) {
		}

		@Override
		public void onClickPowerLeft(LightPanelView panelView) {
		}
	};

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		// These event codes refresh the panel and go to checkStatus with this handle's device; all
		// other events are ignored.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refresh();
			checkStatus(event, handle, MyUtils.getDevByHandle(handle, isPhoneUser));
			break;
		default:
			break;
		}
	}
}
