/*
 * Controls one thermostat, or a whole group, through power, mode and temperature buttons. refresh
 * reloads device info into the thermost field and the views. Clicks read that cached state to
 * compute the next value, and ctrl sends it to each target handle. The screen updates when
 * callback events call refresh, not when a command is sent.
 */
package com.galmevo.thermost;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.ThermostDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 温控器的控制界面: 开关, 模式(1制冷, 2风热, 3水热, 4制热), 设定温度; 群组控制时命令发给组内每台设备
 */
public class VRVCtrlActivity extends BaseActivity implements View.OnClickListener {

	private static final int TEMP_MIN = 16;
	private static final int TEMP_MAX = 30;
	private static final int[] MODE_NAMES = { R.string.eq_air_btn_cold, R.string.thermost_btn_fan_hot,
			R.string.thermost_btn_water_hot, R.string.thermost_btn_hot };

	private int handle;
	private DevInfo dev;
	private KxmThermost thermost;

	private TextView tvMain;
	private TextView tvDesc;
	private Button btnMode;
	private Button btnPower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		// A zero handle falls back to the first group member, whose state then stands for the
		// whole group on screen.
		if (handle == 0 && !MyUtils.isArrayEmpty(mGroupHandles)) {
			handle = mGroupHandles[0];
		}
		setContentView(R.layout.page_simple_dev_ctrl);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		// refresh writes to the views bound in initSubView, so those must be bound before this
		// call.
		refresh();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvMain = (TextView) findViewById(R.id.tv_dev_ctrl_main);
		tvDesc = (TextView) findViewById(R.id.tv_dev_ctrl_desc);
		btnMode = (Button) findViewById(R.id.btn_dev_ctrl_mode);
		btnPower = (Button) findViewById(R.id.btn_dev_ctrl_power);
		findViewById(R.id.btn_dev_ctrl_minus).setOnClickListener(this);
		findViewById(R.id.btn_dev_ctrl_plus).setOnClickListener(this);
		btnMode.setOnClickListener(this);
		btnPower.setOnClickListener(this);
	}

	private void refresh() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		thermost = ThermostDev.getKxmThermostInfo(dev);
		setTitle(mGroupTitle != null ? mGroupTitle : WuDev.getWuDevName(dev));
		// Without thermostat info the screen shows offline, and onClick refuses every command
		// while thermost is null.
		if (thermost == null) {
			tvMain.setText("");
			tvDesc.setText(R.string.sys_dev_offline);
			return;
		}
		tvMain.setText(MyUtils.getDisplayTemp(this, thermost.setting_temp) + MyUtils.getTempUintString(this));
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		tvDesc.setText(devType != null ? devType.getDevDescText(this, dev) : "");
		// Modes 1 to 4 map to MODE_NAMES[mode - 1]; any other value shows the generic mode label.
		btnMode.setText(thermost.mode >= 1 && thermost.mode <= 4 ? getString(MODE_NAMES[thermost.mode - 1])
				: getString(R.string.cmac_mode));
		btnPower.setText(thermost.onoff ? R.string.cmac_power_shutdown : R.string.cmac_power_turn_on);
	}

	@Override
	public void onClick(View v) {
		if (thermost == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_dev_ctrl_power) {
			ctrl(1, thermost.onoff ? 0 : 1);
		} else if (id == R.id.btn_dev_ctrl_mode) {
			// Cycles 1→2→3→4→1; a mode of 0 goes to 1, and 5 goes to 2.
			ctrl(2, thermost.mode % 4 + 1);
		} else if (id == R.id.btn_dev_ctrl_minus && thermost.setting_temp > TEMP_MIN) {
			// Steps are one degree and stop at the bounds: at 16 minus sends nothing, and at 30
			// plus sends nothing.
			ctrl(3, thermost.setting_temp - 1);
		} else if (id == R.id.btn_dev_ctrl_plus && thermost.setting_temp < TEMP_MAX) {
			ctrl(3, thermost.setting_temp + 1);
		}
	}

	/** cmd: 1开关, 2模式, 3温度 */
	private void ctrl(int cmd, int value) {
		// Every group member receives the same command. Return codes are OR-ed, so any nonzero
		// result shows one failure toast, and sending does not stop after a failure.
		int[] handles = MyUtils.isArrayEmpty(mGroupHandles) ? new int[] { handle } : mGroupHandles;
		int ret = 0;
		for (int h : handles) {
			// cmd and value are narrowed to byte; the values produced in onClick, 0 to 30, fit.
			ret |= CLib.ClKxmTherCtrl(h, (byte) cmd, (byte) value);
		}
		if (ret != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refresh();
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}
}
