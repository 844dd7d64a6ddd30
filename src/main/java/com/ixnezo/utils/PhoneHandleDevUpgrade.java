/*
 * Follows one device's firmware upgrade from the phone. It checks for an update, finds or
 * downloads the firmware image, hands it to the native CLib for upload, and tracks the device's
 * events until the upgrade ends or fails. A numeric status field carries the state, and numeric
 * order matters: isUpgrading and startUpdate compare ranges of it. UI calls (download, update)
 * start the work, and native callbacks (filterEvent, upgradingEvent, upLoadingCallBack) move it
 * forward. A static counter of uploading devices is shared by all instances and decides when the
 * shared screen wake lock is released.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BadgeView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.List;

/**
 * 处理手机升级设备相关的业务
 */
public class PhoneHandleDevUpgrade
{

	/**
	 * Receives the device handle when upgradingEvent sees the device come back online after
	 * UPGRADING.
	 */
	public interface UpgradeComplete
	{
		void upgradeCompleteListener(int handle);
	}

	/**
	 * Counts uploads in progress across every instance: incremented when an upload call returns 0,
	 * decremented when the upload completes, fails or moves to UPGRADING; resetScreenLock releases
	 * the wake lock only when it is zero or below.
	 */
	private static int hasUpgradingDevice = 0;
	private DevStateInfo devStateInfo;
	private boolean isUdpDev;
	private boolean isOnline;
	private Context contextApplication;
	private FileUtils fileUtils;
	/**
	 * Shared by all instances together with hasSetKeepScreenOnFlag, so at most one wake lock is
	 * held no matter how many devices upload.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	private static boolean hasSetKeepScreenOnFlag = false;
	private UpgradeComplete upgradeListener;

	private BadgeView devUpIconBadge;
	private long devSn;
	private String strSn;
	private int devHandle;
	private DownloadTask task;
	/**
	 * 90000 ms, that is 90 seconds, after which an online TCP device left in UPGRADING is reset to
	 * NOT_APPLICABLE.
	 */
	public static final int SELF_UPGRADE_OUT_TIME = 90000;

	/***************************************************************************************
	 * 手机升级状态
	 **************************************************************************************/
	public static final int DOWNLOAD_READY = 2;
	/**
	 * Values are ordered: -1 and 0 are idle, 1 to 5 are in progress, and 6 is done; startUpdate
	 * and isUpgrading depend on this order.
	 */
	public static final int NOT_APPLICABLE = -1;
	public static final int DOWNLOADING = 1;
	public static final int UPLOADING = 3;
	public static final int UPGRADING = 5;
	public static final int UPLOAD_READY = 4;
	public static final int UPGRADE_COMPLETE = 6;
	public static final int UPGRADE_CANUPGRADE = 0;
	/**
	 * Return codes from the native update calls and errNo values read by handleSelfUpgradeFail;
	 * only ERR_SELF_NONE (0) means success.
	 */
	private static final int ERR_SELF_NONE = 0;
	private static final int ERR_SELF_CONNECT_SERVER = 1;
	private static final int ERR_SELF_UPGRADING = 2;
	private static final int ERR_SELF_UNKNOW = 3;

	/**
	 * Resets hasCheckedUpdate so the next checkUpInfo queries again, and leaves status at
	 * UPGRADE_CANUPGRADE even when the caller has just set another value.
	 */
	private void showFailedToast()
	{
		AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.htchp_firmware_update_fail));
		hasCheckedUpdate = false;

		status = this.UPGRADE_CANUPGRADE;
		CLib.sendEvent(0, 4, devHandle, 0);
	}

	/**
	 * Records that the device went offline and then came back during UPGRADING; upgradingEvent
	 * treats that sequence as completion.
	 */
	private enum UpgradingState
	{
		na, devOffline, devOnline
	}

	private UpgradingState upState = UpgradingState.na;
	private int status = NOT_APPLICABLE;
	/**
	 * Chosen by the device state; wherever both are tested, canUpdate wins, so one upgrade targets
	 * a single firmware kind.
	 */
	private boolean canUpdate = false;
	private boolean stmCanUpdate = false;
	private int process;// upload进度
	/**
	 * Download percentage, written from the download thread or the UI callback; process holds the
	 * upload percentage.
	 */
	private int download_process;
	private boolean support_self_upgrade;
	/**
	 * Lets checkUpInfo queue only one delayed check until something resets the flag.
	 */
	public boolean hasCheckedUpdate = false;

	/**
	 * Set by setDownLoadCallbackHandler; cleared when the download ends, fails, or resetStatus
	 * runs, so it is notified at most once.
	 */
	private Handler downLoadHandler;

	private File saveDir = null;

	/**
	 * Reads size and sn from the message bundle (0 when absent); what -1 shows a download failure
	 * toast, and what 1 stores size as the download percentage only when a user matches sn.
	 */
	private final class UIHanderCallback implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			String message = null;
			int size = 0;
			long sn = 0;

			if (msg.getData() != null)
			{
				size = msg.getData().getInt("size");
				sn = msg.getData().getLong("sn");
			}
			UserManager um = UserManager.sharedUserManager();
			UserInfo userInfo = um.findUserBySn(sn);

			switch (msg.what)
			{
				case -1:
					message = CLibApplication.getAppContext().getString(R.string.common_bin_download_failed);
					AlertToast.showAlert(CLibApplication.getAppContext(), message);
					break;
				case 1:
					if (userInfo != null)
					{
						download_process = size;
					}
					break;
			}
			return true;
		}
	}

	/**
	 * isUdpDev is true only for an online UDP-controlled device, so isTcpDev means online and not
	 * UDP-controlled; support_self_upgrade stays false when com_udp_info is null.
	 */
	public PhoneHandleDevUpgrade(Context context, DevInfo info)
	{
		contextApplication = context.getApplicationContext();
		fileUtils = new FileUtils(contextApplication);
		devSn = info.sn;
		strSn = MyUtils.FormatSn(devSn);
		devHandle = info.handle;
		isOnline = info.is_online;
		isUdpDev = info.is_udp_ctrl && info.is_online;
		if (info.com_udp_info != null)
			support_self_upgrade = info.com_udp_info.is_support_upgrade_self;
	}

	/**
	 * Returns false and toasts while the owning master device reports a slave upgrading, so only
	 * one upgrade runs at a time under a master.
	 */
	private boolean checkUpdateAndRemind()
	{
		if (isBusy())
		{
			String message = CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading);
			AlertToast.showAlert(CLibApplication.getAppContext(), message);
			return false;
		}
		return true;
	}

	/**
	 * Creates the badge once, on the first icon given; later calls show that same badge even if
	 * given a different view.
	 */
	public void showDevUpViewIconNew(View icon)
	{
		if (devUpIconBadge == null)
		{
			devUpIconBadge = new BadgeView(contextApplication, icon);
			devUpIconBadge.setText("");
		}
		if (!devUpIconBadge.isShown())
		{
			devUpIconBadge.show();
		}
	}

	public void dismissDevUpViewIconNew()
	{
		// Toggles only when the badge is shown, so toggle always hides it here.
		if (devUpIconBadge != null && devUpIconBadge.isShown())
		{
			devUpIconBadge.toggle();
		}
	}

	private String findUpgradeFile(DevStateInfo info, String dirPath)
	{
		String filePath = null;

		if (info == null || TextUtils.isEmpty(dirPath))
			return null;

		File saveRoot = new File(dirPath);
		if (!saveRoot.exists() || !saveRoot.isDirectory())
			return null;

		List<File> files = FileUtils.listPathFiles(saveRoot.getAbsolutePath());

		if (files == null || files.isEmpty())
			return null;

		for (File f : files)
		{
			if (canUpdate)
			{
				if (info.release_url.contains(f.getName()))
				{
					filePath = f.getPath();
					break;
				}
			} else if (stmCanUpdate)
			{
				if (info.stm_release_url.contains(f.getName()))
				{
					filePath = f.getPath();
					break;
				}
			}
		}

		return filePath;
	}

	/**
	 * Builds the key "sub_type-ext_type", for example 3 and 7 give "3-7"; null when the handle is
	 * unknown, which makes startUpdate stop.
	 */
	private String getDevTypeDir()
	{
		String path = null;
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, false);
		if (devInfo != null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(devInfo.sub_type);
			builder.append("-");
			builder.append(devInfo.ext_type);
			path = builder.toString();
		}
		return path;
	}

	/**
	 * Gives <storage root>/<app dir>/upgrade/dev/<formatted sn>, or .../stm/... for the other
	 * kind; the storage root is the SD path when present, else the files path. With neither flag
	 * set, the path ends at upgrade.
	 */
	private String getUpgrateDevPath(long sn)
	{
		String dirFormatSn = MyUtils.FormatSn(sn);

		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(fileUtils.dirForApp());
		pathBuilder.append(File.separator);
		pathBuilder.append("upgrade");

		if (canUpdate)
		{
			pathBuilder.append(File.separator);
			pathBuilder.append("dev");
			pathBuilder.append(File.separator);
			pathBuilder.append(dirFormatSn);
		} else if (stmCanUpdate)
		{
			pathBuilder.append(File.separator);
			pathBuilder.append("stm");
			pathBuilder.append(File.separator);
			pathBuilder.append(dirFormatSn);
		}

		String dirPath = pathBuilder.toString();

		if (fileUtils.hasSD())
			return fileUtils.getSDPATH() + File.separator + dirPath;
		else
			return fileUtils.getFILESPATH() + File.separator + dirPath;

	}

	/**
	 * Same layout as the overload keyed by SN but keyed by device type; startUpdate uses this one,
	 * so devices of one type share a downloaded image.
	 */
	private String getUpgrateDevPath(String devTypeDir)
	{
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(fileUtils.dirForApp());
		pathBuilder.append(File.separator);
		pathBuilder.append("upgrade");

		if (canUpdate)
		{
			pathBuilder.append(File.separator);
			pathBuilder.append("dev");
			pathBuilder.append(File.separator);
			pathBuilder.append(devTypeDir);
		} else if (stmCanUpdate)
		{
			pathBuilder.append(File.separator);
			pathBuilder.append("stm");
			pathBuilder.append(File.separator);
			pathBuilder.append(devTypeDir);
		}

		String dirPath = pathBuilder.toString();

		if (fileUtils.hasSD())
			return fileUtils.getSDPATH() + File.separator + dirPath;
		else
			return fileUtils.getFILESPATH() + File.separator + dirPath;
	}

	/**
	 * Ignores other devices. ERR_SELF_UPGRADING means the device is already upgrading, so status
	 * stays UPGRADING; every other code ends at NOT_APPLICABLE with canUpdate cleared. Both paths
	 * push a refresh.
	 */
	private void handleSelfUpgradeFail(int errNo, int objHandle)
	{
		if (objHandle != devHandle)
		{
			return;
		}
		String message = "";
		switch (errNo)
		{
			case ERR_SELF_CONNECT_SERVER:
				message = contextApplication.getString(R.string.dev_not_connect_server);
				break;
			case ERR_SELF_UPGRADING:
				message = contextApplication.getString(R.string.v3_is_upgrating);
				break;
			case ERR_SELF_UNKNOW:
			default:
				message = contextApplication.getString(R.string.rf_slave_update_failed);
				break;
		}
		AlertToast.showAlert(contextApplication, message);
		if (errNo != ERR_SELF_UPGRADING)
		{
			status = this.NOT_APPLICABLE;
			process = 100;
			canUpdate = false;
			pushUpgradeEvent();
		} else
		{
			status = this.UPGRADING;
			process = 100;
			pushUpgradeEvent();
		}
	}

	public int getCurrentStatus()
	{
		return status;
	}

	/**
	 * Maps a percentage to one of six images in 20-point steps: 45 gives upgrade40, 100 or more
	 * gives upgrade100, and negatives give upgrade0.
	 */
	public int getUpgradeLevel(int process)
	{
		int back_id;
		if (process < 20)
			back_id = R.drawable.upgrade0;
		else if (process < 40)
			back_id = R.drawable.upgrade20;
		else if (process < 60)
			back_id = R.drawable.upgrade40;
		else if (process < 80)
			back_id = R.drawable.upgrade60;
		else if (process < 100)
			back_id = R.drawable.upgrade80;
		else
			back_id = R.drawable.upgrade100;
		return back_id;
	}

	/**
	 * False when no user or master device is found for this handle.
	 */
	public boolean isBusy()
	{
		DevInfo masterDev = null;
		UserManager um = UserManager.sharedUserManager();
		UserInfo userInfo = um.findUserInfoByObjectHandle(devHandle);
		if (userInfo != null)
			masterDev = userInfo.getMasterDeviceInfo();

		if (masterDev != null)
			return masterDev.isSlaveUpgrading();
		return false;
	}

	/**
	 * Routes native events by number; most cases act only in a matching status, so events arriving
	 * out of order are dropped.
	 */
	public void filterEvent(int eventID, int objHandle, int errNo, String vendor_id)
	{
		Log.File.d("filterEvent  event=" + eventID + " obj_handle=" + objHandle + " err_no=" + errNo + " vendor_id="
				+ vendor_id + " status=" + status);
		switch (eventID)
		{
			case 4:
			case 26:
				checkUpInfo(vendor_id);
				break;
			case 39:// 升级包上传进度条回调
				upLoadingCallBack(eventID, objHandle, errNo);
				break;
			case 3:
				// Clears progress and flags before re-checking; hasCheckedUpdate is not reset
				// here, so checkUpInfo only queues a check if the flag was already false.
				process = 0;
				resetStatus();
				stmCanUpdate = false;
				checkUpInfo(vendor_id);
				break;
			case 34:
				devStateInfo = CLib.ClGetDevStateInfo(devHandle);
				// Only a fresh state reporting either firmware kind as updatable marks the device
				// as upgradable.
				if (devStateInfo != null && (devStateInfo.can_update || devStateInfo.stm_can_update))
				{
					status = this.UPGRADE_CANUPGRADE;
					pushUpgradeEvent();
				}
				break;
			case 35:
				if (status == UPGRADING)
				{
					// A nonzero return counts as failure, and showFailedToast then leaves status
					// at UPGRADE_CANUPGRADE.
					if (CLib.ClDevUpdateNow(objHandle) != ERR_SELF_NONE)
					{
						status = this.NOT_APPLICABLE;
						showFailedToast();
					}
				}
				break;
			case 36:
				if (status == UPGRADING)
				{
					status = this.NOT_APPLICABLE;
					showFailedToast();
				}
				break;
			case 37:
				if (status == this.UPLOADING)
				{
					// A TCP device upgrades itself after the upload, so status moves on at once
					// and a 90 s timer on the calling thread's Looper clears UPGRADING if no later
					// event does.
					if (isTcpDev())
					{
						status = this.UPGRADING;
						hasUpgradingDevice--;
						resetScreenLock();
						// 超时后复位升级状态
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								status = NOT_APPLICABLE;
								pushUpgradeEvent();
							}
						}, SELF_UPGRADE_OUT_TIME);
						Log.Activity.i("UPLOADING is TCP device ..." + ":" + isOnline + "," + isUdpDev);
					} else
					{ // 收到应答，升级成功
						// For other devices only errNo 1 counts as the upload finishing; any other
						// value leaves status at UPLOADING.
						if (errNo == 1)
						{
							process = 100;
							status = this.UPGRADING;
							hasUpgradingDevice--;
							resetScreenLock();
							pushUpgradeEvent();
						}
						Log.Activity.i("UPLOADING is UDP device ..." + ":" + isOnline + "," + isUdpDev);

					}
				} else if (status == UPGRADING && !isTcpDev())
				{
					status = this.NOT_APPLICABLE;
					process = 100;
					canUpdate = false;
					pushUpgradeEvent();
					Log.Activity.i("UPGRADING is UDP device ..." + ":" + isOnline + "," + isUdpDev);
					String message = contextApplication.getString(R.string.v3_upgrate_ok);
					AlertToast.showAlert(contextApplication, message);
				}
				break;
			case 38:
				// Reports the failure, then clears hasCheckedUpdate so the check can run again.
				if (status == UPGRADING)
				{
					handleSelfUpgradeFail(errNo, objHandle);
					hasCheckedUpdate = false;
					checkUpInfo(vendor_id);
				}
				break;
			case 2:
			case 11:// 升级失败（断网等）
				// These events matter only during UPLOADING; the upload counter is decremented so
				// the wake lock can be released.
				if (status == this.UPLOADING)
				{
					status = this.NOT_APPLICABLE;
					hasUpgradingDevice--;
					resetScreenLock();
					String message = contextApplication.getString(R.string.v3_upgrate_failed);
					AlertToast.showAlert(contextApplication, message);
					hasCheckedUpdate = false;
				}
				break;
		}
	}

	/**
	 * 判断升级设备是否为在线的TCP设备
	 * 
	 * @return
	 */
	private boolean isTcpDev()
	{
		return isOnline && !isUdpDev;
	}

	private boolean nativeIdentity()
	{
		boolean isLocal = true;
		return isLocal;

	}

	/**
	 * Does nothing without a vendor id or when a check is already queued. The native check runs 3
	 * s later on the calling thread's Looper, and its return value is only logged.
	 */
	public void checkUpInfo(String vendor_id)
	{
		if (hasCheckedUpdate)
			return;
		if (vendor_id == null || vendor_id.length() <= 0)
			return;

		hasCheckedUpdate = true;

		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				Log.File.d("开始检查 " + devSn + " 升级状态...");
				int ret = CLib.ClDevUpgradeCheck(devHandle, 1);
				Log.File.d("ClDevUpgradeCheck ret=" + ret);

			}
		}, 3000);

	}

	public int getProcess()
	{
		// Outside DOWNLOADING and UPLOADING both progress getters report 0 even if stale values
		// remain.
		if (status == this.DOWNLOADING || status == this.UPLOADING)
			return process;
		return 0;
	}

	public int getDownProcess()
	{
		if (status == this.DOWNLOADING || status == this.UPLOADING)
			return download_process;
		return 0;
	}

	public PhoneHandleDevUpgrade refreshUpInfo(DevInfo devInfo)
	{
		// Applies only when both sn and handle match, then attaches this tracker to
		// devInfo.upInfo; returns this either way.
		if (devInfo != null && devSn == devInfo.sn && devHandle == devInfo.handle)
		{
			isOnline = devInfo.is_online;
			isUdpDev = devInfo.is_udp_ctrl && devInfo.is_online;
			if (devInfo.com_udp_info != null)
				support_self_upgrade = devInfo.com_udp_info.is_support_upgrade_self;
			devInfo.upInfo = this;
		}
		return this;
	}

	public void download()
	{
		if (checkUpdateAndRemind())
			getUpfirmeware();
	}

	/**
	 * Sends the same event that showFailedToast sends, so listeners refresh the device's upgrade
	 * display.
	 */
	private void pushUpgradeEvent()
	{
		CLib.sendEvent(0, 4, devHandle, 0);
	}

	public void getUpfirmeware()
	{

		// Reads the state fresh each time; the flags are copied into fields before any path is
		// built because the path and file helpers read them.
		devStateInfo = CLib.ClGetDevStateInfo(devHandle);

		if (devStateInfo == null)
			return;

		Log.File.d("PhoneHandleDevUpgrade--- is_support_upgrade_self = " + support_self_upgrade);

		Log.File.d("PhoneHandleDevUpgrade--- can_update = " + devStateInfo.can_update);

		Log.File.d("PhoneHandleDevUpgrade--- stm_can_update = " + devStateInfo.stm_can_update);

		Log.File.d("PhoneHandleDevUpgrade--- release_url = " + devStateInfo.release_url);

		Log.File.d("PhoneHandleDevUpgrade--- stm_release_url = " + devStateInfo.stm_release_url);

		if ((devStateInfo.can_update || devStateInfo.stm_can_update) && nativeIdentity())
		{
			canUpdate = devStateInfo.can_update;
			stmCanUpdate = devStateInfo.stm_can_update;
			String upgradePath = fileUtils.dirForApp() + File.separator + "upgrade";
			if (isTcpDev())
			{
				// Set before the native call so events 35 to 38 from the device find status at
				// UPGRADING.
				status = this.UPGRADING;
				int ret = invokeTcpUpdate();
				if (ret != ERR_SELF_NONE)
				{
					status = this.NOT_APPLICABLE;
					showFailedToast();
				}
				pushUpgradeEvent();
			} else
			{
				startUpdate(devStateInfo, upgradePath, strSn);
			}
		}

	}

	/**
	 * Targets the first sub-object's handle when there is one, else the device itself; -1 when the
	 * handle is unknown, which the caller reports as a failure.
	 */
	private int invokeTcpUpdate()
	{
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, false);
		if (devInfo == null)
			return -1;
		if (devInfo.objs != null && devInfo.objs.length > 0)
			return CLib.ClSetDevUpdate(devInfo.objs[0].handle);
		return CLib.ClSetDevUpdate(devInfo.handle);
	}

	private void startUpdate(DevStateInfo stateInfo, String rootPath, String path)
	{
		// Refuses to restart once status is DOWNLOADING (1) or later; NOT_APPLICABLE (-1) and
		// UPGRADE_CANUPGRADE (0) pass.
		if (getCurrentStatus() >= this.DOWNLOADING)
			return;

		String devTypeDir = getDevTypeDir();
		if (TextUtils.isEmpty(devTypeDir))
			return;

		String upgradeDir = getUpgrateDevPath(devTypeDir);
		String upgradeFilePath = null;

		upgradeFilePath = findUpgradeFile(stateInfo, upgradeDir);
		// Downloads only when no cached image matches and the device cannot upgrade itself;
		// otherwise it uploads at once, with an empty path for self-upgrade.
		if (TextUtils.isEmpty(upgradeFilePath) && !support_self_upgrade)
		{
			Log.File.d("PhoneHandleDevUpgrade---没有升级文件，开始下载");
			status = this.DOWNLOADING;
			saveDir = new File(upgradeDir);
			Log.File.d("PhoneHandleDevUpgrade---创建存储目录：" + fileUtils.createDir(upgradeDir));
			FileUtils.deleteDirectory(saveDir.getAbsolutePath());
			
			if (canUpdate)
			{
				Log.File.d("PhoneHandleDevUpgrade--- wifi模组下载");
				download(stateInfo.release_url, saveDir, devSn);
			} else if (stmCanUpdate)
			{
				Log.File.d("PhoneHandleDevUpgrade--- 单片机下载");
				download(stateInfo.stm_release_url, saveDir, devSn);
			}
		} else
		{
			status = this.DOWNLOAD_READY;
			Log.File.d("PhoneHandleDevUpgrade---找到升级文件，直接升级，路径：" + upgradeFilePath + ",是否支持自升级：" + support_self_upgrade);
			upgrade(upgradeFilePath);
		}

	}

	/**
	 * Runs the download on a new background thread; the task is kept in a field.
	 */
	private void download(String downloadPath, File saveDir, long sn)
	{
		task = new DownloadTask(downloadPath, saveDir, sn);
		Log.File.d("PhoneHandleDevUpgrade---开始下载");
		new Thread(task).start();
	}

	private boolean upgrade(String filePath)
	{
		boolean state = false;
        // Normalises null to the empty path expected by the native calls when the device upgrades
        // itself.
        if(TextUtils.isEmpty(filePath)) {
            filePath = "";
        }
        if (support_self_upgrade || FileUtils.checkFilePathExists(filePath))
        {
            int ret = -1;
            if (canUpdate)
            {
                Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
                ret = CLib.ClDevUpdateCli(devHandle, filePath);
            } else if (stmCanUpdate)
            {
                Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
                ret = CLib.ClDevStmUpdateCli(devHandle, filePath);
            }
            // ret stays -1 when neither flag is set, which also takes the failure branch.
            if (ret != 0)
            {
                showFailedToast();
                Log.File.d("handle = " + devHandle + "  filepath = " + filePath);
            } else
            {
                status = this.UPLOADING;
                state = true;
                hasUpgradingDevice++;
                keepAllScreenOn();

            }
        }
        return state;
	}

	/**
	 * Runs off the UI thread, yet it writes status and download_process and starts update()
	 * directly.
	 */
	private final class DownloadTask implements Runnable
	{
		private String path;
		private File saveDir;
		private FileDownloader loader;
		private long sn;

		public DownloadTask(String path, File saveDir, long sn)
		{
			this.path = path;
			this.saveDir = saveDir;
			this.sn = sn;
		}

		@Override
		public void run()
		{
			try
			{
				loader = new FileDownloader(contextApplication, path, saveDir, 1);
				loader.download(new DownloadProgressListener()
				{
					@Override
					public void onDownloadSize(int size)
					{
						// Integer percentage: 512000 of 1024000 bytes gives 50; at 100 it starts
						// the upload and drops the handler.
						int process = size * 100 / loader.getFileSize();
						download_process = process;
						Log.File.d("PhoneHandleDevUpgrade---下载进度:" + process);
						if (process >= 100)
						{
							download_process = 100;
							status = DOWNLOAD_READY;
							update();
							downLoadHandler = null;
						}
					}
				});
			} catch (Exception e)
			{
				// Any exception resets status to UPGRADE_CANUPGRADE and sends
				// SF_MSG_DOWNLOAD_FAILED, which UIHanderCallback shows as a toast.
				e.printStackTrace();
				status = UPGRADE_CANUPGRADE;
				download_process = 0;
				resetScreenLock();
				Log.File.d("PhoneHandleDevUpgrade---下载错误");
				
				
				if (downLoadHandler != null)
				{
					downLoadHandler.sendMessage(downLoadHandler.obtainMessage(SF_MSG_DOWNLOAD_FAILED));
					downLoadHandler = null;
				}
			}
		}
	}

	/**
	 * Match the what values handled in UIHanderCallback.
	 */
	private final static int SF_MSG_DOWNLOAD = 1;
	private final static int SF_MSG_DOWNLOAD_FAILED = -1;

	public void keepAllScreenOn()
	{
		// Calls resetScreenLock first, which releases only when no uploads are counted; a
		// bright-screen wake lock is then acquired only if none is held.
		resetScreenLock();
		if (!hasSetKeepScreenOnFlag)
		{
			PowerManager pm = (PowerManager) contextApplication.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Debug");

			// Acquire the lock
			mWakeLock.acquire();
			hasSetKeepScreenOnFlag = true;
		}
	}

	public void resetScreenLock()
	{
		if (mWakeLock != null && hasUpgradingDevice <= 0)
		{
			mWakeLock.release();
			mWakeLock = null;
			hasSetKeepScreenOnFlag = false;
		}
	}

	public void setDownLoadCallbackHandler(Handler handler)
	{
		downLoadHandler = handler;
	}

	/**
	 * Leaves stmCanUpdate, process, hasCheckedUpdate and the static upload counter untouched.
	 */
	public void resetStatus()
	{
		upState = UpgradingState.na;
		status = NOT_APPLICABLE;
		canUpdate = false;
		downLoadHandler = null;
		upgradeListener = null;
	}

	/**
	 * Completion is inferred from event 2 (device offline) followed by event 3 (online) while in
	 * UPGRADING; event 3 without a prior 2 is ignored.
	 */
	public void upgradingEvent(int eventType, int objHandle, int connectCount)
	{
		if (objHandle != devHandle)
			return;
		switch (eventType)
		{
			case 2:
				if (status == this.UPGRADING)
				{
					upState = UpgradingState.devOffline;
				}
				break;
			case 3:
				if (status == this.UPGRADING && upState == UpgradingState.devOffline)
				{
					upState = UpgradingState.devOnline;
					status = this.UPGRADE_COMPLETE;
					if (upgradeListener != null)
						upgradeListener.upgradeCompleteListener(devHandle);
				}
				break;
		}
	}

	public void upLoadingCallBack(int eventid, int objHandle, int pgs)
	{
		// Stores progress in any status, but only in UPLOADING does 100 or more (for example 120,
		// clamped to 100) complete the upload and release the wake lock share.
		process = pgs;
		Log.File.d("PhoneHandleDevUpgrade---升级进度" + process);
		if (status == this.UPLOADING)
		{
			if (process >= 100)
			{
				process = 100;
				hasUpgradingDevice--;
				resetScreenLock();
				status = this.UPGRADE_COMPLETE;
			}
		}
	}

	/**
	 * Relies on saveDir from the download branch of startUpdate and uploads the first file found
	 * there; it mirrors upgrade() but reports failure inline.
	 */
	public boolean update()
	{
		boolean state = false;
		if (checkUpdateAndRemind())
		{
			List<File> files = FileUtils.listPathFiles(saveDir.getAbsolutePath());
			String path;

			if (support_self_upgrade || (files != null && files.size() > 0))
			{
				if (support_self_upgrade)
				{
					path = "";
				} else
				{
					path = files.get(0).getAbsolutePath();
				}
				if (support_self_upgrade || FileUtils.checkFilePathExists(path))
				{
					int ret = -1;
					if (canUpdate)
					{
						Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
						ret = CLib.ClDevUpdateCli(devHandle, path);
					} else if (stmCanUpdate)
					{
						Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
						ret = CLib.ClDevStmUpdateCli(devHandle, path);
					}
					if (ret != 0)
					{
						AlertToast.showAlert(contextApplication,
								contextApplication.getString(R.string.htchp_firmware_update_fail));
						status = this.UPGRADE_CANUPGRADE;
						CLib.sendEvent(0, 4, devHandle, 0);
						state = false;
						Log.File.d("handle = " + devHandle + "  filepath = " + path + " ,support_self_upgrade = "
								+ support_self_upgrade);
					} else
					{
						status = this.UPLOADING;
						state = true;
						hasUpgradingDevice++;
						keepAllScreenOn();
					}
				}

			}
		}
		return state;
	}

	public boolean getCanUpdate()
	{
		return getCurrentStatus() == UPGRADE_CANUPGRADE;
	}

	public boolean getCanShowUpgrade(DevInfo info)
	{
		// Needs the device online, its isUpgradeRead check and the global update-alert setting all
		// true.
		return info != null && info.is_online && info.isUpgradeRead() && Config.getInstance().getUpdateAlert();
	}

	public boolean isUpgrading()
	{
		// True for statuses 1 to 5, DOWNLOADING through UPGRADING; false for -1, 0 and 6.
		return this.status > UPGRADE_CANUPGRADE && this.status < UPGRADE_COMPLETE;
	}
}
