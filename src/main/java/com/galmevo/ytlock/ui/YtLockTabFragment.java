/*
 * Shows the lock's tabbed page with a control tab, a history tab and a device settings tab. The
 * title is the device's display name, and a back button appears only on the control tab.
 */
package com.galmevo.ytlock.ui;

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
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;

import java.util.ArrayList;
import java.util.List;

/**
 *	门锁，TAB页面
 *
 */
public class YtLockTabFragment extends BaseTabFragment {
    /**
     * Puts the device handle and a true "bf.k.st" flag in the bundle. Only when isHistory is true
     * is the history tab class name from HistoryRecordModule added under "key.tab.idx.name". The
     * page is then started single top through SimpleActivity.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isHistory) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (isHistory) {
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, YtLockTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order here fixes the indexes read in onTabItemSelected: 0 is the control panel, 1
        // the history list and 2 the settings tab.
        List<TabItemData> items = new ArrayList<>();
        items.add(new TabItemData(YtLockControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        items.add(new TabItemData(YtLockHistoryFragment.class, R.drawable.bsvw_comm_tab_history_record, R.string.bsvw_tab_history_record));
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof YtLockSlave)) {
            return false;
        }

        String devName = UiUtils.Dev.getDevShowName(dev);
        // Falls back to the ylck_dev_name string when the device has no display name, so an empty
        // title is not shown.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.ylck_dev_name);
        }
        mCtrlBarHelper.setTitle(devName);

        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        if (item.getIndex() == 0) mCtrlBarHelper.addBackButton();// 控制面板页面，添加返回按钮
        else mCtrlBarHelper.clearLeftAdded();                    // 其他页面，清除返回按钮
    }
}
