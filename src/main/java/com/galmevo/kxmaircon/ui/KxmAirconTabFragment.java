/*
 * Hosts the device's tabs: control, timer and device settings, in that order. initDatas only
 * checks that the handle belongs to a KxmAirconDev and sets the title. When a tab is selected, the
 * toolbar changes: a back button appears on the first tab only, and an add button appears on the
 * tab whose label matches the timer string. quit restores the main page and clears the shortcut
 * device.
 */
package com.galmevo.kxmaircon.ui;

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
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 空新模TAB页面
 */
public class KxmAirconTabFragment extends BaseTabFragment implements QuitInterface {
    private static final int MAX_TAB_SIZE = 3;          /**< TAB最大个数 */

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // The capacity matches the three tabs added below.
        final List<TabItemData> items = new ArrayList<TabItemData>(MAX_TAB_SIZE);
        // 设备控制
        items.add(new TabItemData(
                KxmAirconControlFragment.class,
                R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_dev_setting_device_control));
        // 倒计时定时
        items.add(TimerModule.buildTabItem());
        // 二级设置界面
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected boolean initDatas() {
        final BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // The instanceof test also rejects null. Only this device type may open the tabs.
        if (dev == null || !(dev instanceof KxmAirconDev)) {
            return false;
        }
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
	    // Index 0 is the control tab, the first one added in getTabItemData.
	    if (tabItem.getIndex() == 0) {
		    mCtrlBarHelper.addBackButton();
	    } else {
		    mCtrlBarHelper.clearLeftAdded();
	    }

	    // The timer tab is found by comparing its label with the timer string, not by its index.
	    if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItem.getText())) {
		    mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    CommTimerListFragment.openAddTimerDialog(KxmAirconTabFragment.this);
			    }
            });
	    } else {
		    mCtrlBarHelper.clearRightAdded();
	    }
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
