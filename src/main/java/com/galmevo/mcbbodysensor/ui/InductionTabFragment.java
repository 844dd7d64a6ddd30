/*
 * Hosts a body sensor device page with three tabs: control panel, history and device settings.
 * showThisPage opens it through SimpleActivity, passing the device handle and, when asked, the
 * history tab's class name to select it. initDatas accepts only a BodySensorSlave and shows its
 * display name, or a default name, as the title; the back button appears only on the first tab.
 */
package com.galmevo.mcbbodysensor.ui;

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
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InductionTabFragment extends BaseTabFragment{



    public static void showThisPage(@NonNull Context context, int handle, boolean showHis) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        if (showHis){
            // The tab index key holds a class name, so the host opens directly on the history tab.
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, InductionTabFragment.class, args);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> datas = new ArrayList<>();
        //控制面板
        datas.add(new TabItemData(
                InductionControlFragment.class,
                R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel
        ));
        //历史记录
        datas.add(HistoryRecordModule.buildTabItem());
        //设置
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return datas;
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Rejects a missing device or one of another type, so the tabs never open on the wrong
        // device.
        if (baseDev == null || !(baseDev instanceof BodySensorSlave)) {
            return false;
        } else {//获取设备名称
            String devName = UiUtils.Dev.getDevShowName(baseDev);
            if(SysUtils.Text.isEmpty(devName)){
                devName = ThemeManager.getString(R.string.bdsr_dev_name);
            }
            mCtrlBarHelper.setTitle(devName);
            return true;
        }
    }

    @Override
    protected void onTabItemSelected(TabItemLayout selectedItem) {
        // Index 0 is the control panel, following the order built in getTabItemData.
        if (selectedItem.getIndex() == 0){
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

}
