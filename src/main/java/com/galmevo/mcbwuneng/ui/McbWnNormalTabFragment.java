/*
 * Tab container for a normal device page with three tabs: control panel, timer list and device
 * settings. initDatas checks that the handle is a McbNormalWnSlave and sets the title.
 * onTabItemSelected shows a back button only on the first tab and an add button only on the timer
 * tab. quit returns to the main page and clears the shortcut device.
 */
package com.galmevo.mcbwuneng.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbWnNormalTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Capacity hint for the tab list, matching the three tabs added.
     */
    private final static int MAX_TAB_SIZE = 3;
    @Override
    protected boolean initDatas() {
        BaseDev localDev = UiShareData.sApiFactory.getDev(mHandle);
        if (localDev == null || !(localDev instanceof McbNormalWnSlave)) {
            return false;
        }

        String devName = UiUtils.Dev.getDevShowName(localDev);
        // Falls back to a generic device name when the display name is empty.
        if(SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.mbpg_device_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> arrayList = new ArrayList<>(MAX_TAB_SIZE);
        arrayList.add(new TabItemData(McbWnNewControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        arrayList.add(TimerModule.buildTabItem());
        arrayList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return arrayList;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // 控制面板标签显示返回按钮
        if (item.getIndex() == 0) {
            // Tab index 0 is the control panel added first in getTabItemData.
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // The timer tab is recognised by comparing its label with the timer string, so the add
        // button depends on that text matching.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommTimerListFragment.openAddTimerDialog(McbWnNormalTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void quit() {
        // Restores the main page, then clears the shortcut device.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
