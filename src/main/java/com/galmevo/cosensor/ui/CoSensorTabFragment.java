/*
 * Hosts the CO sensor's screen as three tabs for the device identified by a handle: control panel,
 * history records and device settings. showThisPage packs the handle into the launch arguments and
 * can preselect the history tab. initDatas then accepts the page only when that handle resolves to
 * a CoSensorSlave, and it sets the title. Switching tabs adds the back button on the first tab
 * only.
 */
package com.galmevo.cosensor.ui;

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
import com.galmevo.cosensor.R;
import com.galmevo.cosensor.dev.CoSensorSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CoSensorTabFragment extends BaseTabFragment {

    public static void showThisPage(@NonNull Context context, int handle, boolean history) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        //跳转到历史记录tab
        if (history) {
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, CoSensorTabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> items = new ArrayList<>();

        items.add(new TabItemData(CoSensorControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        items.add(HistoryRecordModule.buildTabItem());
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return items;
    }

    @Override
    protected boolean initDatas() {
        boolean ret = false;
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing device, or one of any other class, makes initDatas return false and leaves the
        // title untouched.
        if (dev != null && dev instanceof CoSensorSlave) {
            ret = true;
        }

        if (ret) {
            String title = UiUtils.Dev.getDevShowName(dev);
            // Falls back to the generic CO sensor name when the device has no display name.
            if (SysUtils.Text.isEmpty(title)) {
                title = ThemeManager.getString(R.string.cosr_dev_name);
            }
            mCtrlBarHelper.setTitle(title);
        }
        return ret;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout viewGroup) {
        // Index 0 is the control tab, because getTabItemData adds it first. If the tab order
        // changes, this check must follow.
        if (viewGroup.getIndex() == 0){
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

}
