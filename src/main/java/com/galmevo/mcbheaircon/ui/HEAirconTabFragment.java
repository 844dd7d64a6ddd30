/*
 * Tab host for an HEAirconSlave with two tabs: the control panel fragment and the shared
 * device-settings tab. Before reporting whether the device has the right type, initDatas sets the
 * title bar to the device's display name.
 */
package com.galmevo.mcbheaircon.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbheaircon.R;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class HEAirconTabFragment extends BaseTabFragment {

    @Override
    protected void onTabItemSelected(TabItemLayout newItem) {

    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> fragmentList = new ArrayList<>();
        fragmentList.add(new TabItemData(HEAirconControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        fragmentList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return fragmentList;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        // The title is set before this check, so it is set even when the device is not an
        // HEAirconSlave and false is returned.
        return dev instanceof HEAirconSlave;
    }
}
