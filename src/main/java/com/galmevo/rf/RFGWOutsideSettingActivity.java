/*
 * Builds one settings row per WAN port of a gateway. onProvideItems walks
 * devInfo.com_udp_info.wan_config.config and adds a right-arrow row, titled ethernet or Wi-Fi, for
 * each non-null port entry. A tap on a row opens RFGWNetworkSettingsActivity with that port's show
 * type in the bundle. isAddCommItems returns false to turn off the common items, and no extras are
 * read.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanPhyConfig;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;

/**
 * 外网设置页面: for a gateway with two WAN ports, one row per port (wired, Wi-Fi), each opening the
 * network settings page for that port.
 */
public class RFGWOutsideSettingActivity extends BaseSmartSettingsActivity {

	@Override
	protected void initUIParams() {
		setTitle(getString(R.string.rf_gw_s4_outside_setting));
	}

	@Override
	protected boolean isAddCommItems() {
		return false;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_GATEWAY;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// Missing device info or UDP info gives an empty list rather than a failure, and so does a
		// missing WAN config just below.
		if (!initDefaultDevInfo() || devInfo.com_udp_info == null) {
			return items;
		}
		CommWanConfig wanConfig = devInfo.com_udp_info.wan_config;
		if (wanConfig == null || wanConfig.config == null) {
			return items;
		}
		for (CommWanPhyConfig phyConfig : wanConfig.config) {
			if (phyConfig == null) {
				continue;
			}
			// The network page shows a port by its phy type: 1 wired, 2 Wi-Fi.
			final int showType = phyConfig.wan_phy_type == RFGWNetworkSettingsActivity.NETWORK_TYPE_OUTSIDE
					? RFGWNetworkSettingsActivity.NETWORK_TYPE_OUTSIDE : RFGWNetworkSettingsActivity.NETWORK_TYPE_WIFI;
			// Any phy type other than NETWORK_TYPE_OUTSIDE, unknown values included, is titled and
			// opened as Wi-Fi.
			String title = getString(showType == RFGWNetworkSettingsActivity.NETWORK_TYPE_OUTSIDE
					? R.string.rf_gw_s4_outside_ethernet : R.string.rf_gw_s4_outside_wifi);
			items.add(SmartSettingsItem.buildRightMoreItem(title, null, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							Bundle bundle = new Bundle();
							// showType is final per loop pass, so each row's listener sends its
							// own port's type.
							bundle.putInt(RFGWNetworkSettingsActivity.SHOWTYPE, showType);
							gotoPage(RFGWNetworkSettingsActivity.class, bundle);
						}
					}));
		}
		return items;
	}
}
