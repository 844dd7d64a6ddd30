/*
 * Hosts a mul4 slave device on a three-tab screen: the control panel, history records and device
 * settings. showThisPage packs the device handle and options into a Bundle and starts this
 * fragment single-top. initDatas sets the title from the device name and accepts only McbMul4Slave
 * devices, and the back button is shown only on the first tab.
 */
package com.galmevo.mul4.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mul4.R;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class McbMul4TabFragment extends BaseTabFragment {

    public static void showThisPage(@NonNull Context context, int handle, boolean showHistory) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        // When showHistory is set, the history tab's class name is passed under the tab-index key.
        if (showHistory) {
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, McbMul4TabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> dataList = new ArrayList<>();
        // The control panel must stay at index 0, since onTabItemSelected keys the back button on
        // that index.
        dataList.add(new TabItemData(McbMul4CtrlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        dataList.add(HistoryRecordModule.buildTabItem(false));
        dataList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return dataList;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // The title is set before the type check, so it is set even when the check fails.
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        return dev instanceof McbMul4Slave;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
