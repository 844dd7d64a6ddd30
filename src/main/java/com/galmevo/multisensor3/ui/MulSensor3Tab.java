/*
 * Device page for a three-in-one sensor with three tabs in list order: control panel, history
 * records and device settings. showThisPage packs the device handle and flags into a Bundle and
 * opens this fragment single-top through SimpleActivity. When isPrompt is set it also passes the
 * history tab's class name. initDatas accepts only a Mcb3In1SensorSlave and sets the bar title,
 * and onTabItemSelected shows or clears the back button based on the selected tab's index.
 */
package com.galmevo.multisensor3.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class MulSensor3Tab extends BaseTabFragment {
    private static final int TAB_SIZE = 3;

    /**
     * The tab-index key is added only when isPrompt is true, and its value is the history tab's
     * class name; otherwise the Bundle holds just the handle and the flag.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isPrompt) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        if (isPrompt) {
            bd.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(true));
        }
        SimpleActivity.startFragmentSingleTop(context, MulSensor3Tab.class, bd);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // List order fixes each tab's index, and onTabItemSelected relies on the control panel
        // being index 0.
        List<TabItemData> list = new ArrayList<>(TAB_SIZE);
        list.add(new TabItemData(Mul3SnesorControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        list.add(HistoryRecordModule.buildTabItem(true));
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Any other device type, including a null device, returns false before the title is
        // touched.
        if (!(dev instanceof Mcb3In1SensorSlave)) {
            return false;
        }

        // 标题
        String name = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the generic three-in-one device-name string.
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.mul3_device_name);
        }
        mCtrlBarHelper.setTitle(name);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // Only the control panel tab gets a back button; selecting history or settings removes
        // whatever was added on the bar's left side.
        if (tabItemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        }
        else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
