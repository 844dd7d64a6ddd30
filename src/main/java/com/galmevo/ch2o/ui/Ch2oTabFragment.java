/*
 * Hosts the CH2O device page as tabs: the control panel, history, a chart tab only when the status
 * supports curves, and device settings. initDatas binds the device status and sets the title bar
 * to the device's display name or a default; getTabItemData reads mCh2oStat, so it relies on
 * initDatas having succeeded first. Selecting the first tab shows a back button, and any other tab
 * clears the left side of the bar.
 */
package com.galmevo.ch2o.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class Ch2oTabFragment extends BaseTabFragment {
    /**
     * Initial list capacity; there are at most four tabs.
     */
    private static final int DEF_TAB_SIZE = 4;

    /** CH2O状态 仓库 */
    private ClibCh2oStat mCh2oStat;

    /**
     * Builds the page arguments: the device handle, a true flag, and, when isShowHis is set, the
     * history tab's class name under the tab-index key. It then opens the page as single-top.
     */
    public static void showThisPage(@NonNull Context context, int hdl, boolean isShowHis) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", hdl);
        data.putBoolean("bf.k.st", true);
        if (isShowHis){
            data.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, Ch2oTabFragment.class, data);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> items = new ArrayList<>(DEF_TAB_SIZE);
        items.add(new TabItemData(Ch2oControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        items.add(HistoryRecordModule.buildTabItem());
        // The chart tab is optional, so index 2 holds either the chart tab or the settings tab.
        if (mCh2oStat.isSupportCurve()) {
            items.add(new TabItemData(Ch2oChartFragment.class, R.drawable.ch2o_tab_chart, R.string.ch2o_tab_chart));
        }
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof McbCh2oSlave)) {
            return false;
        }
        McbCh2oSlave dev;
        dev = (McbCh2oSlave) baseDev;
        mCh2oStat = dev.getCh2oStat();

        String showName = UiUtils.Dev.getDevShowName(baseDev);
        // An empty display name falls back to the default CH2O device name.
        if (SysUtils.Text.isEmpty(showName)) {
            showName = ThemeManager.getString(R.string.ch2o_dev_name);
        }
        mCtrlBarHelper.setTitle(showName);

        return mCh2oStat != null;

    }

    @Override
    protected void onTabItemSelected(TabItemLayout mTabItemSelect) {
        // Only the tab at index 0 gets the back button.
        boolean displayBack = mTabItemSelect.getIndex() == 0;
        if (displayBack) {
            // 第一个 Item 显示返回键
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
