package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.curtain.dev.McbCurtainSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's curtain part (the curtain motors behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbCurtainSlave}: the motor's state
 * (state.mCurtain: ClibCurtain fields) changes in the simulated home; a motor reaches the asked
 * position at once (open 100%, close 0%, stop keeps it). Limits, direction, type, run mode, speed,
 * hand pull, the bond to a second motor and the remote keys it follows (state.mRemotes, at most
 * mMaxRemoteNum) are kept there too; each change is reported with event 4 (device info changed).
 */
@Implements(McbCurtainSlave.class)
public class ShadowMcbCurtainSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 已存在, 设备不存在, 设备离线, 数据过多 */
    private static final int RS_OK = 0;
    private static final int RS_EXIST = 1;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_TOO_MANY = 8;

    /** The online motor's state, or null (the error in ret[0]). */
    private static JSONObject state(int handle, int[] ret) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        ret[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        return ret[0] == RS_OK ? slave.getJSONObject("state") : null;
    }

    private static int change(int handle, Object... values) {
        int[] ret = new int[1];
        JSONObject state = state(handle, ret);
        return state == null ? ret[0] : put(handle, state, values);
    }

    /** Puts the values (name, value, ...) into the motor's mCurtain and reports the change. */
    static int put(int handle, JSONObject state, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            state.getJSONObject("mCurtain").put((String) values[i], values[i + 1]);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The motor's new values for a status: 0 open (100%), 1 close (0%), 3 stop (where it is). */
    static Object[] status(byte status) {
        return status == 3 ? new Object[]{"mStatus", status}
                : new Object[]{"mStatus", status, "mPercent", status == 0 ? 100 : 0};
    }

    @Implementation
    protected static int jniMcbQueryAll(int devHandle) {
        return change(devHandle);
    }

    @Implementation
    protected static int jniMcbQueryLocation(int devHandle) {
        return change(devHandle);
    }

    @Implementation
    protected static int jniMcbSetStatus(int devHandle, byte status) {
        return change(devHandle, status(status));
    }

    @Implementation
    protected static int jniMcbSetLocation(int devHandle, byte percent) {
        return change(devHandle, "mStatus", 3, "mPercent", percent);
    }

    /** A soft limit (type 0 lower, 1 middle, 2 upper) set at the motor's position (action 1) or cleared (2). */
    @Implementation
    protected static int jniMcbLimitSet(int devHandle, byte action, byte type) {
        int[] ret = new int[1];
        JSONObject state = state(devHandle, ret);
        if (state == null || type == 1) {
            return state == null ? ret[0] : RS_OK;
        }
        String end = type == 0 ? "Low" : "High";
        return change(devHandle, "isLimit" + end + "Set", action == 1,
                "mLimit" + end + "Value", state.getJSONObject("mCurtain").getIntValue("mPercent"));
    }

    @Implementation
    protected static int jniMcbDirSet(int devHandle, byte dir) {
        return change(devHandle, "mDir", dir);
    }

    @Implementation
    protected static int jniMcbTypeSet(int devHandle, byte curtainType, byte opt) {
        return change(devHandle, "mType", curtainType, "mIndex", opt);
    }

    @Implementation
    protected static int jniMcbCtrlMoveType(int devHandle, byte mvType) {
        return change(devHandle, "mMoveType", mvType);
    }

    @Implementation
    protected static int jniMcbCtrlSpeed(int devHandle, byte speed) {
        return change(devHandle, "mSpeed", speed);
    }

    @Implementation
    protected static int jniMcbCtrlHandPull(int devHandle, byte oper) {
        return change(devHandle, "mHandPull", oper);
    }

    /** Binds the motor to another by a shared magic, as curtain or screen (type) of an opening type (opt). */
    @Implementation
    protected static int jniMcbBind(int devHandle, int appHandle, byte type, byte opt) {
        return change(devHandle, "mMagic", appHandle, "mIndex", type, "mType", opt);
    }

    /** A key of a remote that the motor's gateway has heard. */
    @Implementation
    protected static int jniMcbSetRemote(int devHandle, int appHandle, byte type) {
        int[] ret = new int[1];
        JSONObject state = state(devHandle, ret);
        if (state == null) {
            return ret[0];
        }
        boolean near = false;
        for (Object remote : ShadowMcbGwDev.findGateway(devHandle).getJSONArray("remotes")) {
            near |= ((JSONObject) remote).getIntValue("mRemoteId") == appHandle;
        }
        JSONArray remotes = state.getJSONArray("mRemotes");
        if (!near) {
            return RS_NOT_FOUND;
        } else if (indexOf(remotes, appHandle, type) >= 0) {
            return RS_EXIST;
        } else if (remotes.size() >= state.getIntValue("mMaxRemoteNum")) {
            return RS_TOO_MANY;
        }
        JSONObject remote = new JSONObject();
        remote.put("mRemoteId", appHandle);
        remote.put("mKeyId", type);
        remotes.add(remote);
        ShadowClib.report(EVENT_DEV_INFO, devHandle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniMcbDelRemote(int devHandle, int appHandle, byte type) {
        int[] ret = new int[1];
        JSONObject state = state(devHandle, ret);
        if (state == null) {
            return ret[0];
        }
        int i = indexOf(state.getJSONArray("mRemotes"), appHandle, type);
        if (i < 0) {
            return RS_NOT_FOUND;
        }
        state.getJSONArray("mRemotes").remove(i);
        ShadowClib.report(EVENT_DEV_INFO, devHandle, 0);
        return RS_OK;
    }

    private static int indexOf(JSONArray remotes, int remoteId, byte keyId) {
        for (int i = 0; i < remotes.size(); i++) {
            JSONObject remote = remotes.getJSONObject(i);
            if (remote.getIntValue("mRemoteId") == remoteId && remote.getByteValue("mKeyId") == keyId) {
                return i;
            }
        }
        return -1;
    }
}
