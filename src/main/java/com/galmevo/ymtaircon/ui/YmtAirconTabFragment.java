/*
 * Hosts the device's tabbed page. showThisPage opens it through SimpleActivity with the device
 * handle in a bundle, and getTabItemData supplies three tabs in order: control
 * (YmtAirconControlFragment), timer and device settings.
 */
package com.galmevo.ymtaircon.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.ui.KxmAirconTabFragment;
import com.galmevo.timer.TimerModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调Tab页面。
 */
public class YmtAirconTabFragment extends KxmAirconTabFragment {
    /**
     * Capacity for the three tabs that getTabItemData adds.
     */
    private static final int MAX_TAB_SIZE = 3;

    /** 跳转到该页面
     * @param context context对象
     * @param handle 设备句柄
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        // The handle goes under "bf.k.handle", and "bf.k.st" is set to true.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, YmtAirconTabFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Adds nothing to the inherited setup.
        super.initField();
    }

    @NonNull
    @Override
    protected List<BaseTabFragment.TabItemData> getTabItemData() {
        List<BaseTabFragment.TabItemData> dataList = new ArrayList<>(MAX_TAB_SIZE);
        // 创建控制界面
        dataList.add(new BaseTabFragment.TabItemData(YmtAirconControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_dev_setting_device_control));
        // 创建定时界面
        dataList.add(TimerModule.buildTabItem());
        // 创建设置界面
        dataList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return dataList;
    }
}
