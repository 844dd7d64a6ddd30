package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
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
            common.mState = isOnline(slave) ? ClibMcbCommInfo.BMS_BIND_ONLINE : ClibMcbCommInfo.BMS_BIND_OFFLINE;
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
