/*
 * Builds the settings screen for an RF door magnet that hangs off a parent device as a slave.
 * initDevInfo takes the auto_on and auto_off guard records from the magnet's private data. Two
 * toggles edit those records in place and post them through cmdHandler, and doSendCmd sends each
 * record to CLib. Alarm, close and reboot items follow; close and reboot appear only when the
 * device reports the matching ability bit. A failure callback of one message type shows a toast
 * and refreshes.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;

/**
 * The command names do not match their use: CMD_TYPE_WIFI_ON carries the unguard (auto_off) record
 * and CMD_TYPE_WIFI_OFF carries the guard (auto_on) record.
 */
public class MagneticSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	private static final int CMD_TYPE_WIFI_ON = 1;
	private static final int CMD_TYPE_WIFI_OFF = 2;
	/**
	 * Read from the launching intent. It defaults to 0, and only the values 6 and 27 change the
	 * item list.
	 */
	private int devType = 0;
	private RFAutoGuardInfo onGuardInfo = null;
	private RFAutoGuardInfo offGuardInfo = null;
	
	/**
	 * Both guard records are taken together or not at all. Values set by an earlier call remain
	 * when a later lookup finds nothing, so the method can still return true then.
	 */
	private boolean initDevInfo() {
	    slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
	    if (slaveInfo != null) {
            if (slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
                devInfo = slaveInfo.dev_info;
                if(slaveInfo.rfdev.dev_priv_data instanceof RFDoorMagnetInfo) {
    		    	RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) slaveInfo.rfdev.dev_priv_data;
    		    	if(doorMagnetInfo.auto_off != null && doorMagnetInfo.auto_on != null) {
    		    		onGuardInfo = doorMagnetInfo.auto_on;
                        offGuardInfo = doorMagnetInfo.auto_off;
    		    	}
    		    }
            }
        }
	    
	    return (onGuardInfo != null && offGuardInfo != null);
	}
	
	@Override
	protected void CallbackHandler(int msgType, int result, int msg) {
		// The base class handles the message first; type 1298 additionally shows a failure toast
		// and reloads state.
		super.CallbackHandler(msgType, result, msg);
		switch(msgType) {
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
		}
	}

	@Override
	protected void doSendCmd(int cmdType, Object data, boolean bCircles) {
		super.doSendCmd(cmdType, data, bCircles);
		
		switch (cmdType) {
	        case CMD_TYPE_WIFI_ON:
	        	// Sends the same object the toggle edited, so its enable field already holds the
	        	// new value. The CLib return value is not checked.
	        	CLib.ClRFCtrlAutoGuard(mHandle, offGuardInfo);
	        	Log.Activity.d(" autoUnLock = " + offGuardInfo.enable);
	        	break;
	        case CMD_TYPE_WIFI_OFF:
	        	CLib.ClRFCtrlAutoGuard(mHandle, onGuardInfo);
	        	Log.Activity.d(" autoGuard = " + onGuardInfo.enable);
	        	break;
		}
	}
	
	@Override
	protected void initUIParams() {
		super.initUIParams();
		setTitleVisibility(false);
	}
	
	@Override
	protected void obtainExtrasData(Bundle extras) {
		super.obtainExtrasData(extras);
		// getInt returns 0 when "devType" is absent.
		devType = extras.getInt("devType");
	}
	
	@Override
	protected String obtainListHead() {
		return getString(R.string.magnet_auto_guard_des);
	}
	
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_MAGNETIC;
	}
	
	/*
	 * 子类实现此函数，以加载当前界面的控件项集。
	 */
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		SmartSettingsItem item;
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		if (!initDevInfo()) {
			return items;
		}
		
		// device types 6 and 27 get no auto guard items
		if (devType != 6 && devType != 27) {
			item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.magnet_unguard),
                    getString(R.string.magnet_unguard_des), offGuardInfo.enable,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                            if (!PermissionManager
                                    .checkPermission(1501)) {
                                // On a denied permission, the immediate refresh redraws the toggle
                                // from device state instead of keeping the user's change.
                                cmdHandler.doRefreshNow();
                            } else {
                                // Set before posting, because doSendCmd reads offGuardInfo itself
                                // rather than the posted data.
                                offGuardInfo.enable = newValue;
                                cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
                            }
                        }
                    });
            // The first toggle starts the "smart control" group, and the next one closes it with
            // setLastItem.
            item.setTitleMsg(getString(R.string.smart_control), null, true, false, null);
            item.setLargeItem(true);
            items.add(item);
			
			item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.magnet_guard),
                    getString(R.string.magnet_guard_des), onGuardInfo.enable,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                            if (!PermissionManager
                                    .checkPermission(1501)) {
                                cmdHandler.doRefreshNow();
                            } else {
                                onGuardInfo.enable = newValue;
                                cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
                            }
                        }
                    });
            item.setLastItem(true);
            item.setLargeItem(true);
            items.add(item);
		}
		
        item = obtainAlarmSetItem();
        // The alarm item always starts the "device control" group, whether or not the guard items
        // were added.
        item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        items.add(item);
        
        if(slaveInfo!=null && slaveInfo.rfdev!=null && slaveInfo.rfdev.isAbilityBitEnable(38)) {
            // The byte argument picks the action sent to the device: 1 for close here, 2 for
            // reboot below.
            item = obtainRfAbilityItem(getString(R.string.dev_close), (byte) 1,
                            getString(R.string.slave_close_sure),
                            getString(R.string.rf_ds_status_close));
            items.add(item);
        }
        
        if(slaveInfo!=null && slaveInfo.rfdev!=null && slaveInfo.rfdev.isAbilityBitEnable(37))
        {
            item = obtainRfAbilityItem(getString(R.string.sys_dev_reroot), (byte) 2,
                            getString(R.string.slave_reboot_sure), getString(R.string.slave_reboot_reboot));
            items.add(item);
        }
        
		return items;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the leave-history-page flag for this handle to true on each resume.
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
	}
}
