/*
 * Builds the settings screen for a lamp whose state arrives as LedeLampInfo inside the device's
 * UDP info. onProvideItems rebuilds the item list from that info on each call. The items are a
 * power switch delay slider, reboot, factory restore, an optional desktop shortcut, Wi-Fi reset,
 * and a restore-on-power toggle. Slider and restore changes go straight to CLib. The restore
 * toggle goes through cmdHandler as CMD_OFFLINE_RESTORE, which doSendCmd handles. sectionDesc and
 * sectionValue are filled in onCreate and must exist before the delay item is built.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSeekBarSection;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * LDLight设备控制界面
 */
public class LedeLightSettingsActivity extends BaseSmartSettingsActivity {
	/**
	 * Command code posted by the restore toggle and matched in doSendCmd.
	 */
	private static final int CMD_OFFLINE_RESTORE = 2;
	private LedeLampInfo mLedeLampInfo = null;
	private LedeLedOnStat mLedOnStat = null;
	/**
	 * Set once the "device control" group header has been placed, so that only the first item of
	 * the group carries it.
	 */
	private boolean addTitle = false;
	private String[] sectionDesc;
	private int[] sectionValue;
	
	/**
	 * Only called when mLedeLampInfo is non-null. The stored delay is mapped back to a slider
	 * index; with delay_onoff 12 the match is index 2, which shows sectionDesc[2].
	 */
	private SmartSettingsItem buildPowerDelaySettingItem(){
		// Stays 0, the first section, when the stored delay matches no entry in sectionValue.
		int sectionIndex = 0;
		byte delayOnoff = mLedeLampInfo.delay_onoff;
		for(int i=0;i<sectionValue.length;i++){
			if(delayOnoff == sectionValue[i]){
				sectionIndex =i;
				}
		}

		// The slider range is 0 to sectionValue.length-1, which is 0..3 here.
		return SmartSettingsItem.buildSeekBarSectionItem(getString(R.string.rf_light_power_switch_delay), 
					sectionDesc[sectionIndex], 
					sectionIndex, 
					sectionValue.length-1, 
					true, 
					new SmartSettingsItem.OnSelectedListener<Integer>() {
						public void onSelected(View view, Integer oldValue,
								Integer newValue) {
							CustomSeekBarSection ss = (CustomSeekBarSection) view;
							 // Reacts only to a finished drag by the user, not to programmatic
							 // updates or intermediate positions.
							 if(ss.isFromUser() && ss.isFinished()) {
								if(newValue>=0 && newValue<sectionValue.length) {
									int ret =  CLib.ClLedeSetDelayOnoff(mHandle, (byte)sectionValue[newValue]);
									// The local copy is updated and the screen refreshed only when
									// CLib returns 0; on any other return the slider is left as
									// is.
									if(ret==0){
										mLedeLampInfo.delay_onoff = (byte)sectionValue[newValue];
										cmdHandler.doRefresh();
									}
								}
							}							
						}
					});
	}
	
	/**
	 * Data that is not a Boolean is treated as false, which disables restore.
	 */
	private void doOfflineRestore(Object data){
		boolean newstat = false;
		if (data instanceof Boolean) {
			newstat = ((Boolean) data).booleanValue();
		}

		LedeLedOnStat onStat = null;
		if (mLedOnStat == null) {
			onStat = new LedeLedOnStat();
		} else {
			// Reuses the on_stat object held by mLedeLampInfo, so that shared object is changed in
			// place before the call.
			onStat = mLedOnStat;
		}

		onStat.enable = newstat;
		// on-state type: 3 when restore is enabled, 1 otherwise
		if (onStat.enable) {
			onStat.type = 3;
		} else {
			onStat.type = 1;
		}

		CLib.ClLEDEOnStateConfig(mHandle, onStat);
	}
	
	@Override
	protected void doSendCmd(int cmdType, Object data, boolean bCircles) {
		// The base class handles the command first; only CMD_OFFLINE_RESTORE is added here.
		super.doSendCmd(cmdType, data, bCircles);
		switch (cmdType) {
        case CMD_OFFLINE_RESTORE:
        	doOfflineRestore(data);
            break;
		default:
			break;
		}
		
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
	protected void obtainExtrasData(Bundle extras) {
		// A missing "immerse" extra counts as false; one flag drives both the adjust and the tab
		// styling.
		boolean immerse = extras.getBoolean("immerse", false);
		setImmerseAdjustEnable(immerse);
		setTabImmerseStyle(immerse);
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_LEDELIGHT;
	}

	/**
	 * Values from an earlier call are kept when com_udp_info or device_info is null. The cast
	 * assumes device_info is a LedeLampInfo. mLedOnStat may still be null if the lamp info carries
	 * no on_stat.
	 */
	private void refreshDevInfo() {
		if (devInfo.com_udp_info != null) {
			if (devInfo.com_udp_info.device_info != null) {
				mLedeLampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
				mLedOnStat = mLedeLampInfo.on_stat;
			}
		}
	}


	private void showRestoreDialog() {
		// Without the permission the method returns with no dialog or message.
		if (!PermissionManager
				.checkPermission(705)) {
			return;
		}

		final CustomSlidDialog sld = CustomSlidDialog.msgDefualtDialog(this);
		sld.setMsg(getString(R.string.slave_restore_sure));
		sld.setTitle(getString(R.string.warn));
		sld.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is dismissed before the blocking CLib call. On success the
						// activity is finished and the toast is shown through mActivity.
						sld.dismiss();
						int ret = CLib.ClSetDevRestoreFactory(mHandle);
						if (ret == 0) {
							finish();
							AlertToast.showAlert(mActivity,
									getString(R.string.sys_dev_restore_ok));
						} else {
							CLib.showRSErro(mActivity, ret);
						}
					}
				});
		sld.setNegativeButton(getString(R.string.slave_reboot_cancel),
				new View.OnClickListener() {
					public void onClick(View v) {
						sld.dismiss();
					}
				});
		sld.show();
	}
	
	/*
	 * 子类实现此函数，以加载当前界面的控件项集。
	 */
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		SmartSettingsItem  item = null;
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// When the base device info cannot be loaded, an empty list is returned and none of the
		// state below is touched.
		if (!initDefaultDevInfo()) {
			return items;
		}
		
		refreshDevInfo();
		// Reset on each rebuild so the header is placed again.
		addTitle = false;
		if (mLedeLampInfo != null && mLedeLampInfo.support_delay_onoff) {
			item = buildPowerDelaySettingItem();
			if (item != null) {
				item.setTitleMsg(getString(R.string.device_control), null,
						true, false, null);
				addTitle = true;
				items.add(item);
			}
		}
		
		item = obtainRebootItem();
		// When the delay item was skipped, the reboot item carries the "device control" header
		// instead.
		if (!addTitle) {
			item.setTitleMsg(getString(R.string.device_control), null, true,
					false, null);
			addTitle = true;
		}
		items.add(item);
		
		item = SmartSettingsItem.buildRightNoneItem(
				getString(R.string.restore_factory), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					public void onSelected(View view, String oldValue,
							String newValue) {
						showRestoreDialog();
					}
				});
		items.add(item);
		
		// Marked as the last item so the group ends here when the shortcut is shown.
		if (Config.getInstance().is_support_desk_short_cut) {
            item = obtainDeskShortcutItem();
            item.setLastItem(true);
            items.add(item);
		}
		
		item = SmartSettingsItem.buildRightNoneItem(getString(R.string.dev_reset_wifi), null,
                null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldValue, String newValue) {
                        UIHelper.showResetDevWifiPage(mActivity, mHandle);
					}
				});
        // Starts a new "parameter adjust" group.
        item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
        items.add(item);
		
		// The restore toggle is shown only when the device reports a valid on_stat.
		if (mLedOnStat != null && mLedOnStat.valid) {
			item = SmartSettingsItem
					.buildSingleChoiceItem(
							getString(R.string.led_regain_setting),
							getString(R.string.led_regain_setting_desc),
							mLedOnStat.enable,
							new SmartSettingsItem.OnSelectedListener<Boolean>() {
								public void onSelected(View view,
										Boolean oldValue, Boolean newValue) {
									if (!PermissionManager
											.checkPermission(1101)) {
										// Refreshing at once redraws the toggle from device state,
										// undoing the user's change.
										cmdHandler.doRefreshNow();
									} else {
										cmdHandler.onHappened(CMD_OFFLINE_RESTORE,
												newValue);
									}
								}
							});
			item.setLastItem(true);
			items.add(item);
		}

		return items;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sectionDesc and sectionValue are parallel: index i of one describes index i of the
		// other, and both are indexed with the same slider position.
		sectionDesc = new String[] {
				getString(R.string.rf_light_power_switch_delay_close),
				getString(R.string.rf_light_power_switch_delay_low),
				getString(R.string.rf_light_power_switch_delay_mid),
				getString(R.string.rf_light_power_switch_delay_high) };
		
		sectionValue = new int[] {0, 8, 12, 20};
		
		super.onCreate(savedInstanceState);
	}
}
