/*
 * Base for the SDK's device cache. Subclasses supply device lookup, adding, deleting and updating.
 * The base class forwards type registration and checks to DevTypeManager and probe queries to
 * ProbeDataManager, and keeps the shortcut device pair and the emergency handles itself. Both
 * managers are static singletons, so types registered through any instance are seen by all.
 */
package com.galmevo.wukit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevFilter;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.dev.DevType;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Sdk 缓存数据接口，管理所有的设备缓存信息
 *
 */
public abstract class DataManager {
    private static DevTypeManager sDevTypeManager = DevTypeManager.getInstance();
    private static ProbeDataManager sProbeDataManager = ProbeDataManager.getInstance();
    /**
     * Handle and serial are set and cleared together; 0 in both means no shortcut device.
     */
    protected int mShortcutDevHandle = 0;
    protected long mShortcutDevSn = 0;

    //应急遥控器设备句柄
    protected Set<Integer> mEmergencyDevHandle = new CopyOnWriteArraySet<>();

    protected DataManager() {
    }

    /**
     * A set, so adding a handle twice changes nothing; copy-on-write lets isEmergencyDev read
     * while another thread adds.
     */
    public void addEmergencyDev(int handle) {
        mEmergencyDevHandle.add(handle);
    }

    /**
     * Registration appends without a duplicate check, so a type added twice is kept twice.
     */
    public void addProbAddDirectType(DevType devType) {
        sDevTypeManager.addProbAddDirectType(devType);
    }

    public void addScTimeUncheckDev(DevType devType) {
        sDevTypeManager.addScTimeUncheckType(devType);
    }

    public void addSupportDev(DevType devType) {
        sDevTypeManager.addSupportDev(devType);
    }

    public abstract int addWifiDev(long devSn, String uri);

    public abstract int delWifiDev(long devSn);

    public abstract int delWifiDev(int devHandle);

    /**
     * 根据设备handle获取设备信息
     * @param devHandle 需要获取信息的设备handle
     * @return 设备信息的拷贝对象
     */
    public abstract DevInfoInterface cloneInfoInterface(int devHandle);

    public abstract List<DevInfoInterface> cloneAllInfoInterface();

    public abstract List<WifiDevInfo> cloneWIfiInfoInterfaces();

    public abstract DevInfoInterface cloneInfoInterface(long mainSn);

    public abstract List<DevInfoInterface> cloneBranchInfoInterfaces(String branchId);

    public abstract List<DevInfoInterface> cloneGroupMasters();

    public abstract List<DevInfoInterface> cloneInfoInterfaces(DevFilter filter);

    /**
     * Builds info through the first registered supported type that matches the digest; returns
     * null when none matches. Subtype, exttype and extratype go in as DevTypeManager's mainType,
     * subType and langType, in that order, and extratype is also passed on to createDevInfo.
     */
    public DevInfoInterface createDevinfo(@NonNull ClibDevDigest devDigest) {
        DevInfoInterface devInfo = null;
        DevType type = sDevTypeManager.findDevType(devDigest.getSubtype(),
                devDigest.getExttype(), devDigest.getExtratype());
        if (type != null) {
            devInfo = type.createDevInfo(devDigest.getExtratype());
        }
        return devInfo;
    }

    public abstract DevStateInfo getDevStatInfo(int devHandle);

    public List<ProbeDevInfo> getProbeInfo() {
        return sProbeDataManager.getProbeInfo();
    }

    /**
     * 获取操作记录所需要的设备数据
     * @return if failed return null, else return DevRecordData
     */
    @Nullable public abstract DevRecordData getRecordTypeData();

    public int getShortcutDevHandle() {
        return mShortcutDevHandle;
    }

    public abstract byte getWifiDevDisplayState(int devHandle);

    public abstract boolean isContainWifiInfo(long devSn);

    public boolean isEmergencyDev(int devHandle) {
        return mEmergencyDevHandle.contains(devHandle);
    }

    public abstract boolean isOnline(int handle);

    public boolean isProbAddDirectType(int subtype, int exttype, int extratype) {
        return sDevTypeManager.isProbAddDirectType(subtype, exttype, extratype);
    }

    public boolean isScTimeUncheckType(int subtype, int exttype, int extratype) {
        return sDevTypeManager.isScTimeUncheck(subtype, exttype, extratype);
    }

    public boolean isSupportType(int subtype, int exttype, int extratype) {
        return sDevTypeManager.isSupportType(subtype, exttype, extratype);
    }

    /**
     * A null digest counts as unsupported.
     */
    public boolean isSupportType(ClibDevDigest devDigest) {
        if (devDigest != null) {
            return isSupportType(devDigest.getSubtype(), devDigest.getExttype(), devDigest.getExtratype());
        }
        return false;
    }

    public abstract int modifyAddWifiDev(int devHandle, String nickName);

    /**
     * Removes every support type whose runtime class has exactly this fully qualified name.
     */
    public void removeSupportDev(String className) {
        sDevTypeManager.removeSupportDev(className);
    }

    /**
     * The serial is kept only in mShortcutDevSn; this class reads back only the handle.
     */
    public void setShortcutDev(int superHandle, long detectorsn) {
        mShortcutDevHandle = superHandle;
        mShortcutDevSn = detectorsn;
    }

    public void cleanShortcutDev() {
        mShortcutDevSn = 0;
        mShortcutDevHandle = 0;
    }

    /**
     * 所有设备授权
     * @param authorize 是否授权
     * @return if success return  0, else return errCode
     */
    public abstract int updateDevAuthorize(int authorize);

    public abstract int updateDevInfo(int handle);

    /**
     * 更新设备基础信息，单个设备
     * @param handle 设备handle
     * @return if success return  0, else return errCode
     */
    public abstract int updateDevStatInfo(int handle);

    /**
     * 更新探测设备列表
     * @return if success return  0, else return errCode
     */
    public int updateProbeDevInfo() {
        return sProbeDataManager.updateProbeDevInfo();
    }
}
