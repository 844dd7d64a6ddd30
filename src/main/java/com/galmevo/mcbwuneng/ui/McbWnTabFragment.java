/*
 * Tab page for a McbWunengSlave. showThisPage packs the handle and the electricity flag into a
 * bundle and starts the page single-top. initDatas checks the device type and sets the title.
 * getTabItemData builds the tab list, adding the electricity tab only when the flag is set.
 * onTabItemSelected swaps the title-bar buttons for each tab, and quit returns to the main page.
 */
package com.galmevo.mcbwuneng.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElectricModule;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host for McbWunengSlave devices (the 86 box): control panel, electricity (when the box
 * meters it), timer and device settings.
 */
public class McbWnTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Written by showThisPage and read back from mExtra in getTabItemData.
     */
    private static final String KEY_SUPPORT_ELEC = "key.support.elec";

    public static void showThisPage(Context context, int handle, boolean supportElec) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean(KEY_SUPPORT_ELEC, supportElec);
        // Started single-top, so a page already on top is reused.
        SimpleActivity.startFragmentSingleTop(context, McbWnTabFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev localDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false for any other device type, before the title is set.
        if (!(localDev instanceof McbWunengSlave)) {
            return false;
        }
        String devName = UiUtils.Dev.getDevShowName(localDev);
        // An empty display name falls back to the generic device name.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.mbpg_device_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabs = new ArrayList<>();
        // index 0 is the control panel (onTabItemSelected)
        tabs.add(new TabItemData(McbWnNewControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // The timer tab's position depends on whether this tab is present, so onTabItemSelected
        // finds the timer tab by its text rather than its index.
        if (mExtra.getBoolean(KEY_SUPPORT_ELEC)) {
            tabs.add(ElectricModule.buildTabItem(McbWnElecStatFragment.class));
        }
        tabs.add(TimerModule.buildTabItem());
        tabs.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabs;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Only the control panel, always at index 0, gets the back button. Every other tab clears
        // it.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // The timer tab gets an add button that opens the add-timer dialog for this fragment.
        // Other tabs remove it.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommTimerListFragment.openAddTimerDialog(McbWnTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void quit() {
        // Restores the main page first, then clears the shortcut device.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
