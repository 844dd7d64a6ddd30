/*
 * Keeps the signed-in user's communities and one device manager per community, and sends each
 * device query or update to the right community. update() pulls user and community data through
 * native calls into the shared CmntyUserInfo. It then picks the active community: the saved id if
 * it is still listed, otherwise the first one. Last, it creates, refreshes or drops the
 * CmntyDevDataManager entries, keyed by community handle. Most device methods go to the current
 * community's manager, while shortcut and emergency devices are found by scanning every manager.
 * Community data is guarded by the CmntyUserInfo lock and each ClibCmnty's own lock; the
 * concurrent device map is read without them.
 */
package com.galmevo.community.event;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.community.CmntyDevDataManager;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyUserInfo;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.DataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevFilter;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.bs_logic.BusinessUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 小区信息类。
 */
public class CmntyDataManager extends DataManager{

	/**
	 * Names the preferences store, and is also appended to each stored key below.
	 */
	private static final String CONFIG_FILE_NAME 		= "lnkg.wukit";
	/** 存储本地当前绑定的email地址 */
	private static final String SHPR_KEY_LOCAL_EMAIL 	= "user_bind_email." + CONFIG_FILE_NAME;
	/** 存储本地当前活动的社区编号 */
	private static final String SHPR_KEY_CUR_CMNTY_ID 	= "current_cmnty_id." + CONFIG_FILE_NAME;
	/** 本地存储接口 */
	private ISharedPrf mSharedPrf;


	/**
	 * 社区句柄无效
	 */
	private static final int CMNTY_HANDLE_INVALID = 0;

	/** 当前社区句柄 */
	private int mCurCmntyHandle;
	/** 当前用户的所有社区信息 */
	private final CmntyUserInfo mCmntyUserInfo = new CmntyUserInfo();
	/** 所有的设备信息 */
	private Map<Integer, CmntyDevDataManager> mCmntyDevsInfo = new ConcurrentHashMap<>();

	/** 挂上规则标记 */
	private boolean mInitRules = false;

	/**
	 * Volatile so that the double-checked getInstance hands other threads a fully constructed
	 * instance.
	 */
	private static volatile CmntyDataManager sInstance;

	/*
	 * Singleton
	 */
	private CmntyDataManager() {
		// Both saved keys live in this one custom preferences store.
		mSharedPrf = StoreManager.getInstance().getCustomSharedPrfInterface(CONFIG_FILE_NAME);
	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both saw null from building two instances.
	 */
	public static CmntyDataManager getInstance() {
		if (sInstance == null) {
			synchronized (CmntyDataManager.class) {
				if (sInstance == null) {
					sInstance = new CmntyDataManager();
				}
			}
		}
		return sInstance;
	}

    /**
     * Each user getter locks mCmntyUserInfo so the read cannot interleave with updateUserInfo
     * swapping mUserInfo or with update refilling it.
     */
    public byte getUserIdentity() {
        synchronized (mCmntyUserInfo) {
            return this.mCmntyUserInfo.mUserInfo.mIdentity;
        }
    }

    public byte getRoldId() {
        synchronized (mCmntyUserInfo) {
            return this.mCmntyUserInfo.mUserInfo.mRoldId;
        }
    }

    public String getUserName() {
        synchronized (mCmntyUserInfo) {
            return this.mCmntyUserInfo.mUserInfo.mAccountName;
        }
    }

    public String getUserNickName() {

        synchronized (mCmntyUserInfo) {
            return this.mCmntyUserInfo.mUserInfo.mUserNickName;
        }
    }

    public int getUserId() {
        synchronized (mCmntyUserInfo) {
            return this.mCmntyUserInfo.mUserInfo.mUserId;
        }
    }

    public boolean isWeakUser() {
        synchronized (mCmntyUserInfo) {
            return this.mCmntyUserInfo.mUserInfo.mWeakUser;
        }
    }

    /**
     * Returns a new list of snapshots, one per community, copied under each community's lock. When
     * no communities are loaded it returns an empty list, not null.
     */
    public List<CmntyUiInfo> getAllCmntyUiInfo() {
        List<CmntyUiInfo> cmntyUiInfos = new ArrayList<>();

        synchronized (mCmntyUserInfo) {
            if (mCmntyUserInfo.mCommunities == null) {
                return cmntyUiInfos;
            }

            for (ClibCmnty cmnty : mCmntyUserInfo.mCommunities) {
                synchronized (cmnty) {
                    final CmntyUiInfo cmntyUiInfo = new CmntyUiInfo(cmnty.mName,
                            cmnty.mHandle, cmnty.mId, cmnty.hasMemberToApprove());
                    cmntyUiInfos.add(cmntyUiInfo);
                }
            }
        }

        return cmntyUiInfos;
    }

    /**
     * Returns false both when no community has this handle and when approval is off.
     */
    public boolean getApprovalEnable(int cmntyHandle) {

        final ClibCmnty cmnty = findCmnty(cmntyHandle);
        if (cmnty != null) {
            synchronized (cmnty) {
                return cmnty.mNeedApproval;
            }
        } else {
            return false;
        }
    }

    /**
     * Resolves the current handle; gives 0 (CMNTY_HANDLE_INVALID) while no community matches it,
     * for example before the first update().
     */
    public int getCmntyId() {
        return getCmntyId(getCurCmntyHandle());
    }

    public int getCmntyId(int cmntyHandle) {
        final ClibCmnty cmnty = findCmnty(cmntyHandle);
        if (cmnty != null) {
            synchronized (cmnty) {
                return cmnty.mId;
            }
        } else {
            return CMNTY_HANDLE_INVALID;
        }
    }

    /**
     * The copy is taken under the community lock, so it cannot mix fields from before and after a
     * native refresh in updateCmnty. Returns null for an unknown handle.
     */
    public ClibCmnty cloneCmnty(int CmntyHandle) {
        ClibCmnty cmnty = findCmnty(CmntyHandle);
        if (cmnty != null) {
            synchronized (cmnty) {
                return cmnty.clone();
            }
        }
        return null;
    }

    /**
     * Refreshes one community in place from native code, then passes its device digests to that
     * community's manager. The clone is made while still locked, so updateCmntyDevInfo works on a
     * stable copy after the lock is released. Returns -5 for an unknown handle, or the mapped
     * native code on failure.
     */
    int updateCmnty(int cmntyHandle) {
        final ClibCmnty cmnty = findCmnty(cmntyHandle);
        if (cmnty == null) {
            return -5;
        }

        ClibCmnty tempCmnty;
        int rs = 0;
        synchronized (cmnty) {
            rs = KitRs.clibRsMap(CmntyUserInfo.jniUpdateCmntyInfo(JniUtil.toJniClassName(
                    ClibCmnty.class.getName()), cmnty, cmntyHandle));
            if (rs != 0) {
                return rs;
            }

            tempCmnty = cmnty.clone();
        }

        return updateCmntyDevInfo(tempCmnty);
    }

    /**
     * The native call fills a fresh object outside the lock, so a failed call leaves the previous
     * user info in place; the lock covers only the reference swap.
     */
    int updateUserInfo() {
        final ClibCmntyUserInfo userInfo = new ClibCmntyUserInfo();
        int rs = KitRs.clibRsMap(CmntyUserInfo.jniUpdateCmntyUserInfo(JniUtil.toJniClassName(
                ClibCmntyUserInfo.class.getName()), userInfo));

        synchronized (mCmntyUserInfo) {
            // The new user info replaces the old one only when rs is zero.
            if (rs == 0) {
                mCmntyUserInfo.mUserInfo = userInfo;
            }
        }

        return rs;
    }

    /**
     * 设置当前活动社区
     *
     * @param cmntyHandle
     *            社区句柄
     */
    public int setCurCmnty(int cmntyHandle) {
        // Choosing the community that is already current returns -22 at once, without a native
        // call or an event.
        if (cmntyHandle == mCurCmntyHandle) {
            return -22;
        }

        // cmntyId stays 0 when no community carries the handle, so 0 serves as the not-found
        // marker checked below.
        int cmntyId = 0;
        synchronized (mCmntyUserInfo) {
            if (this.mCmntyUserInfo.mCommunities == null) {
                return -5;
            }
            for (ClibCmnty cmnty : mCmntyUserInfo.mCommunities) {
                if (cmnty.mHandle == cmntyHandle) {
                    cmntyId = cmnty.mId;
                    break;
                }
            }
        }
        if (cmntyId == 0) {
            return -5;
        }

        // Native activation comes first. Only when it succeeds is the id saved, the handle
        // switched and event 2101 forced with the new handle. The saved id is what update() later
        // uses to restore the active community.
        int rs = CmntyUserInfo.jniCmntySetActive(cmntyId);
        if (rs == 0) {
            mSharedPrf.save(SHPR_KEY_CUR_CMNTY_ID, cmntyId);
            mCurCmntyHandle = cmntyHandle;
            // 手动触发社区切换事件
            ShareData.sClibEventDispatcher.forceEvent(2101, cmntyHandle, 0);
        }

        return rs;
    }

    /**
     * Plain field read with no lock; 0 means no community is active yet or none are loaded.
     */
    public int getCurCmntyHandle() {
        return mCurCmntyHandle;
    }

    /**
     * Finds the community holding the device through its care or pending lists, then switches to
     * it; returns -5 if no community holds it.
     */
    public int setCurCmntyByDev(int handle) {
        int cmntyHandle = getCmntyHandleByDev(handle);
        if (cmntyHandle != CMNTY_HANDLE_INVALID) {
            return setCurCmnty(cmntyHandle);
        } else {
            return -5;
        }
    }

    public int getCmntyHandleByDev(int handle) {
        CmntyDevDataManager dataManger = findCmntyDataManagerByDev(handle);
        if (dataManger != null) {
            return dataManger.getCmntyHandle();
        }
        return CMNTY_HANDLE_INVALID;
    }

    /**
     * Checks only the current community's care list; pending devices and other communities are not
     * considered.
     */
    public boolean isCurCmntyDev(int handle) {
        CmntyDevDataManager dataManger = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManger == null) {
            return false;
        }

        return (dataManger.findCareHandleInfo(handle) != null);
    }

    /**
     * Variant that takes an explicit community handle; returns an empty list when that handle has
     * no manager.
     */
    public List<DevInfoInterface> cloneAllInfoInterface(int cmntyHandle) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(cmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneAllInfoInterface();
        }
        return new ArrayList<>();
    }

    /**
     * This override and the ones following it act only on the current community's manager. Without
     * one they return an empty list, except cloneGroupMasters, which returns null.
     */
    @Override
    public List<DevInfoInterface> cloneAllInfoInterface() {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneAllInfoInterface();
        }
        return new ArrayList<>();
    }

    @Override
    public List<DevInfoInterface> cloneBranchInfoInterfaces(
            String nameKeyword) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneBranchInfoInterfaces(nameKeyword);
        }
        return new ArrayList<>();
    }

    @Override
    public List<DevInfoInterface> cloneGroupMasters() {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneGroupMasters();
        }
        return null;
    }

    @Override
    public List<DevInfoInterface> cloneInfoInterfaces(DevFilter filter) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneInfoInterfaces(filter);
        }

        return new ArrayList<>();
    }

    @Override
    public List<WifiDevInfo> cloneWIfiInfoInterfaces() {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneWIfiInfoInterfaces();
        }
        return new ArrayList<>();
    }

    @Override
    public DevInfoInterface cloneInfoInterface(int handle) {
        CmntyDevDataManager dataManager;
        // Lookup order: a matching nonzero shortcut handle is searched across all communities.
        // Next, an emergency device is looked up in whichever community holds it. Any other handle
        // resolves in the current community only.
        if (mShortcutDevHandle != 0 && handle == mShortcutDevHandle) {
            // 通过快捷控制设备句柄获取快捷控制设备
            return cloneShortcutInfoInterface();
        }

        if (isEmergencyDev(handle)) {
            dataManager = findCmntyDataManagerByDev(handle);
        } else {
            dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        }

        if (dataManager != null) {
            return dataManager.cloneInfoInterface(handle);
        }
        return null;
    }

    /**
     * Asks every community manager about each emergency handle, keeping the order of
     * mEmergencyDevHandle. A device reported by two managers is added twice.
     */
    public List<DevInfoInterface> cloneEmergencyWarningInfoInterface() {
        List<DevInfoInterface> list = new ArrayList<>();
        Collection<CmntyDevDataManager> collection = mCmntyDevsInfo.values();

        for(int handle : mEmergencyDevHandle){
            DevInfoInterface devInfoInterface = null;
            for(CmntyDevDataManager cmntyDevDataManager : collection){
                devInfoInterface = cmntyDevDataManager.getEmergencyWarnigDevInfoCopy(handle);
                if(null != devInfoInterface){
                    list.add(devInfoInterface);
                }
            }
        }

        return list;
    }

    @Override
    public DevInfoInterface cloneInfoInterface(long sn) {
        // The serial-number lookup has no emergency branch, so a non-shortcut sn is found only in
        // the current community.
        if (mShortcutDevSn != 0L && sn == mShortcutDevSn) {
            // 通过快捷控制设备sn获取快捷控制设备
            return cloneShortcutInfoInterface();
        }

        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.cloneInfoInterface(sn);
        }
        return null;
    }

    @Override
    public boolean isOnline(int handle) {
        // The handle type decides the check. Community handles use the ClibCmnty online flag.
        // WiFi-device and slave handles route like cloneInfoInterface. Any other type reports
        // offline.
        BusinessUtil.HANDLE_TYPE type = BsLogicUtils.Business.getHandleType(handle);
        if (type == BusinessUtil.HANDLE_TYPE.TYPE_COMMUNITY) {
            ClibCmnty cmnty = findCmnty(handle);
            return cmnty != null && cmnty.isOnline();
        } else if (type == BusinessUtil.HANDLE_TYPE.TYPE_WIFI_DEV
                || type == BusinessUtil.HANDLE_TYPE.TYPE_MACBEE_SLAVE) {
            CmntyDevDataManager dataManager;
            if (mShortcutDevHandle != 0 && handle == mShortcutDevHandle) {
                dataManager = findCmntyDataManagerByDev(handle); // 快捷设备
            } else if (isEmergencyDev(handle)) {
                dataManager = findCmntyDataManagerByDev(handle); // 关注设备
            } else {
                dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
            }
            return dataManager != null && dataManager.isOnline(handle);
        }
        return false;
    }

    @Override
    public DevStateInfo getDevStatInfo(int handle) {
        CmntyDevDataManager dataManager;
        // Shortcut and emergency devices are resolved across communities; all others only in the
        // current one.
        if ((mShortcutDevHandle != 0 && handle == mShortcutDevHandle)
                || isEmergencyDev(handle)) {
            dataManager = findCmntyDataManagerByDev(handle);
        } else {
            dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        }
        if (dataManager != null) {
            return dataManager.getDevStatInfo(handle);
        }
        return null;
    }

    @Override
    public DevRecordData getRecordTypeData() {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.getRecordTypeData();
        }
        return null;
    }

    @Override
    public boolean isContainWifiInfo(long sn) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.isContainWifiInfo(sn);
        }
        return false;
    }

    @Override
    public byte getWifiDevDisplayState(int handle) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.getWifiDevDisplayState(handle);
        }
        // Returns display state 5 when there is no current community manager.
        return 5;
    }

    @Override
    public int updateDevInfo(int handle) {
        CmntyDevDataManager dataManager;
        if ((mShortcutDevHandle != 0 && handle == mShortcutDevHandle)
                || isEmergencyDev(handle)) {
            dataManager = findCmntyDataManagerByDev(handle);
        } else {
            dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        }
        if (dataManager != null) {
            int ret = dataManager.updateDevInfo(handle);
            // A -5 from the manager is turned into -22, the same code used when no manager exists.
            // Example: a handle the current community does not know gives -5 from the manager, and
            // the caller sees -22.
            return ret == -5 ? -22 : ret;
        }
        return -22;
    }

    @Override
    public int updateDevStatInfo(int handle) {
        CmntyDevDataManager dataManager;
        if ((mShortcutDevHandle != 0 && handle == mShortcutDevHandle)
                || isEmergencyDev(handle)) {
            dataManager = findCmntyDataManagerByDev(handle);
        } else {
            dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        }
        if (dataManager != null) {
            int ret = dataManager.updateDevStatInfo(handle);
            return ret == -5 ? -22 : ret;
        }
        return -22;
    }

    @Override
    public int updateDevAuthorize(int handle) {
        // Searches every community rather than only the current one; -5 when none holds the
        // device.
        CmntyDevDataManager dataManger = findCmntyDataManagerByDev(handle);
        if (dataManger != null) {
            return dataManger.updateDevAuthorize(handle);
        }

        return -5;
    }

    @Override
    public int addWifiDev(long sn, String key) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.addWifiDev(sn, key);
        }
        // -15 when there is no current community manager to add the device to.
        return -15;
    }

    @Override
    public int delWifiDev(long sn) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.delWifiDev(sn);
        }
        return -5;
    }

    @Override
    public int delWifiDev(int handle) {
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(mCurCmntyHandle);
        if (dataManager != null) {
            return dataManager.delWifiDev(handle);
        }
        return -5;
    }

    @Override
    public int modifyAddWifiDev(int handle, String loginPwd) {
        // Always returns -2 without touching any state.
        return -2;
    }

    /**
     * 从内核设备中拉取数据
     *
     * @return 更新操作的错误码
     */
    int update() {

        // Holds each community's handle, id and digest array, copied while the user-info lock is
        // held, so the device managers can be updated after the lock is released.
        class CmntyDevEntry {
            int cmntyHandle;
            int cmntyId;
            ClibDevDigest[] devDigests;

            CmntyDevEntry(int cmntyHandle, int cmntyId, ClibDevDigest[] devDigests) {
                this.cmntyHandle = cmntyHandle;
                this.cmntyId = cmntyId;
                this.devDigests = devDigests;
            }
        }

        // Keyed by community handle; its key set is also the list of communities that survive this
        // pull.
        final Map<Integer, CmntyDevEntry> tempMap = new HashMap<Integer, CmntyDevEntry>();
        synchronized (this.mCmntyUserInfo) {
            // The account name is read before the native refill so a change of user can be spotted
            // afterwards.
            final String userName = getUserName();
            // 从内核拉出来成员信息和社区信息并保存起来
            int rs = KitRs.clibRsMap(CmntyUserInfo.jniUpdate(
                    JniUtil.toJniClassName(CmntyUserInfo.class.getName()), this.mCmntyUserInfo));
            // On failure it returns early, leaving the device map and current handle as they were.
            if (rs != 0) {
                return rs;
            }

            // 上报用户ID
            if (!SysUtils.Text.equals(userName, getUserName())) {
                // Sign-in is reported only when the account name differs from the one held before
                // this pull.
                UserAnalysisAgent.onAppUserSignIn(getUserName());
            }

            // 拉出来成员信息和社区信息的话本地的活动社区要更新一下
            if (mCmntyUserInfo.mCommunities == null || mCmntyUserInfo.mCommunities.length == 0) {
                // With no communities, all device managers are dropped and the current handle is
                // reset to 0, and the pull still counts as success.
                mCmntyDevsInfo.clear();
                mCurCmntyHandle = 0;
                return 0;
            }

            // searching current cmnty.
            int curCmntyId = mSharedPrf.take(SHPR_KEY_CUR_CMNTY_ID, 0);
            // Stays false when nothing was saved (default id 0) or when the saved community is no
            // longer listed.
            boolean isCurCmntyValid = false;
            for (ClibCmnty cmnty : mCmntyUserInfo.mCommunities) {
                // checking if LAST saved cmnty id is in the list now.
                if (cmnty.mId == curCmntyId) {
                    // There is no break here, so every community still gets its entry in tempMap.
                    mCurCmntyHandle = cmnty.mHandle;
                    // ensure the same value.
                    CmntyUserInfo.jniCmntySetActive(cmnty.mId);
                    isCurCmntyValid = true;
                }
                tempMap.put(cmnty.mHandle, new CmntyDevEntry(cmnty.mHandle, cmnty.mId,
                        cmnty.mWifiDevDigests));
            }

            // 设置当前的社区
            if (mCurCmntyHandle == 0 || !isCurCmntyValid) {
                // Falls back to the first community. Example: saved id 7 is gone and the
                // communities are [id 3, id 9]; id 3 is activated, its handle becomes current and
                // 3 is saved.
                CmntyUserInfo.jniCmntySetActive(mCmntyUserInfo.mCommunities[0].mId);
                mCurCmntyHandle = mCmntyUserInfo.mCommunities[0].mHandle;
                // 这里存储缓存
                mSharedPrf.save(SHPR_KEY_CUR_CMNTY_ID, mCmntyUserInfo.mCommunities[0].mId);
            }

        }

        // 检测新增、更新的社区
        for (Map.Entry<Integer, CmntyDevEntry> entry : tempMap.entrySet()) {
            // Runs outside the user-info lock. New handles get a fresh manager, and every listed
            // community's manager is refreshed with its digest array.
            CmntyDevDataManager dataManager = mCmntyDevsInfo.get(entry.getKey());
            if (dataManager == null) {
                dataManager = new CmntyDevDataManager(entry.getValue().cmntyHandle, entry.getValue().cmntyId);
                mCmntyDevsInfo.put(entry.getKey(), dataManager);
            }
            dataManager.updateAllDevInfo(entry.getValue().devDigests);
        }

        // 检测需要删除的社区
        final List<Integer> needToRemoveCmnty = new ArrayList<>();
        // Handles missing from this pull are collected first and then removed, together with their
        // device data.
        for (int cmntyHandle : mCmntyDevsInfo.keySet()) {
            if (!tempMap.containsKey(cmntyHandle)) {
                needToRemoveCmnty.add(cmntyHandle);
            }
        }
        for (int cmntyHandle : needToRemoveCmnty) {
            mCmntyDevsInfo.remove(cmntyHandle);
        }

        return 0;
    }

    /**
     * 更新指定社区的设备列表
     *
     * @param cmntyHandle
     *            社区句柄
     * @return 更新操作的错误码
     */
    int updateCmntyDevList(int cmntyHandle) {
        final ClibCmnty cmnty = findCmnty(cmntyHandle);
        if (cmnty == null) {
            return -5;
        }

        ClibDevDigest[] srcDevDigests;
        ClibDevDigest[] dstDevDigests;

        synchronized (cmnty) {
            // The digests read before the native refresh are the old list, and those read
            // afterwards are the new one; the manager compares the two.
            srcDevDigests = cmnty.getWifiDevDigests();
            int rs = KitRs.clibRsMap(CmntyUserInfo.jniUpdateCmntyInfo(JniUtil.toJniClassName(
                    ClibCmnty.class.getName()), cmnty, cmntyHandle));
            if (rs != 0) {
                return rs;
            }

            // This read happens while the lock is still held.
            dstDevDigests = cmnty.getWifiDevDigests();
        }
        // Returns -5 if the community has no manager yet, for example one that appeared after the
        // last update().
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(cmntyHandle);
        if (dataManager != null) {
            return dataManager.updateDevList(srcDevDigests, dstDevDigests);
        }
        return -5;
    }

    /**
     * 更新社区分享码
     *
     * @param cmntyHandle
     *            社区句柄
     * @return 更新操作的错误码
     */
    int updateShareCode(int cmntyHandle) {
        ClibCmnty cmnty = findCmnty(cmntyHandle);
        if (cmnty == null) {
            return -5;
        }
        // The native call writes the share code into the community object while its lock is held.
        synchronized (cmnty) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUpdateCmntyShareCode(cmnty, cmntyHandle));
        }
    }

    /**
     * 从各社区中获取快捷控制设备的信息
     */
    private DevInfoInterface cloneShortcutInfoInterface() {
        // The first manager that yields a copy wins; the concurrent map gives no fixed order among
        // communities.
        for (CmntyDevDataManager dataManager : this.mCmntyDevsInfo.values()) {
            DevInfoInterface devInfoInterface = dataManager.cloneInfoInterface(mShortcutDevHandle);
            if (devInfoInterface != null) {
                return devInfoInterface;
            }
        }
        return null;
    }

    /**
     * 查找社区
     *
     * @param handle
     *            待查找的社区句柄
     * @return 若查找成功，则返回社区，否则返回空
     */
    private ClibCmnty findCmnty(int handle) {
        // Returns the live community object, not a copy; callers take its lock themselves before
        // reading or writing it.
        synchronized (mCmntyUserInfo) {
            if (mCmntyUserInfo.mCommunities != null)
                for (ClibCmnty cmnty : mCmntyUserInfo.mCommunities) {
                    if (cmnty.mHandle == handle) {
                        return cmnty;
                    }
                }
        }
        return null;
    }

    /**
     * 根据设备句柄查找设备所在社区的设备管理器
     */
    private CmntyDevDataManager findCmntyDataManagerByDev(int handle) {
        // Matches on pending devices as well as cared-for ones, and returns the first manager
        // found in map iteration order.
        for (CmntyDevDataManager dataManager : this.mCmntyDevsInfo.values()) {
            if (dataManager.findCareHandleInfo(handle) != null || dataManager.isPenddingDev(handle))
                return dataManager;
        }

        return null;
    }

    /**
     * 更新社区设备信息
     *
     * @param cmnty
     *            待更新的社区
     * @return 更新操作的错误码
     */
    private int updateCmntyDevInfo(ClibCmnty cmnty) {
        // Receives the clone made in updateCmnty. The id is refreshed before the device digests so
        // the manager has the current id when it processes the devices.
        CmntyDevDataManager dataManager = mCmntyDevsInfo.get(cmnty.getHandle());
        if (dataManager == null) {
            return -5;
        }

        dataManager.updateCmntyId(cmnty.getId());
        return dataManager.updateAllDevInfo(cmnty.getWifiDevDigests());
    }
}
