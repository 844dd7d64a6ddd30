/*
 * Hosts the immersion sensor's tabbed screen: control panel, history and device settings, in that
 * order. showThisPage packs the device handle and flags into a Bundle and opens this fragment
 * single-top. It can also preselect the history tab by its class name. initDatas rejects any
 * device that isn't an McbImsnSlave, then titles the bar with the device's display name or a
 * default name.
 */
package com.galmevo.immersionsensor.ui;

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
import com.galmevo.immersionsensor.R;
import com.galmevo.immersionsensor.dev.McbImsnSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ImsnTabFragment extends BaseTabFragment {

    /**
     * 页面跳转
     * @param context 上下文
     * @param handle 设备句柄
     * @param needShowImsnHis 是否需要打开历史记录界面
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean needShowImsnHis) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        if (needShowImsnHis) {
            // The tab to open first is given by class name, taken from the history module's own
            // tab class.
            bd.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, ImsnTabFragment.class, bd);
    }

    @Override
    protected @NonNull List<TabItemData> getTabItemData() {
        List<TabItemData> itemDataList = new ArrayList<>();
        // 控制面板界面
        itemDataList.add(new TabItemData(ImsnControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // 历史纪录界面
        itemDataList.add(HistoryRecordModule.buildTabItem());
        // 设备设置界面
        itemDataList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return itemDataList;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returning false tells the base fragment that setup failed for a missing or wrong-type
        // device.
        if (dev == null || !(dev instanceof McbImsnSlave)) {
            return false;
        }
        String title = UiUtils.Dev.getDevShowName(dev);
        // A device with no display name falls back to the generic sensor name.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.imsn_dev_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tilSelectedTab) {
        // 只要切换到控制面板,做特殊处理
        if (tilSelectedTab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
