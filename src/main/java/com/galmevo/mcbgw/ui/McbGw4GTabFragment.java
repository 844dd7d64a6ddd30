/*
 * Supplies the tab list of the 4G gateway screen: device control, the 4G rate page, and the shared
 * default device settings tab, in that order.
 */
package com.galmevo.mcbgw.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.mcbgw.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  4G网关标签页
 */
public class McbGw4GTabFragment extends McbGwTabFragment {

    /**
     * Only sizes the list up front; the number of tabs comes from the add calls below.
     */
    private static final int MAX_TAB_SIZE = 3;

    @NonNull
    @Override
    protected List<BaseTabFragment.TabItemData> getTabItemData() {
        List<BaseTabFragment.TabItemData> itemDatas = new ArrayList<>(MAX_TAB_SIZE);

        itemDatas.add(new BaseTabFragment.TabItemData(McbGwControlFragment.class, R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device));
        itemDatas.add(new BaseTabFragment.TabItemData(McbGw4GRateFragment.class, R.drawable.bsvw_comm_tab_custom, R.string.mbgw_4g_rate));
        itemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return itemDatas;
    }
}
