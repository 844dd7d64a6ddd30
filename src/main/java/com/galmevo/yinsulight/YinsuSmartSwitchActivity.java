/*
 * Power-only page for the lamp, built on the simple device control layout with every control but
 * the power button hidden. refresh reads the device and its lamp state, and refreshUi shows power
 * on or off. The button toggles lampState.power, sends it to the single handle, and flips it back
 * if the send fails. There is no group handling, and a missing "handle" extra leaves handle at 0.
 */
package com.galmevo.yinsulight;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 音速灯的智能开关界面: 只有开关
 */
public class YinsuSmartSwitchActivity extends BaseActivity {

	private int handle;
	private DevInfo dev;
	private YinsuLampState lampState;

	private TextView tvMain;
	private Button btnPower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_simple_dev_ctrl);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		refresh();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvMain = (TextView) findViewById(R.id.tv_dev_ctrl_main);
		btnPower = (Button) findViewById(R.id.btn_dev_ctrl_power);
		// The layout's description, minus, plus and mode controls are hidden because this page
		// only switches power.
		findViewById(R.id.tv_dev_ctrl_desc).setVisibility(View.GONE);
		findViewById(R.id.btn_dev_ctrl_minus).setVisibility(View.GONE);
		findViewById(R.id.btn_dev_ctrl_plus).setVisibility(View.GONE);
		findViewById(R.id.btn_dev_ctrl_mode).setVisibility(View.GONE);
		btnPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lampState == null) {
					AlertToast.showAlert(YinsuSmartSwitchActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				// Toggled before sending because setLightState sends the whole state. On failure
				// it is toggled back, so lampState again matches the last known device state.
				lampState.power = !lampState.power;
				if (lampState.setLightState(handle) != 0) {
					lampState.power = !lampState.power;
					AlertToast.showAlert(YinsuSmartSwitchActivity.this, getString(R.string.common_fail));
				}
				// Runs on success and on failure, so both labels match lampState after the revert.
				refreshUi();
			}
		});
	}

	private void refresh() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(dev));
		lampState = YinsuLightTabActivity.getLampState(dev);
		refreshUi();
	}

	private void refreshUi() {
		if (lampState == null) {
			// Offline shows only in the main text; the button keeps its last label, and a tap then
			// shows the offline alert.
			tvMain.setText(R.string.sys_dev_offline);
			return;
		}
		tvMain.setText(lampState.power ? R.string.cmac_power_on : R.string.cmac_power_off);
		btnPower.setText(lampState.power ? R.string.cmac_power_shutdown : R.string.cmac_power_turn_on);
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
			// dev has just been reread by refresh, so checkStatus sees the current device.
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}
}
