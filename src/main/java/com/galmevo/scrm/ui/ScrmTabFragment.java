/*
 * Hosts the scene remote's page with three tabs: the control panel, the history records and the
 * device settings, in that order. showThisPage puts the handle and a flag into the fragment
 * arguments and starts the page single-top. It can also name the history tab by its class name as
 * the tab to select. initDatas accepts only a ScrmSlave device and sets the bar title to that
 * device's shown name. The back button is added only while tab 0, the control panel, is selected.
 */
package com.galmevo.scrm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景遥控器: 控制, 记录, 设置
 */
public class ScrmTabFragment extends BaseTabFragment {

    /**
     * @param isShowHis 是否打开记录页
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isShowHis) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        if (isShowHis) {
            // The history tab is named through the same module that builds the history tab item at
            // position 1 of the tab list.
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, ScrmTabFragment.class, args);
    }

    @Override
    protected @NonNull List<TabItemData> getTabItemData() {
        List<TabItemData> dataList = new ArrayList<>();
        dataList.add(new TabItemData(ScrmControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        dataList.add(HistoryRecordModule.buildTabItem());
        dataList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return dataList;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof ScrmSlave)) {
            // A missing device, or one of any other type, returns false before the title is set.
            return false;
        }
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Index 0 is the ScrmControlFragment tab, because it is added first in getTabItemData.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
