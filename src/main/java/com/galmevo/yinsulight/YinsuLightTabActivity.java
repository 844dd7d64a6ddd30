/*
 * Tab container for the lamp, built on the RF light tab page with both control and setting pages
 * shown. getLampState is the single place where every lamp page gets its state from a device.
 */
package com.galmevo.yinsulight;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

/**
 * 音速灯(Wi-Fi灯)的选项卡界面: 射频灯的选项卡, 取Wi-Fi设备的灯状态, 控制和设置两页
 */
public class YinsuLightTabActivity extends RFLightTabActivity {

	/** Wi-Fi设备的灯状态, 没有时为null */
	static YinsuLampState getLampState(DevInfo dev) {
		// Each link is checked, so a null device, missing UDP info or device_info of another type
		// all give null instead of an exception.
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof YinsuLampState) {
			return (YinsuLampState) dev.com_udp_info.device_info;
		}
		return null;
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		// Set after super.getExtraData, so it overrides whatever value the base class read.
		isShowCtrlAndSetting = true;
	}

	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		lampInfo = getLampState(devInfo);
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		return lampInfo != null;
	}

	@Override
	public void initTitle() {
		setTitle(WuDev.getWuDevName(devInfo));
	}

	@Override
	protected Class<?> getControlPage() {
		// Page types 32 and 33 get the single color-temperature page; every other page type gets
		// the color-wheel page.
		if (pageType == 32 || pageType == 33) {
			return YinsuLightSingleCModeActivity.class;
		}
		return YinsuLightControlActivity.class;
	}
}
