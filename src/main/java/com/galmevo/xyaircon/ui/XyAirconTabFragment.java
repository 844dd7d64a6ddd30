/*
 * Hosts the device page as two tabs, the control panel followed by the shared device-settings tab,
 * and titles it with the device's display name.
 */
package com.galmevo.xyaircon.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.xyaircon.R;
import com.galmevo.xyaircon.dev.XyAirconDev;

import java.util.ArrayList;
import java.util.List;

public class XyAirconTabFragment extends BaseTabFragment {

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>();
        list.add(new TabItemData(XyAirconControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // The title is set before the type check, so it is shown even when initDatas then returns
        // false.
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        // False for a null device or for one of another type.
        return dev instanceof XyAirconDev;
    }
}
