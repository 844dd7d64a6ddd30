/*
 * Tracks each device's firmware upgrade as a DevUpgradeInfo in a concurrent map keyed by handle,
 * and drives the steps from check to image download to pushing the image into the device. The
 * state codes form one scale: -1 none, 0 can upgrade, 1 downloading, 2 download ready, 5
 * upgrading, 6 complete, 7 failed. Several checks compare ranges of this scale. The isAutoDownload
 * flag picks one of two flows. In auto mode a finished download only announces readiness, and
 * upgrade() later pushes the image. In manual mode the download pushes it at once.
 */
package com.galmevo.wukit.upgrade;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备升级帮助类
 */
class DevUpgradeHelper {
	// 当前升级的状态,用于UI显示升级的状态图标
	static final int UPGRADE_FAILED = 7;
	static final int UPGRADE_COMPLETE = 6;
	static final int UPGRADE_CANUPGRADE = 0;
	// 升级的进度
	private static final int PROGRESS_MAX = 100;
	private static final int PROGRESS_MIN = 0;
	// 升级映像的下载状态
	private static final int NOT_APPLICABLE = -1;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_READY = 2;
	// 设备升级的状态
	private static final int UPGRADING = 5;
	// 当前语言，1：中文
	private static final int LANG_ZH = 1;

	/**
	 * Shared by all devices; it switches every flow below between auto-download and manual
	 * behaviour.
	 */
	private volatile boolean isAutoDownload = true;

	// 单例对象
	private static DevUpgradeHelper mInstance = null;
	// 存储器
	private StoreDir mStoreDir = StoreDir.OUTER;
	private FileHelper mFileHelper = FileHelper.newInstance();
	// 升级状态管理
	private ConcurrentHashMap<Integer, DevUpgradeInfo> mStatMap;
	// 升级事件的触发，用来修改UI显示
	private Handler mUiMsgHandler;

	/**
	 * 单例
	 *
	 * @return 帮助类
	 */
	public static DevUpgradeHelper getInstance() {
		// Created lazily on first call. The constructor builds the Handler on the calling thread,
		// so that thread must own a Looper, and it receives all posted kit events.
		if (mInstance == null) {
			mInstance = new DevUpgradeHelper();
		}
		return mInstance;
	}

	private DevUpgradeHelper() {
		// Every saved image lives in this directory; getSavePath and imgExisted both read it as
		// the current directory.
		mFileHelper.setRootDir(mStoreDir);
		mFileHelper.changeDir(FileHelper.DIR_FMWK_UPGRADE);
		mStatMap = new ConcurrentHashMap<Integer, DevUpgradeInfo>();
		mUiMsgHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// The message carries the event in what, the handle in arg1 and the error or
				// progress in arg2, as packed by dispatchKitEvent.
				ShareData.sKitEventDispatcher.dispatchEvent(msg.what, msg.arg1, msg.arg2);
				return true;
			}
		});
	}

	private boolean checkProgress(int progress) {
		return progress >= PROGRESS_MIN && progress <= PROGRESS_MAX;
	}

	private boolean checkStatCode(int code) {
		// Accepts -1 through 7 inclusive, which covers every state constant defined here.
		return code >= NOT_APPLICABLE && code <= UPGRADE_FAILED;
	}

	private void dispatchKitEvent(int event, int devHandle, int error) {
		Message msg = mUiMsgHandler.obtainMessage(event, devHandle, error);
		mUiMsgHandler.sendMessage(msg);
	}

	private void doDownload(final String url, final String savePath,
							final String fileName, final int devHandle, final boolean isStmUpgrade) {
		// fileName is relative to mStoreDir. savePath is the absolute path built from the helper's
		// current directory, and it is what gets pushed to the device.
		CommHttpsHelper.getInstance().download(url, mStoreDir, fileName, new CallBack<String>() {

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				// A failed download resets progress and returns the device to the can-upgrade
				// state, then tells the UI.
				setDownloadProgress(devHandle, 0);
				setUpgradeStat(devHandle, UPGRADE_CANUPGRADE);
				Log.Upgrade.d("DevUpgrade---下载错误");
				// 下载错误
				dispatchKitEvent(UpgradeEventMapper.KIT_DEV_UPGRADE_DOWNLOAD_FAILED, devHandle, 0);
			}

			@Override
			public void progress(String tag, long current, long total) {
				super.progress(tag, current, total);

				// Long arithmetic runs before the cast: 512 of 2048 bytes gives 51200 / 2048 = 25.
				int progress = (int) (current * 100 / total);
				Log.Upgrade.d("DevUpgrade---下载进度 : %d.", progress);
				setDownloadProgress(devHandle, progress);
				// Per-chunk progress events reach the UI only in manual mode.
				if (!isAutoDownload()) {
					dispatchKitEvent(UpgradeEventMapper.KIT_DEV_UPGRADE_DOWNLOAD_PROGRESS,
							devHandle, progress);
				}

				// At 100 the image counts as ready. Auto mode announces readiness and waits for
				// upgrade(); manual mode also pushes the image to the device right away.
				if (progress >= PROGRESS_MAX) {
					setUpgradeStat(devHandle, DOWNLOAD_READY);
					if (isAutoDownload()) {
						// 下载到本地，通知可以执行升级操作
						dispatchKitEvent(UpgradeEventMapper.KIT_DEV_UPGRADE_READY, devHandle,
								PROGRESS_MAX);
					} else {
						// 下载到本地，通知UI并更新到设备
						dispatchKitEvent(UpgradeEventMapper.KIT_DEV_UPGRADE_IMAGE_READY, devHandle,
								PROGRESS_MAX);
						updateToDev(savePath, devHandle, isStmUpgrade);
					}
				}
			}

			@Override
			public void onSuccess(String result) {
				Log.Upgrade.d("DevUpgrade---下载完成, result : %s.", result);
			}

		});
	}

	private String getSaveFileName(String url) {
		// Prefixes the URL's hash code to its last path segment, so equal URLs map to the same
		// file. For example, .../fw.bin becomes <hashCode>_fw.bin, and the hash may be negative. A
		// URL with no '/' keeps its full text.
		return (url.hashCode() + "_" + url.substring(url.lastIndexOf("/") + 1));
	}

	private synchronized String getSavePath(String fileName) {
		return new StringBuilder(mFileHelper.getCurrentDir().getAbsolutePath())
				.append(File.separator).append(fileName).toString();
	}

	private ClibDevStateUpgrade getUpgradeInfo(int devHandle) {
		// Returns null when the device is offline or has no state info; callers treat that as no
		// firmware available.
		if (ShareData.sDataManager.isOnline(devHandle)) {
			DevStateInfo info = ShareData.sDataManager.getDevStatInfo(devHandle);
			if (info != null) {
				return info.getUpgrade();
			}
		}
		return null;
	}

	private int getUpgradeStat(int devHandle) {
		DevUpgradeInfo info = mStatMap.get(devHandle);
		// A device with no entry reports NOT_APPLICABLE (-1), which is below every other state in
		// range checks.
		return info == null ? NOT_APPLICABLE : info.mUpgradeStat;
	}

	private boolean imgExisted(String fileName) {
		// An image counts as present by exact file name alone.
		String[] names = mFileHelper.getCurrentDir().list();
		if (!SysUtils.Arrays.isEmpty(names)) {
			for (String name : names) {
				if (name.equals(fileName)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isAutoUpgrade(int devHandle) {
		DevUpgradeInfo info = mStatMap.get(devHandle);
		return info != null && info.mAutoUpgrade;
	}

	private boolean isCheckedUpgrade(int devHandle) {
		DevUpgradeInfo info = mStatMap.get(devHandle);
		return info != null && info.isCheckedUpgrade;
	}

	private boolean isUpgraded(int devHandle) {
		return getUpgradeStat(devHandle) == UPGRADE_COMPLETE;
	}

	private void setAutoUpgrade(int devHandle, boolean autoUpgrade) {
		DevUpgradeInfo info = mStatMap.get(devHandle);
		if (info == null) {
			// Creates the entry if missing, so the flag is kept before any state is set.
			info = new DevUpgradeInfo(NOT_APPLICABLE, 0, 0);
			mStatMap.put(devHandle, info);
		}
		info.mAutoUpgrade = autoUpgrade;
	}

	private void setCheckedUpgrade(int devHandle, boolean checked) {
		DevUpgradeInfo info = mStatMap.get(devHandle);
		if (info != null) {
			info.isCheckedUpgrade = checked;
		} else {
			info = new DevUpgradeInfo(NOT_APPLICABLE, 0, 0);
			info.isCheckedUpgrade = checked;
			mStatMap.put(devHandle, info);
		}
	}

	private synchronized void setDownloadProgress(int devHandle, int progress) {
		// Values outside 0..100 are ignored, and nothing is recorded for a handle with no entry.
		if (checkProgress(progress)) {
			DevUpgradeInfo info = mStatMap.get(devHandle);
			if (info != null) {
				info.mDownloadProgress = progress;
			}
		}
	}

	/**
	 *
	 * @Title: updateToDev
	 * @Description: 更新升级资源到设备
	 * @param url
	 *            资源文件路径
	 * @param devHandle
	 *            句柄
	 * @param isStmUpdate
	 *            是否为STM升级
	 */
	private void updateToDev(String url, int devHandle, boolean isStmUpdate) {
		Log.Upgrade.e("prepare to update device, handle=%d, file=%s, isStmUpdate=%s.",
				devHandle, url, isStmUpdate);
		// Runs for an empty path, which the self-upgrade branch of upgrade() passes, or for an
		// existing local file. Otherwise nothing happens and the state stays as it was.
		if (SysUtils.Text.isEmpty(url) || FileHelper.exitFile(url)) {
			int ret = 0;
			if (isStmUpdate) {
				ret = Clib.jniDevStmUpgrade(devHandle, url);
			} else {
				ret = Clib.jniDevUpgrade(devHandle, url);
			}
			Log.Upgrade.d("invoke update image method, ret = %d.", ret);
			// A non-zero native result marks the device failed and notifies the UI. Zero moves it
			// to UPGRADING, after which progress events are stored.
			if (ret != 0) {
				dispatchKitEvent(UpgradeEventMapper.KIT_DEV_UPGRADE_FAILED, devHandle, 0);
				setUpgradeStat(devHandle, DevUpgradeHelper.UPGRADE_FAILED);
				Log.Upgrade.d("升级失败，handle = %d  filepath = %s.", devHandle, url);
			} else {
				setUpgradeStat(devHandle, UPGRADING);
			}
		}
	}

	boolean canUpgrade(int devHandle) {
		// Refreshes the cached device state first so the check sees the latest firmware flags. The
		// main image or the STM image each qualify only with a non-empty release URL.
		ShareData.sDataManager.updateDevStatInfo(devHandle);
		ClibDevStateUpgrade upgrade = getUpgradeInfo(devHandle);
		if (upgrade != null) {
			Log.Upgrade.d("ClibDevStateUpgrade : %s", upgrade);
			if ((upgrade.mCanUpdate && !TextUtils.isEmpty(upgrade.mReleaseUrl)) ||
					(upgrade.mStmCanUpdate && !TextUtils.isEmpty(upgrade.mStmReleaseUrl))) {
				return true;
			}
		}

		return false;
	}

	int checkUpgrade(int devHandle) {
		// Returns -1 without calling native code once a check has succeeded. The flag is set only
		// when the mapped result is 0, so a failed check is retried on the next call.
		if (isCheckedUpgrade(devHandle)) {
			return -1;
		}

		int ret = Clib.jniDevUpgradeCheck(devHandle, LANG_ZH);
		ret = KitRs.clibRsMap(ret);
		setCheckedUpgrade(devHandle, ret == 0);

		Log.Upgrade.d("check dev upgrade handle = %d, ret = %d.", devHandle, ret);

		return ret;
	}

	/**
	 *
	 * @Title: download
	 * @Description: 下载升级资源到本地
	 * @param devHandle
	 *            句柄
	 */
	void download(int devHandle) {
		// 已经在下载过程中
		if (isAutoDownload() && getUpgradeStat(devHandle) >= DOWNLOADING) {
			return;
		}

		// 设备自升级
		if (isAutoUpgrade(devHandle)) {
			//设置升级状态
			setUpgradeStat(devHandle, DOWNLOAD_READY);
			return;
		}

		ClibDevStateUpgrade upgrade = getUpgradeInfo(devHandle);
		if (upgrade != null) {
			String releaseUrl = null;
			boolean isStmUpgrade = false;
			// The main image is chosen over the STM image when both can update.
			if (upgrade.canUpdate()) {
				releaseUrl = upgrade.getReleaseUrl();
			} else if (upgrade.isStmCanUpdate()) {
				releaseUrl = upgrade.getStmReleaseUrl();
				isStmUpgrade = true;
			}
			if (TextUtils.isEmpty(releaseUrl)) {
				return;
			}

			String saveFileName = getSaveFileName(releaseUrl);
			String savePath = getSavePath(saveFileName);

			// 判断下载的升级资源是否已存在本地
			if (imgExisted(saveFileName)) {
				Log.Upgrade.d("已经下载过升级镜像, %s.", savePath);

				// 设置下载状态
				setUpgradeStat(devHandle, DOWNLOAD_READY);
				if (isAutoDownload()) {
					dispatchKitEvent(UpgradeEventMapper.KIT_DEV_UPGRADE_READY, devHandle,
							PROGRESS_MAX);
				} else {
					updateToDev(savePath, devHandle, isStmUpgrade);
				}

				return;
			}

			// 开始下载到本地
			doDownload(releaseUrl, savePath,
					FileHelper.DIR_FMWK_UPGRADE + File.separator + saveFileName, devHandle, isStmUpgrade);
			// The state is set after the download request is issued. The callback later moves it
			// to DOWNLOAD_READY or back to CANUPGRADE.
			setUpgradeStat(devHandle, DOWNLOADING);
		}
	}

	/**
	 *
	 * @Title: getUpgradeProgress
	 * @Description: 获取设备升级进度
	 * @param devHandle
	 *            句柄
	 * @return int 进度
	 */
	int getUpgradeProgress(int devHandle) {
		DevUpgradeInfo info = mStatMap.get(devHandle);
		return info == null ? PROGRESS_MIN : info.mUpgradeProgress;
	}

	/**
	 *
	 * @Title: isAutoDownload
	 * @Description: 是否允许自动下载
	 * @return boolean true为是，反之否
	 */
	boolean isAutoDownload() {
		return isAutoDownload;
	}

	/**
	 *
	 * @Title: isUpgradeReadyForUi
	 * @Description: UI上固件升级是否就绪，true显示“升级”图标
	 * @param devHandle
	 *            句柄
	 * @return boolean true为是，反之否
	 */
	boolean isUpgradeReadyForUi(int devHandle) {
		DevUpgradeInfo info = mStatMap.get(devHandle);

		if (info == null) {
			return false;
		} else {
			// A self-upgrading device shows as ready in every state except UPGRADING and COMPLETE.
			// Other devices need DOWNLOAD_READY in auto mode or CANUPGRADE in manual mode.
			if (info.mAutoUpgrade) {
				return info.mUpgradeStat == UPGRADING
						|| info.mUpgradeStat == UPGRADE_COMPLETE ? false
						: true;
			} else {
				int stat = info.mUpgradeStat;
				return isAutoDownload() ? stat == DOWNLOAD_READY
						: stat == UPGRADE_CANUPGRADE;
			}
		}
	}

	/**
	 *
	 * @Title: isUpgrading
	 * @Description: UI上获取设备是否在升级状态
	 * @param devHandle
	 *            句柄
	 * @return boolean true为是，反之否
	 */
	boolean isUpgrading(int devHandle) {
		int stat = getUpgradeStat(devHandle);
		if (isAutoDownload()) {
			return stat == UPGRADING;
		} else {
			// Manual mode counts states 1 through 5 as upgrading, because there the image is
			// pushed as soon as its download finishes.
			return stat >= DOWNLOADING && stat <= UPGRADING;
		}
	}

	/**
	 *
	 * @Title: setAutoDownload
	 * @Description: 设置允许自动下载标记
	 * @param autoDownload
	 *            标志
	 */
	void setAutoDownload(boolean autoDownload) {
		this.isAutoDownload = autoDownload;
	}

	/**
	 *
	 * @Title: setAutoUpgrade
	 * @Description: 设置设备升级是否是可自升级设备
	 * @param devHandle
	 *            句柄
	 */
	void setAutoUpgrade(int devHandle) {
		DevInfoInterface intef = ShareData.sDataManager.cloneInfoInterface(devHandle);
		// Only WiFi devices with common info update the flag; any other device keeps its previous
		// setting.
		if (intef instanceof WifiDevInfo) {
			ClibWifiDevInfo info = ((WifiDevInfo) intef).mCommonInfo;
			if (info == null) {
				return;
			}

			Log.Upgrade.i("set dev upgrade self flag, handle = %d, flag = %s.",
					devHandle, info.isSupportUpgradeSelf());
			setAutoUpgrade(devHandle, info.isSupportUpgradeSelf());
		}
	}

	/**
	 *
	 * @Title: setUpgradeProgress
	 * @Description: 设置设备升级进度
	 * @param devHandle
	 *            句柄
	 * @param progress
	 *            进度
	 */
	synchronized void setUpgradeProgress(int devHandle, int progress) {
		if (checkProgress(progress)) {
			// Progress is stored only while the state is UPGRADING, so callers must set progress
			// before moving the state to complete.
			if (getUpgradeStat(devHandle) == UPGRADING) {
				DevUpgradeInfo info = mStatMap.get(devHandle);
				if (info != null) {
					info.mUpgradeProgress = progress;
				}
			}
		}
	}

	/**
	 *
	 * @Title: setUpgradeStat
	 * @Description: 设置设备升级状态
	 * @param devHandle
	 *            句柄
	 * @param stat
	 *            状态码
	 */
	synchronized void setUpgradeStat(int devHandle, int stat) {
		// Invalid codes are dropped. A valid code creates the entry if needed and then dispatches
		// event 4 directly on the caller's thread, not through the Handler.
		if (checkStatCode(stat)) {
			DevUpgradeInfo info = mStatMap.get(devHandle);
			if (info != null) {
				info.mUpgradeStat = stat;
			} else {
				info = new DevUpgradeInfo(stat, 0, 0);
				mStatMap.put(devHandle, info);
			}
			// 通知升级状态变化
			ShareData.sKitEventDispatcher.dispatchEvent(4,
					devHandle, 0);
		}
	}

	/**
	 * 开始升级
	 *
	 * @param devHandle 句柄
	 * @return 0为成功，-1为失败
	 */
	public int upgrade(int devHandle) {
		// 判断是否有可升级的固件
		if (!canUpgrade(devHandle) || isUpgraded(devHandle)) {
			Log.Upgrade.d("handle = %d 不可升级.", devHandle);
			return -1;
		}

		// 设备本身可自升级
		if (!isAutoUpgrade(devHandle)) {
			// When the flag is not set, it is read again from the device info before a branch is
			// chosen.
			setAutoUpgrade(devHandle);
		}

		if (isAutoUpgrade(devHandle)) {
			ClibDevStateUpgrade upgrade = getUpgradeInfo(devHandle);
			if (upgrade == null) {
				return -1;
			}

			Log.Upgrade.i("dev self upgrade it, handle = %d, stmUpdate = %s.", devHandle,
					upgrade.isStmCanUpdate());
			// An empty path passes updateToDev's file check, so the native call runs with no local
			// image.
			updateToDev("", devHandle, upgrade.isStmCanUpdate());
			return 0;
		}

		// 设定了自动下载
		if (isAutoDownload()) {
			int stat = getUpgradeStat(devHandle);

			// In auto mode nothing happens until the image is downloaded, yet the call still
			// returns 0.
			if (stat != DOWNLOAD_READY) {
				return 0;
			}
			ClibDevStateUpgrade upgrade = getUpgradeInfo(devHandle);
			if (upgrade == null) {
				return -1;
			}

			String releaseUrl = null;
			boolean isStmUpgrade = false;
			if (upgrade.canUpdate()) {
				releaseUrl = upgrade.getReleaseUrl();
			} else if (upgrade.isStmCanUpdate()) {
				releaseUrl = upgrade.getStmReleaseUrl();
				isStmUpgrade = true;
			}
			Log.Upgrade.d("auto download upgrade, handle = %d, isStmUpdate = %s, url = %s.",
					devHandle, isStmUpgrade, releaseUrl);

			if (TextUtils.isEmpty(releaseUrl)) {
				return 0;
			}
			// 升级
			String savePath = getSavePath(getSaveFileName(releaseUrl));
			updateToDev(savePath, devHandle, isStmUpgrade);
			return 0;
		}

		// 注意，在升级中，不需要下载
		if (isUpgrading(devHandle)) {
			Log.Upgrade.d("handle = %d 正在升级，忽略重复操作", devHandle);
			return -1;
		}

		Log.Upgrade.d("not auto download, prepare to download image.");
		download(devHandle);
		return 0;
	}
}
