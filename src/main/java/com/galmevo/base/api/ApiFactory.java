/*
 * Abstract device registry: subclasses add, remove and look up devices, while this base keeps
 * branch prototypes keyed by branch id. branchDevs empties those prototypes, refills them from a
 * device list and asks each one to export either one merged entry or its devices flat, according
 * to the strategy threshold. Every access to the prototype map is synchronized on the map itself.
 */
package com.galmevo.base.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiFactory {

    /**
     * Shared prototypes that branchDevs changes in place, so each read or write locks this map.
     */
    private Map<String, BranchDev> mBranchDevs = new HashMap<>();

    public void addBranchType(String id, BranchDev dev) {
        synchronized (mBranchDevs) {
            mBranchDevs.put(id, dev);
        }
    }

    /**
     * 设备添加进来
     * @param handle
     * @param ext
     */
    public abstract int addDev(long handle, String ext);

    public abstract int delDev(long handle);

    public abstract int delDev(int handle);

    public abstract BaseDev getDev(long handle);

    /**
     * 获取当前的所有设备
     */
    public abstract List<BaseDev> getDevs();

    public List<BaseDev> branchDevs(List<BaseDev> devs, BranchStrategy strategy) {
        List<BaseDev> result = new ArrayList<>();
        synchronized (mBranchDevs) {
            // 清空数据
            for (BranchDev branch : mBranchDevs.values())
                branch.clear();

            // 加入新数据
            for(BaseDev dev : devs) {
                // A device whose branch id has no registered prototype is left out of the result
                // entirely.
                BranchDev branch = mBranchDevs.get(dev.branchId());
                if (branch != null) {
                    branch.addDev(dev);
                }
            }

            // 产生新数据
            for (BranchDev branch : mBranchDevs.values()) {
                result.addAll(branch.asBaseDev(strategy));
            }
        }
        return result;
    }

    public abstract BaseDev getDev(int handle);

    public abstract List<ProbeDev> getProbeDevs();

    public abstract List<GroupMaster> getGroupMasters();

    /**
     * 获取Wifi设备列表
     */
    public abstract List<WifiDev> getWifiDevs();

    /**
     * 对分组数据进行尝试包装
     */
    public abstract Master tryGetMaster(BaseDev dev);

    public abstract BranchDev getBranchDevs(String branchId);

    protected BranchDev getBranchPrototype(String branchId) {
        synchronized (mBranchDevs) {
            // Throws NullPointerException when no prototype is registered for branchId.
            return mBranchDevs.get(branchId).clone();
        }
    }
}
