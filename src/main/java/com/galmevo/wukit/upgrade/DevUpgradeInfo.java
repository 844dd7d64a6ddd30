/*
 * Mutable per-device record kept in DevUpgradeHelper's map: state code, download and upgrade
 * progress (0 to 100), self-upgrade flag, and whether an upgrade check succeeded.
 */
package com.galmevo.wukit.upgrade;

public class DevUpgradeInfo {
	// 升级状态
	public int mUpgradeStat;
	// 镜像下载进度
	public int mDownloadProgress;
	// 设备升级进度
	public int mUpgradeProgress;
	// 是否自升级
	public boolean mAutoUpgrade;
	// 是否执行过发送检查固件升级
	public boolean isCheckedUpgrade;

	public DevUpgradeInfo(int stat, int downloadProgress,
					int upgradeProgress) {
		this.mUpgradeStat = stat;
		this.mDownloadProgress = downloadProgress;
		this.mUpgradeProgress = upgradeProgress;
		this.isCheckedUpgrade = false;
	}
}
