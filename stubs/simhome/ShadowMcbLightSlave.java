package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcblight.dev.McbLightSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the native SDK library's gateway-light part (the lights behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbLightSlave}: the light settings (segment
 * switching, power-off memory, light lock: the flag bits 0x10, 0x20, 0x40 of the light part of
 * the light's state, see {@link ShadowCommLightModule}) and the remote keys a light follows
 * (state.mRemotes) change in the simulated home and are reported with event 4 (device info
 * changed) for each light; pairing answers for an online light.
 */
@Implements(McbLightSlave.class)
public class ShadowMcbLightSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    @Implementation
    protected static int jniMcbLightSetFenduan(int handle, boolean fenduan, boolean jiyi, boolean word) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null ? RS_NOT_FOUND : setFlags(Collections.singletonList(slave), fenduan, jiyi, word);
    }

    @Implementation
    protected static int jniMcbGroupSetFenduan(int handle, byte groupValue, boolean support, boolean jiyi, boolean word) {
        List<JSONObject> lights = ShadowMcbGwDev.groupSlaves(handle, groupValue);
        return lights == null ? RS_NOT_FOUND : setFlags(lights, support, jiyi, word);
    }

    /** 对码: the light (its gateway's remote learns it) must be online. */
    @Implementation
    protected static int jniMcbLightMatch(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
    }

    @Implementation
    protected static int jniMcbGroupMatch(int handle, byte groupValue) {
        return ShadowMcbGwDev.groupSlaves(handle, groupValue) == null ? RS_NOT_FOUND : RS_OK;
    }

    /** 遥控器按键: the light follows that key of the remote (it replaces the remote's former key). */
    @Implementation
    protected static int jniMcbLightRmtSetGroup(int handle, int remoteId, int groupType) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject state = slave.getJSONObject("state");
        if (state.getJSONArray("mRemotes") == null) {
            state.put("mRemotes", new JSONArray());
        }
        JSONArray remotes = state.getJSONArray("mRemotes");
        remotes.removeIf(remote -> ((JSONObject) remote).getIntValue("mRemoteId") == remoteId);
        JSONObject remote = new JSONObject();
        remote.put("mRemoteId", remoteId);
        remote.put("mKeyId", groupType);
        remotes.add(remote);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The gateway's virtual remote (state.mGwInfo.mVirtualRmt), when it is valid and switched on. */
    private static JSONObject virtualRemote(int gwHandle) {
        JSONObject gateway = ShadowClib.findDev(gwHandle);
        JSONObject gwInfo = gateway == null ? null : gateway.getJSONObject("state").getJSONObject("mGwInfo");
        JSONObject remote = gwInfo == null ? null : gwInfo.getJSONObject("mVirtualRmt");
        return remote != null && remote.getBooleanValue("mIsValid") && remote.getBooleanValue("mEnable") ? remote : null;
    }

    /** 虚拟遥控器对码: the gateway pairs the key's group with the lights (its pair time is now); stopping keeps it. */
    @Implementation
    protected static int jniMcbVirtualRmtMatch(int handle, boolean isMatch, byte group, byte seconds) {
        JSONObject remote = virtualRemote(handle);
        if (remote == null || group < 0 || group >= remote.getIntValue("mGroupCnt")) {
            return RS_NOT_FOUND;
        }
        if (isMatch) {
            remote.getJSONArray("mGroupLastPairTime").set(group, (int) (System.currentTimeMillis() / 1000));
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return RS_OK;
    }

    /** 虚拟遥控器清码: every group of the virtual remote is unpaired. */
    @Implementation
    protected static int jniMcbVirtualRmtClearCode(int handle, boolean isRgb) {
        JSONObject remote = virtualRemote(handle);
        if (remote == null) {
            return RS_NOT_FOUND;
        }
        JSONArray times = remote.getJSONArray("mGroupLastPairTime");
        for (int i = 0; i < times.size(); i++) {
            times.set(i, 0);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    private static int setFlags(List<JSONObject> lights, boolean fenduan, boolean jiyi, boolean lock) {
        int ret = RS_OFFLINE;
        for (JSONObject slave : lights) {
            JSONObject light = ShadowCommLightModule.lightPart(slave);
            if (light != null && ShadowMcbGwDev.isOnline(slave)) {
                int flag = light.getIntValue("mFlag") & ~0x70;
                light.put("mFlag", flag | (fenduan ? 0x10 : 0) | (jiyi ? 0x20 : 0) | (lock ? 0x40 : 0));
                ShadowClib.report(EVENT_DEV_INFO, slave.getIntValue("handle"), 0);
                ret = RS_OK;
            }
        }
        return ret;
    }
}
