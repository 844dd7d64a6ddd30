/*
 * Tabbed page for one smoke sensor, with control, history and settings tabs. showThisPage packs
 * the device handle into the arguments. initDatas looks the handle up and sets the title, failing
 * unless the handle maps to a SmokeSensorSlave. The back button shows only on the first tab.
 */
package com.galmevo.smokesensor.ui;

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
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.smokesensor.R;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SmokeSensorTabFragment extends BaseTabFragment {

    /**
     * showType true adds the history tab's class name under the tab index key, so the page opens
     * on history. With false, no tab is named.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showType) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        if(showType) {
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }

        // Single-top start, so a page already on top is reused rather than stacked.
        SimpleActivity.startFragmentSingleTop(context, SmokeSensorTabFragment.class, args);
    }


    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItemDatas = new ArrayList<>();
        // Tab order matters because onTabItemSelected treats index 0 as this control panel.
        tabItemDatas.add(new TabItemData(SmokeSensorControlFragment.class,
                R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        tabItemDatas.add(HistoryRecordModule.buildTabItem());
        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItemDatas;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing handle, or one belonging to another device kind, makes initialisation fail.
        if (dev == null || !(dev instanceof SmokeSensorSlave)) {
            return false;
        }

        String dname = UiUtils.Dev.getDevShowName(dev);

        // An empty display name falls back to the generic smoke sensor name.
        if(SysUtils.Text.isEmpty(dname)) {
            dname = ThemeManager.getString(R.string.smok_dev_name);
        }

        mCtrlBarHelper.setTitle(dname);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        int index = tabItemLayout.getIndex();
        // Only the first tab (the control panel) gets a back button; the others clear the left bar
        // items.
        if (index == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
