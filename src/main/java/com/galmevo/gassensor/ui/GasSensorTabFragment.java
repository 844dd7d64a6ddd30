/*
 * Opens a tabbed page for one gas sensor device, with control panel, history and device settings
 * tabs. The page checks that the handle refers to a GasSensorSlave, sets the title from the
 * device, and shows a back button only while the first tab is selected.
 */
package com.galmevo.gassensor.ui;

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
import com.galmevo.gassensor.R;
import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class GasSensorTabFragment extends BaseTabFragment {
    
    /**
     * Starts the page as a single-top fragment; when showHisterory is set, the history tab's class
     * name is put under the tab key as well.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showHisterory) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (showHisterory) {
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, GasSensorTabFragment.class, bundle);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // List order sets the tab indexes: the control panel is index 0, which onTabItemSelected
        // relies on when choosing the back button.
        List<TabItemData> datas = new ArrayList<>();
        datas.add(new TabItemData(GasSensorControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        datas.add(HistoryRecordModule.buildTabItem());
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return datas;
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle has no device or the device is not a GasSensorSlave,
        // reporting failure to the base class.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof GasSensorSlave)) {
            return false;
        }
        String devName = UiUtils.Dev.getDevShowName(dev);
        // A blank display name falls back to the default gas sensor name string.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.gasr_dev_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        int index = tabItem.getIndex();
        if (index == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
