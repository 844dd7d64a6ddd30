/*
 * Keeps the device list for one community, given by a handle and an id, on top of the base device
 * manager. Devices reported with an uninitialized type wait in a pending list until a later
 * per-handle update can build them. Initialized ones get a device info object refreshed through
 * jniUpdate, which feeds record data, emergency tracking, nickname storage and the shared
 * extension data manager. updateAllDevInfo rebuilds the whole list from a full digest array,
 * updateDevList applies the difference between two arrays, and updateDevInfo refreshes or promotes
 * a single handle.
 */
package com.galmevo.community;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevDataManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmntyDevDataManager extends DevDataManager {

    // 管理社区宝设备互动部分的数据
    private CmntyDevExtDataManager mExtDataManager;
    // 关联的社区宝数据量值
    private int mCmntyHandle;
    // 关联的社区宝id值
    private int mCmntyId;

    /**
     * Copy-on-write lets the helpers below iterate and remove without a
     * ConcurrentModificationException. Entries stay unique by handle because addPenddingDev is the
     * only adding path and checks first.
     */
    private List<ClibDevDigest> mPenddingDevs = new CopyOnWriteArrayList<>();

    public CmntyDevDataManager(int cmntyHandle, int cmntyId) {
        super();
        this.mCmntyHandle = cmntyHandle;
        this.mCmntyId = cmntyId;
        // Expects the shared extension manager to be a CmntyDevExtDataManager; any other type
        // makes this cast throw ClassCastException during construction.
        mExtDataManager = (CmntyDevExtDataManager) ShareData.sExtDataManager;
    }

    /**
     * Skips the add when a digest with the same handle is already pending, so a device reported
     * again is not listed twice.
     */
    private void addPenddingDev(ClibDevDigest digest) {
        for (ClibDevDigest dev : mPenddingDevs) {
            if (dev.getHandle() == digest.getHandle()) {
                return;
            }
        }

        mPenddingDevs.add(digest);
    }

    private ClibDevDigest findPenddingDev(int handle) {
        for (ClibDevDigest dev : mPenddingDevs) {
            if (dev.getHandle() == handle) {
                return dev;
            }
        }

        return null;
    }

    /**
     * Matches by handle rather than object identity, so a fresh digest for the same device still
     * removes the stored one. The loop runs over a snapshot, which is why removing inside it is
     * allowed.
     */
    private void removePenddingDev(ClibDevDigest digest) {
        for (ClibDevDigest dev : mPenddingDevs) {
            if (dev.getHandle() == digest.getHandle()) {
                mPenddingDevs.remove(dev);
            }
        }
    }

    public boolean isPenddingDev(int handle) {
        for (ClibDevDigest dev : mPenddingDevs) {
            if (dev.getHandle() == handle) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void removeDevInfo(final DevInfoInterface info) {
        // Base removal runs first. The pending entry and the stored nickname are then cleared by
        // the device's digest and serial; both steps are skipped when info is null.
        super.removeDevInfo(info);
        if (info != null) {
            removePenddingDev(info.getDigest());
            ShareData.sLocalDBManager.deleteNickName(info.getSn());
        }
    }

    /**
     * Locks each device while asking for its sub-info of the given type. Returns the clone()
     * result of the first sub-info flagged with an emergency warning rather than the live object,
     * or null when none is flagged.
     */
    public DevInfoInterface getEmergencyWarnigDevInfoCopy(int type) {
        for (DevInfoInterface devInfo : mWifiDevInfos) {
            synchronized (devInfo) {
                DevInfoInterface supportInfo = devInfo.getInfoInterface(type);
                if (supportInfo != null && supportInfo.isEmergencyWarning()) {
                    // 满足是某个特定的设备类型，并且带有告警的设备
                    return supportInfo.clone();
                }
            }
        }
        return null;
    }

    public void updateCmntyId(int cmntyId) {
        this.mCmntyId = cmntyId;
    }

    public int getCmntyHandle() {
        return mCmntyHandle;
    }

    @Override
    public int addWifiDev(long dsn, String key) {
        // The serial is sent as its decimal string, e.g. 12345 becomes "12345", and the native
        // result is mapped through KitRs.clibRsMap.
        int retJniCode = CmntyUserInfo.jniConfAddWifiDev(String.valueOf(dsn), key);
        return KitRs.clibRsMap(retJniCode);
    }

    @Override
    protected int delWifiDevCmd(DevInfoInterface info) {
        if (info == null) {
            // A null info returns -5 directly, without going through clibRsMap.
            return -5;
        }

        long sn;
        boolean isSupportLnkg;
        // Reads the serial and linkage support under the device lock, then makes the native call
        // outside it.
        synchronized (info) {
            sn = info.getSn();
            isSupportLnkg = info.isSupportLnkg();
        }
        int retJniCode = CmntyUserInfo.jniCmntyDelWifiDev(mCmntyHandle, mCmntyId, sn, isSupportLnkg);
        return KitRs.clibRsMap(retJniCode);
    }

    @Override
    public int updateDevInfo(int handle) {
        int retJniCode = 0;
        DevInfoInterface info = findCareHandleInfo(handle);
        if (info != null) {
            // 存在设备信息
            List<DevAppliTypeData> retData = null;
            synchronized (info) {
                retJniCode = info.jniUpdate(handle);
                // On -12 the stale object is dropped from the list, rebuilt from its digest and
                // updated again. If rebuilding yields null the result is -2 and the old object
                // stays out of the list.
                if (retJniCode == -12) {
                    // 删除旧数据
                    mWifiDevInfos.remove(info);

                    // 重新创建设备
                    info = createDevinfo(info.getDigest());
                    if (info != null) {
                        retJniCode = info.jniUpdate(handle);
                        // 重新加入设备表
                        mWifiDevInfos.add(info);
                    } else {
                        retJniCode = -2;
                    }
                }

                // Record data is collected under the lock but applied with updateRecordData only
                // after the lock is released.
                if (retJniCode == 0) {
                    retData = getDevAppliTypeDatas(info, handle);
                    if (info.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(info.getHandle());
                    }

                    ShareData.sLocalDBManager.updateNickName(info);
                }
            }

            if (retData != null) {
                updateRecordData(retData);
            }

        } else {
            // 不存在设备信息
            ClibDevDigest digest = null;

            if (findPenddingDev(handle) == null) {
                // A handle that is neither known nor pending is rejected with -12. The method
                // returns -22 when the native digest is missing or still uninitialized, and -5
                // when no info can be created.
                return -12;
            }

            digest = Clib.jniGetDevDigest(handle);
            if (digest == null || digest.isTypeUninitlized()) { // 确保是已实现的设备
                return -22;
            }

            info = createDevinfo(digest);
            if (info != null) {
                retJniCode = info.jniUpdate(digest.getHandle());
                // Applies the same single rebuild-and-retry on -12 as for known devices. If the
                // rebuild yields null, retJniCode stays -12 and the success branch is skipped.
                if (retJniCode == -12) {
                    info = createDevinfo(info.getDigest());
                    if (info != null) {
                        retJniCode = info.jniUpdate(digest.getHandle());
                    }
                }

                if (retJniCode == 0) {
                    // Only on success does the device leave the pending list, join the device list
                    // and get its first extension-data load through updateForFirstTime.
                    removePenddingDev(digest);

                    mWifiDevInfos.add(info);
                    updateRecordData(getDevAppliTypeDatas(info, digest.getHandle()));

                    if (info.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(info.getHandle());
                    }

                    ShareData.sLocalDBManager.updateNickName(info);
                    mExtDataManager.updateForFirstTime(mCmntyId, info);
                }
            } else {
                retJniCode = -5;
            }
        }

        return retJniCode;
    }

    /**
     * An empty array clears record data and the device list and returns 0. Otherwise each digest
     * is processed into a fresh list that replaces mWifiDevInfos at the end, so devices absent
     * from the array drop out without passing through removeDevInfo.
     */
    public int updateAllDevInfo(ClibDevDigest[] digestsInCreated) {
        if (SysUtils.Arrays.isEmpty(digestsInCreated)) {
            // 设备列表为空，就清空数据
            clearRecordData();
            clearDevList();
            return 0;
        }

        List<DevInfoInterface> devInfos = new CopyOnWriteArrayList<>();
        List<DevAppliTypeData> mDevTypeDatas = new ArrayList<>();

        // 依次更新或添加设备信息
        for (ClibDevDigest tmpDigest : digestsInCreated) {

            // Uninitialized digests only go to the pending list and are left out of the new list;
            // updateDevInfo builds them later.
            if (tmpDigest.isTypeUninitlized()) {
                // 未初始化设备
                addPenddingDev(tmpDigest);
                continue;
            }

            DevInfoInterface tmpDevInfo = findCareHandleInfo(tmpDigest.getHandle());

            if (tmpDevInfo != null) {
                synchronized (tmpDevInfo) {
                    // 本地框架中有设备列表，就更新本地设备信息
                    int rsFlag = tmpDevInfo.jniUpdate(tmpDigest.getHandle());
                    // A -12 result triggers one rebuild from the device's own digest. If the
                    // rebuild is null, rsFlag keeps -12 and the device is skipped like any other
                    // failure.
                    if (rsFlag == -12) {
                        tmpDevInfo = createDevinfo(tmpDevInfo.getDigest());
                        if (tmpDevInfo != null) {
                            rsFlag = tmpDevInfo.jniUpdate(tmpDevInfo.getHandle());
                        }
                    }

                    if (rsFlag != 0) {
                        // 出现错误就跳过
                        continue;
                    }

                    List<DevAppliTypeData> tmpList =
                            getDevAppliTypeDatas(tmpDevInfo, tmpDevInfo.getHandle());

                    // Extension data is refreshed only when the active API factory is the
                    // community one and points at this manager's community handle, so a manager
                    // for another community leaves it alone.
                    if (UiShareData.sApiFactory instanceof CmntyApiFactory
                            && ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle() == mCmntyHandle) {
                        mExtDataManager.updateDevInfo(mCmntyId, tmpDevInfo);
                    }

                    mDevTypeDatas.addAll(tmpList);
                    devInfos.add(tmpDevInfo);

                    if (tmpDevInfo.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(tmpDevInfo.getHandle());
                    }
                }
            } else {
                // 本地框架中没有设备列表，则重建设备
                tmpDevInfo = createDevinfo(tmpDigest);
                if (tmpDevInfo != null) {
                    // 重建设备需要进行更新
                    int rsFlag = tmpDevInfo.jniUpdate(tmpDigest.getHandle());
                    if (rsFlag == -12) {
                        tmpDevInfo = createDevinfo(tmpDevInfo.getDigest());
                        if (tmpDevInfo != null) {
                            rsFlag = tmpDevInfo.jniUpdate(tmpDigest.getHandle());
                        }
                    }

                    // A failed new device is left out of the new list and is not put in the
                    // pending list.
                    if (rsFlag != 0) {
                        // 出现错误就跳过
                        continue;
                    }

                    mDevTypeDatas.addAll(getDevAppliTypeDatas(tmpDevInfo, tmpDigest.getHandle()));
                    devInfos.add(tmpDevInfo);
                    removePenddingDev(tmpDigest);

                    if (tmpDevInfo.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(tmpDevInfo.getHandle());
                    }

                    if (UiShareData.sApiFactory instanceof CmntyApiFactory
                            && ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle() == mCmntyHandle) {
                        mExtDataManager.updateForFirstTime(mCmntyId, tmpDevInfo);
                    }
                }
            }
        }

        // 刷新各个设备的数据
        setRecordData(mDevTypeDatas);
        // Assigned after setRecordData, replacing the list as a whole rather than editing it.
        mWifiDevInfos = devInfos;

        return 0;
    }

    /**
     * Diffs the earlier digest array against the current one by handle. For example, earlier {1,2}
     * and current {2,3} remove 1 and add 3. A null earlier array adds everything current, and a
     * null current array removes everything earlier. The nested scans cost time proportional to
     * the product of the two lengths.
     */
    public int updateDevList(ClibDevDigest[] nowAddedDevs, ClibDevDigest[] latelyDevs) {
        // 添加设备列表
        List<ClibDevDigest> addDevs = new ArrayList<>();
        // 减少设备列表
        ArrayList<ClibDevDigest> redDevs = new ArrayList<>();
        if (nowAddedDevs == null) {
            // 之前为空
            if (latelyDevs != null) {
                Collections.addAll(addDevs, latelyDevs);
            }
        } else {
            // 之前不为空
            if (latelyDevs != null) {
                // 之前和当前都不为空，计算差异列表
                boolean interHas = false;

                // 寻找已删除设备列表
                for (ClibDevDigest odev : nowAddedDevs) {
                    interHas = false;

                    for (ClibDevDigest ndev : latelyDevs) {
                        if (ndev.mHandle == odev.mHandle) {
                            interHas = true;
                            break;
                        }
                    }

                    if (!interHas) {
                        redDevs.add(odev);
                    }
                }

                // 寻找增加设备列表
                for (ClibDevDigest ndev : latelyDevs) {
                    interHas = false;
                    for (ClibDevDigest odev : nowAddedDevs) {
                        if (odev.mHandle == ndev.mHandle) {
                            interHas = true;
                            break;
                        }
                    }

                    if (!interHas) {
                        addDevs.add(ndev);
                    }
                }
            } else {
                // 之前不为空，当前为空，则本地所有设备均需要删除
                Collections.addAll(redDevs, nowAddedDevs);
            }
        }

        // 删除设备
        for (ClibDevDigest rdev : redDevs) {
            // A removed handle that has a device info goes through removeDevInfo, which also
            // clears the pending entry and nickname. One without info can at most be pending and
            // is dropped from there.
            DevInfoInterface devInfo = findWifiDevInfo(rdev.mHandle);
            if (devInfo != null) {
                removeDevInfo(devInfo);
            } else {
                removePenddingDev(rdev);
            }
        }

        // 增加设备
        for (ClibDevDigest adev : addDevs) {
            // 未初始化设备
            if (adev.isTypeUninitlized()) {
                addPenddingDev(adev);
                continue;
            }

            DevInfoInterface devInfo = createDevinfo(adev);
            if (devInfo != null) {
                // Added devices get one jniUpdate with no -12 rebuild, and failures are skipped.
                // Unlike the other update paths, this one writes no record data or nickname.
                int rsFlag = devInfo.jniUpdate(adev.getHandle());
                if (rsFlag != 0) {
                    continue;
                }

                mWifiDevInfos.add(devInfo);

                if (devInfo.hasEmergencyInfo()) {
                    ShareData.sDataManager.addEmergencyDev(devInfo.getHandle());
                }
            }
        }

        return 0;
    }

    /**
     * Always reports no emergency device and ignores adds. The update paths above pass emergency
     * devices to ShareData.sDataManager instead.
     */
    @Override
    public boolean isEmergencyDev(int handle) {
        return false;
    }

    @Override
    public void addEmergencyDev(int handle) {
        // 不需要
    }

}
