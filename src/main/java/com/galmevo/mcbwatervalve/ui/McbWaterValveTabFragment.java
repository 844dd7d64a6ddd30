/*
 * Tabbed page for one valve with four tabs: control panel, timers, history and settings.
 * showThisPage opens it for a device handle; when opened from a notification, the history tab is
 * preselected. Selecting a tab adjusts the control bar: the back button appears only on the first
 * tab and the add button only on the timer tab. initDatas checks the device type and sets the page
 * title to the device's display name.
 */
package com.galmevo.mcbwatervalve.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mcbwatervalve.R;
import com.galmevo.mcbwatervalve.dev.McbWaterValveSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class McbWaterValveTabFragment extends BaseTabFragment {
    private static final int MAX_TAB_SIZE = 4;
    private McbWaterValveSlave mWaterValveSlave =null;

    public static void showThisPage(@NonNull Context context, int handle, boolean isFromNotify) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (isFromNotify) {
            // Names the tab to show first, so a notification lands on the history tab.
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, McbWaterValveTabFragment.class,
                bundle);
    }


    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The capacity matches the four tabs added below. The control tab must stay at index 0,
        // which onTabItemSelected relies on.
        List<TabItemData> tabList = new ArrayList<>(MAX_TAB_SIZE);
        tabList.add(new TabItemData(McbWaterValveControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        tabList.add(TimerModule.buildTabItem());
        tabList.add(HistoryRecordModule.buildTabItem());
        tabList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabList;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // The timer tab is recognised by comparing its label with the timer string, not by index,
        // so this depends on the timer tab using that text.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItem.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add-timer dialog, hosted by this fragment.
                    CommTimerListFragment.openAddTimerDialog(McbWaterValveTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A device of any other type, or null, fails here before the title is set.
        if (!(dev instanceof McbWaterValveSlave)) {
            return false;
        }

        mWaterValveSlave = (McbWaterValveSlave) dev;
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mWaterValveSlave));

        return mWaterValveSlave != null;
    }


}
