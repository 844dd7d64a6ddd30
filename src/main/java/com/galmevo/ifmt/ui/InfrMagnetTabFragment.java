/*
 * Hosts a device page as three tabs: control panel, history and device settings. showThisPage puts
 * the device handle, a true "bf.k.st" flag and, optionally, the history tab's class name into a
 * Bundle and starts this fragment single-top. initDatas rejects handles that are not
 * InfrMagnetSlave devices and sets the title, falling back to a default name. The back button
 * appears only on the first tab.
 */
package com.galmevo.ifmt.ui;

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
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InfrMagnetTabFragment extends BaseTabFragment {

    /**
     * 显示本页面
     *
     * @param context   调用开启页面的上下文
     * @param handle    被查看的设备句柄
     * @param his       展示历史界面
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean his) {

        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        // Naming the history tab class asks the host to open on that tab instead of the first one.
        if (his) {
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(true));
        }
        SimpleActivity.startFragmentSingleTop(context, InfrMagnetTabFragment.class, bundle);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // Order matters: onTabItemSelected treats index 0 as the control panel tab.
        List<TabItemData> tabs = new ArrayList<>();

        // 控制面板
        tabs.add(new BaseTabFragment.TabItemData(InfrMagnetControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // 历史记录
        tabs.add(HistoryRecordModule.buildTabItem());
        // 设备设置
        tabs.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return tabs;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (null == dev || !(dev instanceof InfrMagnetSlave)) {
            return false;
        }

        String title = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the default name string.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.ifmt_name);
        }

        mCtrlBarHelper.setTitle(title);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // The first (control) tab gets a back button; any other tab has its added left-side
        // controls cleared.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
