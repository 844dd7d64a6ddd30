/*
 * Builds the curtain control screen as three tabs: control panel, timer and device settings. It
 * titles the screen with the device name and, each time a tab is selected, swaps the top bar's
 * left and right buttons to suit that tab.
 */
package com.galmevo.curtain.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘控制页面
 * <p>
 * 这里包含三个界面，一个是控制界面，
 * 一个是定时，最后的一个是设置界面。
 */

public class CurtainTabFragment extends BaseTabFragment implements QuitInterface {
    private static final int TAB_SIZE = 3;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order of the tabs sets the indexes used in onTabItemSelected, so the control panel
        // is index 0.
        List<TabItemData> itemDatas = new ArrayList<>(TAB_SIZE);
        itemDatas.add(new TabItemData(CurtainControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        itemDatas.add(TimerModule.buildTabItem());
        itemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return itemDatas;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Any device that is not a CurtainDev makes initDatas return false.
        if (!(dev instanceof CurtainDev)) {
            return false;
        }

        // 顶部标题
        String devName = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.crtn_dev_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // 返回只有在控制页面才有
        if (item.getIndex() == 0) {
            // The back button shows only on the first tab; every other tab clears the left side of
            // the bar.
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // 添加定时，只有在定时页面才有
        final String timer = ThemeManager.getString(R.string.bsvw_tab_timer);
        // The timer tab is found by comparing its text with the timer string, not by its index.
        // Only that tab gets the add button, which opens the add-timer dialog.
        if (timer.equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(CurtainTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void quit() {
        // Returns to the main page and clears the shortcut device.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
