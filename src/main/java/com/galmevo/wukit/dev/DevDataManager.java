/*
 * Keeps the in-memory list of master device infos and the per-handle state infos, and passes add,
 * modify, delete and refresh requests to the native layer through Clib. It maps the native codes
 * with KitRs.clibRsMap and writes successes into the local database. Callers get copies: the clone
 * methods walk the master list, lock each entry while reading it, and clone the master or its
 * sub-infos. updateDevInfo is the main refresh path: it resolves a handle to its master, re-reads
 * it natively, rebuilds it when the type changed, and turns the result into appliance type data
 * for the record manager. Each DevInfoInterface is its own lock for reads and native calls.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.DataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.bs_logic.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备数据管理器
 * <p>
 * 设备的增删改查都由该类负责管理
 * </p>
 **/
public class DevDataManager extends DataManager {
    /**
     * Holds master entries only, and sub-devices are reached through each master's
     * getInfoInterfaces or getInfoInterface. The list is copy-on-write, so every loop here
     * iterates a snapshot, and adds or removes made inside updateDevInfo do not disturb loops
     * running at the same time.
     */
    protected List<DevInfoInterface> mWifiDevInfos = new CopyOnWriteArrayList<DevInfoInterface>();
    /**
     * Keyed by handle and filled only by a successful updateDevStatInfo, which replaces any
     * earlier entry for that handle.
     */
    protected Map<Integer, DevStateInfo> mStatInfos = new ConcurrentHashMap<Integer, DevStateInfo>();
    // 家电记录管理器, 家电类型数据的集合
    private DevRecordManager mRecordManager = new DevRecordManager();


    @Override
    public int addWifiDev(long sn, String key) {
        // The serial number goes to the native layer as a decimal string, and the local user row
        // is written only when the mapped result is OK.
        int rs = KitRs.clibRsMap(Clib.jniAddWifiDev(String.valueOf(sn), key));
        if (rs == KitRs.OK) {
            ShareData.sLocalDBManager.addSimpleUser(sn, key);
        }
        return rs;
    }

    /**
     * 安排子设备列表。把子设备从其所属父设备中拉出
     *
     * @return List<DevInfoInterface> 设备列表
     */
    protected List<DevInfoInterface> arrangeDevInfos() {
        // 拉出子设备
        List<DevInfoInterface> infoInterfaces = new ArrayList<DevInfoInterface>();
        // Locks the list object itself, whereas the other readers here lock individual entries.
        synchronized (mWifiDevInfos) {
            for (DevInfoInterface dii : mWifiDevInfos) {
                // A master with slaves adds its sub-infos instead of itself: for master A with
                // slaves a1 and a2, and master B with none, the result is a1, a2, B.
                if (dii.hasSlave()) {
                    infoInterfaces.addAll(dii.getInfoInterfaces());
                } else {
                    infoInterfaces.add(dii);
                }
            }
            return infoInterfaces;
        }
    }

    protected void clearDevList() {
        mWifiDevInfos.clear();
    }

    /**
     * 清空所有的设备记录
     */
    protected void clearRecordData() {
        mRecordManager.clear();
    }

    @Override
    public List<DevInfoInterface> cloneAllInfoInterface() {
        List<DevInfoInterface> allDiis = new ArrayList<DevInfoInterface>();
        for (DevInfoInterface devInfoInterface : mWifiDevInfos) {
            synchronized (devInfoInterface) {
                // Each master is cloned under its own lock and the sub-infos are taken from the
                // copy, so the merging below never touches live entries.
                allDiis.addAll(devInfoInterface.clone().getInfoInterfaces());
            }
        }
        // 合并重复的设备信息, 已被合并的设备不再加入列表
        List<DevInfoInterface> infoInterfaces = new ArrayList<DevInfoInterface>();
        // Each copy is offered to every copy already kept, and the first one whose mergeDevInfo
        // accepts it absorbs it, so it is dropped. For copies A, B, A2 where A accepts A2, the
        // result is A, B.
        for (DevInfoInterface dii : allDiis) {
            boolean isMerged = false;
            for (DevInfoInterface kept : infoInterfaces) {
                if (kept.mergeDevInfo(dii)) {
                    isMerged = true;
                    break;
                }
            }
            if (!isMerged) {
                infoInterfaces.add(dii);
            }
        }
        return infoInterfaces;
    }

    @Override
    public List<DevInfoInterface> cloneBranchInfoInterfaces(String branchId) {
        List<DevInfoInterface> diis = new ArrayList<DevInfoInterface>();
        for (DevInfoInterface dii : mWifiDevInfos) {
            synchronized (dii) {
                List<DevInfoInterface> subDiis = dii.getInfoInterfaces();
                for (DevInfoInterface sub : subDiis) {
                    // A Kit-layer interface is created for each sub-info only to read its branch
                    // id, and matching sub-infos are cloned while the master's lock is still held.
                    if (sub.createDevInterface().branchId().equals(branchId)) {
                        diis.add(sub.clone());
                    }
                }
            }
        }
        return diis;
    }

    @NonNull
    @Override
    public List<DevInfoInterface> cloneGroupMasters() {
        List<DevInfoInterface> devInfos = new ArrayList<DevInfoInterface>();
        for (DevInfoInterface devInfoInterface : mWifiDevInfos) {
            synchronized (devInfoInterface) {
                // Only masters reporting a group are copied, as whole entries; their sub-infos are
                // not checked.
                if (devInfoInterface.hasGroup()) {
                    devInfos.add(devInfoInterface.clone());
                }
            }
        }
        return devInfos;
    }

    @Override
    public DevInfoInterface cloneInfoInterface(int handle) {
        for (DevInfoInterface dii : mWifiDevInfos) {
            DevInfoInterface subDii;
            // The lookup runs under the master's lock and the clone under the found info's lock.
            // The first master that yields a match wins, and null means no master knows the
            // handle.
            synchronized (dii) {
                 subDii = dii.getInfoInterface(handle);
            }
            if (subDii != null) {
                synchronized (subDii) {
                    return subDii.clone();
                }
            }
        }
        return null;
    }

    @Override
    public DevInfoInterface cloneInfoInterface(long sn) {
        for (DevInfoInterface dii : mWifiDevInfos) {
            DevInfoInterface subDii;
            synchronized (dii) {
                subDii = dii.getInfoInterface(sn);
            }
            if (subDii != null) {
                synchronized (subDii) {
                    return subDii.clone();
                }
            }
        }
        return null;
    }

    @Override
    public List<DevInfoInterface> cloneInfoInterfaces(DevFilter devFilter) {
        List<DevInfoInterface> dafDiis = new ArrayList<DevInfoInterface>();
        for (DevInfoInterface diis : mWifiDevInfos) {
            synchronized (diis) {
                List<DevInfoInterface> subInfos = diis.getInfoInterfaces();
                for (DevInfoInterface dii : subInfos) {
                    // The filter sees only each sub-info's digest, and matches are cloned under
                    // the master's lock.
                    if (devFilter.isMyDev(dii.getDigest())) {
                        dafDiis.add(dii.clone());
                    }
                }
            }
        }
        return dafDiis;
    }

    @Override
    public List<WifiDevInfo> cloneWIfiInfoInterfaces() {
        List<WifiDevInfo> devinfos = new ArrayList<WifiDevInfo>();
        for (DevInfoInterface dii : mWifiDevInfos) {
            synchronized (dii) {
                // Copies masters only, each cast to WifiDevInfo; sub-infos come along inside the
                // copies.
                devinfos.add((WifiDevInfo) dii.clone());
            }
        }
        return devinfos;
    }

    @Override
    public int delWifiDev(int handle) {
        // findWifiDevInfo matches masters only, so a sub-device handle gives null, and
        // delWifiDevCmd then returns -5 without any native call.
        return doDelWifiDev(findWifiDevInfo(handle));
    }

    @Override
    public int delWifiDev(long sn) {
        return doDelWifiDev(findWifiDevInfo(sn));
    }

    /**
     * 删除设备的命令接口
     *
     * @param wdi 设备信息
     * @return int 操作结果码
     */
    protected int delWifiDevCmd(DevInfoInterface wdi) {
        // -5 is returned unmapped when no info was found. Otherwise the native result is mapped,
        // and the entry stays locked only for the native call.
        int rs = -5;
        if (wdi != null) {
            synchronized (wdi) {
                rs = Clib.jniDelWifiDev(wdi.getHandle());
            }
            rs = KitRs.clibRsMap(rs);
        }
        return rs;
    }

    /**
     * 执行删除Wifi设备的操作
     *
     * @param wdi 设备信息
     * @return 操作结果, 0表示成功, 其余失败
     */
    protected int doDelWifiDev(DevInfoInterface wdi) {
        int rs = delWifiDevCmd(wdi);
        // Only a zero result removes the entry from the list, the local database and the records;
        // on failure all of these stay as they were.
        if (rs == 0) {
            removeDevInfo(wdi);
        }
        return rs;
    }


    /**
     * 查找设备关注的handle
     * 该接口不同与 findWifiDevInfo. 当handle为网关时, findWifiDevInfo 只能找到主设备
     * 需要handle为子设备时, 才会找到子设备. 但该接口在找到主设备时, 同时会比对主设备
     * 的关注handle (包含所有的子设备), 这对于一些特殊类型的设备是必要的, 例如: 门磁
     * 就需要通过子设备handle进行数据更新.
     *
     * @param handle 设备句柄
     * @return 如果存在对应的wifi设备信息，就返回该wifi设备信息
     */
    public DevInfoInterface findCareHandleInfo(int handle) {
        for (DevInfoInterface wdi : mWifiDevInfos) {
            synchronized (wdi) {
                // Returns the master whose care handles include the given handle, never the
                // sub-info, so a sub-device handle resolves to the master that owns it.
                if (wdi.isCareHandle(handle)) {
                    return wdi;
                }
            }
        }
        return null;
    }

    /**
     * 查找Wifi设备信息，如果设备存在的话。
     * 只匹配主设备, 匹配不到网关子设备
     *
     * @param handle 设备句柄
     * @return 如果存在对应的wifi设备信息，就返回该wifi设备信息
     */
    protected DevInfoInterface findWifiDevInfo(int handle) {
        for (DevInfoInterface wdi : mWifiDevInfos) {
            synchronized (wdi) {
                if (wdi.getHandle() == handle) {
                    return wdi;
                }
            }
        }

        return null;
    }

    /**
     * 查找Wifi设备信息，如果设备存在的话。
     * 只匹配主设备, 匹配不到网关子设备
     *
     * @param sn 设备序列号
     * @return 如果存在对应的wifi设备信息，就返回该wifi设备信息
     */
    protected DevInfoInterface findWifiDevInfo(long sn) {
        for (DevInfoInterface wdi : mWifiDevInfos) {
            synchronized (wdi) {
                if (wdi.getSn() == sn) {
                    return wdi;
                }
            }
        }

        return null;
    }

    /**
     * 获取设备的家电类型数据列表
     * <p>
     * 分为两种逻辑:
     * 1. 当前句柄为主句柄时, 返回主设备及其子设备的组合状态;
     * 2. 当前句柄为子设备或与网关通信的设备时, 返回仅且该
     * 设备的状态.
     *
     * @param masterDii 主设备数据
     * @param curHandle 当前设备句柄
     */
    @NonNull
    protected List<DevAppliTypeData> getDevAppliTypeDatas(@NonNull DevInfoInterface masterDii, int curHandle) {
        List<DevAppliTypeData> appliTypeDatas = new ArrayList<>();
        // 此处分为两种逻辑
        // 1. 主句柄时: 则使用主设备信息
        // 2. 从句柄或为与网关直连的设备: 则使用自身的设备信息
        if (masterDii.getHandle() == curHandle) {
            List<DevInfoInterface> slaveInfos = masterDii.getInfoInterfaces();
            if (slaveInfos != null && slaveInfos.size() > 0) {
                for (DevInfoInterface slaveInfo : slaveInfos) {
                    // With no interceptor registered nothing is skipped, and an intercepted slave
                    // adds no entry.
                    boolean interceptor = ShareData.sDevAppliInterceptorImpl != null
                                    && ShareData.sDevAppliInterceptorImpl.interceptDevInfo(slaveInfo);
                    if (interceptor) {
                        continue;
                    }
                    // 使用副设备的类型信息
                    DevAppliTypeData data = DevAppliTypeData.build(slaveInfo.getDevAppliType(),
                            masterDii.getSn(), slaveInfo.getSn());
                    // 获取注册家电类型, 将其覆写到新的设备信息
                    slaveInfo.getDevAppliTypeData(data);
                    // isValid holds only if the slave called setData or setExtraData, which set
                    // the validity bits; a slave that filled in nothing is left out.
                    if (data.isValid()) {
                        appliTypeDatas.add(data);
                    }
                }
            }
        } else {
            // 非主句柄时, 仅且使用自身的家电状态值
            DevInfoInterface slaveInfo = masterDii.getInfoInterface(curHandle);
            // A handle that is not under this master yields an empty list, so no record changes
            // follow.
            if (slaveInfo == null) {
                return appliTypeDatas;
            }
            boolean interceptor = ShareData.sDevAppliInterceptorImpl != null
                    && ShareData.sDevAppliInterceptorImpl.interceptDevInfo(slaveInfo);
            if (interceptor) {
                return appliTypeDatas;
            }
            // 使用副设备的类型信息
            DevAppliTypeData data = DevAppliTypeData.build(slaveInfo.getDevAppliType(),
                    masterDii.getSn(), slaveInfo.getSn());
            // 获取注册家电类型, 将其覆写到新的设备信息
            slaveInfo.getDevAppliTypeData(data);
            if (data.isValid()) {
                appliTypeDatas.add(data);
            }
        }
        return appliTypeDatas;
    }

    @Override
    public DevStateInfo getDevStatInfo(int handle) {
        // Null until updateDevStatInfo has succeeded for this handle.
        return mStatInfos.get(handle);
    }

    @Nullable
    @Override
    public DevRecordData getRecordTypeData() {
        // Each call wraps the shared record manager in a new DevRecordData.
        return new DevRecordData(mRecordManager);
    }

    @Override
    public byte getWifiDevDisplayState(int handle) {
        // 5 is returned when no master has this handle. Sub-device handles are not matched, and
        // the matching master is read as WifiDevInfo.
        byte rs = 5;
        for (DevInfoInterface wifiDevs : mWifiDevInfos) {
            synchronized (wifiDevs) {
                if (wifiDevs.getHandle() == handle) {
                    return ((WifiDevInfo) wifiDevs).getDisplayState();
                }
            }
        }
        return rs;
    }

    @Override
    public boolean isContainWifiInfo(long sn) {
        for (DevInfoInterface wdi : mWifiDevInfos) {
            if (wdi.getSn() == sn) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOnline(int handle) {
        for (DevInfoInterface dii : mWifiDevInfos) {
            synchronized (dii) {
                // Reports the state of the first info found for the handle across masters; false
                // means either offline or not found.
                DevInfoInterface subDii = dii.getInfoInterface(handle);
                if (subDii != null) {
                    return subDii.isOnline();
                }
            }
        }
        return false;
    }

    @Override
    public int modifyAddWifiDev(int handle, String key) {
        int rs;
        DevInfoInterface wdi = findWifiDevInfo(handle);
        // Only master handles are accepted, and anything else returns PARAM_INVALID before any
        // native call. On OK the local user row is written with the master's sn and the new key.
        if (wdi == null) {
            return KitRs.PARAM_INVALID;
        }

        rs = Clib.jniModifyAddWifiDev(handle, key);
        rs = KitRs.clibRsMap(rs);
        if (rs == KitRs.OK) {
            ShareData.sLocalDBManager.addSimpleUser(wdi.getSn(), key);
        }

        return rs;
    }

    /**
     * 删除设备信息
     *
     * @param dev 设备信息
     */
    protected void removeDevInfo(DevInfoInterface dev) {
        if (dev != null) {
            // The entry leaves the list first. Its sn, read under its lock, then drives removal of
            // the database user and of its appliance records.
            mWifiDevInfos.remove(dev);
            long sn;
            synchronized (dev) {
                sn = dev.getSn();
            }
            ShareData.sLocalDBManager.deleteUser(sn);
            // 删除设备时, 同时删除设备家电状态
            mRecordManager.remove(sn);
        }
    }

    /**
     * 通知所有的设备记录数据发生变动
     *
     * @param appliTypeDatas 数据
     */
    protected void setRecordData(@NonNull List<DevAppliTypeData> appliTypeDatas) {
        // 清理所有数据后重新写入
        clearRecordData();
        // Unlike updateRecordData, this clears all records first and dispatches event 18 even when
        // nothing changed or the list is empty.
        for (DevAppliTypeData appliTypeData : appliTypeDatas) {
            mRecordManager.update(appliTypeData);
        }
        ShareData.sKitEventDispatcher.dispatchEvent(18, 0, 0);
    }

    @Override
    public int updateDevAuthorize(int handle) {
        return updateDevInfo(handle);
    }

    /**
     * 基类更新设备, 内部统一使用
     *
     * @param handle 设备句柄
     * @return int 错误码
     */
    @Override
    public int updateDevInfo(int handle) {
        int rs;
        // Resolving through care handles lets a sub-device handle refresh its master.
        DevInfoInterface dii = findCareHandleInfo(handle);
        if (dii != null) {
            List<DevAppliTypeData> appliTypeDatas = null;
            // 设备信息被修改
            synchronized (dii) {
                rs = dii.jniUpdate(handle);
                // 类型被修改，重新创建设备信息
                if (rs == -12) {
                    rs = -2;
                    mWifiDevInfos.remove(dii);
                    DevInfoInterface newDii = createDevinfo(dii.getDigest());
                    if (newDii != null) {
                        rs = newDii.jniUpdate(handle);
                        if (newDii.hasEmergencyInfo()) {
                            // A rebuilt info with emergency data is registered with the shared
                            // data manager before it joins the list.
                            ShareData.sDataManager.addEmergencyDev(newDii.getHandle());
                        }
                        mWifiDevInfos.add(newDii);
                    }
                    dii = newDii;
                }
                // 设备信息被成功更新
                if (rs == 0) {
                    // 获取状态用于计算整体状态, 通知其变更
                    appliTypeDatas = getDevAppliTypeDatas(dii, handle);
                    // 更新昵称
                    ShareData.sLocalDBManager.updateNickName(dii);
                }
            }
            // The record update runs outside the entry's lock, and appliTypeDatas stays null
            // whenever rs is not 0.
            if (appliTypeDatas != null) {
                updateRecordData(appliTypeDatas);
            }
            return rs;
        } else {
            // 尝试查找一次native解快设备句柄的方法
            BusinessUtil.HANDLE_TYPE handleType = BsLogicUtils.Business.getHandleType(handle);
            // No master covers this handle. Only a handle the native layer classes as a Wi-Fi
            // device may create a new entry; any other returns -22.
            if (handleType != BusinessUtil.HANDLE_TYPE.TYPE_WIFI_DEV) {
                return -22;
            }

            // A null digest and an info that cannot be created both return -2 without touching the
            // list.
            ClibDevDigest digest = Clib.jniGetDevDigest(handle);
            if (digest == null) {
                return -2;
            }
            DevInfoInterface newDii = createDevinfo(digest);
            if (newDii == null) {
                return -2;
            }
            rs = newDii.jniUpdate(handle);
            // Only a successful first update adds the info, after the records and the full
            // database user are written; on failure the new info is discarded.
            if (rs == 0) {
                List<DevAppliTypeData> appliTypeDatas = getDevAppliTypeDatas(newDii, handle);
                updateRecordData(appliTypeDatas);
                ShareData.sLocalDBManager.addFullUser(newDii);
                mWifiDevInfos.add(newDii);
            }
            return rs;
        }
    }

    @Override
    public int updateDevStatInfo(int handle) {
        // The native layer fills the given DevStateInfo instance, named by its JNI class name, and
        // the map keeps it only on OK.
        String clName = JniUtil.toJniClassName(DevStateInfo.class.getName());
        int rs = -2;
        DevStateInfo devStateInfo = new DevStateInfo();
        rs = Clib.jniUpdateDevStat(handle, clName, devStateInfo);
        rs = KitRs.clibRsMap(rs);
        if (rs == KitRs.OK) {
            mStatInfos.put(handle, devStateInfo);
        }
        return rs;
    }

    /**
     * 更新设备家电记录
     *
     * @param appliTypeDatas 更新的设备数据
     */
    protected void updateRecordData(@NonNull List<DevAppliTypeData> appliTypeDatas) {
        // Event 18 is dispatched only when the record manager reports a change.
        if (mRecordManager.update(appliTypeDatas)) {
            ShareData.sKitEventDispatcher.dispatchEvent(18, 0, 0);
        }
    }
}
