/*
 * Single color-temperature page for the lamp. It reuses the RF light page and changes only where
 * the device and lamp state come from and where the title goes.
 */
package com.galmevo.yinsulight;

import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightSingleCModeActivity;
import com.galmevo.rf.light.RFLightTabActivity;

/**
 * 音速灯(Wi-Fi灯)的单色温界面: 射频灯的单色温页, 取Wi-Fi设备的灯状态
 */
public class YinsuLightSingleCModeActivity extends RFLightSingleCModeActivity {

	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		lampInfo = YinsuLightTabActivity.getLampState(devInfo);
		// With no lamp state, the page shows the offline alert, finishes itself and returns false.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		return lampInfo != null;
	}

	@Override
	protected void refreshTitle() {
		String title = WuDev.getWuDevName(devInfo);
		// A standalone page sets its own title; inside the tab page, the name goes to the tab's
		// title through the static setter.
		if (showTitle) {
			setTitle(title);
		} else {
			RFLightTabActivity.setLigthTabTitle(title);
		}
	}
}
