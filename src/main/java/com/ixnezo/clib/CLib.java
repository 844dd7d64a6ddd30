/*
 * Keeps the static list of logged-in users and searches it for users, devices and objects while
 * holding the list's lock. It also routes events to the two handlers, shows toasts for failed
 * calls and declares the native entry points. Every Lookup method scans the users in list order
 * and returns the first match, or null when nothing matches. Only UserLookup, and
 * UserLookupbyUsername through it, replaces a cached entry with fresh data from the library.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 动态库(clib)接口
 * <p>
 * The native library is loaded by CLibService. Objects passed in are filled by the native layer.
 * Events reach Java through pumpEvent, which hands them to the handler set by setHandler
 * (CLibService); once processed there, sendEvent passes them on to the handler of the page in
 * front (setServiceHandler). Each message carries the event in a Bundle under "event",
 * "obj_handle" and "err_no".
 */
public class CLib {

	/** msg.what of the events handed to the SDK handler (CLibService.CLIB_HANDLER_WHAT_MERGE) */
	private static final int HANDLER_WHAT_SDK_EVENT = 1;

	/** The phone users known to the library: added at login, removed at logout. */
	public static ArrayList<UserInfo> UserList = new ArrayList<UserInfo>();

	/**
	 * Set by setHandler; the only target of pumpEvent, and null drops the events.
	 */
	private static Handler sdkHandler;
	/**
	 * Set by setServiceHandler; the target of sendMsg and sendEvent and the value isSameHandler
	 * compares against. While it is null, messages are dropped.
	 */
	private static Handler serviceHandler;

	// region 用户与设备查找

	public static void AddUser(UserInfo user) {
		// Removing any entry with the same UserHandle first keeps at most one entry per handle, so
		// logging in again replaces the old UserInfo. The nested synchronized block is reentrant
		// on the same lock.
		synchronized (UserList) {
			removeUserByUserHandle(user.UserHandle);
			UserList.add(user);
		}
	}

	public static void removeUserByUserHandle(int handle) {
		synchronized (UserList) {
			// Walking from the end means remove(i) shifts only entries already checked, so every
			// match is removed. With matches at 1 and 2, index 2 goes first, then index 1.
			for (int i = UserList.size() - 1; i >= 0; i--) {
				if (UserList.get(i).UserHandle == handle) {
					UserList.remove(i);
				}
			}
		}
	}

	/**
	 * The listed user of this handle, with its data read again from the library when it has them.
	 */
	public static UserInfo UserLookup(int handle) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				if (UserList.get(i).UserHandle == handle) {
					// The native call runs while the lock on UserList is held. A null answer keeps
					// the cached entry, which is still returned.
					UserInfo info = ClUserGetInfo(handle);
					if (info != null) {
						// The fresh object replaces the cached one in place, so a reference a
						// caller took earlier keeps the old data.
						UserList.set(i, info);
					}
					return UserList.get(i);
				}
			}
		}
		return null;
	}

	public static UserInfo UserLookupbyUsername(String name) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				// Entries with a null username are skipped, and the match is exact and
				// case-sensitive.
				if (user.username != null && user.username.equals(name)) {
					// Goes through UserLookup so the result is refreshed; the lock is reentrant,
					// and the loop returns right after.
					return UserLookup(user.UserHandle);
				}
			}
		}
		return null;
	}

	public static UserInfo UserLookupbyDeviceHandle(int handle) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				if (user.findDevInfoByHandle(handle) != null) {
					// Returns the cached entry without refreshing it, unlike UserLookup.
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * An int argument picks this handle version, so a serial number must be passed as a long to
	 * reach DevLookup(long).
	 */
	public static DevInfo DevLookup(int handle) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				DevInfo dev = user.findDevInfoByHandle(handle);
				if (dev != null) {
					return dev;
				}
			}
		}
		return null;
	}

	public static DevInfo DevLookup(long sn) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				DevInfo dev = user.findDevInfoBySn(sn);
				if (dev != null) {
					return dev;
				}
			}
		}
		return null;
	}

	/** The device that holds the object (the device itself or one of its slaves) of this handle. */
	public static DevInfo DevLookupbyObjectHandle(int handle) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				// Returns the device, not the object, even when the handle belongs to one of its
				// slaves.
				DevInfo dev = user.findDevInfoByObjHandle(handle);
				if (dev != null) {
					return dev;
				}
			}
		}
		return null;
	}

	public static Obj ObjLookupByHandle(int handle) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				// Returns the object itself, whichever device holds it.
				Obj obj = user.findObjByObjHandle(handle);
				if (obj != null) {
					return obj;
				}
			}
		}
		return null;
	}

	public static Obj ObjLookupBySn(long sn) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				Obj obj = user.findObjByObjSn(sn);
				if (obj != null) {
					return obj;
				}
			}
		}
		return null;
	}

	/** The RF gateways of the user of this handle. */
	public static ArrayList<DevInfo> getAllRFDevInfo(int handle) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>();
		// UserLookup also refreshes the user's cached entry here.
		UserInfo user = UserLookup(handle);
		DevInfo dev = user == null ? null : user.getMasterDeviceInfo();
		// Only the user's master device is checked, so the list is empty or has one entry; it is
		// empty when the user is unknown, has no master, or the master is not an RF gateway.
		if (dev != null && dev.isRFGwDev()) {
			list.add(dev);
		}
		return list;
	}

	// endregion

	// region 事件

	public static void setHandler(Handler handler) {
		// Passing null stops pumpEvent from delivering anything.
		sdkHandler = handler;
	}

	/**
	 * Passing null stops sendMsg and sendEvent from delivering anything.
	 */
	public static void setServiceHandler(Handler handler) {
		serviceHandler = handler;
	}

	public static boolean isSameHandler(Handler handler) {
		// Compares references, so it is also true when both are null.
		return serviceHandler == handler;
	}

	/** Hands a message (such as the network state, what 65537) to the page in front. */
	public static void sendMsg(Message msg) {
		// Reads the field once, so the null check and the send use the same handler even if it
		// changes in between.
		Handler handler = serviceHandler;
		if (handler != null) {
			// The message goes out as built by the caller, with its own what and target.
			handler.sendMessage(msg);
		}
	}

	/** Hands a processed event to the page in front. */
	public static void sendEvent(int what, int event, int objHandle, int errNo) {
		Handler handler = serviceHandler;
		if (handler != null) {
			// The message is built from the handler that will send it, matching obtainMessage's
			// target.
			handler.sendMessage(buildEventMsg(handler, what, event, objHandle, errNo));
		}
	}

	/** An event of the library (or one the app raises as if it came from there) to CLibService. */
	public static void pumpEvent(int event, int objHandle, int errNo) {
		Handler handler = sdkHandler;
		if (handler != null) {
			// Always uses what 1, so the SDK handler tells events apart by the "event" value in
			// the Bundle.
			handler.sendMessage(buildEventMsg(handler, HANDLER_WHAT_SDK_EVENT, event, objHandle, errNo));
		}
	}

	private static Message buildEventMsg(Handler handler, int what, int event, int objHandle, int errNo) {
		// obtainMessage sets the message's target to handler, so it must be sent through that same
		// handler, as both callers do.
		Message msg = handler.obtainMessage(what);
		Bundle b = new Bundle();
		// Readers get these back with getData().getInt; a missing key reads as 0.
		b.putInt("event", event);
		b.putInt("obj_handle", objHandle);
		b.putInt("err_no", errNo);
		msg.setData(b);
		return msg;
	}

	/** 2001 设备故障, 1275 RF报警, 1284 通用报警 */
	public static boolean isAlarmEvent(int event) {
		return event == 2001 || event == 1275 || event == 1284;
	}

	// endregion

	// region 错误提示

	/** Shows the failure of a call by its return value (0, success, shows nothing). */
	public static void showRSErro(Context ctx, int ret) {
		// Nothing is shown for 0, so callers can pass any result straight in.
		if (ret == 0) {
			return;
		}
		int resId;
		switch (ret) {
			// -5 is also AirplugPeriodTimer.RESULT_CONFLICT, so a timer with equal on and off
			// times shows the parameter error.
			case -5: resId = R.string.error_param; break;
			case 4: resId = R.string.sys_dev_offline; break;
			// Any code not listed, positive or negative, gets the generic failure text.
			default: resId = R.string.common_fail; break;
		}
		AlertToast.showAlert(ctx, ctx.getString(resId));
	}

	/** Shows why a device or user failed to log in, by its last_err. */
	public static void showLastError(Context ctx, int lastErr) {
		int resId;
		// Unlike showRSErro, there is no silent case, so every value shows a toast; 13 shows the
		// same offline text as showRSErro's 4.
		switch (lastErr) {
			case 3: resId = R.string.sys_dev_err_pwd; break;
			case 8: resId = R.string.sys_net_err; break;
			case 13: resId = R.string.sys_dev_offline; break;
			default: resId = R.string.sys_login_err; break;
		}
		AlertToast.showAlert(ctx, ctx.getString(resId));
	}

	// endregion

	// region native: results are SDK codes (0 is success) unless an object is returned
	public static native int ClAcModifyMatchOnoffStatus(int dev_handle, boolean airSwitch);
	public static native int ClAdvanceSmartConfig(String ssid, String pwd, byte configType);
	public static native SoundData ClAudioGetSound(int slave_handle);
	public static native int ClCbCtrlRGB(int handle, byte[][] lightIds, byte lightGroupId, int data1);
	public static native int ClCbCtrlSample(int handle, byte[][] lightIds, byte lightGroupId, byte data1, int p4);
	public static native int ClCbCtrlWC(int handle, byte[][] lightIds, byte lightGroupId, byte data1, byte data2);
	public static native int ClChiffoCtrlOnoff(int handle, boolean onoff);
	public static native int ClChiffoSetHeaterTemp(int handle, int temp);
	public static native int ClChiffoSetWaterTemp(int handle, int temp);
	public static native int ClChiffoStepHeaterTemp(int handle, boolean add);
	public static native int ClChiffoStepWaterTemp(int handle, boolean add);
	/**
	 * Reached from AirPlug.setTempCtrl with the AcTempCtrl the page filled: mode, temperature
	 * range, hours and week bits.
	 */
	public static native int ClCommSetTempCtrl(int handle, AcTempCtrl ctrl);
	/**
	 * Reached from AirPlug.AcCtrTempCurve; the curve carries count points in curves.
	 */
	public static native int ClCommSetTempCurv(int handle, AcTempCurve curve);
	/**
	 * Reached from AirPlug.clearElecInfo, which passes category unchanged.
	 */
	public static native int ClCommUdpClearElecStatInfo(int handle, int category);
	public static native int ClCommUdpPeriodTimerDel(int handle, int id);
	public static native int ClCommUdpPeriodTimerSet(int handle, UdpPeriodTimer timer);
	public static native int ClCommUdpRefreshDevAllInfo(int handle);
	/**
	 * Reached from AirPlug.refreshElecInfo with the handle argument.
	 */
	public static native int ClCommUdpRefreshElecInfo(int handle);
	/**
	 * Reached from AirPlug.refreshTimer with the handle argument.
	 */
	public static native int ClCommUdpRefreshTimer(int handle);
	public static native int ClCommUdpSetChildLock(int handle, byte lock);
	public static native int ClCommUdpSetElecAjustValue(int handle, short eleAdjust);
	public static native int ClCommUdpSetEnvTempAdjustValue(int handle, short tempAdjustValue);
	/**
	 * Reached from AirPlug.setFlatPrice; the peak price, valley price and peak time setters come
	 * from the matching AirPlug methods, with values unchanged.
	 */
	public static native int ClCommUdpSetFlatPrice(int handle, int value);
	public static native int ClCommUdpSetPeakPrice(int handle, int value);
	public static native int ClCommUdpSetPeakTime(int handle, int start, int offset);
	public static native int ClCommUdpSetValleyPrice(int handle, int value);
	/**
	 * Reached from AirPlug.setValleyTime.
	 */
	public static native int ClCommUdpSetValleyTimer(int handle, int start, int offset);
	public static native int ClCommUdpTimerDel(int handle, int id);
	public static native int ClCommUdpTimerSet(int handle, UdpTimer timer);
	public static native int ClConfigLoginExt(UserInfo userInfo, String username, String password, int p3);
	public static native int ClCpScenePanelSetKey(int handle, byte key_sn, String name);
	public static native int ClCtrlTmcYLOnoff(int handle, boolean onoff);
	public static native int ClDevConfigBackupAddComment(int handle, int conf_id, String comment);
	public static native int ClDevConfigBackupAddOrDel(int handle, int conf_id, String backupName, byte p3);
	public static native int ClDevConfigBackupBind(int handle, int id);
	public static native int ClDevConfigBackupCancel(int handle);
	public static native int ClDevConfigBackupExport(int handle, int param2);
	public static native int ClDevConfigBackupImport(int handle, int conf_id);
	public static native int ClDevFlashUpgradeQuery(int slave_handle, ArrayList<FlashBlock> blocks);
	public static native int ClDevStmUpdateCli(int devHandle, String filePath);
	public static native int ClDevUpdateCli(int devHandle, String filePath);
	public static native int ClDevUpdateNow(int objHandle);
	public static native int ClDevUpgradeCheck(int devHandle, int p1);
	public static native int ClDevndDebugSet(boolean isSet, int p1);
	public static native int ClDhxCtrlWithMask(int handle, byte p1, byte p2);
	public static native int ClDnsCacheClean();
	public static native int ClEbCtrlLed2Power(int handle, byte type);
	public static native int ClEbCtrlLedPower(int handle, byte valueOnoff);
	/**
	 * Takes an AirPlugMsgConfig; setMsgConfig copies its onoff into every items entry before a
	 * send.
	 */
	public static native int ClEbCtrlMsgConfig(int handle, AirPlugMsgConfig config);
	public static native int ClEbCtrlRebootAction(int handle, byte action);
	public static native int ClEbCtrlWork(int handle, boolean open);
	public static native int ClEbPeriodTimerDel(int handle, int id);
	public static native int ClEbPeriodTimerSet(int handle, EplugPeriodTimer eplugPeriodTimer);
	public static native int ClEbTimerDel(int handle, int id);
	public static native int ClEbTimerSet(int handle, EPlugTimer ePlugTimer);
	public static native String ClEmGetCity(int handle);
	public static native int ClEmQueryCity(int handle);
	public static native int ClEmSetCity(int handle, String city);
	public static native EnvProvinceInfo[] ClEnvGetCityList();
	public static native EnvMonitorInfo ClEnvMonitorGetInfo(int user_handle);
	public static native int ClEnvSetCity(int user_handle, String city);
	public static native int ClEoSetOnoff(int handle, boolean open);
	/**
	 * Returns the AlarmMsgList of the handle, whose msg array holds the AlarmMsg entries.
	 */
	public static native AlarmMsgList ClGetAlarmMsg(int handle);
	public static native ClibAlsInfo ClGetAppAnalysis();
	/**
	 * Returns a boolean rather than an SDK code.
	 */
	public static native boolean ClGetAppServerInfo();
	/**
	 * Reached from AirPlug.GetCodeMatchState with the stored handle.
	 */
	public static native CodeMatchState ClGetCodeMatchState(int dev_handle);
	public static native CommStatInfo ClGetCommStatInfo(int dev_handle);
	public static native DevStateInfo ClGetDevStateInfo(int devHandle);
	public static native CLibInfo ClGetInfo();
	public static native int ClGetMaxNameLen(int userHandle, int p1);
	public static native LanDevInfo[] ClGetProbeList();
	public static native Slave ClGetSlaveInfo(int handle);
	public static native int ClGetStringUTFCharsLength(String edt);
	/**
	 * Reached from ApnsConfig.getApnsConfig.
	 */
	public static native ApnsConfig ClGetUserApnsConfig(int handle);
	public static native WidgetConfig ClGetWidgetInfo();
	public static native int ClHeatingValveCtrl(int handle, int p1, byte obj);
	public static native int ClHeatingValveDateCtrl(int handle, HeatingValveDate date);
	public static native int ClHeatingValvePeriodCtrl(int handle, byte day, int hh1, int hm1, int eh1, int em1, int hh2, int hm2, int eh2, int em2);
	public static native int ClHeatingValveTempCtrl(int handle, HeatingValveTemp temp);
	public static native int ClHmScenePanelCtrl(int mscDev_id, byte p1, int loss);
	public static native int ClHmScenePanelSetKey(int mscDev_id, byte index, String name);
	public static native int ClHmSetAlarmRange(int handle, int period, byte temp_min, byte temp_max, byte hum_min, byte hum_max, byte p6, byte p7);
	public static native int ClHpGwConfigAppInfoOnOff(int handle, boolean check);
	public static native int ClHpGwConfigPhoneUser(int handle, String name, long phone_number);
	public static native int ClHpGwConfigSms(int handle, boolean support_sms, byte sms_lang);
	public static native int ClHpGwDeletePhoneUser(int handle, long phone_number);
	public static native int ClHtlAdminLogin(int handle, String pwd);
	public static native int ClHtlSampleCtrl(int handle, byte action, int value);
	public static native int ClHtlUserManageSetPic(int handle, HtlUserManagePicParam param);
	public static native int ClHxCtrlDiyName(int dev_handle, byte diy_mode, String name);
	public static native int ClHxCtrlWorkFinish(int dev_handle);
	public static native int ClHxCtrlWorkMode(int dev_handle, byte mode);
	public static native int ClInitV2(SdkInitParam param);
	public static native int ClJdMutiDetectorSetThreshold(int handle, byte p1, int highWet, int lowWet);
	public static native int ClKaiteRfCtrl(int handle, byte p1, byte onoff);
	public static native int ClKxmTherCtrl(int handle, byte cmd, byte temp);
	public static native int ClLEDECtrDeleteTimer(int handle, int id);
	public static native int ClLEDECtrState(int handle, LedeLampInfo ledeLampInfo);
	public static native int ClLEDECtrTimer(int handle, LedeLampTimerInfo ledeLampTimerInfo);
	public static native int ClLEDEOnStateConfig(int handle, LedeLedOnStat stat);
	public static native int ClLaBindDevToLabel(int activeCommunityId, long devSn, short[] lableIds);
	public static native int ClLaBindEmailOrPhoneQuery(byte forceFlush);
	public static native int ClLaDictDel(int communityId, byte[] dict_ids);
	public static native int ClLaDictQuery(int communityId, byte[] dict_ids);
	public static native int ClLaDictSet(int communityId, byte[] dict_ids, byte[] dicts);
	public static native int ClLaLabelDel(int activeCommunityId, short labelId);
	public static native int ClLaLabelSet(int activeCommunityId, short id, String name, long[] devSns);
	public static native LnkgMiscInfo ClLaMiscInfoGet();
	public static native int ClLaShortModName(int activeCommunityId, byte shortcutId, String newName);
	public static native int ClLaShortcutDel(int activeCommunityId, byte shortcutId);
	public static native int ClLaShortcutSet(int activeCommunityId, byte shortcutId, boolean p2, String shortcutName, int includeDevITemExportCount, String sns);
	public static native int ClLaUnbindEmailOrPhone(byte p0);
	public static native int ClLaVerifyCodeQuery(byte p0, byte p1, String p2, String email);
	public static native int ClLaVerifyCodeVerify(int valueOf);
	public static native int ClLanuserCtrl(int handle, byte p1, int action);
	public static native int ClLanuserSetUerInfo(int handle, LanUserInfo info);
	public static native int ClLedeSetDelayOnoff(int handle, byte delay);
	public static native int ClLightCtrlWc(int p0, int cold, int cold_l);
	public static native int ClLinkonCtrl(int handle, byte p1, int p2);
	public static native int ClLkCommunityAppproval(int communityId, boolean isChecked);
	public static native int ClLkCommunityAutoLogin(int communityId, long[] wifiDevSns);
	public static native int ClLkCommunityConfigEvent(int handle, int event, int home_id, int level);
	public static native int ClLkCommunityCreateWithType(byte subtype, byte type, String name);
	public static native int ClLkCommunityCreate(String name);
	public static native int ClLkCommunityDelDev(int handle, int home_id, long[] devSnList, byte flag);
	public static native int ClLkCommunityDel(int handle, int home_id);
	public static native int ClLkCommunityEdit(int handle, int home_id, String newName);
	public static native int ClLkCommunityHisLogQuery(int communityId);
	public static native int ClLkCommunityModulesQuery(int handle, int home_id);
	public static native int ClLkCommunityRuleAdd(int handle, int id, int ruleId, String json, boolean p4);
	public static native int ClLkCommunityRuleDel(int handle, int home_id, int rule_id);
	public static native int ClLkCommunityRuleEnable(int handle, int home_id, int rule_id, boolean enable);
	public static native int ClLkCommunityRuleExec(int handle, int home_id, int rule_id);
	public static native LnkgRuleLog ClLkCommunityRuleLogGet(int home_id);
	public static native int ClLkCommunityRuleLogQuery(int activeCommunityId, int logIndex, int itemCount);
	public static native int ClLkCommunityRuleQuery(int home_handle, int ruleId, int p2);
	public static native int ClLkCommunitySetActive(int communityId);
	public static native int ClLkCommunityShareDel(int handle, int home_id, int share_id);
	public static native int ClLkCommunityShareEditLevel(int handle, int id, int p2, byte roleId, byte p4, String desc);
	public static native int ClLkCommunityShareEdit(int handle, int home_id, int share_id, byte level, String newName);
	public static native int ClLkCommunityShareQuery(int handle, int home_id);
	public static native int ClLkCommunityShareRegister(int handle, int home_id, String code, String nickName);
	public static native int ClLkCommunityShareRequest(int handle, int home_id);
	public static native CLibLinkageCommunity ClLkCommunityUpdate(int communityHandle);
	public static native DevInfo[] ClLkGetCommunityDev(int communityHandle);
	public static native int ClLkGetLanguage();
	public static native LinkageNotify ClLkGetNotify();
	public static native CLibLinkageInfo ClLkInfoGet();
	/**
	 * Returns a boolean rather than an SDK code.
	 */
	public static native boolean ClLkIsSameUserPwd(String userName, String password);
	public static native int ClLkSetLanguage(byte lang);
	public static native int ClLkUpdateManifest(CLibLinkageInfo cLibLinkageInfo);
	public static native int ClLkUserCreateExt(String userName, String password, String nick);
	public static native int ClLkUserCreate(String userName, String password);
	public static native int ClLkUserDel(String userName);
	public static native int ClLkUserGetName(CLibLinkageInfo cLibLinkageInfo);
	public static native int ClLkUserLogin(String userName, String password);
	public static native int ClLkUserLogout(String userName);
	public static native int ClLkUserModifyNick(String nick);
	public static native int ClLkUserModifyRole(byte role);
	public static native int ClLkUserModify(String userName, String password);
	public static native int ClLkUserReLogin();
	public static native int ClLkUserSwitch(String dstName);
	public static native int ClPadMusicAddPlayGroupItem(int handle, int groupId, int[] listToArrayInt);
	public static native int ClPadMusicCreatePlayGroup(int handle, String str);
	public static native int ClPadMusicDeletePlayGroupItem(int handle, int localGroupId, int[] p2);
	public static native int ClPadMusicPlayMusic(int handle, boolean open);
	public static native int ClPadMusicRemoveMusic(int handle, int music_id);
	public static native int ClPadMusicRemovePlayGroup(int handle, int id);
	public static native int ClPadMusicRenamePlayGroup(int handle, int groupId, String str);
	public static native int ClPadMusicSetMusicMode(int handle, byte cur);
	public static native int ClPadMusicSetPlayObj(int handle, byte type, int music_id, int group_id, String name);
	public static native int ClPhoneUserAddQrDev(int qrhandle, String key, String secret);
	public static native int ClPriorLogin(long scMasterSn);
	/**
	 * Takes an AppStatInfo whose constructor has already filled the phone and app fields.
	 */
	public static native int ClPushAppStatInfo(AppStatInfo info);
	public static native int ClRFChangeSlaveName(int handle, String name);
	public static native int ClRFCtrlAutoGuard(int handle, RFAutoGuardInfo info);
	public static native int ClRFDevComCtrl(int handle, byte p1, byte p2, byte p3, byte tempCmd);
	public static native RFCh2oHistoryItem[] ClRFCh2oGetHistory(int slave_handle);
	public static native int ClRFDevQueryHistory(int handle, int lastTime);
	public static native int ClRFDoorLockCtrl(int handle, byte p1, byte p2, boolean open);
	public static native int ClRFDoorLockSetController(int handle, RFDoorLockController controller);
	public static native int ClRFDoorSetUnlockTimeout(int handle, boolean enable, short timeout);
	public static native int ClRFDoorSetWifiLock(int handle, byte type, boolean enable, byte start_hour, byte end_hour);
	public static native int ClRFGWDevDelAll(int handle);
	public static native int ClRFGWDevDel(int gw_handle, int[] sdl_handle);
	public static native int ClRFGWDevRGBBatch(int handle, int[] handles, int value);
	public static native int ClRFGWDevWorkQuery(int handle, int[] handles);
	public static native int ClRFGWJionAction(int handle, long bindSn);
	public static native int ClRFGWJion(int handle, int timeout);
	public static native int ClRFGWModeSet(int handle, byte mode, byte result);
	public static native int ClRFGWUpQuery(int devHandle);
	public static native int ClRFGroupCtrl(RFGroupCtrlParam param);
	public static native int ClRFGroupDel(int handle, byte group_id);
	public static native int ClRFGroupQuery(int handle, byte group_id);
	public static native int ClRFGroupSet(int handle, RFDevGroupInfo groupInfo);
	public static native int ClRFGwOneKeyCtrl(int handle, RFGwOneKeyCtrlInfo info);
	public static native int ClRFGwSmapleCtrl(int gwhandle, byte action, long[] snsList);
	public static native int ClRFLampRmtCtrl(int gwHandle, int remote_id, byte key_id, RFLightState par);
	public static native int ClRFLampRmtSetGroup(int handle, int rmt_id, byte key_id);
	public static native int ClRFLightRGB(int handle, boolean red, boolean green, boolean blue);
	public static native int ClRFLightState(int handle, RFLightState rfLightState);
	public static native int ClRFSlaveUpdateCli(int devHandle, int curExtType, String filePath);
	public static native int ClRcChangeName(int handle, String name);
	public static native int ClRcCtrlKey(int handle, byte d_id, byte key_id);
	public static native int ClResetDevWifiRaw(int handle, byte[] rawSsid, String pwd);
	public static native int ClResetDevWifi(int handle, String sSID, String passwd);
	public static native RfWukongPair ClRfAirGetPairStat(int devHandle);
	public static native int ClRfAirIrCtrl(int handle, byte p1, byte onoff);
	public static native int ClRfCommQueryHistroy(int handle, int index);
	public static native int ClRfCommSetShortcutOnoff(int handle, boolean is_enable, boolean is_on, int shutdown_m);
	public static native int ClRfDevAirIrMiscCtrl(int handle, RfAirMiscCtrl misc);
	public static native int ClRfDevIrtKeyDelete(int handle, int key_id);
	public static native int ClRfDevIrtKeyLearn(int handle, byte p1, int keyId, String inputName);
	public static native int ClRfDevIrtKeyStop(int handle);
	public static native int ClRfDevIrtKeyTry(int handle, int key_id);
	public static native int ClRfGwUnioAlarmOnoff(int handle, boolean onOff);
	public static native int ClRfJqFlushCh2o(int handle);
	public static native int ClRfJqSetAlarmPeriod(int handle, short period);
	public static native int ClRfJqSetThreshold(int handle, byte standard, short threshold);
	public static native int ClRfMlRename(int handle, byte type, String name);
	public static native int ClRfMultiSensorCtrlSimple(int handle, byte p1, int value);
	public static native int ClRfSetAlarmClc(int handle);
	public static native int ClRfSetAlarmTime(int handle, byte p1, int day_sec);
	public static native int ClRfSetDefenseBatch(int handle, boolean isProtect);
	public static native int ClRfTimerDel(int handle, byte id, int ctlid);
	public static native int ClRfTimerRefresh(int handle);
	public static native int ClRfTimerSet(int handle, CommTimer timer, int ctlid);
	public static native int ClRfYlLightAlarmConfig(int handle, RfYlLightAlarmConfig config);
	public static native int ClRfYlLightCtrl(int handle, byte field, byte value);
	/**
	 * Reached from AirPlug.SaAirCtrlLedPower with onoff unchanged as an int.
	 */
	public static native int ClSaAirCtrlLedPower(int handle, int onoff);
	/**
	 * Reached from AirPlug.SaAirCtrlMode; mode takes the AirPlug MODE_* values.
	 */
	public static native int ClSaAirCtrlMode(int handle, byte mode);
	/**
	 * Reached from AirPlug.SaAirCtrlPower with the stored handle.
	 */
	public static native int ClSaAirCtrlPower(int handle, boolean on);
	/**
	 * Reached from AirPlug.SaAirCtrlTemp with the stored handle.
	 */
	public static native int ClSaAirCtrlTemp(int handle, byte temp);
	/**
	 * Reached from AirPlug.SaAirSetLedColor, which passes both colours unchanged.
	 */
	public static native int ClSaAirSetLedColor(int handle, int onColor, int offColor);
	/**
	 * Reached from AirPlug.SaAirSetSmartPowerON.
	 */
	public static native int ClSaAirSetSmartPowerOn(int handle, boolean enable);
	/**
	 * Reached from AirPlug.SaAirSetSmartSleep.
	 */
	public static native int ClSaAirSetSmartSleep(int handle, boolean enable);
	/**
	 * Reached from AirplugPeriodTimer.del with the timer's id.
	 */
	public static native int ClSaPeriodTimerDel(int handle, int id);
	/**
	 * AirplugPeriodTimer.modify calls this only after turning its edit fields into hour, minute,
	 * duration and onoff and checking for a conflict. On 22:00 and off 06:30 gives (390 - 1320 +
	 * 1440) % 1440 = 510.
	 */
	public static native int ClSaPeriodTimerSet(int handle, AirplugPeriodTimer timer);
	public static native int ClSaPublicConfigApTemplet(int handle, CommApTemplate templet);
	public static native int ClSaPublicDelApTemplet(int handle, int idx);
	public static native int ClSaPublicHistoryQuery(int handle, int index, int count);
	public static native int ClSaPublicSetAcMode(int handle, byte acMode);
	public static native int ClSaPublicSetApMode(int handle, byte apMode);
	public static native int ClSaPublicSetApName(int handle, byte apId, String slabelName);
	/**
	 * The first argument is a timeout, not a device handle.
	 */
	public static native int ClSaPublicSetApSsid(int timeout, SmartConfigSsidInfo[] values, String passwd);
	public static native int ClSaPublicSetApTemplet(int handle, byte apTemplateId, byte p2, byte[] apIds);
	/**
	 * Reached from AirPlug.AcRefreshKeyInfo.
	 */
	public static native int ClSaRefreshKeyInfo(int handle);
	/**
	 * Takes an AirPlugMsgConfig, like ClEbCtrlMsgConfig.
	 */
	public static native int ClSaSetAirMsgConfig(int handle, AirPlugMsgConfig config);
	/**
	 * Reached from AirPlug.SetChildLockStat with the byte state unchanged.
	 */
	public static native int ClSaSetChildLock(int handle, byte stat);
	public static native int ClSaSetFanSpeedOpposite(int handle, boolean p1);
	public static native int ClSaSetFanStat(int handle, byte p1);
	/**
	 * Reached from AirPlug.SaAirResetMatchCode.
	 */
	public static native int ClSaSetMatchCode(int handle, int codeId);
	/**
	 * Reached from AirPlug.AcSetPanelType.
	 */
	public static native int ClSaSetPanelType(int handle, byte type);
	/**
	 * Reached from AirPlug.StartCodeMatch, which passes local and timeout unchanged;
	 * GetCodeMatchState reads the progress.
	 */
	public static native int ClSaStartCodeMatch(int handle, boolean local, int timeout);
	/**
	 * Reached from AirPlug.StopCodeMatch.
	 */
	public static native int ClSaStopCodeMatch(int handle);
	/**
	 * Reached from AirplugTimer.del with the timer's id.
	 */
	public static native int ClSaTimerDel(int handle, int id);
	/**
	 * Reached from AirplugTimer.modify, which sends the timer as it is.
	 */
	public static native int ClSaTimerSet(int handle, AirplugTimer timer);
	public static native int ClSbtCtrlStat(int handle, SbtCtrlWork work);
	public static native int ClSdlExec(int keyAt, SdlActExectInfo sdlActExectInfo);
	public static native int ClSdlMediaCtrl(int action, int p1, int p2);
	public static native int ClSetApConfig(int handle, CommApConfig config);
	public static native int ClSetDevRestoreFactory(int handle);
	public static native int ClSetDevUpdate(int handle);
	public static native int ClSetDeveloperId(String devid);
	public static native int ClSetDhcpServerConfig(int handle, CommDhcpConfig config);
	public static native int ClSetNettype(int net_type, String ssid);
	public static native int ClSetPhoneBackground(boolean p0);
	public static native int ClSetRelayOnoff(int handle, boolean isChecked);
	public static native int ClSetSSIDAndPSD(int handle, String ssid, String psw);
	public static native int ClSetSupportDevType(boolean p0, java.util.ArrayList<Integer> p1, java.util.ArrayList<java.util.ArrayList<Integer>> p2);
	public static native int ClSetUserDonameNew(int handle, String editServerAddress);
	public static native int ClSetWanConfig(int handle, WanRequestConfig config);
	public static native int ClSlaveReboot(int handle);
	public static native int ClSmartConfigLogin(UserInfo userInfo, String username, String password, int p3);
	public static native int ClSmartMbroadcastConfigStartHotspotRaw(byte[] wifiOccSsid, String wifiPassword);
	public static native int ClSmartMbroadcastConfigStartHotspot(String ssid, String pwd);
	public static native int ClStartConnectAppServer();
	public static native int ClStartProbeDevices();
	public static native int ClStartSmartConfigByAirKissRawV2(byte[] ssid, String passwd, int timeout, int p3, int p4, int p5);
	public static native int ClStartSmartConfigByAirKissRaw(byte[] ssid, String passwd, byte p2, byte p3, byte p4, byte p5);
	public static native int ClStartSmartConfigByAirKissV2(String ssid, String passwd, int timeout, int p3, int p4, int p5);
	public static native int ClStartSmartConfigByAirKiss(String ssid, String passwd, byte p2, byte p3, byte p4, byte p5);
	public static native int ClStartSmartConfig(String ssid, String passwd);
	public static native int ClStartSmartMboardcastConfig(String ssid, String passwd);
	public static native int ClStartSmartPhoneWlanConfig(String ssid, String passwd, int timeout);
	public static native int ClStartSmartSocketConfig(String ssid, String passwd);
	public static native int ClStopMultiDetectorBibi(int dev_handle);
	public static native int ClStopProbeDevices();
	public static native int ClStopSmartConfig();
	public static native int ClTbCtrlStat(int handle, HtchpUserConfig config);
	public static native int ClTmQueryBackupData(int handle, long cloudBackupId);
	public static native int ClTmQueryBackupList(int handle);
	public static native int ClUpdateWidgetInfo();
	public static native OperResult ClUserAddDev(int user_handle, String sn_string, String password);
	/**
	 * One entry point serves both a query and a set; the action field, which queryApnsConfig or
	 * setApnsConfig sets just before the call, chooses between them.
	 */
	public static native int ClUserApnsConfig(int handle, ApnsConfig config);
	public static native int ClUserBindPhoneOperation(int handle, int action, String uuid);
	public static native int ClUserBindPhoneRequestQuery(int handle);
	/**
	 * Takes one BindPhoneItem, such as an entry of the list ClUserGetBindPhoneRequestList returns.
	 */
	public static native int ClUserBindPhone(int handle, BindPhoneItem item);
	public static native int ClUserDelDev(int handle);
	/**
	 * Returns a BindPhoneResult whose err_code tells whether the bind was approved.
	 */
	public static native BindPhoneResult ClUserGetBindPhoneOpResult(int handle);
	/**
	 * Returns a BindPhone whose items hold the pending requests.
	 */
	public static native BindPhone ClUserGetBindPhoneRequestList(int handle);
	/**
	 * UserLookup calls this while holding the lock on UserList; a null return keeps the cached
	 * entry.
	 */
	public static native UserInfo ClUserGetInfo(int handle);
	public static native int ClUserLogin(UserInfo user, String username, String password, int p3);
	public static native int ClUserLogout(int phone_handle);
	public static native int ClUserModifyLogin(int handle, String password, int p2);
	public static native int ClUserModifyNickname(int handle, String name);
	public static native int ClUserModifyPassword(int handle, String pwd);
	public static native int ClUserQrLogin(UserInfo userInfo, String key, String secret, int p3);
	public static native int ClUserRelogin(int handle);
	public static native int ClUserSetClick(int handle, DevInfo devInfo, boolean is_slave);
	public static native int ClUserTempLogin(UserInfo apAddDev, String ssid, String pwd, int p3);
	public static native int ClUserTempLogout(int p0);
	public static native VideoInfo ClVideoGetInfo(int handle, int zone);
	public static native byte[] ClVideoGetPicture(int slave_handle);
	public static native int ClVideoSetRollPos(int slave_handle, short curHorAngle, short curVerAngle);
	public static native int ClVideoStart(int slave_handle, int p1);
	public static native int ClWuneng86BoxOnOff(int handle, byte p1, byte p2);
	public static native int ClYinsuLampCtrl(int handle, RFLightState rfLightState);
	public static native int ClZhMotorBind(int handle, int magicNumber, byte i, byte type);
	public static native int ClZhMotorDirSet(int handle, byte dir);
	public static native int ClZhMotorSetLocation(int key, byte cmdParam);
	public static native int ClZhMotorSetState(int handle, byte status);
	public static native int ClZhMotorTypeSet(int handle, byte type, byte style);
	public static native int ClZhclBind(int handle, int magicNumber, byte i, byte type);
	public static native int ClZhclSetDir(int handle, byte dir);
	public static native int ClZhclSetLocation(int key, byte cmdParam);
	public static native int ClZhclSetStatus(int handle, byte on);
	public static native int ClZhclSetType(int handle, byte type, byte style);
	public static native int ClZhdjLimitSet(int controlHandle, byte action, byte setType);
	public static native int ClkghBindRemote(int handle, byte p1, byte p2);
	public static native int ClkghCancalBind(int handle);
	public static native int ClkghCtrl(int r_id, byte pathstat, byte ntemp);
	public static native int ClkghUnBindCtrl(int handle, byte group_id, int get);
	public static native int ClkghUnBindkey(int handle, byte group_id, int get, byte p3);
	public static native int Clwuneng86BoxQueryElec(int handle);
	public static native int RfWukongAutoAdjustV2(int p0, byte p1, byte p2, byte p3, byte p4);
	public static native int RfWukongCheckV2(int handle);
	public static native int RfWukongCodeDirAutoAdjust(int p0, byte p1, byte p2, byte p3);
	public static native int RfWukongLedMode(int sn, byte led_mode);
	public static native int RfWukongSetAddr(int p0, byte addr);
	public static native int RfWukongSetAirIrSyncOnoff(int handle, boolean param);
	public static native int RfWukongSetAirShockCtrlOnoff(int handle, boolean param);
	public static native int RfWukongShockAutoCheck(int sn, int step, boolean orient_check_flag);
	public static native int RfWukongTempAdjust(int handle, byte tmp_adjust);
	public static native int clHpGwLampCtrl(int handle, RFLightState lightState);
	public static native SlaveStatInfo clLookupSlaveStatInfo(int handle);
	/**
	 * Returns nothing, so there is no SDK code to pass to showRSErro.
	 */
	public static native void showModifyNameDetailError(int callback_handle);
	// endregion
}
