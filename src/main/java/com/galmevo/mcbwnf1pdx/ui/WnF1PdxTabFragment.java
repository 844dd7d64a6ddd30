/*
 * Builds a five-tab page for a McbWnF1PdxSlave device. getTabItemData supplies the tabs in a fixed
 * order: control panel, monthly electricity, timer, history and settings. initDatas checks that
 * the handle resolves to that device type and sets the title bar. onTabItemSelected changes the
 * title-bar buttons as the user switches tabs. It picks out the control panel by index 0 and the
 * timer tab only by its label text.
 */
package com.galmevo.mcbwnf1pdx.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElectricModule;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class WnF1PdxTabFragment extends BaseTabFragment {
    private static final int MAX_TAB_SIZE = 5;

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData(){
        // Capacity matches the five items added below; the list still grows if more are added.
        List<TabItemData> tabItemDatas = new ArrayList<>(MAX_TAB_SIZE);
        tabItemDatas.add(new TabItemData(WnF1PdxControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        tabItemDatas.add(ElectricModule.buildTabItem(WnF1PdxElecMonthFragment.class));
        tabItemDatas.add(TimerModule.buildTabItem());
        tabItemDatas.add(HistoryRecordModule.buildTabItem());
        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItemDatas;
    }

    @Override
    protected boolean initDatas() {
        // A null lookup result also fails the instanceof test, so any handle that does not map to
        // a McbWnF1PdxSlave makes this return false.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof McbWnF1PdxSlave)) {
            return false;
        }

        String devName = UiUtils.Dev.getDevShowName(dev);
        // Falls back to a fixed string resource when the device has no display name, so the title
        // is not left empty.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.wnf1_slave_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    // TAB 切换的时候会回调
    @Override
    protected void onTabItemSelected(TabItemLayout tab) {
        // Only the first tab, the control panel, gets a back button; switching to any other tab
        // clears the left side of the bar.
        if (tab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        String text = tab.getText();
        // The timer tab is recognised by comparing its label with the timer string resource, so
        // the tab built by TimerModule must keep using that text. That tab gets an add button that
        // opens the add-timer dialog on this fragment. Every other tab has its right-side buttons
        // cleared.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(text)) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(WnF1PdxTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }
}
