/*
 * Forwards device add, delete and lookup calls to the shared ShareData.sDataManager and turns the
 * cloned info records it returns into UI device objects. Most reads clone info records, call
 * createDevInterface on each, and keep only results of the wanted type (BaseDev or GroupMaster),
 * dropping the rest without notice. Probe reads differ: each ProbeDevInfo is wrapped in a new
 * ProbeDev, and the probe branch hides probed devices whose SN is already held as Wi-Fi device
 * info.
 */
package com.galmevo.base.api;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备相关接口的中转类。
 */


public class DevApiFactory extends ApiFactory {
    @Override
    public int addDev(long sn, String password) {
        return ShareData.sDataManager.addWifiDev(sn, password);
    }

    @Override
    public int delDev(int handle) {
        return ShareData.sDataManager.delWifiDev(handle);
    }

    @Override
    public int delDev(long sn) {
        return ShareData.sDataManager.delWifiDev(sn);
    }

    @Override
    public BranchDev getBranchDevs(String branchId){
        // A null prototype means the branch ID has no branch, so the caller gets null rather than
        // an empty branch.
        final BranchDev branchDev = getBranchPrototype(branchId);
        if (branchDev == null) {
            return null;
        }

        // The prototype is emptied before it is refilled, so devices from an earlier call do not
        // stay in the returned branch.
        branchDev.clear();
        // The probe branch is filled from probe results; every other branch is filled from the
        // cloned info stored under that branch ID.
        if (branchId.equals(ProbeBranchDev.sBranchId)) {
            // 如果指定到探测设备分支，则获取探测到的设备
            for (ProbeDevInfo probeinfo : ShareData.sDataManager.getProbeInfo()) {
                // 用SN检测设备是否已添加
                if (!ShareData.sDataManager.isContainWifiInfo(probeinfo.getSn())) {
                    branchDev.addDev(new ProbeDev(probeinfo));
                }
            }
        } else {
            // Info whose device object is not a BaseDev is skipped, so the branch can hold fewer
            // devices than there are info records.
            for (DevInfoInterface dii : ShareData.sDataManager.cloneBranchInfoInterfaces(branchId)) {
                DevInterface di = dii.createDevInterface();
                if (di instanceof BaseDev) {
                    branchDev.addDev((BaseDev) di);
                }
            }
        }
        // Duplicates are removed after all additions, so both the probe path and the normal path
        // are covered.
        branchDev.removeDupDev();
        return branchDev;
    }

    @Override
    public BaseDev getDev(int handle) {
        // The overload is chosen by argument type: getDev(3) takes this handle version and
        // getDev(3L) takes the SN version, so an SN must be passed as a long.
        DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(handle);
        if (devInfo == null) {
            return null;
        }

        DevInterface devInter = devInfo.createDevInterface();
        if (devInter instanceof BaseDev) {
            return (BaseDev) devInter;
        }

        return null;
    }

    @Override
    public BaseDev getDev(long sn) {
        DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(sn);
        if (devInfo == null) {
            return null;
        }

        DevInterface devInter = devInfo.createDevInterface();
        if (devInter instanceof BaseDev) {
            return (BaseDev) devInter;
        }

        return null;
    }

    @Override
    public List<BaseDev> getDevs() {
        List<DevInfoInterface> infoList = ShareData.sDataManager.cloneAllInfoInterface();
        List<BaseDev> devList = new ArrayList<>();
        // A null or empty info list gives a new empty list, never null.
        if (infoList == null || infoList.isEmpty()) {
            return devList;
        }

        for (DevInfoInterface devInfo : infoList) {
            if (devInfo == null) {
                continue;
            }

            DevInterface devInter = devInfo.createDevInterface();
            if (devInter instanceof BaseDev) {
                devList.add((BaseDev) devInter);
            }
        }
        return devList;
    }

    @Override
    public List<GroupMaster> getGroupMasters() {
        List<GroupMaster> grpMstrs = new ArrayList<>();
        List<DevInfoInterface> infoIfcs = ShareData.sDataManager.cloneGroupMasters();
        // Only a null list is checked here; unlike getDevs, list entries are not checked for null.
        if (infoIfcs == null) {
            return grpMstrs;
        }

        for (DevInfoInterface infoIfc : infoIfcs) {
            DevInterface dev = infoIfc.createDevInterface();
            if (dev instanceof GroupMaster) {
                grpMstrs.add((GroupMaster) dev);
            }
        }

        return grpMstrs;
    }

    @Override
    public List<ProbeDev> getProbeDevs() {
        List<ProbeDev> ret = new ArrayList<>();
        final List<ProbeDevInfo> list = ShareData.sDataManager.getProbeInfo();
        for (ProbeDevInfo probeDevInfo : list) {
            ret.add(new ProbeDev(probeDevInfo));
        }
        return ret;
    }

    @Override
    public List<WifiDev> getWifiDevs() {
        List<WifiDevInfo> list = ShareData.sDataManager.cloneWIfiInfoInterfaces();
        List<WifiDev> infoList = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return infoList;
        }

        for (WifiDevInfo info : list) {
            if (info == null) {
                continue;
            }

            infoList.add((WifiDev) info.createDevInterface());
        }
        return infoList;
    }

    /**
     * 修改并重新添加设备
     *
     * @param oldHandle 原始设备句柄
     * @param pwd 设备密码
     */
    public final int modifyAddDev(int oldHandle, String pwd) {
        // Not an override; the data manager's int result is passed through unchanged.
        return ShareData.sDataManager.modifyAddWifiDev(oldHandle, pwd);
    }

    @Override
    public Master tryGetMaster(BaseDev dev) {
        if (dev instanceof Slave) {
            // If no device has the master handle, getDev returns null, the cast lets null through,
            // and the result is null.
            return (Master) getDev(((Slave) dev).getMasterHandle());
        }
        // Any device that is not a Slave, including null, gets no master here.
        return null;
    }
}
