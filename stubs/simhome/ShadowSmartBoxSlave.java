package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.smartbox.dev.SmartBoxSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's smart-box part (the boxes of up to four switch lines
 * behind a gateway, and the remotes bound to their lines), not a rebuild of it. A Robolectric
 * shadow of {@link SmartBoxSlave}: the box is a gateway's sub-device of the simulated home (see
 * {@link ShadowMcbGwDev}) whose state.mSmartBox holds mGroupNum lines, mSwitchStat (bit n for line
 * n+1) and mBindGroups (per line, the remote keys bound to it: ClibBindItem fields). A control
 * reports event 4 (device info changed). Pairing binds the first key of the box's "remotes"
 * (the remotes near it whose key is pressed) that its line lacks, and reports the learn-key
 * events 1265 (ready) and 1268 (bound), or 1267 (time out) when there is none.
 */
@Implements(SmartBoxSlave.class)
public class ShadowSmartBoxSlave {
    /** SDK事件: 设备信息变化; 学习按键: 准备好, 超时, 成功 (CommLearnKeyEventMapper) */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_LEARN_READY = 1265;
    private static final int EVENT_LEARN_TIME_OUT = 1267;
    private static final int EVENT_LEARN_OK = 1268;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** The online box's state.mSmartBox, or null. */
    private static JSONObject box(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null || !ShadowMcbGwDev.isOnline(slave) ? null
                : slave.getJSONObject("state").getJSONObject("mSmartBox");
    }

    private static int missing(int handle) {
        return ShadowMcbGwDev.findSlave(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    /** The remote keys bound to the line, or null for a line the box lacks. */
    private static JSONArray items(JSONObject box, int line) {
        JSONArray groups = box.getJSONArray("mBindGroups");
        if (line < 0 || line >= box.getIntValue("mGroupNum") || groups == null || line >= groups.size()) {
            return null;
        }
        JSONObject group = groups.getJSONObject(line);
        if (group.getJSONArray("mBindItems") == null) {
            group.put("mBindItems", new JSONArray());
        }
        return group.getJSONArray("mBindItems");
    }

    /** 开关: the lines in mask take their bits from stat. */
    @Implementation
    protected static int jniCtrlOnOff(int handle, byte mask, byte stat) {
        JSONObject box = box(handle);
        if (box == null) {
            return missing(handle);
        }
        int lines = (1 << box.getIntValue("mGroupNum")) - 1;
        int now = (box.getIntValue("mSwitchStat") & ~mask) | (stat & mask);
        box.put("mSwitchStat", now & lines);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 配对遥控器 */
    @Implementation
    protected static int jniStartBindRemoter(int handle, byte lineIdx, byte timeout) {
        JSONObject box = box(handle);
        if (box == null) {
            return missing(handle);
        }
        JSONArray items = items(box, lineIdx);
        if (items == null) {
            return RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_LEARN_READY, handle, 0);
        JSONArray remotes = ShadowMcbGwDev.findSlave(handle).getJSONArray("remotes");
        for (int i = 0; remotes != null && i < remotes.size(); i++) {
            JSONObject key = remotes.getJSONObject(i);
            if (indexOf(items, key.getIntValue("mRemoteId"), key.getIntValue("mKeyId")) < 0) {
                items.add(key.clone());
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
                ShadowClib.report(EVENT_LEARN_OK, handle, 0);
                return RS_OK;
            }
        }
        ShadowClib.report(EVENT_LEARN_TIME_OUT, handle, 0);
        return RS_OK;
    }

    private static int indexOf(JSONArray items, int remoteId, int keyId) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getIntValue("mRemoteId") == remoteId && (keyId < 0 || item.getIntValue("mKeyId") == keyId)) {
                return i;
            }
        }
        return -1;
    }

    /** 解绑遥控器 (all its keys on the line), or one key of it (keyId, -1 for all). */
    private static int unbind(int handle, int line, int remoteId, int keyId) {
        JSONObject box = box(handle);
        if (box == null) {
            return missing(handle);
        }
        JSONArray items = items(box, line);
        if (items == null || indexOf(items, remoteId, keyId) < 0) {
            return RS_PARAM_INVALID;
        }
        for (int i; (i = indexOf(items, remoteId, keyId)) >= 0; ) {
            items.remove(i);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniUnbindRemoter(int handle, byte lineIdx, int devId) {
        return unbind(handle, lineIdx, devId, -1);
    }

    @Implementation
    protected static int jniUnbindRemoterKey(int handle, byte lineIdx, int devId, byte mask) {
        return unbind(handle, lineIdx, devId, mask & 0xff);
    }

    /** 取消配对: a pairing ends at once here, so nothing is pending. */
    @Implementation
    protected static int jniCancelBindRemoter(int handle) {
        return ShadowMcbGwDev.findSlave(handle) == null ? RS_NOT_FOUND : RS_OK;
    }
}
