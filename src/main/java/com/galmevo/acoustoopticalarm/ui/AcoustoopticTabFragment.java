/*
 * Hosts the tab page of one alarm device, with control, history and device-settings tabs in that
 * order. showThisPage opens it single-top with the handle in its arguments and can preselect the
 * history tab by class name. initDatas checks that the handle resolves to an
 * AcoustoopticAlarmSlave and then sets the title bar.
 */
package com.galmevo.acoustoopticalarm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 声光警报器的主页面Fragment
 * 分为控制、历史、设置页面
 */
public class AcoustoopticTabFragment extends BaseTabFragment {

    /**
     * 跳转到当前页面
     *
     * @param context     请传递原始的activity context
     * @param handle      设备句柄
     * @param isFirstPage true:历史页面,false:其他
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isFirstPage) {
        Bundle opts = new Bundle();
        opts.putInt("bf.k.handle", handle);
        opts.putBoolean("bf.k.st", true);
        if (isFirstPage) {
            // This key is added only when isFirstPage is true; otherwise the bundle has no tab
            // name.
            opts.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, AcoustoopticTabFragment.class, opts);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> dataList = new ArrayList<>();
        dataList.add(new TabItemData(AcoustoopticControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        dataList.add(HistoryRecordModule.buildTabItem());
        dataList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return dataList;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Index 0 is the control tab, the first one added in getTabItemData; only that tab gets a
        // back button, and the other tabs clear the items added on the left of the bar.
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Fails both for an unknown handle and for a device of another type.
        if (dev == null || !(dev instanceof AcoustoopticAlarmSlave)) {
            return false;
        }

        String title = UiUtils.Dev.getDevShowName(dev);
        // Falls back to the generic device name when the device has no display name.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.atal_dev_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }
}
