/*
 * Keeps a process-wide, in-memory list of user entries (UserInfo), each of which may own a master
 * device and its child objects, and answers lookups by name, handle or serial number over that
 * list. Each lookup scans the list in insertion order and returns the first match. Code that reads
 * or changes the list locks the list object itself, except hasSmartDev when it is given the CLib
 * list. The static helpers either ask CLib directly or scan this local list. Adding a user first
 * looks the name up so that a name reuses its existing entry, then hands login to that UserInfo. A
 * separate AP entry, apAddDev, is tracked alongside the list and is put back whenever the list is
 * rebuilt.
 */
package com.ixnezo.common;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.JniDataPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserManager {
	/**
	 * Holds every user entry and is also the lock for all access to it, so iteration happens only
	 * inside synchronized(userlist). The 20 is only an initial capacity.
	 */
	private final ArrayList<UserInfo> userlist = new ArrayList<UserInfo>(20);
	/**
	 * Set by addApDev for a temporary AP login. getApDev matches list entries to it by UserHandle,
	 * not by identity, and setCommunityDevs re-adds it after rebuilding the list.
	 */
	private UserInfo apAddDev; 
	private static UserManager _instance = null;

	/**
	 * Creates the instance lazily. The second null check, made inside the class lock, stops two
	 * racing threads from each creating one.
	 */
	public static UserManager sharedUserManager() {
		if (_instance == null) {
			synchronized (UserManager.class) {
				if (_instance == null) {
					_instance = new UserManager();
				}
			}
		}
		return _instance;
	}

	/**
	 * true asks CLib. false calls findObjBySn, which scans only the child objects of master
	 * devices.
	 */
	public static Obj getObjBySn(final long sn, final boolean fromSdk) {
		return fromSdk ?
				CLib.ObjLookupBySn(sn)
				: UserManager.sharedUserManager().findObjBySn(sn);
	}

	/**
	 * false calls findObjectByHandle, which leaves the handle matching to each UserInfo.
	 */
	public static Obj getObjByHandle(final int handle, final boolean fromSdk) {
		return fromSdk ?
				CLib.ObjLookupByHandle(handle)
				: UserManager.sharedUserManager().findObjectByHandle(handle);
	}

	/** 获取本地用户列表中的master设备 */
	public static ArrayList<DevInfo> getAllDevInfo(boolean local) {
		// Adds one master device per user and skips users without one, so the result can be
		// shorter than the user count.
		final ArrayList<DevInfo> dev_list = new ArrayList<>();
		for (UserInfo u : UserManager.sharedUserManager().getAllUserInfo()) {
			DevInfo dev = u.getMasterDeviceInfo();
			if (dev != null) {
				dev_list.add(dev);
			}
		}
		return dev_list;
	}
	
	/** 获取所有master设备的sn */
	public static ArrayList<Long> getAllDevSn(boolean local) {
		// The sns keep the order of getAllDevInfo, which is list insertion order.
		ArrayList<Long> devsLongArrayList = new ArrayList<>();
		ArrayList<DevInfo> devInfos = getAllDevInfo(local);
		for (DevInfo devInfo : devInfos) {
			devsLongArrayList.add(devInfo.sn);
		}
		return devsLongArrayList;
	}

	public void initFormLocalSaveInfo(Context context) {
		// Loads saved users only when linkage is off, the same condition under which
		// saveAllUserInfo writes them.
		if (!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
			SQLiteHelper.getInstance().add_all_local_users(context);
		}
	}

	public void deleteUserByName(String name, byte type)
	{
		UserInfo user = this.findUserByName(name);
		if (user != null)
		{
			// Logs out first, then removes the entry by UserHandle, so the first entry with that
			// handle is the one removed.
			user.logout(type);
			this.doDeleteByHandle(user.UserHandle);
		}
	}

	public void deleteUserByHandle(int handle, byte type)
	{
		UserInfo user = this.findUserByHandle(handle);
		if (user != null){
			user.logout(type); //server is logout when delete
			this.doDeleteByHandle(handle);
		}
	}

	public void doDeleteByHandle(int handle)
	{
		if (userlist != null)
		{
			synchronized (userlist)
			{
				// Removes only the first entry whose UserHandle matches and skips null slots. The
				// break right after remove stops the loop from reading indices that have shifted.
				for (int i = 0; i < userlist.size(); i++)
				{
					if (userlist.get(i) == null)
					{

					} else
					{
						if (userlist.get(i).UserHandle == handle)
						{
							userlist.remove(i);
							break;
						}
					}
				}

			}
		}
	}

	public void logoutAllUsers() {
		synchronized (userlist) {
			for (UserInfo userInfo : userlist) {
				// Only calls the CLib logout for each handle. The entries stay in the list.
				CLib.ClUserLogout(userInfo.UserHandle);
			}
		}
	}

	public void allUserForceRelogin() {
		if (userlist != null) {
			synchronized (userlist) {
				for (UserInfo userInfo : userlist) {
					userInfo.forceLogin();
				}
			}
		}
	}

	public int getAllDevsCount() {
		// Adds the RF gateway count to the master count, so a master that is an RF gateway is
		// counted in both. For example, three masters of which one is an RF gateway give 1 + 3 =
		// 4.
		ArrayList<DevInfo> rf_dev_list = getAllRFDevInfo();
		DevInfo[] devs = getAllMasterDevInfo();
		int count = 0;

		if (rf_dev_list == null) {
			count += 0;
		} else {
			count += rf_dev_list.size();
		}
		if (devs == null) {
			count += 0;
		} else
			count += devs.length;

		return count;
	}

	public DevInfo[] getAllMasterDevInfo()
	{
		synchronized (userlist) {
			DevInfo[] devs = null;
			int dc = 0;
			// Two passes under one lock: the first counts users that have a master device so the
			// array gets its exact size, and the second fills it in the same order. Holding the
			// lock across both keeps the list from changing between them.
			for (UserInfo aUserlist : userlist) {
				if (aUserlist.getMasterDeviceInfo() != null)
					dc++;
			}
			devs = new DevInfo[dc];
			int j = 0;
			for (int i = 0; i < userlist.size(); i++) {
				UserInfo user = userlist.get(i);
				if (user.getMasterDeviceInfo() != null) {
					devs[j] = userlist.get(i).getMasterDeviceInfo();
					j++;
				}
			}
			return devs;
		}
	}
	public ArrayList<DevInfo> getAllRFDevInfo(){
		ArrayList<DevInfo> rf_list = new ArrayList<DevInfo>(32);
		// Works on the snapshot from getAllUserInfo, so the list lock is not held while isRFGwDev
		// runs.
		ArrayList<UserInfo> ulist = this.getAllUserInfo();
		for (UserInfo u:ulist){
			DevInfo dev = u.getMasterDeviceInfo();
			if (dev != null && dev.isRFGwDev()){
				rf_list.add(dev);
			}
		}
		return rf_list;
	}
	public ArrayList<UserInfo> getAllUserInfo()
	{
		// Copies the references under the lock. Callers can then iterate without locking, but the
		// UserInfo objects are the same ones held in the live list.
		ArrayList<UserInfo> ilist = new ArrayList<UserInfo>(32);
		synchronized (userlist) {
			for (UserInfo iUserlist : userlist) {
				ilist.add(iUserlist);
			}
		}
		return ilist;
	}

	public int getApHandle()
	{
		UserInfo info = getApDev();
		// 0 means there is no AP entry in the list.
		return info == null ? 0 : info.UserHandle;
	}

	public UserInfo getApDev() {
		// Returns the list entry with the same UserHandle as apAddDev, which need not be the
		// apAddDev object itself. Returns null once that entry has left the list.
		if (apAddDev == null) {
			return null;
		} else {
			synchronized (userlist) {
				for (UserInfo iUserlist : userlist) {
					if (iUserlist.UserHandle == apAddDev.UserHandle) {
						return iUserlist;
					}
				}
			}
			return null;
		}
	}

	public UserInfo findUserByName(String name)
	{
		synchronized (userlist) {
			// A null name returns null without scanning. Matching uses exact, case-sensitive
			// equals on username.
			if (name != null) {
				for (UserInfo user : userlist) {
					if (user.username.equals(name)) {
						return user;
					}
				}
			}
			return null;
		}
	}

	/**
	 * 根据devinfo的sn查找userinfo
	 */
	public UserInfo findUserBySn(long sn) {
		synchronized (userlist) {
			for (UserInfo userInfo : userlist) {
				// Compares against the sn each UserInfo reports from lookupUserDevSn, and the
				// first match in list order wins.
				if (userInfo.lookupUserDevSn() == sn) {
					return userInfo;
				}
			}
			return null;
		}
	}

	/**
	 * 根据obj的handle找到userinfo
	 */
	public UserInfo findUserInfoByObjectHandle(int handle) {
		synchronized (userlist) {
			for (UserInfo userInfo : userlist) {
				// Matches either the user's own handle or the handle of one of its devices, so a
				// device handle leads to its owning user.
				if (userInfo.UserHandle == handle || userInfo.findDevInfoByHandle(handle) != null) {
					return userInfo;
				}
			}
			return null;
		}
	}

	public UserInfo findUserByHandle(int handle)
	{
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				if (user.UserHandle == handle) {
					return user;
				}
			}
			return null;
		}
	}

	public DevInfo findDevBySn(long sn)
	{
		synchronized (userlist)
		{
			for (UserInfo user : userlist)
			{
				DevInfo masterDev = user.getMasterDeviceInfo();
				// Checks master devices only. Child sns need findDevOrRfBySn or findObjBySn.
				if (masterDev != null && masterDev.sn == sn)
				{
					return masterDev;
				}
			}
			return null;
		}
	}
	public DevInfo findDevOrRfBySn(long sn) {
		synchronized (userlist)
		{
			for (UserInfo user : userlist)
			{
				DevInfo masterDev = user.getMasterDeviceInfo();
				if (masterDev != null && masterDev.sn == sn)
				{
					return masterDev;
				}
				//check if class rf device
				if(masterDev != null && masterDev.getObjs() != null){
					for(Obj obj:masterDev.getObjs()){
						if(obj != null && obj.sn == sn){
							return masterDev.buildRFSlaveVirtualLkDev((Slave) obj);
						}
					}
				}
			}
			return null;
		}
	}
	public DevInfo findDevOrRfBySnPair(long pairsn, long devSn) {
		// Tries a master whose sn is devSn first, then a virtual device for child devSn under
		// master pairsn, and returns null if neither exists.
		DevInfo dev = this.findDevBySn(devSn);
		if (dev != null) {
			return dev;
		}
		dev = this.findDevBySnPair(pairsn, devSn);
		if (dev != null) {
			return dev;
		}
		return null;
	}
	public Obj findObjectByHandle(int handle) {
		synchronized (userlist)
		{
			for (int i = 0; i < userlist.size(); i++)
			{
				UserInfo uinfo = userlist.get(i);
				// Null entries are skipped, and the first user whose objects contain the handle
				// wins.
				if (uinfo != null) {
					// 扫描uinfo设备列表上是否存在需要的handle
					Obj result = uinfo.findObjByObjHandle(handle);
					if (result != null) return result;
				}
			}
			return null;
		}
	}

	public int getMasterHandle(int fhandle)
	{
		DevInfo info = findMasterByHandle(fhandle);
		// Returns 0 when no user owns an object with that handle.
		return (info == null) ? 0 : info.handle;
	}

	public DevInfo findMasterByHandle(int fhandle)
	{
		synchronized (userlist)
		{
			for (int i = 0; i < userlist.size(); i++)
			{
				UserInfo uinfo = userlist.get(i);
				if (uinfo != null) {
					DevInfo result = uinfo.findDevInfoByObjHandle(fhandle);
					if (result != null) return result;
				}
			}
			return null;
		}
	}

	/**
	 * 根据sn获取object，排序后返回第一个
	 * @return 无效果返回null
	 */
    public Obj findPriorObjBySn(long sn)
	{
		// Collects every match across all users, because one sn can appear under several users,
		// then sorts by Obj's natural order. The sort runs outside the lock, on the collected
		// references.
		List<Obj> tempList = new ArrayList<>();
		synchronized (userlist)
		{
			for (int i = 0; i < userlist.size(); i++)
			{
				UserInfo uinfo = userlist.get(i);
				if(uinfo != null){
					Obj obj = uinfo.findObjByObjSn(sn);
					if(obj != null){
						tempList.add(obj);
					}

				}
			}

		}

		if(tempList.size() > 0){
			Collections.sort(tempList);
			return tempList.get(0);
		}else{
			return null;
		}
	}

	@Nullable
	public Obj findObjBySnPair(long pairsn, long sn) {
		// pairsn names the master device, and sn is searched for only among that master's objects.
		DevInfo dev = this.findDevBySn(pairsn);
		if (dev == null) {
			return null;
		}
		Obj obj = dev.findObjBySn(sn);
		if (obj != null) {
			return obj;
		}
		return null;
	}

	public Obj findObjBySn(long sn) {
		synchronized (userlist)
		{
			for (UserInfo uinfo : userlist)
			{
				DevInfo masterDev = uinfo.getMasterDeviceInfo();
				if (masterDev != null && masterDev.getObjs() != null) {
					// Scans only the children of master devices, so a master's own sn is not
					// matched here.
					for (Obj obj : masterDev.getObjs()) {
						if (obj.sn == sn)
							return obj;
					}
				}
			}
			return null;
		}
	}

	public long findMasterSnBySn(long sn) {
		DevInfo mdev = null;
		synchronized (userlist) {
			for (UserInfo uinfo : userlist) {
				DevInfo dtem = uinfo == null ? null : uinfo.getMasterDeviceInfo();
				if (dtem == null) {
					continue;
				}
				if (dtem.sn == sn) {
					return sn;
				}
				// A child that is a Slave with status 2 returns its master at once. Status 3 only
				// records the master and the scan goes on, so a later status-2 match wins; if only
				// status-3 matches exist, the last one seen is returned, and with none the result
				// is 0. For example, status 3 under A and status 2 under B returns B's sn.
				Obj old = dtem.findObjBySn(sn);
				if (old != null) {
					if (old instanceof Slave) {
						if (old.status == 2) {
							return dtem.sn;// 联动
						} else if (old.status == 3) {
							mdev = dtem;
						}
					}
				}
			}
		}
		return mdev == null ? 0L : mdev.sn;
	}

	/**
	 * 根据sn查找handle，从设备返回其handle，否则返回所属用户master设备的handle
	 */
	public int findHandleBySn(long sn) {
		Obj obj = sharedUserManager().findObjBySn(sn);
		// A Slave child returns its own handle. Otherwise the handle of the master of the user
		// found by sn is returned, and 0 means nothing was found.
		if (obj instanceof Slave) {
			return ((Slave) obj).handle;
		}
		UserInfo user = sharedUserManager().findUserBySn(sn);
		if (user != null) {
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null) {
				return dev.handle;
			}
		}
		return 0;
	}

	/**
	 * 根据handle查找sn，从设备返回其sn，否则返回所属用户master设备的sn
	 */
	public long findSnByHandle(int handle) {
		// A Slave object returns its own sn. Otherwise the sn of the master of the user with this
		// handle is returned, and 0 means nothing was found.
		Obj obj = sharedUserManager().findObjectByHandle(handle);
		if (obj instanceof Slave) {
			return ((Slave) obj).sn;
		}
		UserInfo user = sharedUserManager().findUserByHandle(handle);
		if (user != null) {
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null) {
				return dev.sn;
			}
		}
		return 0L;
	}

	public DevInfo findDevBySnPair(long pairsn, long sn)
	{
		DevInfo dev = findDevBySn(pairsn);
		if(dev == null)
		{
			return null;
		}
		Obj old = dev.findObjBySn(sn);
		if(old == null)
		{
			return null;
		}
		// A child that is not a Slave gives null here, with no virtual device built.
		if (old instanceof Slave)
		{
			Slave slave = (Slave)old;
			return dev.buildRFSlaveVirtualLkDev(slave);
		}
		return null;
	}

	/**
	 * 查找未绑定的联动子设备
	 * @param sn 子设备SN
	 * @return 构建虚拟联动设备后的对象
	 */
	public DevInfo findUnbindRfBySn(long sn) {
		synchronized (userlist)
		{
			for (UserInfo user : userlist)
			{
				DevInfo masterDev = user.getMasterDeviceInfo();
				if (masterDev != null && masterDev.getObjs() != null) {
					for (Obj obj:masterDev.getObjs()){
						if (obj != null){
							// Only objects with status 0 qualify. A child with the same sn but
							// another status is skipped, and the scan goes on.
							if (obj.sn == sn && obj.status == 0){
								return masterDev.buildRFSlaveVirtualLkDev(((Slave) obj));
							}
						}
					}
				}
			}
			return null;
		}
	}
	/**
	 * 根据sn找到从设备
	 */
	public Slave findPriorSlaveBySn(long sn)
	{
		Obj obj = findPriorObjBySn(sn);
		if(obj instanceof Slave){
			return (Slave) obj;
		}else{
			return null;
		}
	}

	/**
	 * 根据sn找到从设备，传入一对sn联查
	 */
	public Slave findSlaveBySnPair(long pairsn, long sn)
	{
		DevInfo dev = findDevBySn(pairsn);
		if(dev == null)
		{
			return null;
		}
		Obj obj = dev.findObjBySn(sn);
		return obj instanceof Slave ? (Slave) obj : null;
	}

	public int addUser(String name, String passwd)
	{
		return addUser(name, passwd, false);
	}

	public void replaceUserInfoByNewUser(int oldHandle, UserInfo info) {
		if (info == null) {
			return;
		}
		synchronized (userlist) {
			// Finds the slot by the new info's UserHandle, not by oldHandle. oldHandle and the old
			// entry are passed to updateInfoByOldInfo before the slot is overwritten. If nothing
			// matches, the list is unchanged.
			for (int i = 0; i < userlist.size(); i++) {
				UserInfo oldInfo = userlist.get(i);
				if (oldInfo.UserHandle == info.UserHandle) {
					info.updateInfoByOldInfo(oldHandle, oldInfo);
					userlist.set(i, info);
					break;
				}
			}
		}
	}

	public int addUser(String name, String passwd, boolean force_update)
	{
		return addUser(name, passwd, force_update, true);
	}

	public int addUser(String name, String passwd, boolean force_update, boolean notify) {
		// Returns -1 for a null name or password. An existing user with the same password and no
		// force_update returns 0 without logging in again.
		int ret = -1;
		if (name != null && passwd != null) {
			UserInfo suinfo = findUserByName(name);
			if (suinfo != null) {
				// 同用户名, 密码不同
				if (!passwd.equals(suinfo.password)) {
					ret = suinfo.newPasswordLogin(passwd);
				} else if (force_update) {
					ret = suinfo.reLogin();
				} else {
					ret = 0;
				}
			} else {
				// The new entry joins the list before login is attempted and stays there whatever
				// login returns.
				UserInfo uinfo = new UserInfo();
				uinfo.username = name;
				uinfo.password = passwd;
				synchronized (userlist) {
					userlist.add(uinfo);
				}
				// 是否联网
				if (notify)
					ret = uinfo.login();
				else
					ret = uinfo.disLinkageConfigLogin();
			}
		}
		return ret;
	}

	/**
	 * 添加非联网状态，用于本地操作
	 */
	public int addDisLinkageUser(String name, String passwd) {
		return addUser(name, passwd, false, false);
	}

	/**
	 * 联动配置方式添加用户，不支持联动时返回-3
	 */
	public int linkageConfigAddUser(String name, String passwd) {
		// Returns -3 when linkage is unsupported, -1 for null credentials, and otherwise the
		// linkageConfigLogin result. An existing entry with the same name is reused and its
		// password is overwritten.
		if (!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
			return -3;
		}
		if (name == null || passwd == null) {
			return -1;
		}
		UserInfo uinfo = findUserByName(name);
		synchronized (userlist) {
			if (uinfo == null) {
				uinfo = new UserInfo();
				userlist.add(uinfo);
			}
		}
		uinfo.username = name;
		uinfo.password = passwd;
		return uinfo.linkageConfigLogin();
	}

	public int addUser(String name, String passwd, int localDevtype) {
		int ret = -1;
		if (name != null && passwd != null) {
			UserInfo suinfo = findUserByName(name);
			if (suinfo != null) {
				// 同用户名, 密码不同或上次登录出错
				if (!passwd.equals(suinfo.password) || suinfo.last_err != 0) {
					ret = suinfo.newPasswordLogin(passwd);
				} else {
					ret = 0;
				}
			} else {
				UserInfo uinfo = new UserInfo();
				uinfo.username = name;
				uinfo.password = passwd;
				uinfo.local_devtype = localDevtype;
				synchronized (userlist) {
					userlist.add(uinfo);
				}
				ret = uinfo.login();
			}
		}
		return ret;
	}

	/**
	 * 直接使用别人的用户登录, 添加后该用户不可使用
	 */
	public void addPaddingUser(int usrHandle) {
		// The only device shares the user's handle, so handle lookups reach this entry. Its name
		// and password are left unset.
		UserInfo uinfo = new UserInfo();
		uinfo.UserHandle = usrHandle;
		uinfo.dev = new DevInfo[1];
		uinfo.dev[0] = new DevInfo();
		uinfo.dev[0].handle = usrHandle;
		synchronized (userlist) {
			userlist.add(uinfo);
		}
	}

	public int addApDev(final String ssid, String pwd) {
		apAddDev = new UserInfo();
		apAddDev.username = ssid;
		// apAddDev is passed to the temporary login. On success its UserHandle replaces an
		// existing entry with the same handle, or the entry is appended; on failure the field is
		// reset to null.
		int ret = CLib.ClUserTempLogin(apAddDev, ssid, pwd, 0);
		Log.CLib.d("add ap dev ret=" + ret);
		if (ret == 0) {
			synchronized (userlist) {
				boolean exit = false;
				for (int i = 0; i < userlist.size(); i++) 
				{
					if (userlist.get(i).UserHandle == apAddDev.UserHandle) {
						exit = true;
						userlist.set(i, apAddDev);
						break;
					}
				}
				if (!exit) {
					userlist.add(apAddDev);
				}
				return ret;
			}
		}
		apAddDev = null;
		return ret;
	}

	public void removeApDev() 
	{
		// Logs out and removes the list entry with the AP handle, then removes the pool entry and
		// clears the field even if no list entry matched. The break right after remove ends the
		// for-each.
		if (apAddDev != null) {
			// remove apAddDev's userinfo from userlist
			synchronized (userlist) {
				for (UserInfo iUserlist : userlist) {
					if (iUserlist.UserHandle == apAddDev.UserHandle) {
						CLib.ClUserTempLogout(iUserlist.UserHandle);
						userlist.remove(iUserlist);
						break;
					}
				}
			}
			// remove apAddDev's userinfo
			JniDataPool.getInstance().removeUserInfo(apAddDev.UserHandle);
			apAddDev = null;
		}
	}

	public void clean() 
	{
		synchronized (userlist) {
			userlist.clear();
			return;
		}
	}

	public void saveAllUserInfo(Context context) {
		if (!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
			SQLiteHelper helper = SQLiteHelper.getInstance();
			// Replaces all saved users with a snapshot of the current list by deleting first and
			// then inserting.
			helper.del_all_localuser(context);
			helper.insert_localuser(context, getAllUserInfo());
		}
	}

	public int addUserByQr(String name, String pwd) {
		int ret = -1;
		if (name != null && pwd != null) {
			UserInfo uinfo = new UserInfo();
			// Name and password stay empty, and the QR credentials go only to qrLogin. The entry
			// is already listed before that call and stays listed whatever it returns.
			uinfo.username = "";
			uinfo.password = "";
			synchronized (userlist) {
				userlist.add(uinfo);
			}
			ret = uinfo.qrLogin(name, pwd);
		}
		return ret;
	}

	public int phoneUserAddDevByQr(int handle, String sn, String pwd) {
		int ret = -1;
		if (sn != null && pwd != null) {
			UserInfo uinfo = new UserInfo();
			uinfo.username = "";
			uinfo.password = "";
			synchronized (userlist) {
				userlist.add(uinfo);
			}
			ret = uinfo.qrLogin(handle, sn, pwd);
		}
		return ret;
	}

	public void setCommunityDevs(int[] handls) {
		// Rebuilds the list from the pool handles and drops handles the pool does not know.
		// apAddDev is then re-added unless an entry from the pool already has its handle.
		clean();
		synchronized (userlist) {
			if (handls != null) {
				for (int handle : handls) {
					UserInfo info = JniDataPool.getInstance().getUserInfo(handle);
					if (info != null) {
						userlist.add(info);
					}
				}
			}
		}
		if (apAddDev != null) {
			if (findUserByHandle(apAddDev.UserHandle) == null) {
				synchronized (userlist) {
					userlist.add(apAddDev);
				}
			}
		}
	}

	public void removeLnkgDevs(long[] sns) {
		if (sns != null) {
			synchronized (userlist) {
				for (long sn : sns) {
					// For each sn, removes at most one user: the first that owns a device with
					// that sn. The break leaves the for-each right after remove.
					for (UserInfo u : userlist) {
						if (u.findDevInfoByDevSn(sn) != null) {
							userlist.remove(u);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 是否有打开的联动设备
	 * @param loadSdkList true:从sdk内部获取，false:从本地保存的列表获取
	 * @return false:无，true:有
     */
	public boolean hasSmartDev(boolean loadSdkList) {
		return hasSmartDev(loadSdkList, false) != 0;
	}

	/**
	 * 获取当前打开的联动设备的数量
	 * @param loadSdkList true:从sdk内部获取，false:从本地保存的列表获取
	 * @param getAll true:获取所有数量，false:遇到首个就返回
     * @return 联动设备的数量
     */
	public int hasSmartDev(boolean loadSdkList, boolean getAll) {
		// Locks whichever list was chosen, so the SDK list is locked on its own object rather than
		// on userlist.
		ArrayList<UserInfo> userList = loadSdkList ? CLib.UserList : userlist;
		int count = 0;
		synchronized (userList) {
			if (userList != null && !userList.isEmpty()) {
				for (UserInfo userInfo : userList) {
					if (userInfo.dev != null && userInfo.dev.length > 0) {
						for (int i = 0; i < userInfo.dev.length; i++) {

							DevInfo devInfo = userInfo.dev[i];
							// Only online devices count. Devices with airPlug data use
							// smart_on_enable; the others use com_udp_info.smart_on, and only when
							// public smart-on is supported. For example, two such devices with
							// getAll true give 2, while getAll false returns 1 at the first.
							if (devInfo != null && devInfo.is_online) {
								if (devInfo.airPlug != null) {
									if (devInfo.airPlug.smart_on_enable) {
										if (!getAll) {
											return 1;
										} else {
											count++;
										}
									}
								} else if (devInfo.com_udp_info != null
										&& devInfo.com_udp_info.is_support_public_smart_on) {
									if (devInfo.com_udp_info.smart_on) {
										if (!getAll) {
											return 1;
										} else {
											count++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * 判断是否有正在升级的设备
     */
	public boolean hasUpgradingDev() {
		synchronized (userlist) {
			if (userlist != null && userlist.size() > 0) {
				for (UserInfo u : userlist) {
					DevInfo dev = u.getMasterDeviceInfo();
					// Checks master devices only and returns true at the first device found with
					// status 3.
					if (dev != null && dev.upInfo != null) {
						// 3: 正在升级
						if (dev.upInfo.getCurrentStatus() == 3) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

}
