/*
 * Shows and toggles one thermostat or a group of them. onCreate resolves the handle, refresh
 * copies the device's TmcYLInfo into the temperature text, scene text and power-button label, and
 * the power button sends the opposite of the shown on/off state. CallbackHandler reruns refresh
 * and checkStatus for event codes 1 to 4 and 11. In group mode every handle gets the command, but
 * the displayed state comes from the single resolved handle.
 */
package com.galmevo.tmc.yilin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 温控器的控制界面: 设定温度, 情景和开关; 群组控制时开关命令发给组内每台设备
 */
public class TmcYLControl extends BaseActivity {

	private int handle;
	private DevInfo dev;
	private TmcYLInfo info;

	private TextView tvMain;
	private TextView tvDesc;
	private Button btnPower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		// With no handle extra, the screen shows the state of the first group member.
		if (handle == 0 && !MyUtils.isArrayEmpty(mGroupHandles)) {
			handle = mGroupHandles[0];
		}
		setContentView(R.layout.page_simple_dev_ctrl);
		// The title stays visible unless the extras explicitly set ShowTitle to false.
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		refresh();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvMain = (TextView) findViewById(R.id.tv_dev_ctrl_main);
		tvDesc = (TextView) findViewById(R.id.tv_dev_ctrl_desc);
		btnPower = (Button) findViewById(R.id.btn_dev_ctrl_power);
		// Only the power button is used, so the layout's minus, plus and mode buttons are hidden.
		findViewById(R.id.btn_dev_ctrl_minus).setVisibility(View.GONE);
		findViewById(R.id.btn_dev_ctrl_plus).setVisibility(View.GONE);
		findViewById(R.id.btn_dev_ctrl_mode).setVisibility(View.GONE);
		btnPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info == null) {
					AlertToast.showAlert(TmcYLControl.this, getString(R.string.sys_dev_offline));
					return;
				}
				// One handle is used when there is no group, and otherwise every group handle is
				// used, each sent the same value taken from the resolved handle's info.
				int[] handles = MyUtils.isArrayEmpty(mGroupHandles) ? new int[] { handle } : mGroupHandles;
				int ret = 0;
				for (int h : handles) {
					// Results are OR-ed, so every handle is still tried, and any nonzero result
					// shows a single failure alert.
					ret |= CLib.ClCtrlTmcYLOnoff(h, !info.onoff);
				}
				if (ret != 0) {
					AlertToast.showAlert(TmcYLControl.this, getString(R.string.common_fail));
				}
			}
		});
	}

	private void refresh() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(mGroupTitle != null ? mGroupTitle : WuDev.getWuDevName(dev));
		// info is cleared each time, so a device that went offline or now reports another info
		// type shows the offline text instead of old values.
		info = null;
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof TmcYLInfo) {
			info = (TmcYLInfo) dev.com_udp_info.device_info;
		}
		if (info == null) {
			tvMain.setText("");
			tvDesc.setText(R.string.sys_dev_offline);
			return;
		}
		tvMain.setText(MyUtils.getDisplayTemp(this, info.temp) + MyUtils.getTempUintString(this));
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		tvDesc.setText(TmcYLInfo.setSceneDesp(this, info.cur_scene) + "  "
				+ (devType != null ? devType.getDevDescText(this, dev) : ""));
		// The label offers the opposite action of the current state, which matches the !info.onoff
		// that the click sends.
		btnPower.setText(info.onoff ? R.string.cmac_power_shutdown : R.string.cmac_power_turn_on);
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
			// Uses the dev that the refresh just above has looked up again.
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}
}
