/*
 * Reuses the equipment list page but fills its adapter with one numbered label per scene of the
 * device found by handle.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

/**
 * 红外设备的情景列表(红外标签页)，参数"handle"
 */
public class SceneListActivity extends EquipmentListActivity {
    @Override
    protected void refreshList() {
        // The list is cleared first, so with no device or no scenes it stays empty. Labels are
        // 1-based: three scenes show as items 1, 2 and 3.
        mAdapter.clear();
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.scenes != null) {
            for (int i = 0; i < dev.scenes.length; i++) {
                mAdapter.add(getString(R.string.item_index_scene, i + 1));
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
