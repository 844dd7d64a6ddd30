/*
 * Color-wheel page for the lamp, driving one lamp or a whole group. onCreate takes the handle from
 * the intent extras, or the first group handle when none is given, and builds a LightPanelView.
 * refresh reads the lamp state from the device and pushes power, RGB and brightness into the
 * panel. Panel callbacks write the user's choice into that shared lampState and send it to every
 * handle from getHandles. Device callbacks call refresh again, so lampState always points at the
 * state read last.
 */
package com.galmevo.yinsulight;

import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LightPanelView;

/**
 * 音速灯(Wi-Fi灯)的色盘界面: 开关, 颜色和亮度; 群组控制时命令发给组内每盏灯
 */
public class YinsuLightControlActivity extends BaseActivity {

	private int handle;
	private YinsuLampState lampState;
	private LightPanelView panelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing "handle" extra leaves handle at 0, which the next check treats as "not
			// given".
			handle = extras.getInt("handle", 0);
		}
		// With no handle given, the first group member stands in for the group, so title and state
		// are read from that lamp.
		if (handle == 0 && !MyUtils.isArrayEmpty(mGroupHandles)) {
			handle = mGroupHandles[0];
		}
		panelView = new LightPanelView(this);
		panelView.setPanelClickListener(mPanelListener);
		setContentView(panelView);
		// The title shows when there are no extras or when "ShowTitle" is absent or true.
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		refresh();
	}

	private int[] getHandles() {
		// One-element array for a single lamp; for a group, the whole group array, so send goes to
		// every member.
		return MyUtils.isArrayEmpty(mGroupHandles) ? new int[] { handle } : mGroupHandles;
	}

	private void refresh() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// A group title takes precedence over the device's own name.
		setTitle(mGroupTitle != null ? mGroupTitle : WuDev.getWuDevName(dev));
		lampState = YinsuLightTabActivity.getLampState(dev);
		if (lampState == null) {
			// With no lamp state, only the power status becomes N/A; the color and brightness
			// already on the panel stay as they were.
			panelView.setPowerStatus(LightPanelView.POWER_STATUS_NA);
		} else {
			panelView.setPowerStatus(lampState.power);
			panelView.setRgbValue(lampState.getRGB());
			panelView.setRGBLightValue(lampState.getRGBLight());
			panelView.setModeStatus(LightPanelView.MODE_RGB_SELECT);
		}
		panelView.postRefreshView();
	}

	private void send() {
		// A non-zero result is a failure. The values already written into lampState stay there
		// until the next refresh reads the state again.
		if (lampState.setLightState(getHandles()) != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	private LightPanelView.LightPanelClickListener mPanelListener = new LightPanelView.LightPanelClickListener() {
		@Override
		public void onClickPower(LightPanelView view, int curStatus) {
			if (lampState == null) {
				AlertToast.showAlert(YinsuLightControlActivity.this, getString(R.string.sys_dev_offline));
				return;
			}
			// The panel passes the status it wants; anything other than POWER_STATUS_ON turns the
			// lamp off. The panel is updated before sending, so it shows the new state even if the
			// send fails.
			lampState.power = curStatus == LightPanelView.POWER_STATUS_ON;
			view.setPowerStatus(lampState.power);
			view.postRefreshView();
			send();
		}

		@Override
		public void onCtrlRGBColor(LightPanelView view, int color, boolean done) {
			// Only the final value, with done true, is sent; intermediate values while dragging
			// are ignored.
			if (done && lampState != null) {
				lampState.r = Color.red(color);
				lampState.g = Color.green(color);
				lampState.b = Color.blue(color);
				// Picking a color also switches to RGB mode and turns the lamp on, so a color
				// chosen while the lamp is off lights it.
				lampState.modeId = RFLightState.RF_LIGHT_RGB_MODEID;
				lampState.power = true;
				send();
			}
		}

		@Override
		public void onLightValueChange(LightPanelView view, int lightValue, boolean done) {
			if (done && lampState != null) {
				// Only brightness changes; color, mode and power keep their values in lampState.
				lampState.l = lightValue;
				send();
			}
		}

		@Override
		public void onChangeCtrlColdValue(LightPanelView view, int colortValue, boolean done) {
		}

		@Override
		public void onClickSwitchPanel(LightPanelView view, int mode) {
		}

		@Override
		public void onClickLightMode(LightPanelView view, int colortValueSelected) {
		}

		@Override
		public void onClickPowerLeft(LightPanelView view) {
		}
	};

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		// The base handler runs first, then these events reread the lamp and pass the freshly read
		// device to checkStatus.
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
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
