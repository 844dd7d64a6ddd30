/*
 * Builds a three-tab device page for a door magnet, with a control panel tab, a history tab and a
 * device-settings tab. showThisPage packs the device handle into a bundle and starts this fragment
 * through SimpleActivity. initDatas then looks up the device by mHandle, rejects anything that is
 * not a DoorMagnetSlave, and sets the title. The back button in the control bar is shown only
 * while the first tab is selected.
 */
package com.galmevo.mcbdoormagnet.ui;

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
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class DoorMagnetTabFragment extends BaseTabFragment {
    /**
     * Capacity hint for the list in getTabItemData, matching the three tabs added there.
     */
    private static final int MAX_SIZE_TAB = 3;

    /**
     * When showHistory is true, the history tab's class name is stored under "key.tab.idx.name" so
     * the page opens on that tab. When it is false, that key is left unset. "bf.k.st" is set to
     * true in both cases.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showHistory){
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (showHistory){
            // open directly on the history tab
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, DoorMagnetTabFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when no device exists for the handle or when it is another kind of device,
        // and the title is then never set.
        if (dev == null || !(dev instanceof DoorMagnetSlave)) {
            return false;
        }
        String name = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the localized default door magnet name.
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.drmg_device_name);
        }
        mCtrlBarHelper.setTitle(name);
        return true;
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // The add order fixes the tab indices: 0 is the control panel, 1 is history and 2 is
        // settings. onTabItemSelected relies on index 0 being the control panel.
        List<TabItemData> list = new ArrayList<>(MAX_SIZE_TAB);
        list.add(new TabItemData(DoorMagnetControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        list.add(HistoryRecordModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout layout) {
        // Only the control tab gets a back button. Selecting any other tab clears the left-side
        // additions, which removes it again.
        if (layout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
