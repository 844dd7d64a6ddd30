/*
 * Shows one linked controller's temperature, mode and power state, and sends it control commands
 * through CLib.ClLinkonCtrl. onCreate picks the handle and calls refresh, which looks the device
 * up again and caches its LinkonThermostatInfo in info. onClick works out the next value from that
 * cached info, and ctrl sends it to every group handle or to the single handle. CallbackHandler
 * runs refresh again on device events, so the cache and the button labels follow the device.
 * refresh writes to the views found in initSubView, so those must be set before it runs.
 */
package com.galmevo.linkon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 联控器的控制界面: 开关(命令0), 运行模式(命令3: 0制热, 1制冷, 2换气), 设定温度(命令5, 0.1度);
 * 群组控制时命令发给组内每台设备
 */
public class LinkonControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both bounds are in the same units as the setpoint sent with command 5. The minus button
	 * stops at 50 and the plus button stops at 350.
	 */
	private static final int TEMP_MIN = 50;
	private static final int TEMP_MAX = 350;
	/**
	 * Indexed by running_mode. Its length, 3, also sets the wrap-around when onClick cycles the
	 * mode.
	 */
	private static final int[] MODE_NAMES = { R.string.eq_air_btn_hot, R.string.eq_air_btn_cold,
			R.string.eq_air_btn_wind };

	/**
	 * 0 means no handle was passed. onCreate may replace it with the first group handle.
	 */
	private int handle;
	private DevInfo dev;
	/**
	 * Null while the device is offline or has no thermostat status. onClick checks this before
	 * sending anything.
	 */
	private LinkonThermostatInfo info;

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
		// With no handle passed, the page reads its title and status from the first group member.
		if (handle == 0 && !MyUtils.isArrayEmpty(mGroupHandles)) {
			handle = mGroupHandles[0];
		}
		setContentView(R.layout.page_simple_dev_ctrl);
		// The title is shown when extras are missing and when ShowTitle is absent. Only an
		// explicit false hides it.
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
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
		setTitle(mGroupTitle != null ? mGroupTitle : WuDev.getWuDevName(dev));
		info = null;
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof LinkonThermostatInfo) {
			info = (LinkonThermostatInfo) dev.com_udp_info.device_info;
		}
		// A missing stat counts as offline. info is cleared so that onClick shows the offline
		// alert instead of reading a half-filled status.
		if (info == null || info.stat == null) {
			info = null;
			tvMain.setText("");
			tvDesc.setText(R.string.sys_dev_offline);
			return;
		}
		// Integer division drops the last digit, so a reading of 235 is shown as 23.
		tvMain.setText(MyUtils.getDisplayTemp(this, info.getIntTemp() / 10) + MyUtils.getTempUintString(this));
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		tvDesc.setText(devType != null ? devType.getDevDescText(this, dev) : "");
		int mode = info.stat.running_mode;
		// A mode outside 0..2 shows the generic mode label instead of indexing past the array.
		btnMode.setText(mode >= 0 && mode < MODE_NAMES.length ? getString(MODE_NAMES[mode]) : getString(R.string.cmac_mode));
		// The label names the action a tap will perform: shut down when the device is on, turn on
		// when it is off.
		btnPower.setText(info.stat.power ? R.string.cmac_power_shutdown : R.string.cmac_power_turn_on);
	}

	@Override
	public void onClick(View v) {
		if (info == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		// Rounds down to a multiple of 10 so steps stay on whole units. For example, 235 becomes
		// 230, so plus sends 240 and minus sends 220.
		int temp = info.getIntTemp() / 10 * 10;
		int id = v.getId();
		if (id == R.id.btn_dev_ctrl_power) {
			// Toggles power: sends 0 when the device is on and 1 when it is off.
			ctrl(0, info.stat.power ? 0 : 1);
		} else if (id == R.id.btn_dev_ctrl_mode) {
			// Cycles the mode 0→1→2→0.
			ctrl(3, (info.stat.running_mode + 1) % MODE_NAMES.length);
		} else if (id == R.id.btn_dev_ctrl_minus && temp > TEMP_MIN) {
			ctrl(5, temp - 10);
		} else if (id == R.id.btn_dev_ctrl_plus && temp < TEMP_MAX) {
			ctrl(5, temp + 10);
		}
	}

	private void ctrl(int cmd, int value) {
		// In a group, every member gets the command; otherwise only the page's own handle does.
		int[] handles = MyUtils.isArrayEmpty(mGroupHandles) ? new int[] { handle } : mGroupHandles;
		int ret = 0;
		for (int h : handles) {
			// Return codes are ORed together, so one nonzero result marks the whole batch as
			// failed. The loop still sends to every handle.
			ret |= CLib.ClLinkonCtrl(h, (byte) cmd, value);
		}
		// One failure alert covers the whole group.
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
			// Passes the page's own handle and the device just refreshed, not objHandle from the
			// event.
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}
}
