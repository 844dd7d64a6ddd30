/*
 * Hosts a three-tab screen for one McbMul6Slave device: control panel, history records and device
 * settings. showThisPage packs the device handle and display flags into a Bundle and opens this
 * fragment through SimpleActivity.startFragmentSingleTop. It can also ask for the history tab to
 * be shown first. initDatas looks the device up by mHandle and refuses to continue unless it is a
 * McbMul6Slave. It then uses the device's display name as the control-bar title. onTabItemSelected
 * shows a back button only on the first tab.
 */
package com.galmevo.multisensor6.ui;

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
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbMul6TabFragment extends BaseTabFragment {

    /**
     * Tab item页最大数量.
     */
    private static final int MAX_SIZE_TAB = 3;

    /**
     * 构造历史记录数据
     */
    private TabItemData buildMul6TabHisData() {
        // 构造历史记录Tab
        Bundle tab3Item = new Bundle();
        // The flag goes into a separate Bundle that setCustomData attaches to the history tab
        // item, not into the fragment arguments.
        tab3Item.putBoolean("k.hrl.use_custom", true);
        TabItemData item = HistoryRecordModule.buildTabItem(McbMul6HisRecdFragment.class);
        item.setCustomData(tab3Item);
        return item;
    }

    /**
     * The handle is stored under "bf.k.handle"; it identifies the device that initDatas later
     * fetches from the API factory.
     */
    public static void showThisPage(@NonNull Context cntx, int handle, boolean showHisRecd) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        // 设置强制开启沉浸式Tab
        args.putBoolean("bf.k.force.tab.immerse", true);
        // 显示历史记录
        if (showHisRecd) {
            // The value is the class name of McbMul6HisRecdFragment, the same class the history
            // tab is built from, so it names that tab. When showHisRecd is false the key is left
            // out.
            args.putString("key.tab.idx.name", McbMul6HisRecdFragment.class.getName());
        }
        SimpleActivity.startFragmentSingleTop(cntx, McbMul6TabFragment.class, args);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // The order of adds fixes the tab indices: 0 is the control panel, 1 is history and 2 is
        // settings. onTabItemSelected depends on the control panel being at index 0.
        List<TabItemData> items = new ArrayList<>(MAX_SIZE_TAB);
        // 第1页 控制面板
        items.add(new TabItemData(McbMul6ControlFragment.class, R.drawable.mul6_tab_panel, R.string.mul6_tab_panel));
        // 第2页 历史记录
        items.add(buildMul6TabHisData());
        // 第3页 设备设置
        items.add(DefaultDevSettingImpl.buildDevSetTabItem(McbMul6DevSettingFragment.class));
        return items;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returning false reports that setup failed when no device exists for the handle or it is
        // another device type; the title is then not set.
        if (dev == null || !(dev instanceof McbMul6Slave)) {
            return false;
        }

        // 获取设备名字
        String showName = UiUtils.Dev.getDevShowName(dev);
        // A device with no display name falls back to the module's default device name string.
        if (SysUtils.Text.isEmpty(showName)) {
            showName = ThemeManager.getString(R.string.mul6_dev_name);
        }
        // 设置设备名字为控制条标题
        mCtrlBarHelper.setTitle(showName);
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        // Called after super.initField() so the immersive-tab setting overrides the base default.
        setImmerseTab(true);
    }

    @Override
    protected void initView() {
        super.initView();
        // 背景透明
        mCtrlBarHelper.setBarBackground(0);
        // 设置Tab没有下划线
        setTabLineColor(ThemeManager.getColor(R.color.comm_transparent));
        // 设置Tab背景颜色
        setTabBackgroundColor(0x66000000);
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Only the first tab, the control panel, gets a back button; leaving it removes whatever
        // was added on the left of the bar.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
