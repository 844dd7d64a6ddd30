package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native SDK library's gateway part (the gateway and the sub-devices bound to
 * it), not a rebuild of it. A Robolectric shadow of {@link McbGwDev}: a gateway of the simulated
 * home of {@link ShadowClib} (stubs/home.json) lists its sub-devices in "slaves", each with
 * handle, sn, name, type, online and state (fields of its info object, set by name). The
 * gateway's info gets their digests (mSlaveDigest), and each sub-device's info is filled from its
 * entry, bound to the gateway: mCommonInfo.mState 2 online, 3 offline. Groups of sub-devices are
 * kept in the gateway's state (mGwInfo.mGroup), remotes that a search finds near it in "remotes";
 * changes are reported as the native library does (event 4 for the gateway, and its remote events).
 * A sub-device whose entry says "bound": false is one the gateway hears but has not bound
 * (mState 0): binding and unbinding change that flag. The gateway's settings, linkage rules
 * (mUnionCtrl) and bound lamp remotes (mGwInfo.mLampRemote) are kept in its state, its server
 * address in its "stat" (DevStateInfo fields); its configuration backups in its state
 * (mConfigBackup), bound to one of its backups on the cloud ("cloudBackups", see ShadowClib).
 */
@Implements(McbGwDev.class)
public class ShadowMcbGwDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK事件: 遥控器搜索开始, 遥控器绑定结果 (CommUeEventMapper: 1721, 1722) */
    private static final int EVENT_RMT_SEARCH_START = 2042;
    private static final int EVENT_RMT_RECEIVE_RET = 2043;
    /** 遥控器绑定失败 */
    private static final int ERR_RMT_ADD = 1;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

    /** The digests of the gateway's sub-devices, for its info's mSlaveDigest; null without any. */
    static ClibDevDigest[] slaveDigests(JSONObject gateway) {
        JSONArray slaves = gateway.getJSONArray("slaves");
        if (slaves == null) {
            return null;
        }
        ClibDevDigest[] digests = new ClibDevDigest[slaves.size()];
        for (int i = 0; i < digests.length; i++) {
            digests[i] = ShadowClib.digest(slaves.getJSONObject(i));
        }
        return digests;
    }

    /** The gateway (added to the app) that holds the sub-device, or null. */
    static JSONObject findGateway(int slaveHandle) {
        for (JSONObject dev : ShadowClib.devices()) {
            if (dev.getBooleanValue("added") && findIn(dev, slaveHandle) != null) {
                return dev;
            }
        }
        return null;
    }

    /** The sub-device of an added gateway, or null. */
    static JSONObject findSlave(int slaveHandle) {
        JSONObject gateway = findGateway(slaveHandle);
        return gateway == null ? null : findIn(gateway, slaveHandle);
    }

    /** The gateway's sub-devices (none for another device). */
    static List<JSONObject> slaves(JSONObject gateway) {
        List<JSONObject> slaves = new ArrayList<>();
        if (gateway != null && gateway.getJSONArray("slaves") != null) {
            for (Object slave : gateway.getJSONArray("slaves")) {
                slaves.add((JSONObject) slave);
            }
        }
        return slaves;
    }

    /** A sub-device answers while it and its gateway are online. */
    static boolean isOnline(JSONObject slave) {
        JSONObject gateway = findGateway(slave.getIntValue("handle"));
        return gateway != null && gateway.getBooleanValue("online") && slave.getBooleanValue("online");
    }

    /** A sub-device is bound to its gateway unless its entry says "bound": false (the gateway only hears it). */
    static boolean isBound(JSONObject slave) {
        return !Boolean.FALSE.equals(slave.getBoolean("bound"));
    }

    /** Binds or unbinds the gateway's sub-devices that match, and reports the gateway's change; how many changed. */
    private static int setBound(JSONObject gateway, java.util.function.Predicate<JSONObject> which, boolean bound) {
        int changed = 0;
        for (JSONObject slave : slaves(gateway)) {
            if (isBound(slave) != bound && which.test(slave)) {
                slave.put("bound", bound);
                changed++;
            }
        }
        ShadowClib.report(EVENT_DEV_INFO, gateway.getIntValue("handle"), 0);
        return changed;
    }

    /** 删除(解绑)从设备: the gateway unbinds them; it still hears them, as sub-devices to bind. */
    @Implementation
    protected static int jniDeleteSlave(int gwHandle, int[] slaveHandles) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        List<Integer> handles = new ArrayList<>();
        for (int handle : slaveHandles) {
            handles.add(handle);
        }
        return setBound(gateway, slave -> handles.contains(slave.getIntValue("handle")), false) > 0 ? RS_OK : RS_NOT_FOUND;
    }

    /** 清除所有从设备 */
    @Implementation
    protected static int jniDeleteAllSlave(int gwHandle) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        setBound(gateway, slave -> true, false);
        return RS_OK;
    }

    /** 绑定从设备: a sub-device that the gateway hears, by its sn, is bound to it. */
    @Implementation
    protected static int jniJoinSlave(int gwHandle, long sn) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        return setBound(gateway, slave -> slave.getLongValue("sn") == sn, true) > 0 ? RS_OK : RS_NOT_FOUND;
    }

    /**
     * 一键布防/撤防: the gateway arms or disarms each bound sub-device that guards (door magnets,
     * body sensors, door detectors: the guard field that its state holds).
     */
    @Implementation
    protected static int jniCtrlDefenceBatch(int gwHandle, boolean enable) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        String[][] guards = {{"mDoorMagnet", "mIsGuard"}, {"mSensor", "mGuardEnable"}, {"mInfrMagnet", "mDefence"}};
        for (JSONObject slave : slaves(gateway)) {
            for (String[] guard : guards) {
                JSONObject part = slave.getJSONObject("state").getJSONObject(guard[0]);
                if (isBound(slave) && part != null && part.containsKey(guard[1])) {
                    part.put(guard[1], enable);
                }
            }
        }
        ShadowClib.report(EVENT_DEV_INFO, gwHandle, 0);
        return RS_OK;
    }

    /** The gateway's groups (state.mGwInfo.mGroup: ClibMcbGwGroup fields). */
    static JSONArray groups(JSONObject gateway) {
        JSONObject gwInfo = gateway.getJSONObject("state").getJSONObject("mGwInfo");
        if (gwInfo.getJSONArray("mGroup") == null) {
            gwInfo.put("mGroup", new JSONArray());
        }
        return gwInfo.getJSONArray("mGroup");
    }

    /** The sub-devices in the gateway's group, or null without that gateway or group. */
    static List<JSONObject> groupSlaves(int gwHandle, int groupId) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        JSONArray groups = gateway == null ? null : groups(gateway);
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if ((byte) groups.getJSONObject(i).getIntValue("mId") == (byte) groupId) {
                List<Long> sns = groups.getJSONObject(i).getJSONArray("mSlaveSn").toJavaList(Long.class);
                List<JSONObject> members = new ArrayList<>();
                for (JSONObject slave : slaves(gateway)) {
                    if (sns.contains(slave.getLongValue("sn"))) {
                        members.add(slave);
                    }
                }
                return members;
            }
        }
        return null;
    }

    private static List<JSONObject> remotes(JSONObject gateway) {
        List<JSONObject> remotes = new ArrayList<>();
        if (gateway.getJSONArray("remotes") != null) {
            for (Object remote : gateway.getJSONArray("remotes")) {
                remotes.add((JSONObject) remote);
            }
        }
        return remotes;
    }

    private static JSONObject findIn(JSONObject gateway, int slaveHandle) {
        for (JSONObject slave : slaves(gateway)) {
            if (slave.getIntValue("handle") == slaveHandle) {
                return slave;
            }
        }
        return null;
    }

    /** 灯组设置: a group with a known id is replaced; id 0 makes a new group with the next free id. */
    @Implementation
    protected static int jniMcbGroupSet(int gwHandle, String structName, ClibMcbGwGroup data) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        JSONArray groups = groups(gateway);
        int id = data.mId;
        if (id == 0) {
            for (int i = 0; i < groups.size(); i++) {
                id = Math.max(id, groups.getJSONObject(i).getIntValue("mId"));
            }
            id++;
        }
        jniMcbGroupDel(gwHandle, (byte) id);
        JSONObject group = new JSONObject();
        group.put("mId", id);
        group.put("mType", data.mType);
        group.put("mName", data.mName);
        group.put("mQueryed", true);
        JSONArray sns = new JSONArray();
        for (int i = 0; data.mSlaveSn != null && i < data.mSlaveSn.length; i++) {
            sns.add(data.mSlaveSn[i]);
        }
        group.put("mSlaveSn", sns);
        groups.add(group);
        ShadowClib.report(EVENT_DEV_INFO, gwHandle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniMcbGroupDel(int gwHandle, byte slaveHandle) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        JSONArray groups = groups(gateway);
        for (int i = 0; i < groups.size(); i++) {
            if ((byte) groups.getJSONObject(i).getIntValue("mId") == slaveHandle) {
                groups.remove(i);
                ShadowClib.report(EVENT_DEV_INFO, gwHandle, 0);
                return RS_OK;
            }
        }
        return RS_NOT_FOUND;
    }

    /**
     * 遥控器搜索: the gateway hears the remotes near it (its "remotes": ClibMcbSearchRmt fields,
     * bound once added) that it has not bound yet, and lists them in mGwInfo.mSearchRmts.
     */
    @Implementation
    protected static int jniMcbRmtSearch(int groupHandle, int slaveHandle) {
        JSONObject gateway = ShadowClib.findDev(groupHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        ShadowClib.report(EVENT_RMT_SEARCH_START, groupHandle, 0);
        JSONArray found = new JSONArray();
        for (JSONObject remote : remotes(gateway)) {
            if (!remote.getBooleanValue("bound")) {
                JSONObject item = new JSONObject();
                item.put("mRemoteId", remote.get("mRemoteId"));
                item.put("mExtType", remote.get("mExtType"));
                item.put("mRemoteType", remote.get("mRemoteType"));
                found.add(item);
            }
        }
        gateway.getJSONObject("state").getJSONObject("mGwInfo").put("mSearchRmts", found);
        ShadowClib.report(EVENT_DEV_INFO, groupHandle, 0);
        return RS_OK;
    }

    /** 绑定遥控器: the remotes found are bound to the gateway (mGwInfo.mLampRemote). */
    @Implementation
    protected static int jniMcbRmtAdd(int groupHandle, int[] slaveHandle) {
        JSONObject gateway = ShadowClib.findDev(groupHandle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        JSONObject gwInfo = gateway.getJSONObject("state").getJSONObject("mGwInfo");
        if (gwInfo.getJSONArray("mLampRemote") == null) {
            gwInfo.put("mLampRemote", new JSONArray());
        }
        int bound = 0;
        for (JSONObject remote : remotes(gateway)) {
            for (int id : slaveHandle) {
                if (remote.getIntValue("mRemoteId") == id && !remote.getBooleanValue("bound")) {
                    remote.put("bound", true);
                    JSONObject lamp = new JSONObject();
                    lamp.put("mGwHandle", groupHandle);
                    lamp.put("mRemoteId", id);
                    lamp.put("mLampType", remote.get("mRemoteType"));
                    lamp.put("mSupportDel", true);
                    lamp.put("mExtType", remote.get("mExtType"));
                    lamp.put("mGroupNum", 4);
                    gwInfo.getJSONArray("mLampRemote").add(lamp);
                    bound++;
                }
            }
        }
        JSONArray found = gwInfo.getJSONArray("mSearchRmts");
        if (found != null) {
            found.removeIf(item -> {
                for (int id : slaveHandle) {
                    if (((JSONObject) item).getIntValue("mRemoteId") == id) {
                        return true;
                    }
                }
                return false;
            });
        }
        ShadowClib.report(EVENT_DEV_INFO, groupHandle, 0);
        ShadowClib.report(EVENT_RMT_RECEIVE_RET, groupHandle, bound > 0 ? 0 : ERR_RMT_ADD);
        return RS_OK;
    }

    /** The gateway's info part (state.mGwInfo: ClibMcbGw fields), or null without that gateway. */
    private static JSONObject gwInfo(int handle) {
        JSONObject gateway = ShadowClib.findDev(handle);
        return gateway == null ? null : gateway.getJSONObject("state").getJSONObject("mGwInfo");
    }

    /** Sets a field of the gateway's state (or of a part of it) and reports the gateway's change. */
    private static int putGw(int handle, JSONObject part, String field, Object value) {
        if (part == null) {
            return RS_NOT_FOUND;
        }
        part.put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 智能布防 (state.mLanUserManage: its enable bit, when the control mask names it) */
    @Implementation
    protected static int jniCtrlLanUserManage(int handle, byte ctrlMask, byte macMask) {
        JSONObject gateway = ShadowClib.findDev(handle);
        JSONObject manage = gateway == null ? null : gateway.getJSONObject("state").getJSONObject("mLanUserManage");
        return (ctrlMask & 1) == 0 ? RS_OK : putGw(handle, manage, "mEnable", macMask != 0);
    }

    /** 虚拟设备开关 (mGwInfo.mVirtualRmt.mEnable) */
    @Implementation
    protected static int jniCtrlVirtualDevEnable(int handle, boolean enable) {
        JSONObject gwInfo = gwInfo(handle);
        return putGw(handle, gwInfo == null ? null : gwInfo.getJSONObject("mVirtualRmt"), "mEnable", enable);
    }

    /** 兼容等级与信道 (mGwInfo.mCompatLevel, mChannel) */
    @Implementation
    protected static int jniCtrlModeChanel(int handle, short acMode, short apMode) {
        JSONObject gwInfo = gwInfo(handle);
        if (gwInfo != null) {
            gwInfo.put("mChannel", apMode);
        }
        return putGw(handle, gwInfo, "mCompatLevel", acMode);
    }

    /** AP模拟模式 (state.mApMode: 1 router, 2 bridge) */
    @Implementation
    protected static int jniCtrlApMode(int handle, byte apMode) {
        JSONObject gateway = ShadowClib.findDev(handle);
        return putGw(handle, gateway == null ? null : gateway.getJSONObject("state"), "mApMode", apMode);
    }

    /**
     * 4G网关联网设置: the 4G gateway keeps its 4G and Wi-Fi switches and network priority (1 Wi-Fi,
     * 2 4G first) as sent (state.mG4GwInfo). McbGw4GDev.configGw4GNet passes the 4G switch first.
     */
    @Implementation
    protected static int jniGw4GConfigNet(int handle, boolean switch4g, boolean switchWifi, byte priority) {
        JSONObject gateway = ShadowClib.findDev(handle);
        JSONObject g4 = gateway == null ? null : gateway.getJSONObject("state").getJSONObject("mG4GwInfo");
        if (g4 != null) {
            g4.put("mSwitch4g", switch4g);
            g4.put("mSwitchWifi", switchWifi);
        }
        return putGw(handle, g4, "mNetPriority", priority);
    }

    /** 服务器地址: the gateway keeps the server it is given (its stat's mNetworkState) and logs in to it again. */
    @Implementation
    protected static int jniCtrlUserDomainName(int handle, String domain) {
        JSONObject gateway = ShadowClib.findDev(handle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        if (gateway.getJSONObject("stat") == null) {
            gateway.put("stat", new JSONObject());
        }
        JSONObject network = gateway.getJSONObject("stat").getJSONObject("mNetworkState");
        if (network == null) {
            network = new JSONObject();
            gateway.getJSONObject("stat").put("mNetworkState", network);
        }
        network.put("mServerDoName", domain);
        ShadowClib.reportLogin(gateway);
        return RS_OK;
    }

    /** The gateway's linkage (union) rules (state.mUnionCtrl.mRules: ClibUnionCtrlRule fields), or null. */
    private static JSONArray unionRules(int handle) {
        JSONObject gateway = ShadowClib.findDev(handle);
        JSONObject union = gateway == null ? null : gateway.getJSONObject("state").getJSONObject("mUnionCtrl");
        if (union != null && union.getJSONArray("mRules") == null) {
            union.put("mRules", new JSONArray());
        }
        return union == null ? null : union.getJSONArray("mRules");
    }

    /** 联动规则修改: a rule with a known id is replaced; id 0 makes a new rule with the next free id. */
    @Implementation
    protected static int jniModifyUnionCtrlRule(int handle, String struName, ClibUnionCtrlRule rule) {
        JSONArray rules = unionRules(handle);
        if (rules == null) {
            return RS_NOT_FOUND;
        }
        int id = rule.mId;
        for (int i = 0; id == 0 && i <= rules.size(); i++) {
            int next = i + 1;
            if (rules.stream().noneMatch(r -> ((JSONObject) r).getIntValue("mId") == next)) {
                id = next;
            }
        }
        int ruleId = id;
        rules.removeIf(r -> ((JSONObject) r).getIntValue("mId") == ruleId);
        JSONObject stored = new JSONObject();
        stored.put("mId", id);
        stored.put("mValid", true);
        stored.put("mName", rule.mName);
        JSONArray devs = new JSONArray();
        for (int i = 0; rule.mDevs != null && i < rule.mDevs.length; i++) {
            JSONObject dev = new JSONObject();
            dev.put("mDevSn", rule.mDevs[i].mDevSn);
            dev.put("mKey", rule.mDevs[i].mKey);
            devs.add(dev);
        }
        stored.put("mDevs", devs);
        rules.add(stored);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 联动规则删除 */
    @Implementation
    protected static int jniDeleteUnionCtrlRule(int handle, byte ruleId) {
        JSONArray rules = unionRules(handle);
        if (rules == null || !rules.removeIf(r -> (byte) ((JSONObject) r).getIntValue("mId") == ruleId)) {
            return RS_NOT_FOUND;
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 删除遥控器: the gateway forgets the bound remote (mGwInfo.mLampRemote); a search hears it again. */
    @Implementation
    protected static int jniMcbRmtDel(int groupHandle, int slaveHandle) {
        JSONObject gwInfo = gwInfo(groupHandle);
        JSONArray lamps = gwInfo == null ? null : gwInfo.getJSONArray("mLampRemote");
        if (lamps == null || !lamps.removeIf(lamp -> ((JSONObject) lamp).getIntValue("mRemoteId") == slaveHandle)) {
            return RS_NOT_FOUND;
        }
        for (JSONObject remote : remotes(ShadowClib.findDev(groupHandle))) {
            if (remote.getIntValue("mRemoteId") == slaveHandle) {
                remote.put("bound", false);
            }
        }
        ShadowClib.report(EVENT_DEV_INFO, groupHandle, 0);
        return RS_OK;
    }

    /** 联动告警开关 (mGwInfo.mUnionOnOff) */
    @Implementation
    protected static int jniCtrlUnionAlarm(int handle, boolean enable) {
        JSONObject gateway = ShadowClib.findDev(handle);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        gateway.getJSONObject("state").getJSONObject("mGwInfo").put("mUnionOnOff", enable);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** SDK事件: 备份添加(err: its id), 备份变化, 导出成功, 导入成功/失败, 导出/导入进度 (err: percent) */
    private static final int EVENT_BACKUP_ADD_OK = 2015;
    private static final int EVENT_BACKUP_MODIFY = 2016;
    private static final int EVENT_BACKUP_EXPORT_OK = 2017;
    private static final int EVENT_BACKUP_IMPORT_OK = 2019;
    private static final int EVENT_BACKUP_IMPORT_FAIL = 2020;
    private static final int EVENT_BACKUP_EXPORT_PROGRESS = 2021;
    private static final int EVENT_BACKUP_IMPORT_PROGRESS = 2022;

    /** The gateway's backups (state.mConfigBackup.mItems: ClibCfgBackupItem fields), or null when it keeps none. */
    private static JSONArray backups(int handle) {
        JSONObject gateway = ShadowClib.findDev(handle);
        JSONObject backup = gateway == null ? null : gateway.getJSONObject("state").getJSONObject("mConfigBackup");
        if (backup != null && backup.getJSONArray("mItems") == null) {
            backup.put("mItems", new JSONArray());
        }
        return backup == null ? null : backup.getJSONArray("mItems");
    }

    /** The gateway's backup by id, or null. */
    static JSONObject backup(int handle, int id) {
        JSONArray items = backups(handle);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("mConfigId") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Reports the gateway's change and its backups' change. */
    private static void reportBackups(int handle) {
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        ShadowClib.report(EVENT_BACKUP_MODIFY, handle, 0);
    }

    /** 添加备份: a named backup (state 1) in the next free place (at most 8); 2015 carries its id. */
    @Implementation
    protected static int jniDevBackupAdd(int gwHandle, int index, String userData) {
        JSONArray items = backups(gwHandle);
        if (items == null || items.size() >= ClibDevCfgBackup.MAX_DEV_CONF_BACKUP_NUM) {
            return RS_NOT_FOUND;
        }
        int id = 1;
        while (backup(gwHandle, id) != null) {
            id++;
        }
        JSONObject item = new JSONObject();
        item.put("mConfigState", ClibCfgBackupItem.STATE_CREATE);
        item.put("mConfigId", id);
        item.put("mConfigName", userData);
        items.add(item);
        reportBackups(gwHandle);
        ShadowClib.report(EVENT_BACKUP_ADD_OK, gwHandle, id);
        return RS_OK;
    }

    /** 导出备份: the backup takes the gateway's configuration now (its name, bound sub-devices, Wi-Fi). */
    @Implementation
    protected static int jniDevBackupExport(int gwHandle, int index) {
        JSONObject item = backup(gwHandle, index);
        if (item == null) {
            return RS_NOT_FOUND;
        }
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        JSONObject network = gateway.getJSONObject("stat") == null ? null
                : gateway.getJSONObject("stat").getJSONObject("mNetworkState");
        ShadowClib.report(EVENT_BACKUP_EXPORT_PROGRESS, gwHandle, 50);
        item.put("mConfigState", ClibCfgBackupItem.STATE_EXPORT);
        item.put("mExportTime", (int) (System.currentTimeMillis() / 1000));
        item.put("mDevNickname", gateway.getString("name"));
        item.put("mSlaveCount", slaves(gateway).stream().filter(ShadowMcbGwDev::isBound).count());
        item.put("mSsid", network != null && network.getString("mApSsid") != null ? network.getString("mApSsid")
                : ShadowClib.home().getJSONObject("wifi").getString("ssid"));
        ShadowClib.report(EVENT_BACKUP_EXPORT_PROGRESS, gwHandle, 100);
        reportBackups(gwHandle);
        ShadowClib.report(EVENT_BACKUP_EXPORT_OK, gwHandle, 0);
        return RS_OK;
    }

    /** 导入备份: an exported backup gives the gateway back its name and is marked imported now; one not exported fails. */
    @Implementation
    protected static int jniDevBackupImport(int gwHandle, int index) {
        JSONObject item = backup(gwHandle, index);
        if (item == null) {
            return RS_NOT_FOUND;
        }
        if (item.getIntValue("mConfigState") < ClibCfgBackupItem.STATE_EXPORT) {
            ShadowClib.report(EVENT_BACKUP_IMPORT_FAIL, gwHandle, 0);
            return RS_OK;
        }
        ShadowClib.report(EVENT_BACKUP_IMPORT_PROGRESS, gwHandle, 50);
        ShadowClib.findDev(gwHandle).put("name", item.getString("mDevNickname"));
        item.put("mConfigState", ClibCfgBackupItem.STATE_IMPORT);
        item.put("mImportTime", (int) (System.currentTimeMillis() / 1000));
        ShadowClib.report(EVENT_BACKUP_IMPORT_PROGRESS, gwHandle, 100);
        reportBackups(gwHandle);
        ShadowClib.report(EVENT_BACKUP_IMPORT_OK, gwHandle, 0);
        return RS_OK;
    }

    /** 绑定备份: the backup takes the cloud backup whose data was fetched last (its content, exported). */
    @Implementation
    protected static int jniDevBackupBind(int gwHandle, int index) {
        JSONObject item = backup(gwHandle, index);
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        JSONObject data = item == null ? null : gateway.getJSONObject("svrBackupData");
        for (int i = 0; data != null && i < gateway.getJSONArray("cloudBackups").size(); i++) {
            JSONObject cloud = gateway.getJSONArray("cloudBackups").getJSONObject(i);
            if (cloud.getLongValue("mSvrItemId") == data.getLongValue("mId")) {
                for (String field : new String[]{"mExportTime", "mDevNickname", "mSlaveCount", "mSsid"}) {
                    item.put(field, cloud.get(field));
                }
                item.put("mConfigState", ClibCfgBackupItem.STATE_EXPORT);
                reportBackups(gwHandle);
                return RS_OK;
            }
        }
        return RS_NOT_FOUND;
    }

    /** 备份备注 */
    @Implementation
    protected static int jniDevBackupCommentAdd(int gwHandle, int index, String userData) {
        JSONObject item = backup(gwHandle, index);
        if (item == null) {
            return RS_NOT_FOUND;
        }
        item.put("mConfigComments", userData);
        reportBackups(gwHandle);
        return RS_OK;
    }

    /** 删除备份 */
    @Implementation
    protected static int jniDevBackupDel(int gwHandle, int index) {
        JSONArray items = backups(gwHandle);
        if (items == null || !items.removeIf(item -> ((JSONObject) item).getIntValue("mConfigId") == index)) {
            return RS_NOT_FOUND;
        }
        reportBackups(gwHandle);
        return RS_OK;
    }

    /** 取消备份: nothing runs long here. */
    @Implementation
    protected static int jniDevBackupCancel(int gwHandle) {
        return backups(gwHandle) == null ? RS_NOT_FOUND : RS_OK;
    }

    @Implementation
    protected static int jniUpdateMcbSlave(int handle, String structName, Object outData) {
        JSONObject slave = findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        if (outData instanceof McbSlaveInfo) {
            ClibMcbCommInfo common = new ClibMcbCommInfo();
            common.mMasterHandle = findGateway(handle).getIntValue("handle");
            common.mNickName = slave.getString("name");
            common.mState = !isBound(slave) ? ClibMcbCommInfo.BMS_UNBIND
                    : isOnline(slave) ? ClibMcbCommInfo.BMS_BIND_ONLINE : ClibMcbCommInfo.BMS_BIND_OFFLINE;
            // its upgrade type: that of the gateway's sub-device firmware for its type (mGwInfo.mUpgrade)
            JSONArray offers = (JSONArray) JSONPath.eval(findGateway(handle), "$.state.mGwInfo.mUpgrade.mSlaveUpgrade");
            for (Object offer : offers == null ? new JSONArray() : offers) {
                if (((JSONObject) offer).getIntValue("mExtType") == slave.getJSONObject("type").getIntValue("mExttype")) {
                    common.mUpgradeType = ((JSONObject) offer).getIntValue("mUpgradeType");
                }
            }
            ((McbSlaveInfo) outData).mDigest = ShadowClib.digest(slave);
            ((McbSlaveInfo) outData).mCommonInfo = common;
        }
        ShadowClib.fill(outData, slave.getJSONObject("state"));
        if (outData instanceof McbAcCtrlInfo) {
            ShadowCenterCtrlInfo.fillAcTimers((McbAcCtrlInfo) outData);
        }
        return RS_OK;
    }
}
