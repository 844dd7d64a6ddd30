/*
 * Keeps an in-memory cache of linkage communities, Wi-Fi devices, slaves and upgrade records,
 * refreshed on one background HandlerThread from native CLib queries. Callers post events through
 * update, which packs them into a Bundle for the handler thread. handleMessage picks a refresh
 * routine by event code, rewrites the maps and then forwards the event through CLibService. Each
 * map is guarded by locking on the map itself, so other threads can read while the handler thread
 * writes. start must run before update, because the handler only exists once the looper is
 * running.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.MyUtils.HANDLE_TYPE;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.galmevo.airplug.CLibService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JniDataPool extends HandlerThread {
	/**
	 * Declared volatile so the double-checked locking in getInstance never hands out a partly
	 * constructed instance to another thread.
	 */
	private static volatile JniDataPool _instance = null;
	public static final String NAME = "data_update_thread";
	public static final String KEY_BRANCH = "branch_id";
	public static final String KEY_EVENT = "event";
	public static final String KEY_HANDLE = "handle";
	public static final String KEY_ERROR = "error";

	/**
	 * Pairs a UserInfo with the community handle it was stored under; the default branch stores 0
	 * here when linkage is unsupported, or for the AP handle when it has no community.
	 */
	private static class UserInfoWrapper{
		private int communityHandle;
		private UserInfo user;
		UserInfoWrapper(int communityHandle,UserInfo user){
			setValue(communityHandle, user);
		}
		void setValue(int communityHandle,UserInfo user){
			this.user = user;
			this.communityHandle = communityHandle;
		}
	}

	private Map<Integer,CLibLinkageCommunity> clibCommunitys = new HashMap<Integer, CLibLinkageCommunity>();
	/**
	 * Keyed by UserHandle; the stored community handle lets community-scoped lookups and removals
	 * filter entries without asking CLib again.
	 */
	private Map<Integer,UserInfoWrapper> wifiDevs = new HashMap<Integer, UserInfoWrapper>();
	/**
	 * Keyed by slave handle and filled from two sources: a master device's object list in
	 * putUserInfo, and single-slave events in putSlaveInfo.
	 */
	private Map<Integer,Slave> slaves = new HashMap<Integer, Slave>();
	private Map<Integer,PhoneHandleDevUpgrade> masterUpgradeInfos = new HashMap<Integer, PhoneHandleDevUpgrade>();
	private Map<Integer,RFSlaveUpgrade> slaveUpgradeInfos = new HashMap<Integer, RFSlaveUpgrade>();
	private Handler eventHandler;
	/**
	 * Stops a second start call from starting the thread again, which Thread.start would reject
	 * with IllegalThreadStateException.
	 */
	private boolean sStarted = false;
	private CLibLinkageInfo clibLinkageInfo;
	private JniDataPool() {
		super(NAME);
	}

	public static JniDataPool getInstance() {
		if (_instance == null) {
			synchronized (JniDataPool.class) {
				if (_instance == null) {
					_instance = new JniDataPool();
				}
			}
		}
		return _instance;
	}

	public CLibLinkageCommunity getLinkageCommunity(int handle){
		synchronized (clibCommunitys) {
			return clibCommunitys.get(handle);
		}
	}

	public UserInfo getUserInfo(int handle) {
		synchronized (wifiDevs) {
			UserInfoWrapper wrapper = wifiDevs.get(handle);
			return wrapper != null ? wrapper.user : null;
		}
	}
	/**
	 * Linear scan over all cached users; if several hold a device with this serial, HashMap
	 * iteration order decides which one is returned.
	 */
	public UserInfo getUserInfo(long sn) {
		synchronized (wifiDevs) {
			for(UserInfoWrapper wrapper:wifiDevs.values()) {
				DevInfo dev = wrapper.user.findDevInfoByDevSn(sn);
				if(dev != null) {
					return wrapper.user;
				}
			}
			return null;
		}
	}
	public PhoneHandleDevUpgrade getWifiDevUpgradeInfo(int handle) {
		synchronized (masterUpgradeInfos) {
			return masterUpgradeInfos.get(handle);
		}
	}
	public Slave getSlaveInfo(int handle) {
		synchronized (slaves) {
			return slaves.get(handle);
		}
	}
	/**
	 * Matches are collected under the lock, then sorted by Slave's natural ordering outside it;
	 * the first one after sorting wins.
	 */
	public Slave getSlaveInfo(long sn) {
		List<Slave> list = new ArrayList<Slave>();
		synchronized (slaves) {
			for(Slave  sl : slaves.values()) {
				if(sl.sn == sn){
					list.add(sl);
				}
			}
		}
		if(list.size() > 0){
			Collections.sort(list);
			return list.get(0);
		}else{
			return null;
		}
	}
	public RFSlaveUpgrade getSlaveUpgradeInfo(int handle) {
		synchronized (slaveUpgradeInfos) {
			return slaveUpgradeInfos.get(handle);
		}
	}
	
	private void putLinkageCommunity(CLibLinkageCommunity community){
		synchronized (clibCommunitys) {
			clibCommunitys.put(community.handle, community);
		}
	}
	/**
	 * Handles are collected first and removed afterwards, because removing from wifiDevs while
	 * iterating its values view would throw ConcurrentModificationException.
	 */
	public void removeCommunityDevs(int communityHandle){
		ArrayList<Integer> handlesToRemove = new ArrayList<Integer>();
		synchronized (wifiDevs) {
			for(UserInfoWrapper wrapper:wifiDevs.values()){
				if(wrapper.communityHandle == communityHandle){
					handlesToRemove.add(wrapper.user.UserHandle);
				}
			}
			for(Integer handle:handlesToRemove){
				wifiDevs.remove(handle);
			}
		}
	}
	/**
	 * Does nothing when the user has no master device. Otherwise it enriches the device's type
	 * data and filters its slaves before harvesting Slave objects into the slaves map. An existing
	 * wrapper is updated in place, so a device keeps a single entry even when its community
	 * changes.
	 */
	private void putUserInfo(UserInfo info,int communityHandle) {
		DevInfo devInfo = info.getMasterDeviceInfo();
		if(devInfo==null)return;
		ObjLocalInfoUtil.getInstance().setDevAllObjType(devInfo);
        DevLocalInfoUtil.getInstance().setDevType(devInfo);
        devInfo.filterSlave();
        
		info.setLogin(true);
		if(devInfo.getObjs() != null){
			synchronized (slaves) {
				for(Obj  obj : devInfo.getObjs()) {
					if(obj != null && obj instanceof Slave){
						Slave sl = (Slave)obj;
						slaves.put(sl.handle, sl);
					}
				}
			}
		}
		synchronized (wifiDevs) {
			UserInfoWrapper wrapperOnly = wifiDevs.get(info.UserHandle);
			if(wrapperOnly == null){
				wrapperOnly = new UserInfoWrapper(communityHandle, info);
				wifiDevs.put(info.UserHandle, wrapperOnly);
			}else{
				wrapperOnly.setValue(communityHandle, info);
			}
		}
	}
	private void setCommunityDevAdded(int communityHandle){
		communityAdded.add(communityHandle);
	}
	private boolean isCommunityDevAdded(int communityHandle){
		return communityAdded.contains(communityHandle);
	}
	/**
	 * Touched only from updateLnkgInfo, which runs only on the handler thread, so it has no lock
	 * of its own.
	 */
	private Set<Integer> communityAdded = new HashSet<Integer>();
	/**
	 * The community is marked before CLib is queried, so a null result is not retried on later
	 * linkage events.
	 */
	private void addCommunityUserInfoOnce(int communityHandle){
		if(isCommunityDevAdded(communityHandle)){
			return;
		}
		setCommunityDevAdded(communityHandle);
		DevInfo[] infos = CLib.ClLkGetCommunityDev(communityHandle);
		if(infos != null){
			for(DevInfo info:infos){
				putUserInfo(info.buildVirtualUserInfo(),communityHandle);
			}
		}
	}
	/**
	 * Stores every listed device that has master info, then drops cached wrappers tagged with this
	 * community that are no longer listed. For example, with list {5, 7} and cache {5, 9}, 7 is
	 * added and 9 is removed. A listed handle whose info is now null keeps its old entry.
	 */
	private int[] refreshCommunityDevs(CLibLinkageCommunity community){
		int handles[] = community.getWifiDevHandles();
		final ArrayList<Integer> attach = new ArrayList<Integer>();
		if(handles != null){
			for(int handle:handles){
				attach.add(handle);
			}
		}
		for(Integer handle:attach){
			UserInfo info = CLib.ClUserGetInfo(handle);
			if(info != null){
				DevInfo dev = info.getMasterDeviceInfo();
				if(dev != null){
					putUserInfo(info, community.handle);
				}
			}
		}
		synchronized (wifiDevs) {
			ArrayList<Integer> left = new ArrayList<Integer>();
			for(Map.Entry<Integer, UserInfoWrapper> entry:wifiDevs.entrySet()){
				int handle = entry.getKey();
				if(entry.getValue().communityHandle == community.handle){
					boolean exist = false;
					for(int aexist:attach){
						if(aexist == handle){
							exist = true;
							break;
						}
					}
					if(!exist){
						left.add(handle);
					}
				}
			}
			for(int l:left){
				wifiDevs.remove(l);
			}
		}
		// A copy is returned, so callers cannot alter the community's own handle array.
		return handles == null ? null : Arrays.copyOf(handles, handles.length);
	}
	private int[] refreshCommunityInfo(final int communityHandle){
		int handles[] = null;
		// Returns null when CLib has no such community, and in that case the cache is left
		// unchanged.
		CLibLinkageCommunity community = CLib.ClLkCommunityUpdate(communityHandle);
		if(community != null){
			handles = refreshCommunityDevs(community);
			putLinkageCommunity(community);
		}
		return handles;
	}
	
	/**
	 * Diffs the cached device list against the new one. For example, old {1, 2} and new {2, 3}
	 * give attached {3} and removed {1}, while 2 is neither re-fetched nor removed. A null on
	 * either side counts as an empty list.
	 */
	private void updateCommunityDevs(int communityHandle,CLibLinkageCommunity community){
		CLibLinkageCommunity old = getLinkageCommunity(communityHandle);
		ArrayList<Integer> rightAttached = new ArrayList<Integer>();
		ArrayList<Integer> rightRemoves = new ArrayList<Integer>();
		int[] oldHandles = old == null ? null : old.getWifiDevHandles();
		int[] newHandles = community == null ? null : community.getWifiDevHandles();
		if(oldHandles == null){
			if(newHandles != null){
				for(int newHandle:newHandles){
					rightAttached.add(newHandle);
				}
			}
		}else{
			if(newHandles == null){
				for(int oldHandle:oldHandles){
					rightRemoves.add(oldHandle);
				}
			}else{
				//generate attached
				for(int nHandle:newHandles){//attached
					boolean attached = true;
					for(int oHandle:oldHandles){
						if(oHandle == nHandle){
							attached = false;
							break;
						}
					}
					if(attached){
						rightAttached.add(nHandle);
					}
				}
				for(int oHandle:oldHandles){//removed
					boolean removed = true;
					for(int nHandle:newHandles){
						if(nHandle == oHandle){
							removed = false;
							break;
						}
					}
					if(removed){
						rightRemoves.add(oHandle);
					}
				}
			}
		}
		for(int handle:rightAttached){
			UserInfo info = CLib.ClUserGetInfo(handle);
			if(info != null){
				DevInfo dev = info.getMasterDeviceInfo();
				if(dev != null){
					putUserInfo(info, communityHandle);
				}
			}
		}
		
		synchronized (wifiDevs) {
			for(int handle:rightRemoves){
				UserInfoWrapper wrapper = wifiDevs.get(handle);
				// Removed only if the wrapper is still tagged with this community, so a device
				// already stored under another community is kept.
				if(wrapper !=null && wrapper.communityHandle == communityHandle)
					wifiDevs.remove(handle);
			}
		}
	}
	private void updateCommunityInfoExceptDev(int communityHandle){
		CLibLinkageCommunity community = CLib.ClLkCommunityUpdate(communityHandle);
		if(community != null){
			putLinkageCommunity(community);
		}
	}
	private void updateCommunityInfo(int communityHandle){
		CLibLinkageCommunity community = CLib.ClLkCommunityUpdate(communityHandle);
		if(community != null){
			// The diff must run before the cached community is replaced; in the other order, old
			// and new would match and no devices would change.
			updateCommunityDevs(communityHandle, community);
			putLinkageCommunity(community);
		}
	}
	/**
	 * Only first-time communities get their devices loaded; later device changes arrive through
	 * community events instead.
	 */
	private void updateLnkgInfo(){
		CLibLinkageInfo lnkg = CLib.ClLkInfoGet();
		if(lnkg != null){
			if(lnkg.communities != null){
				for(CLibLinkageCommunity community:lnkg.communities){
					addCommunityUserInfoOnce(community.handle);
				}
			}
			putLinkageInfo(lnkg);
		}
	}
	
	private void putLinkageInfo(CLibLinkageInfo info){
		this.clibLinkageInfo = info;
	}
	public CLibLinkageInfo getLinkageInfo(){
		return this.clibLinkageInfo;
	}
	/**
	 * Stored only when the slave's master is cached, and dev_info is then pointed at that master's
	 * device.
	 */
	private void putSlaveInfo(Slave slave,int slaveHandle){
		UserInfo info = getUserInfo(slave.masterDevHandle);
		if(info != null){
			slave.dev_info = info.getMasterDeviceInfo();
			synchronized (slaves) {
				slaves.put(slaveHandle, slave);
			}
		}
	}
	public void removeSlaveInfo(int slaveHandle){
		synchronized (slaves) {
			slaves.remove(slaveHandle);
		}
	}
	public void removeUserInfo(int userHandle){
		synchronized (wifiDevs) {
			wifiDevs.remove(userHandle);
		}
	}
	public ArrayList<UserInfo> getCommunityUsers(int communityHandle){
		ArrayList<UserInfo> devs = new ArrayList<UserInfo>();
		synchronized (wifiDevs) {
			for(UserInfoWrapper wrapper:wifiDevs.values()){
				if(wrapper.communityHandle == communityHandle){
					devs.add(wrapper.user);
				}
			}
		}
		return devs;
	}
	public ArrayList<DevInfo> getCommunityDevs(int communityHandle) {
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		synchronized (wifiDevs) {
			for(UserInfoWrapper wrapper:wifiDevs.values()){
				if(wrapper.communityHandle == communityHandle){
					DevInfo dev = wrapper.user.getMasterDeviceInfo();
					if(dev != null){
						devs.add(dev);
					}
				}
			}
		}
		return devs;
	}
	public ArrayList<DevInfo> getDevListByHandleArray(int handles[]) {
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		if(handles != null){
				synchronized (wifiDevs) {
					for(int handle:handles){
						UserInfoWrapper wrapper = wifiDevs.get(handle);
						// Handles with no cached wrapper are skipped, so the result can be shorter
						// than the input.
						if(wrapper !=null)
							devs.add(wrapper.user.getMasterDeviceInfo());
					}
				}
		}
		return devs;
	}
	public void putWifiDevUpgradeInfo(int devHandle,PhoneHandleDevUpgrade upgrade) {
		synchronized (masterUpgradeInfos) {
			masterUpgradeInfos.put(devHandle, upgrade);
		}
	}
	public void putSlaveUpgradeInfo(int devHandle,RFSlaveUpgrade upgrade) {
		synchronized (slaveUpgradeInfos) {
			slaveUpgradeInfos.put(devHandle, upgrade);
		}
	}
	/**
	 * A slave handle resolves through its cached master, a Wi-Fi handle resolves to itself, and
	 * any other type gives 0. A 0 result means no community is known.
	 */
	public int getCommunityHandleByDevhandle(int devHandle){
		int masterHandle = 0;
		HANDLE_TYPE type = MyUtils.getHandleType(devHandle);
		if(type == HANDLE_TYPE.TYPE_MACBEE_SLAVE){
			synchronized (slaves) {
				Slave slave = slaves.get(devHandle);
				masterHandle = slave != null?slave.masterDevHandle:0;
			}
		}
		masterHandle = type == HANDLE_TYPE.TYPE_WIFI_DEV ? devHandle : masterHandle;
		if(masterHandle == 0){
			return 0;
		}
		synchronized (wifiDevs) {
			UserInfoWrapper wrapper = wifiDevs.get(masterHandle);
			return wrapper != null ? wrapper.communityHandle : 0;
		}
	}
	
	/**
	 * Searches Wi-Fi devices by serial first, then falls back to the community of the matching
	 * slave's master.
	 */
	public int getCommunityHandleByDevSn(long devSn){
		synchronized (wifiDevs) {
			for(UserInfoWrapper wrapper:wifiDevs.values()){
				DevInfo dev = wrapper.user.findDevInfoByDevSn(devSn);
				if(dev != null){
					return wrapper.communityHandle;
				}
			}
		}
		Slave slave = getSlaveInfo(devSn);
		if(slave == null)
			return 0;
		
		synchronized (wifiDevs) {
			UserInfoWrapper wrapper = wifiDevs.get(slave.masterDevHandle);
			return wrapper != null ? wrapper.communityHandle : 0;
		}
	}

	/**
	 * Queues the event and returns at once; the cache is changed later on the handler thread. The
	 * result is always true.
	 */
	public boolean update(long branch_id, int event, int handle, int error) {
		Message msg = eventHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt(KEY_EVENT, event);
		data.putInt(KEY_HANDLE, handle);
		data.putInt(KEY_ERROR, error);
		data.putLong(KEY_BRANCH, branch_id);
		msg.setData(data);
		eventHandler.sendMessage(msg);
		return true;
	}
	/**
	 * Returns true for device-info and linkage-info refresh events only; error, handle and branch
	 * are not examined.
	 */
	public boolean isCareEvent(long branch_id, int event, int handle, int error) {
		if(MyUtils.isDevInfoRefreshEvent(event) // 设备信息变更
				|| MyUtils.isLaInfoRefreshEvent(event)) { // 联动信息变更
			return true;
		}
		return false;
	}
	
	public void dispatchEvent(long branch_id, int event, int handle, int error) {
		CLibService.getInstance().passEventToDataUpdate(branch_id, event, handle, error);
	}
	
	public void dispatchBranchEvent(int branch_id) {
	}

	@Override
	public synchronized void start() {
		if(!sStarted){
			sStarted = true;
			super.start();
			// getLooper blocks until the new thread has prepared its looper, so the handler is
			// bound to that thread.
			eventHandler = new Handler(getLooper(),new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
                    int event = msg.getData().getInt(KEY_EVENT);
                    int handle = msg.getData().getInt(KEY_HANDLE);
                    int error = msg.getData().getInt(KEY_ERROR);
                    long branch_id = msg.getData().getLong(KEY_BRANCH);
                    Log.CLibService.d("zzzccc event = "+event+"  handle = "+handle);
                    int[] attached_handles = null;
                    switch(event) {
                    // linkage info changed
                    case 2101:
                    case 2121:
                    case 2139:
                    case 2152:
                    case 2198:
                    case 2200:
                		updateLnkgInfo();
                		break;
                    // community and its device list changed
                    case 2102:
                    case 2105:
                        updateCommunityInfo(handle);
                        break;
                    // community changed, device list untouched
                	case 2113:
                	case 2163:
                	case 2164:
                	case 2166:
                	case 2193:
                	case 2197:
                	case 2202:
                		updateCommunityInfoExceptDev(handle);
                		break;
                    // full community refresh, reported as a community update
                    case 100001:
                    	// Reported to listeners as the community-update code. Each device handle
                    	// returned by the refresh is then dispatched separately with event 4 and
                    	// error 0.
                    	event = 2102;
                        attached_handles = refreshCommunityInfo(handle);
                        break;
                    default:
                    	// Any other event is treated as a single-device change; the handle type
                    	// picks between a slave and a Wi-Fi device.
                    	HANDLE_TYPE type = MyUtils.getHandleType(handle);
                    	if(type == HANDLE_TYPE.TYPE_MACBEE_SLAVE){
                    		Slave slave = CLib.ClGetSlaveInfo(handle);
                    		if(slave != null){
                    			putSlaveInfo(slave,handle);
                    		}
                    	}else if(type == HANDLE_TYPE.TYPE_WIFI_DEV){
                    		UserInfo info = CLib.ClUserGetInfo(handle);
                			if(info != null){
                				DevInfo dev = info.getMasterDeviceInfo();
                				if(dev != null){
                					if(Config.getInstance().is_support_linkage){
                						int communityHandle = getCommunityHandleByDevhandle(handle);
                    					// With linkage on, only devices already tied to a known
                    					// community, or the AP handle, are stored. The AP handle
                    					// is stored with community 0 when it has none.
                    					if(communityHandle != 0 || handle == UserManager.sharedUserManager().getApHandle()){
                    						putUserInfo(info, communityHandle);
                    					}
                					}else{
                						putUserInfo(info, 0);
                					}
                					
                				}
                			}
                    	}
                        break;
                    }
                    // Dispatched after the cache update, so listeners that react to the event read
                    // refreshed data.
                    dispatchEvent(branch_id, event , handle,	error);
                    if(attached_handles != null){
                    	for(int aHandle:attached_handles){
                    		dispatchEvent(branch_id, 4 , aHandle,	0);
                    	}
                    }
					// Returning false passes the message on to the Handler's own handleMessage,
					// which this plain Handler leaves empty.
					return false;
				}
				
			});
		}
	}
}
