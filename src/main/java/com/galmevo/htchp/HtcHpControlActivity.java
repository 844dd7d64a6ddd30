/*
 * Heat-pump control screen on a shared simple layout. refresh looks up the device by the intent's
 * handle, takes its HtcHp state and fills the temperature, description, mode and power texts. A
 * click builds a config from the current one, changes one field and sends the whole config through
 * CLib.ClTbCtrlStat. onClick does not call refresh; the texts change only when a device callback
 * runs refresh.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpUserConfig;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 热泵的控制界面: 开关, 模式(0自动, 1制冷, 2除湿, 3送风, 4制热), 设定温度; 每次发送整个用户配置
 */
public class HtcHpControlActivity extends BaseActivity implements View.OnClickListener {

	private int handle;
	private DevInfo dev;
	private HtcHp htcHp;

	private TextView tvMain;
	private TextView tvDesc;
	private Button btnMode;
	private Button btnPower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, handle stays 0.
			handle = extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_simple_dev_ctrl);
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
		setTitle(WuDev.getWuDevName(dev));
		htcHp = null;
		// State is taken only when the device's UDP info holds an HtcHp; otherwise htcHp stays
		// null.
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof HtcHp) {
			htcHp = (HtcHp) dev.com_udp_info.device_info;
		}
		if (htcHp == null || htcHp.u_config == null) {
			// htcHp is nulled also when only u_config is missing, so onClick's single null check
			// covers both cases and shows the offline toast.
			htcHp = null;
			tvMain.setText("");
			tvDesc.setText(R.string.sys_dev_offline);
			return;
		}
		tvMain.setText(MyUtils.getDisplayTemp(this, htcHp.u_config.temp) + MyUtils.getTempUintString(this));
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		tvDesc.setText(devType != null ? devType.getDevDescText(this, dev) : "");
		btnMode.setText(htcHp.getModeDesc());
		// The button names the action a press will take: the shutdown text while on, the turn-on
		// text while off.
		btnPower.setText(htcHp.u_config.onoff ? R.string.cmac_power_shutdown : R.string.cmac_power_turn_on);
	}

	@Override
	public void onClick(View v) {
		if (htcHp == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		// A new config is built from the current one and edited, so the sent config differs from
		// the device's state only in the clicked field.
		HtchpUserConfig cfg = new HtchpUserConfig(htcHp.u_config);
		int id = v.getId();
		if (id == R.id.btn_dev_ctrl_power) {
			cfg.onoff = !cfg.onoff;
		} else if (id == R.id.btn_dev_ctrl_mode) {
			// Mode cycles through five values: 4 wraps to 0.
			cfg.mode = (byte) ((cfg.mode + 1) % 5);
		} else if (id == R.id.btn_dev_ctrl_minus && cfg.temp > 0) {
			// Temperature stays within 0 to Byte.MAX_VALUE (127). A press at a bound leaves it
			// unchanged but still sends the config.
			cfg.temp--;
		} else if (id == R.id.btn_dev_ctrl_plus && cfg.temp < Byte.MAX_VALUE) {
			cfg.temp++;
		}
		// A non-zero return shows a failure toast.
		if (CLib.ClTbCtrlStat(handle, cfg) != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		// These event codes refresh the screen and go to checkStatus with this screen's handle,
		// not objHandle. All other events are ignored.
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
