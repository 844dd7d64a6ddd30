/*
 * Hosts a bolt device's page as three tabs, in order control panel, history and device settings.
 * initDatas checks that the handle names an McbBoltSlave and sets the title to its display name,
 * falling back to a fixed string when that is empty. The launcher can preselect the history tab by
 * its class name.
 */
package com.galmevo.bolt.ui;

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
import com.galmevo.bolt.R;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbBoltTabFragment extends BaseTabFragment {
    private static final int MAX_TAB_SIZE = 3;

    public static void showThisPage(@NonNull Context context, int handle, boolean showHistory) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        if (showHistory) {
            // The tab to open first is named by the history tab's class name.
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }

        SimpleActivity.startFragmentSingleTop(context, McbBoltTabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> datas = new ArrayList<>(MAX_TAB_SIZE);
        datas.add(new TabItemData(McbBoltControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        datas.add(HistoryRecordModule.buildTabItem());
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return datas;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof McbBoltSlave)) {
            return false;
        }
        String title = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.bolt_device_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemView) {
        // Index 0 is the control panel tab, per getTabItemData's order; only it shows a back
        // button.
        if (itemView.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
