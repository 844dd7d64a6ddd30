/*
 * Shows and controls a sport thermostat. onCreate picks the device handle: the "handle" extra, or
 * else the first group handle. refresh then reads that device's SbtThermostat state into the
 * temperature text, the description and the two buttons. onClick copies that state into an
 * SbtCtrlWork, changes one field for the tapped button and sends it with CLib.ClSbtCtrlStat to the
 * single handle or to every group handle. CallbackHandler re-runs refresh on events 1 to 4 and 11,
 * so the shown state and the base of the next command follow the device's reports; a null thermost
 * stands for offline and makes clicks only show an alert.
 */
package com.galmevo.oem.sport.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 运动温控器的控制界面: 开关, 模式(0到3), 设定温度; 群组控制时命令发给组内每台设备
 */
public class ControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bounds of the setpoint for the minus and plus buttons, checked before each step in onClick.
	 */
	private static final int TEMP_MIN = 5;
	private static final int TEMP_MAX = 35;

	/**
	 * Stays 0 without the extra; onCreate then uses mGroupHandles[0] when a group is open.
	 */
	private int handle;
	private DevInfo dev;
	private SbtThermostat thermost;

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
		// A group page may come without a "handle" extra, so the first member stands for the group
		// in the display.
		if (handle == 0 && !MyUtils.isArrayEmpty(mGroupHandles)) {
			handle = mGroupHandles[0];
		}
		setContentView(R.layout.page_simple_dev_ctrl);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		// refresh writes to tvMain and the buttons, so it runs only after the layout is set.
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
		// Cleared first so a device that went offline or changed type leaves thermost null, and
		// onClick then refuses to send.
		thermost = null;
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof SbtThermostat) {
			thermost = (SbtThermostat) dev.com_udp_info.device_info;
		}
		if (thermost == null) {
			tvMain.setText("");
			tvDesc.setText(R.string.sys_dev_offline);
			return;
		}
		tvMain.setText(thermost.temp + "℃");
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		tvDesc.setText(devType != null ? devType.getShortcutDevDesc(this, dev) : "");
		String[] modes = getResources().getStringArray(R.array.sport_modes);
		// A negative mode, or one with no entry in the sport_modes array, shows the generic mode
		// text instead of indexing past the array.
		btnMode.setText(thermost.mode >= 0 && thermost.mode < modes.length ? modes[thermost.mode]
				: getString(R.string.cmac_mode));
		btnPower.setText(thermost.onoff ? R.string.cmac_power_shutdown : R.string.cmac_power_turn_on);
	}

	@Override
	public void onClick(View v) {
		if (thermost == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		// Starting from the current state means only the tapped field changes; fan_speed is always
		// sent back as reported.
		SbtCtrlWork work = new SbtCtrlWork();
		work.onoff = thermost.onoff;
		work.mode = thermost.mode;
		work.temp = thermost.temp;
		work.fan_speed = thermost.fan_speed;
		int id = v.getId();
		if (id == R.id.btn_dev_ctrl_power) {
			work.onoff = !work.onoff;
		} else if (id == R.id.btn_dev_ctrl_mode) {
			// Cycles the mode through 0, 1, 2, 3: for example, mode 3 gives (3 + 1) % 4 = 0.
			work.mode = (byte) ((work.mode + 1) % 4);
		} else if (id == R.id.btn_dev_ctrl_minus && work.temp > TEMP_MIN) {
			work.temp--;
		} else if (id == R.id.btn_dev_ctrl_plus && work.temp < TEMP_MAX) {
			work.temp++;
		}
		int[] handles = MyUtils.isArrayEmpty(mGroupHandles) ? new int[] { handle } : mGroupHandles;
		int ret = 0;
		for (int h : handles) {
			// Results are ORed, so a nonzero result from any member gives one failure alert, and
			// which member failed is not kept.
			ret |= CLib.ClSbtCtrlStat(h, work);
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
			// checkStatus gets this page's handle, not the objHandle of the event.
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}
}
