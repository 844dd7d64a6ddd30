/*
 * Hosts the fan-lamp device in two tabs, its control panel and the default device settings, and
 * titles the bar with the device's display name. initDatas accepts only a SwitchPanelSlave and
 * falls back to a fixed device name when the display name is empty.
 */
package com.galmevo.switchpanel.ui.yinsu;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 风扇灯tab页
 *
 */
public class SwpnYsFanLampTabFragment extends BaseTabFragment {
    private SwitchPanelSlave mPanelSlave;

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItemDatas = new ArrayList<TabItemData>();
        tabItemDatas.add(new TabItemData(SwpnYsFanLampControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItemDatas;
    }

    @Override
    protected boolean initDatas() {
        BaseDev device = UiShareData.sApiFactory.getDev(mHandle);
        // The instanceof check makes a handle of another device type fail initDatas instead of
        // throwing.
        if(null != device && device instanceof SwitchPanelSlave) {
            mPanelSlave = (SwitchPanelSlave) device;
            String title = UiUtils.Dev.getDevShowName(device);
            if (SysUtils.Text.isEmpty(title)) {
                title = ThemeManager.getString(R.string.swpn_ys_fanlamp_dev_name);
            }
            mCtrlBarHelper.setTitle(title);
            return true;
        }
        return false;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // Tabs are told apart by their label text, so the back button appears only on the control
        // panel tab and the settings tab clears the bar's left side.
        if (ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(tabItemLayout.getText())) {
            mCtrlBarHelper.addBackButton();
        } else if (ThemeManager.getString(R.string.bsvw_tab_device_setting).equals(tabItemLayout.getText())) {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
