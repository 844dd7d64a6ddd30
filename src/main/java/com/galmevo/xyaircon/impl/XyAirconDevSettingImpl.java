/*
 * Builds the device-settings page for an XyAirconDev. initData lets the base class bind the
 * device, then keeps it as mXyDev and reports success only for that type. provideItemData lays out
 * a device-control section with a Wi-Fi remote reboot row, then a device-info section with info
 * and upgrade-check rows. releaseAll stops shared ring media before the base cleanup.
 */
package com.galmevo.xyaircon.impl;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.xyaircon.R;
import com.galmevo.xyaircon.dev.XyAirconDev;

import java.util.ArrayList;
import java.util.List;

public class XyAirconDevSettingImpl extends DefaultDevSettingImpl {

	private XyAirconDev mXyDev;
	
	@Override
	public boolean initData(@NonNull BaseFragment fragment) {
		super.initData(fragment);

		// instanceof is false for null, so a missing device or one of another type returns false
		// and leaves mXyDev unchanged.
		if (mBaseDev instanceof XyAirconDev) {
			mXyDev = (XyAirconDev) mBaseDev;
			return mXyDev != null;
		}
		return false;
	}

	@Override
	public boolean doCmdAction(int cmdId, Object extra) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public List<BaseHolderData> provideItemData(Void attachPath) {
		List<BaseHolderData> datas = new ArrayList<>();

		// 设备控制
		datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
		datas.add(buildWiFiRemoteReboot());
		
		// 设备信息
		datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
		SimpleNextData devInfo = buildCommDeviceInfoItem(null);
		// These builders may return null; such rows are left out rather than added as null
		// entries.
		if (devInfo != null) {
			datas.add(devInfo);
		}
		SimpleNextData upgrade = buildCommCheckUpgradeItem(mBaseDev);
		if (upgrade != null) {
			datas.add(upgrade);
		}
		
		return datas;
	}

	@Override
	public boolean releaseAll() {
		CommRingHelper.getInstance().releaseMediaPlay();
		return super.releaseAll();
	}
}
