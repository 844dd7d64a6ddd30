/*
 * Builds the settings page for a scene-type slave device: a device-control section with one rename
 * row, plus a desktop-shortcut row when the app config supports shortcuts. onProvideItems returns
 * the row list to the base class. The rename row opens a different editor depending on the slave's
 * device and extension types. onResume marks the history page as left for this handle.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.utils.Config;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.chengpu.ChengpuEditActivity;
import com.galmevo.rf.scenecontrol.SceneRenameActivity;

import java.util.ArrayList;

/**
 * 场景基本设置界面
 */
public class SceneSmartSettingsActivity extends BaseSmartSettingsActivity {

    private SmartSettingsItem settingsItem;

    @Override
    protected BaseSmartSettingsActivity.UIType obtainUIType() {
        return null;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {

    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // When the base slave lookup fails, the page shows an empty list rather than building rows
        // whose listener reads slaveInfo.
        if(!initDefaultSlaveInfo())
            return items;
        settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_group_rename), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View v, String oldValue, String newValue) {
                // Device type 30 with extension type 64 opens the scene rename editor. Device type
                // 30 with extension type 99, or any device with extension type 117, opens the
                // Chengpu editor. Any other combination makes the click do nothing.
                if (slaveInfo.dev_type == 30 && 64 == slaveInfo.ext_type) {
                    Intent intent = new Intent(mActivity, SceneRenameActivity.class);
                    intent.putExtra("handle", mHandle);
                    startActivity(intent);
                }else if((slaveInfo.dev_type == 30) && (99 == slaveInfo.ext_type) || (slaveInfo.ext_type == 117)){
                    Intent intent = new Intent(mActivity,ChengpuEditActivity.class);
                    intent.putExtra("handle", mHandle);
                    startActivity(intent);
                }



            }

        });
        settingsItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        items.add(settingsItem);
        // The shortcut row is added only when the shared Config flag is set, so without it the
        // rename row is the only row.
        if(Config.getInstance().is_support_desk_short_cut)
            items.add(obtainDeskShortcutItem(false,true));
        return items;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (slaveInfo != null) {
            HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
        }
    }
}
