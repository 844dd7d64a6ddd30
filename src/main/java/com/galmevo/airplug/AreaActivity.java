/*
 * Reuses the equipment list page but fills it with one indexed label for each entry in the
 * device's areas, numbered from 1, without area names.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

/**
 * 红外设备的区域列表(红外标签页)，参数"handle"
 */
public class AreaActivity extends EquipmentListActivity {
    @Override
    protected void refreshList() {
        mAdapter.clear();
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.areas != null) {
            for (int i = 0; i < dev.areas.length; i++) {
                mAdapter.add(getString(R.string.item_index_area, i + 1));
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
