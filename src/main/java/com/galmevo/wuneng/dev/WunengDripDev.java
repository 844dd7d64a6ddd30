/*
 * Drip-irrigation variant of the Wi-Fi plug that keeps all WunengDev behaviour and changes only
 * the shortcut drawable and the fallback list icon; an equipment-specific icon still takes
 * priority.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

/**
 * 物能WIFI滴灌设备
 */
public class WunengDripDev extends WunengDev {

	public WunengDripDev(WunengInfo info) {
		super(info);
	}
	
	@Override
	public void createLauncher(@NonNull String iconName) {
		boolean result = new LauncherHelper(iconName, R.drawable.wung_ic_launcher_drawable_wifi_jnb, new LauncherHelper.Builder()
				.setDeviceSn(getSn())).create();
		LauncherHelper.showCreateToast(result);
	}

	@Override
	public int getIconRid() {
		return getEquipIconRid() != 0 ? getEquipIconRid() : R.drawable.wung_dev_icon_wifi_jnb;
	}
}
