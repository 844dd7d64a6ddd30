/*
 * Holds an RF gateway's state (groups, remote controls, upgrade flags, bind limits) as the object
 * stored in a DevInfo's com_udp_info.device_info, plus static helpers that find that object and
 * issue CLib calls for the gateway. Most static lookups first check that device_info is an
 * RFDevGwInfo, then read its arrays. filterGwSlaves folds lights sharing one remote group into a
 * single master entry and records the members' sns and handles on its RFLightState; RFGWDevDel and
 * RFGWDevModeName then fan out over those handles for advanced lights. The build methods turn each
 * group or valid remote into a virtual DevInfo, optionally wrapped in a UserInfo, with sub_type
 * 254. getGroups puts virtual groups read from stored LampDict JSON ahead of the gateway's own
 * groups.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLampRmtCtrlDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.ixnezo.utils.dict.LampDict.CbLampData.GroupInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampDictInfo;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.transfer.SlaveTrsHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RFDevGwInfo
{
    public static final byte UP_STATUS_NONE = 0; //没有进行升级
    public static final byte UP_STATUS_NEED_UPGRADE = 1; //需要升级
    public static final byte UP_STATUS_UPGRADING = 2; //正在升级
    public static final int MAX_NICKNAME_LENTH = 15;
    /**
     * Floor used by checkSlaveLimit, so a one-key bind still passes one sn when the computed free
     * count is zero or negative.
     */
    public static final int MIN_BIND_DEV = 1;

    public boolean support_hpinfo;
    public RFHpGwInfo hpinfo;

    /**
     * getRmtCtrlInfoById searches this array by r_id; the build methods turn each entry into a
     * virtual remote and skip entries whose isValid is false.
     */
    public RFRmtCtrlInfo []rmtCtrlInfos;
    /**
     * getGroups may return this array unchanged, including when it is null, or append it after the
     * virtual Cb groups.
     */
    public RFDevGroupInfo []groupInfos;
    public RFLaMasterStat la_stat;
    public byte commpat;
    public byte channel;
    public RFDevGwBindLimit bind_limit_info;

    public byte [] upgrade_status;

    public boolean is_upgrade;
    public String[] upgrade_url;

    public boolean union_alarm_valid;
    public boolean union_alarm_onoff;
    public boolean is_support_sdl;

    /**
     * Marks sn invalid in local slave storage before the CLib call. If sn resolves to an advanced
     * light on the gateway (looked up with the app's phone-user flag), the caller's sdl_handle is
     * replaced by all of that light's merged handles, so every member is deleted. Returns CLib's
     * result.
     */
    public static int RFGWDevDel(int gw_handle, int[] sdl_handle, long sn) {
        LocalSlaveInfoUtils slaveUtils = new LocalSlaveInfoUtils();
        slaveUtils.setSlaveInvalid(sn, true);

        boolean isPhoneUser = Config.getInstance(CLibApplication.getAppContext())
                .getAirPlugIsPhoneUser();
        DevInfo devInfo = MyUtils.getDevByHandle(gw_handle, isPhoneUser);
        if (devInfo != null) {
            Obj obj = devInfo.findObjBySn(sn);
            // 处理高级灯，会包含多个句柄进行对应的删除
            if (obj != null) {
                RFLightState lightState = RFLightState.getRFLightStateBySlave((Slave) obj);
                if (lightState != null && lightState.isAdvLight()) {
                    sdl_handle = lightState.getAdvHandles();
                }
            }
        }
        return CLib.ClRFGWDevDel(gw_handle, sdl_handle);
    }
    /**
     * Marks listed slaves invalid locally, sends event (0, 4) for the gateway handle, then asks
     * CLib to delete every slave; the return value is CLib's.
     */
    public static int RFGWDevDelAll(@NonNull DevInfo devInfo) {
        LocalSlaveInfoUtils slaveUtils = new LocalSlaveInfoUtils();

        // The num_slave entries from idx_slave are scanned; entries with status 2 or 3 are
        // marked invalid locally.
        for(int i = devInfo.idx_slave; i < devInfo.idx_slave + devInfo.num_slave; i++ ) {
            Obj obj = devInfo.getObjs()[i];
            if (obj.status == 3
                            || obj.status == 2) {
                slaveUtils.setSlaveInvalid(obj.sn, true);
            }
        }

        CLib.sendEvent(0,
                4,
                devInfo.handle, 0);
        return CLib.ClRFGWDevDelAll(devInfo.handle);
    }

    /**
     * Returns -5 for a null slave or for a light with no RFLightState. Non-lights are renamed by
     * their own handle. An advanced light renames each merged handle, ignores the per-handle
     * results and returns 0.
     */
    public static int RFGWDevModeName(Slave slave, @NonNull String name) {
        if (slave == null) {
            return -5;
        }

        WuDev lightDevType = ShareData.getDevTypeCallback()
                .getDevTypeClass(RFLightDev.class);
        // With no light type class registered, no slave counts as a light, so the rename goes
        // straight to CLib.
        if (lightDevType == null || !lightDevType.isMyDev(slave.dev_type, slave.ext_type)) {
            return CLib.ClRFChangeSlaveName(slave.handle, name);
        }
        RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
        if (lightState == null) {
            return -5;
        }
        if (lightState.isAdvLight()) {
            // 修改高级灯上关联的不同句柄昵称
            int[] handles = lightState.getAdvHandles();
            for (int handle : handles) {
                CLib.ClRFChangeSlaveName(handle, name);
            }
            return 0;
        }
        return CLib.ClRFChangeSlaveName(slave.handle, name);
    }

    /**
     * 绑定子设备
     *
     * @param devinfo 网关设备
     * @param bindSn  子设备sn
     */
    public static void bindSlave(DevInfo devinfo, long bindSn) {
        if (devinfo != null) {
            // The custom-rule transfer check runs only when CLib returns 0 for the join; a null
            // gateway does nothing.
            if (CLib.ClRFGWJionAction(devinfo.handle, bindSn) == 0) {
                SlaveTrsHelper.getInstance().checkCustomRuleSlaveTrs(devinfo.handle, bindSn);
            }
        }
    }

    /**
     * 根据网关信息构建子组信息列表，并返回对应的虚拟userinfo，每个虚拟userinfo对应一个虚拟的devinfo
     * @param gwInfo
     * @return 虚拟userinfo
     */
    public static List<UserInfo> buildGroupUserInfo(@NonNull DevInfo gwInfo) {
        List<UserInfo> listGroups = new ArrayList<>();
        RFDevGroupInfo[] groupInfos = getRFGroupInfos(gwInfo);
        if (groupInfos != null && groupInfos.length > 0) {
            for (int i = 0; i < groupInfos.length; i++) {
                // A query is sent for groups flagged by needToQuery, but the virtual entry is
                // still built from the current data in this pass.
                if (groupInfos[i].needToQuery()) {
                    CLib.ClRFGroupQuery(gwInfo.handle, groupInfos[i].group_id);
                }
                // The virtual device copies the gateway and shares its handle, objs, com_udp_info
                // and sn, so lookups such as getRFGroupInfo resolve the group through group_id.
                DevInfo tmpDevInfo = new DevInfo(gwInfo);
                tmpDevInfo.sub_type = 254;
                tmpDevInfo.ext_type = 2;
                tmpDevInfo.nickname = groupInfos[i].name;
                tmpDevInfo.handle = gwInfo.handle;
                tmpDevInfo.setObjs(gwInfo.getObjs());
                tmpDevInfo.com_udp_info = gwInfo.com_udp_info;
                tmpDevInfo.sn = gwInfo.sn;
                // An empty name falls back to the index; for example, a third group with no name
                // becomes Group-2.
                if (TextUtils.isEmpty(tmpDevInfo.nickname)) {
                    tmpDevInfo.nickname = "Group-" + i;
                }
                tmpDevInfo.group_id = groupInfos[i].group_id;
                tmpDevInfo.group_type = groupInfos[i].group_type;
                UserInfo userInfo = new UserInfo();
                userInfo.is_login = tmpDevInfo.is_login;
                userInfo.last_err = tmpDevInfo.last_err;
                userInfo.local_nickname = tmpDevInfo.nickname;
                // username is the gateway sn in text form, so every group of one gateway shares a
                // username.
                userInfo.username = "" + gwInfo.sn;
                userInfo.dev = new DevInfo[] { tmpDevInfo };
                listGroups.add(userInfo);
            }
        }
        return listGroups;
    }

    /**
     * 根据网关信息构建子组信息列表，并返回对应的虚拟userinfo，每个虚拟userinfo对应一个虚拟的devinfo
     * @param gwInfo
     * @param type 业务类型
     * @return 虚拟userinfo
     */
    public static List<UserInfo> buildGroupUserInfoByType(@NonNull DevInfo gwInfo, int type) {
        List<UserInfo> groups = new ArrayList<>();
        List<UserInfo> uis = buildGroupUserInfo(gwInfo);
        if (uis != null && uis.size() > 0) {
            for (UserInfo ui: uis) {
                if (ui.dev != null && ui.dev.length > 0) {
                    if (ui.dev[0] != null && ui.dev[0].group_type == type) {
                        groups.add(ui);
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Builds one virtual DevInfo per valid remote with ext_type 3. sn and rmt_id both take the
     * remote's r_id, while handle stays the gateway's so CLib calls still reach the gateway. The
     * nickname comes from restorRmtName, keyed by the gateway sn and r_id.
     */
    public static List<DevInfo> buildRmtCtrlDevInfo(@NonNull DevInfo gwInfo) {
        List<DevInfo> listRemoter = new ArrayList<>();
        RFRmtCtrlInfo[] rmtCtrlInfos = getRmtCtrlInfos(gwInfo);
        if (rmtCtrlInfos != null && rmtCtrlInfos.length > 0) {
            Log.Comm.d("---lsj remoter length:" + rmtCtrlInfos.length);
            for (RFRmtCtrlInfo rmtCtrlInfo : rmtCtrlInfos) {
                if (!rmtCtrlInfo.isValid()) {
                    continue;
                }

                DevInfo tmpDevInfo = new DevInfo(gwInfo);
                tmpDevInfo.sub_type = 254;
                tmpDevInfo.ext_type = 3;
                tmpDevInfo.nickname = RFRmtCtrlInfo.restorRmtName(gwInfo.sn, rmtCtrlInfo.r_id);
                tmpDevInfo.handle = gwInfo.handle;
                tmpDevInfo.sn = rmtCtrlInfo.r_id;
                tmpDevInfo.rmt_id = rmtCtrlInfo.r_id;
                listRemoter.add(tmpDevInfo);
            }
        }
        return listRemoter;
    }

    /**
     * Builds the same virtual remotes as buildRmtCtrlDevInfo, each wrapped in a UserInfo that also
     * records local_devtype 254 and local_devExtType 3.
     */
    public static List<UserInfo> buildRmtCtrlUserInfo(@NonNull DevInfo gwInfo) {
        List<UserInfo> listRemoter = new ArrayList<>();
        RFRmtCtrlInfo[] rmtCtrlInfos = getRmtCtrlInfos(gwInfo);
        if (rmtCtrlInfos != null && rmtCtrlInfos.length > 0) {
            for (RFRmtCtrlInfo rmtCtrlInfo : rmtCtrlInfos) {
                if (!rmtCtrlInfo.isValid()) {
                    continue;
                }

                DevInfo tmpDevInfo = new DevInfo(gwInfo);
                tmpDevInfo.sub_type = 254;
                tmpDevInfo.ext_type = 3;
                tmpDevInfo.nickname = RFRmtCtrlInfo.restorRmtName(gwInfo.sn, rmtCtrlInfo.r_id);
                tmpDevInfo.handle = gwInfo.handle;
                tmpDevInfo.sn = rmtCtrlInfo.r_id;
                tmpDevInfo.rmt_id = rmtCtrlInfo.r_id;
                UserInfo userInfo = new UserInfo();
                userInfo.is_login = tmpDevInfo.is_login;
                userInfo.last_err = tmpDevInfo.last_err;
                userInfo.local_nickname = tmpDevInfo.nickname;
                userInfo.username = "" + gwInfo.sn;
                userInfo.dev = new DevInfo[] { tmpDevInfo };
                userInfo.local_devExtType = tmpDevInfo.ext_type;
                userInfo.local_devtype = tmpDevInfo.sub_type;
                listRemoter.add(userInfo);
            }
        }
        return listRemoter;
    }

    /**
     * 过滤子设备，将遥控器关联的灯进行分组，并过滤掉被关联的灯
     * @param gatewayInfo 网关设备信息
     * @param slaves 需要过滤的子设备列表
     */
    public static void filterGwSlaves(@NonNull DevInfo gatewayInfo, @NonNull ArrayList<Slave> slaves) {
        if (slaves.size() == 0 ) {
            return;
        }

        List<Slave> lightList = new LinkedList<>();
        List<Slave> elseList = new ArrayList<>();

        WuDev lightDevType = ShareData.getDevTypeCallback()
                .getDevTypeClass(RFLightDev.class);
        if (lightDevType == null) {
            return;
        }

        // First pass splits lights from other slaves. Each light gets an RFDevStatu and an
        // RFLightState created if missing, and its state is registered with RFLightUtils by sn.
        for (Slave slave : slaves) {
            if (lightDevType.isMyDev(slave.dev_type, slave.ext_type)) {
                if (slave.rfdev == null) {
                    slave.rfdev = new RFDevStatu();
                }
                if (slave.rfdev.dev_priv_data == null) {
                    slave.rfdev.dev_priv_data = new RFLightState(0);
                }
                RFLightState lightState = (RFLightState)slave.rfdev.dev_priv_data;
                RFLightUtils.getInstance().setRFLight(slave.sn, lightState);
                lightList.add(slave);
            } else {
                elseList.add(slave);
            }
        }


        // Second pass: each light that has a nonzero status, is online, is not already advanced
        // and has a remote group from isBigLight absorbs later lights in the same group.
        // lightList.size() is read again on every loop because entries are removed inside.
        for (int i = 0; i < lightList.size(); i++) {
            Slave slave = lightList.get(i);
            if (slave.status == 0) {
                continue;
            }
            RFLightState slaveLight = RFLightState.getRFLightStateBySlave(slave);
            if (slaveLight == null || slaveLight.isAdvLight() || slave.isOffline()) {
                continue;
            }
            RFLampRmtCtrlInfo curGroup = slaveLight.isBigLight();
            if (curGroup == null) {
                continue;
            }
            ArrayList<Long> sns = new ArrayList<>();
            ArrayList<Integer> handles = new ArrayList<>();
            sns.add(slave.sn);
            handles.add(slave.handle);
            // 当前保留为主灯的位置
            int masterIdx = i;
            int j = i + 1;
            // j is not advanced after a removal, because remove(j) shifts the next entry into slot
            // j.
            while (j < lightList.size()) {
                Slave other = lightList.get(j);
                RFLightState otherLight = RFLightState.getRFLightStateBySlave(other);
                // Later lights are skipped only when their state is null or they are offline;
                // their status and advanced flag are not checked here.
                if (otherLight == null || other.isOffline()) {
                    j++;
                    continue;
                }

                RFLampRmtCtrlInfo otherGroup = otherLight.isBigLight();
                if (otherGroup == null || !otherGroup.equals(curGroup)) {
                    j++;
                    continue;
                }


                sns.add(other.sn);
                handles.add(other.handle);

                // 保留sn较小的灯作为主灯，移除另一个
                if (other.sn < slave.sn) {
                    lightList.set(masterIdx, other);
                    lightList.remove(j);
                    slave = other;
                    slaveLight = otherLight;
                    curGroup = otherGroup;
                } else {
                    lightList.remove(j);
                }
            }

            // The master's state takes the group, every member's sn and handle in the order found,
            // and the gateway handle.
            slaveLight.advanceGroup = curGroup;
            slaveLight.advanceSns = sns;
            slaveLight.advanceHandles = handles;
            slaveLight.gwHandle = gatewayInfo.handle;
        }

        // Order of the result: remaining lights (each master in its slot), then all non-lights;
        // the caller's list is cleared and refilled in place.
        List<Slave> slaveList = new ArrayList<>();

        slaveList.addAll(lightList);
        slaveList.addAll(elseList);

        slaves.clear();
        slaves.addAll(slaveList);
    }

    /**
     * Each member byte list becomes a long through MyUtils.getLong from offset 0; null input gives
     * null, which getVirtualCbGroup turns into dev_cnt 0.
     */
    private long[] getCbLampSns(ArrayList<ArrayList<Byte>> arrayLists) {
        long[] result = null;

        if (arrayLists != null) {
            result = new long[arrayLists.size()];
            for (int i = 0; i < arrayLists.size(); ++i) {
                byte[] bytes = MyUtils.byteListToArray(arrayLists.get(i));
                result[i] = MyUtils.getLong(bytes, 0);
            }
        }
        return result;
    }

    /**
     * Returns groupInfos itself for a null or non-Cb device, or when no virtual groups are stored.
     * Otherwise it returns a new array with virtual groups first; for example, 2 virtual and 3
     * gateway groups give length 5, with index 3 reading groupInfos[1].
     */
    public RFDevGroupInfo[] getGroups(DevInfo devInfo) {
        if (devInfo == null) {
            return groupInfos;
        }
        if (!MyUtils.isCbDevice(devInfo.sub_type, devInfo.ext_type)) {
            return groupInfos;
        }
        ArrayList<RFDevGroupInfo> cbGroup = getVirtualCbGroup(devInfo.sn);
        if (LnkgCustomUtils.isEmpty(cbGroup)) {
            return groupInfos;
        }
        int tmpGroupCnt = (groupInfos == null) ? 0 : groupInfos.length;
        RFDevGroupInfo[] resultInfos = new RFDevGroupInfo[cbGroup.size() + tmpGroupCnt];

        for (int i = 0; i < resultInfos.length; ++i) {
            if (i < cbGroup.size()) {
                resultInfos[i] = cbGroup.get(i);
            } else {
                resultInfos[i] = groupInfos[i - cbGroup.size()];
            }
        }
        return resultInfos;
    }

    /**
     * Searches only the gateway's own groups, so virtual Cb groups from getGroups are never found
     * here.
     */
    public RFDevGroupInfo getGroupInfoById(int groupId) {
        if (groupInfos != null) {
            for (RFDevGroupInfo info : groupInfos) {
                if (info.group_id == groupId) {
                    return info;
                }
            }
        }
        return null;
    }

    public RFRmtCtrlInfo getRmtCtrlInfoById(int rmtId) {
        if (rmtCtrlInfos != null) {
            for (RFRmtCtrlInfo info : rmtCtrlInfos) {
                if (info.r_id == rmtId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when device_info is absent or is not an RFDevGwInfo; otherwise it goes through
     * getGroups with this devInfo, so Cb virtual groups are included.
     */
    public static RFDevGroupInfo[] getRFGroupInfos(@NonNull DevInfo devInfo) {
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            Object obj = devInfo.com_udp_info.device_info;
            if (obj instanceof RFDevGwInfo) {
                return ((RFDevGwInfo) obj).getGroups(devInfo);
            }
        }
        return null;
    }

    /**
     * Matches devInfo.group_id, which buildGroupUserInfo sets on each virtual group device.
     */
    public static RFDevGroupInfo getRFGroupInfo(@NonNull DevInfo devInfo) {
        RFDevGroupInfo[] groups = getRFGroupInfos(devInfo);

        if (groups != null && groups.length > 0) {
            for (RFDevGroupInfo group : groups) {
                if (devInfo.group_id == group.group_id) {
                    return group;
                }
            }
        }
        return null;
    }

    public static RFDevGroupInfo getRFGroupInfoByDev(@NonNull DevInfo groupInfo, byte groupId) {
        RFDevGroupInfo[] groups = getRFGroupInfos(groupInfo);

        if (groups != null && groups.length > 0) {
            for (RFDevGroupInfo info : groups) {
                if (groupId == info.group_id) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 根据子组名字获取组信息
     * @param gwInfo
     * @param groupName
     * @return
     */
    public static RFDevGroupInfo getRFGroupInfoByName(@NonNull DevInfo gwInfo, @NonNull String groupName) {
        RFDevGroupInfo[] groupInfos = getRFGroupInfos(gwInfo);
        if (groupInfos != null) {
            for (RFDevGroupInfo groupInfo : groupInfos) {
                if (groupName.equals(groupInfo.name)) {
                    return groupInfo;
                }
            }
        }
        return null;
    }

    /**
     * Searches the combined list from getRFGroupInfos, so virtual Cb groups are included; the
     * first id match wins.
     */
    public static RFDevGroupInfo getGroupInfoById(@NonNull DevInfo gwInfo, byte groupId) {
        if (gwInfo != null) {
            RFDevGroupInfo[] groupInfos = getRFGroupInfos(gwInfo);
            if (groupInfos != null) {
                for (RFDevGroupInfo groupInfo : groupInfos) {
                    if (groupInfo.group_id == groupId) {
                        return groupInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads groupInfos directly, so Cb virtual groups are never included; returns an empty list
     * rather than null when nothing matches.
     */
    public static ArrayList<RFDevGroupInfo> getRFGroupInfos(@NonNull DevInfo devInfo, int groupType) {
        ArrayList<RFDevGroupInfo> groups = new ArrayList<>();
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            Object obj = devInfo.com_udp_info.device_info;
            if (obj instanceof RFDevGwInfo && ((RFDevGwInfo)obj).groupInfos != null) {
                RFDevGwInfo info = (RFDevGwInfo)obj;
                for (RFDevGroupInfo group : info.groupInfos) {
                    if (group.group_type == groupType) {
                        groups.add(group);
                    }
                }
            }
        }
        return groups;
    }

    public static RFDevGwInfo getRFGwInfo(DevInfo devInfo) {
        if (isRFGwDevinfo(devInfo)) {
            return (RFDevGwInfo) devInfo.com_udp_info.device_info;
        }
        return null;
    }

    /**
     * Checks sub_type against Slave.IJ_RFGW instead of instanceof as getRFGwInfo does; a null
     * device_info yields null.
     */
    public static RFDevGwInfo getGwInfoFromDev(DevInfo devInfo) {
        if (devInfo != null
                && devInfo.sub_type == Slave.IJ_RFGW
                && devInfo.com_udp_info != null) {
            return (RFDevGwInfo) devInfo.com_udp_info.device_info;
        }
        return null;
    }

    /**
     * Returns the gateway's own array, which may be null, so callers check before iterating.
     */
    public static RFRmtCtrlInfo[] getRmtCtrlInfos(@NonNull DevInfo devInfo) {
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            Object obj = devInfo.com_udp_info.device_info;
            if (obj instanceof RFDevGwInfo) {
                return ((RFDevGwInfo) obj).rmtCtrlInfos;
            }
        }
        return null;
    }

    public static boolean isRFGwDevinfo(DevInfo devInfo) {
        if (devInfo != null
                && devInfo.com_udp_info != null
                && devInfo.com_udp_info.device_info != null) {
            Object obj = devInfo.com_udp_info.device_info;
            if (obj instanceof RFDevGwInfo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies advanced merge data from slave's light state onto tarSlave's via setAdvance, only
     * when the source is advanced and the target has a state.
     */
    public static void replaceRfLightInfo(Slave slave, Slave tarSlave) {
        RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
        if (lightState != null && lightState.isAdvLight()) {
            RFLightState advLight = RFLightState.getRFLightStateBySlave(tarSlave);
            if (advLight != null) {
                advLight.setAdvance(lightState);
            }
        }
    }

    /**
     * Debug text that describes only the first slave in the list.
     */
    public static String printLight(List<Slave> slaves) {
        Iterator<Slave> iterator = slaves.iterator();
        if (!iterator.hasNext()) {
            return "list is null";
        }
        Slave slave = iterator.next();
        RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
        if (lightState == null) {
            return "sn[" + slave.sn + "] light status is null";
        }
        if (lightState.isAdvLight()) {
            return "sn[" + slave.sn + "], yufenzu sns=" + lightState.advanceSns.toString() + ", "
                    + lightState.advanceHandles;
        }
        return "sn[" + slave.sn + "] normal light";
    }

    /**
     * Trims the list with checkSlaveLimit, then binds each sn in order, so the earliest entries
     * are the ones kept.
     */
    public static void oneKeyBind(DevInfo gwInfo, List<Long> slaves) {
        if (slaves != null && gwInfo != null) {
            slaves = checkSlaveLimit(gwInfo, slaves);

            for (Long bindSn: slaves) {
                bindSlave(gwInfo, bindSn);
            }
        }
    }

    /**
     * A single sn, or a gateway with no limit info or a dev_limit of 0, passes through unchanged.
     * Otherwise it counts Slave objs that are not unbound; for example, limit 10 with 8 bound
     * gives 10-8+1 = 3, so 5 sns become the first 3. Limit 10 with 12 bound gives -1, raised to
     * MIN_BIND_DEV. The result is a subList view of the caller's list.
     */
    private static List<Long> checkSlaveLimit(@NonNull DevInfo gwInfo, @NonNull List<Long> slaves) {
        if (slaves.size() > 1
                && gwInfo.com_udp_info != null
                && gwInfo.com_udp_info.device_info instanceof RFDevGwInfo) {
            RFDevGwInfo gwHpInfo = (RFDevGwInfo) gwInfo.com_udp_info.device_info;
            if (gwHpInfo.bind_limit_info == null || gwHpInfo.bind_limit_info.dev_limit == 0) {
                // 如果网关没有上报子设备最大绑定数量，则不限制
                return slaves;
            }
            int maxBindCnt = gwHpInfo.bind_limit_info.dev_limit;
            // 网关身上已绑定完成的子设备
            Obj[] slaveObjs = gwInfo.objs;
            int bindCount = 0;
            if (slaveObjs != null) {
                for (Obj obj: slaveObjs) {
                    if (obj instanceof Slave && !obj.isUnbind()) {
                        bindCount++;
                    }
                }
            }
            int freeCount = maxBindCnt - bindCount + 1;
            freeCount = freeCount > 0 ? freeCount : MIN_BIND_DEV;

            int bindCnt = slaves.size() > freeCount ? freeCount : slaves.size();
            slaves = slaves.subList(0, bindCnt);
        }
        return slaves;
    }

    public String toUpgradeDebugString() {
        StringBuffer sb = new StringBuffer();
        sb.append("isUpgrading=").append(is_upgrade).append("\n");
        if (upgrade_status == null || upgrade_status.length == 0) {
            sb.append("upgrade_status is null");
        } else {
            sb.append("upgrade_status array elem:\n");
            for (int i = 0; i < upgrade_status.length; i++) {
                sb.append("idx=").append(i).append(",").append("val=").append(upgrade_status[i]).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Reads JSON from LampDict's Cb dictionary under the key for sn and maps each non-null group
     * to an RFDevGroupInfo with group_type 1, its member sns, query_dev set and isCbGroup set.
     * Returns null when nothing is stored, groups is missing or parsing throws; an empty groups
     * list gives an empty list.
     */
    public ArrayList<RFDevGroupInfo> getVirtualCbGroup(long sn) {
        ArrayList<RFDevGroupInfo> rfDevGroupInfos = null;
        String key = LampDict.getInstance().getLampDictKey(sn);
        String json = LampDict.getInstance().getmCbDict().getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                LampDictInfo info = JSONObject.parseObject(json, LampDictInfo.class);
                if (info != null && info.groups != null) {
                    rfDevGroupInfos = new ArrayList<>();
                    for (int i = 0; i < info.groups.size(); ++i) {
                        GroupInfo curGroup = info.groups.get(i);
                        if (curGroup == null) {
                            continue;
                        }
                        RFDevGroupInfo rfInfo = new RFDevGroupInfo();
                        rfInfo.group_id = curGroup.id;
                        rfInfo.group_type = 1;
                        rfInfo.dev_sn = getCbLampSns(curGroup.member);
                        rfInfo.dev_cnt = (rfInfo.dev_sn == null) ? 0 : (short) rfInfo.dev_sn.length;
                        rfInfo.query_dev = true;
                        rfInfo.name = curGroup.name;
                        // masterDevInfo points every virtual group at the device that UserManager
                        // finds by this sn.
                        rfInfo.masterDevInfo = UserManager.sharedUserManager().findDevBySn(sn);
                        rfInfo.isCbGroup = true;
                        rfDevGroupInfos.add(rfInfo);
                    }
                    return rfDevGroupInfos;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public static Slave getFirstRmtSlave(int gwHandle, int keyGroup, int type) {
        Slave slave = null;

        // The gateway is resolved with the phone-user flag false, then the remote is looked up by
        // keyGroup as its r_id.
        DevInfo gwInfo = MyUtils.getDevByHandle(gwHandle, false);
        if (gwInfo == null) {
            return null;
        }
        RFDevGwInfo rfDevGwInfo = RFDevGwInfo.getGwInfoFromDev(gwInfo);
        if (rfDevGwInfo == null) {
            return null;
        }
        RFRmtCtrlInfo tmpRmtCtrlInfo = rfDevGwInfo.getRmtCtrlInfoById(keyGroup);
        if (tmpRmtCtrlInfo == null) {
            return null;
        }
        // type为7时依次查找按键0~3绑定的灯，优先返回在线的灯，否则返回最靠前的离线灯
        if (type == 7) {
            Slave timeOutSlave = null;
            RFRmtCtrlKeyInfo keyInfo = tmpRmtCtrlInfo.getKeyInfoById(0);
            if (keyInfo != null) {
                slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                if (slave != null) {
                    if (slave.isOffline()) {
                        timeOutSlave = slave;
                    } else {
                        return slave;
                    }
                }
            }
            keyInfo = tmpRmtCtrlInfo.getKeyInfoById(1);
            if (keyInfo != null) {
                slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                if (slave != null) {
                    if (slave.isOffline()) {
                        timeOutSlave = (timeOutSlave == null) ? slave : timeOutSlave;
                    } else {
                        return slave;
                    }
                }
            }
            keyInfo = tmpRmtCtrlInfo.getKeyInfoById(2);
            if (keyInfo != null) {
                slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                if (slave != null) {
                    if (slave.isOffline()) {
                        timeOutSlave = (timeOutSlave == null) ? slave : timeOutSlave;
                    } else {
                        return slave;
                    }
                }
            }
            keyInfo = tmpRmtCtrlInfo.getKeyInfoById(3);
            if (keyInfo != null) {
                slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                if (slave != null) {
                    if (slave.isOffline()) {
                        timeOutSlave = (timeOutSlave == null) ? slave : timeOutSlave;
                    } else {
                        return slave;
                    }
                }
            }
            return timeOutSlave;
        } else {
            // Any type other than 7 is used directly as the key id, and only that key's first
            // slave is returned, whether online or not.
            RFRmtCtrlKeyInfo keyInfo = tmpRmtCtrlInfo.getKeyInfoById(type);
            if (keyInfo != null) {
                slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
            }
            if (slave == null) {
                return null;
            }
            return slave;
        }
    }

    /**
     * Resolves the gateway by handle (phone-user flag false), then the group by id among the
     * gateway's own groups only, and delegates to RFGWGroupDev.getGroupFirstSlave; any failed step
     * returns null.
     */
    public static Slave getFirstGroupSlave(int gwHandle, int groupId) {
        Slave slave = null;
        DevInfo gwInfo = MyUtils.getDevByHandle(gwHandle, false);
        if (gwInfo == null) {
            return null;
        }
        RFDevGwInfo rfDevGwInfo = RFDevGwInfo.getGwInfoFromDev(gwInfo);
        if (rfDevGwInfo == null) {
            return null;
        }
        RFDevGroupInfo groupInfo = rfDevGwInfo.getGroupInfoById(groupId);
        if (groupInfo == null) {
            return null;
        }
        slave = RFGWGroupDev.getGroupFirstSlave(gwInfo, groupInfo);
        if (slave == null) {
            return null;
        }
        return slave;

    }
}
