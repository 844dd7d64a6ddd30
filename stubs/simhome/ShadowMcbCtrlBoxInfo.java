package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's control-box part (the control boxes behind a gateway), not
 * a rebuild of it. A Robolectric shadow of {@link McbCtrlBoxInfo}: switching changes the box's
 * switch bits (state.mStat.mSwitchStat: a relay's lines, or a motor's 1 open, 2 close, 4 stop) in
 * the simulated home, and the remote keys the box follows (state.mMcbRemotes, at most
 * mMaxRemoteNum, keys of remotes near its gateway) are set and deleted there; each change is
 * reported with event 4 (device info changed) for the box.
 */
@Implements(McbCtrlBoxInfo.class)
public class ShadowMcbCtrlBoxInfo {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 已存在, 设备不存在, 设备离线, 数据过多 */
    private static final int RS_OK = 0;
    private static final int RS_EXIST = 1;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_TOO_MANY = 8;

    /** The online box's state, or null (the error in ret[0]). */
    private static JSONObject state(int handle, int[] ret) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        ret[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        return ret[0] == RS_OK ? slave.getJSONObject("state") : null;
    }

    private static JSONArray remotes(JSONObject state) {
        if (state.getJSONArray("mMcbRemotes") == null) {
            state.put("mMcbRemotes", new JSONArray());
        }
        return state.getJSONArray("mMcbRemotes");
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

    /** 开关: the bits set in mask keep their state, the others take ctrl's. */
    @Implementation
    protected static int jniCtrlOnOff(int handle, byte type, byte ctrl, byte mask) {
        int[] ret = new int[1];
        JSONObject state = state(handle, ret);
        if (state == null) {
            return ret[0];
        }
        JSONObject stat = state.getJSONObject("mStat");
        stat.put("mSwitchStat", (byte) ((stat.getByteValue("mSwitchStat") & mask) | (ctrl & ~mask)));
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 遥控器按键: a key (0 A, 1 B) of a remote that the box's gateway has heard. */
    @Implementation
    protected static int jniSetBoxRemote(int handle, int sn, byte index) {
        int[] ret = new int[1];
        JSONObject state = state(handle, ret);
        if (state == null) {
            return ret[0];
        }
        boolean near = false;
        for (Object remote : ShadowMcbGwDev.findGateway(handle).getJSONArray("remotes")) {
            near |= ((JSONObject) remote).getIntValue("mRemoteId") == sn;
        }
        JSONArray remotes = remotes(state);
        if (!near) {
            return RS_NOT_FOUND;
        } else if (indexOf(remotes, sn, index) >= 0) {
            return RS_EXIST;
        } else if (remotes.size() >= state.getIntValue("mMaxRemoteNum")) {
            return RS_TOO_MANY;
        }
        JSONObject remote = new JSONObject();
        remote.put("mRemoteId", sn);
        remote.put("mKeyId", index);
        remotes.add(remote);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniDelBoxRemote(int handle, int sn, byte index) {
        int[] ret = new int[1];
        JSONObject state = state(handle, ret);
        if (state == null) {
            return ret[0];
        }
        int i = indexOf(remotes(state), sn, index);
        if (i < 0) {
            return RS_NOT_FOUND;
        }
        remotes(state).remove(i);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
