/*
 * Hosts a two-tab page for a temperature/humidity slave: the control panel from
 * TempHumiControlFragment and a settings tab built by DefaultDevSettingImpl. initDatas checks that
 * the handle maps to a TempHumiSlave and sets the title, falling back to a default name when the
 * device's display name is empty. The back button is shown only while the first tab is selected.
 */
package com.galmevo.temphumisensor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class TempHumiTabFragment extends BaseTabFragment {
    private static final int MAX_TAB_SIZE = 2;

    /**
     * Opens the tabs in a SimpleActivity with the handle and the bf.k.st flag set to true.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, TempHumiTabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // List order sets the tab indexes: the control panel is index 0, which onTabItemSelected
        // relies on to show the back button.
        List<TabItemData> items = new ArrayList<>(MAX_TAB_SIZE);
        items.add(new TabItemData(TempHumiControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof TempHumiSlave)) {
            return false;
        }
        String title = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.tmhm_device_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        if (tabItem.getIndex() == 0) {
            // 显示后退按钮
            mCtrlBarHelper.addBackButton();
        } else {
            // 清除按钮
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
