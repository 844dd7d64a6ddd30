/*
 * Builds the settings list for a sound-and-light alarm device. onProvideItems adds a single
 * alarm-settings row only when initDefaultSlaveInfo succeeds. That row opens
 * SoundLightSettingsActivity with the device handle. onResume records the leave-history flag for
 * the device once slaveInfo is set.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.soundlight.SoundLightSettingsActivity;

import java.util.ArrayList;

/**
 * 声光报警器设置界面
 */
public class SoundlightSmartSettingsActivity extends BaseSmartSettingsActivity {
	
	@Override
	protected UIType obtainUIType() {
		return null;
	}


	@Override
	protected boolean isAddCommItems() {
		return true;
	}


	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		
		// When the device info cannot be set up the list stays empty.
		if (initDefaultSlaveInfo()) {
		    SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_soundlight_alarm_setting), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                
                @Override
                public void onSelected(View v, String t1, String t2) {
                    Intent intent = new Intent(mActivity, SoundLightSettingsActivity.class);
                    intent.putExtra("handle", mHandle);
                    startActivity(intent);
                }
            });
		    // The single row is both first and last, so both flags are true.
		    item.setTitleMsg(getString(R.string.device_control), null, true, true, null);
		    items.add(item);
		   
		}
		
		return items;
	}


    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while slaveInfo is null, so nothing is recorded for a device that was never
        // resolved.
        if (slaveInfo != null) {
            HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
        }
    }


    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }


    /**
     * Left empty: this screen reads nothing from the extras.
     */
    @Override
    protected void obtainExtrasData(Bundle data) {
        
    }
}
