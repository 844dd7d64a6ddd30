/*
 * Receives upgrade events from the native layer for a device handle and turns them into updates on
 * the DevUpgradeHelper singleton and the shared upgrade manager. For a WiFi device handle, the
 * manager's upgrade check runs before the event is examined. Each case then records state or
 * progress on the helper, which stores it per handle and notifies listeners. The boolean result is
 * set per case.
 */
package com.galmevo.wukit.upgrade;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibUpgradeEventHook extends ClibEventHook
{
	private static final int PROGRESS_MAX = 100;
	private static final int PROGRESS_MIN = 0;
	
	public ClibUpgradeEventHook(String name) {
		super(name);
	}

	@Override
	public boolean procEvent(int event, int handle, int error) {
		boolean ret = false;
		DevUpgradeHelper helper = DevUpgradeHelper.getInstance();
		
		// This check runs for every event on a WiFi device handle, whatever the event code.
		if (BsLogicUtils.Business.isWiFiDevHandle(handle)) {
			ShareData.sUpgradeManager.checkUpgrade(handle);
		}
		
		switch (event) {
		case 4:
			// 仅在WIFI网络下自动下载
			ShareData.sUpgradeManager.setAutoDownload(
					SysUtils.Net.getNetState() == NetUtil.NetState.WIFI);
			ShareData.sUpgradeManager.downloadMcbSlaveImgIfPossible(handle);
			
			ret = true;
			break;
			
		case 34:
			Log.Upgrade.e("---升级---proc event DEV_UPGRADE_READY");
			// 1.设置设备是否是可自升级设备
			helper.setAutoUpgrade(handle);
			
			// With auto download on, a device whose firmware state offers no image stops here with
			// true. Otherwise the image download starts and ret stays false. With auto download
			// off, the device is only marked as upgradable.
			if (helper.isAutoDownload()) {
				if (!helper.canUpgrade(handle)) {
					ret = true;
					break;
				}
				// 此时可以升级
				helper.download(handle);
			} else {
				helper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_CANUPGRADE);
				ret = true;
				break;
			}
			
			break;

		case 52:
			Log.Upgrade.d("---升级---proc event : UPGRDE_ERR, handle : %d, error : %d.",
		                handle, error);
			ret = true;
			break;
			
		case 82:
			ShareData.sUpgradeManager.setUpgradeSuccess(handle);
			Log.Upgrade.d("---升级---proc event : RF_UPGRADE_SUCCESSED, handle : %d, error : %d.",
	                handle, error);
			ret = true;
			break;
			
		case 37:
			// Progress must be set before the state turns complete, because the helper stores
			// upgrade progress only while the state is UPGRADING.
			helper.setUpgradeProgress(handle, PROGRESS_MAX);
			helper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_COMPLETE);
			
			Log.Upgrade.d("---升级---proc event : UPGRADE_NOW_OK, handle : %d, error : %d.",
	                handle, error);
			ret = true;
			break;
			
		case 38:
			helper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_FAILED);
			
			Log.Upgrade.d("---升级---proc event : NOW_FAIL, handle : %d, error : %d.",
	                handle, error);
			ret = true;
			break;
			
		case 39:
			boolean isUpgrading = ShareData.sUpgradeManager.isWifiDevUpgrading(handle);
			
			Log.Upgrade.d("---升级进度:%d, isWifiDevUpgrading:%s.",
	                error, isUpgrading);
			
			// Here error carries the progress. For example, 45 stores 45; 100 or more stores 100
			// and marks completion; a negative value changes nothing. All of this applies only
			// while the manager reports an upgrade in progress.
			if (isUpgrading && (error >= PROGRESS_MIN && error < PROGRESS_MAX)) {
				helper.setUpgradeProgress(handle, error);
			} else if (isUpgrading && (error >= PROGRESS_MAX)) {
				helper.setUpgradeProgress(handle, PROGRESS_MAX);
				helper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_COMPLETE);
			}
			ret = isUpgrading;
			break;
			
		case 35:
		case 36:
			Log.Upgrade.d("---升级---proc event : SET_OK OR SET_FAIL, handle : %d, error : %d.",
	                handle, error);
			// These two events are only logged, and ret stays false.
			break;

		default:
			break;
		}
		
		return ret;
	}

}
