/*
 * Hosts the device page as two tabs, the control panel and the default device settings, with the
 * device's display name as the title.
 */
package com.galmevo.lhaircon.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class McbLHAirconTabFragment extends BaseTabFragment {
	
	@Override
	@NonNull
	protected List<TabItemData> getTabItemData() {
		// List order gives tab order.
		List<TabItemData> list = new ArrayList<>();
		list.add(new TabItemData(McbLHAirconControlFragment.class,
				R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
		list.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return list;
	}
	
	@Override
	protected boolean initDatas() {
		BaseDev dev = getBaseDev();
		mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
		// Accepts only a McbLHAirconSlave device; the title is set before this check in any case.
		return dev instanceof McbLHAirconSlave;
	}
	
	@Override
	protected void onTabItemSelected(TabItemLayout selectItem) {
		
	}
}
