package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's scene panel part (the CP/JD, T10 and YS panels behind a
 * gateway), not a rebuild of it. A Robolectric shadow of {@link ScpnCpSlave}: a panel is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mState:
 * CLibScpnState fields, mKeyCount keys); naming a key 1..mKeyCount gives it that name (an empty
 * name leaves it unnamed) and reports event 4 (device info changed).
 */
@Implements(ScpnCpSlave.class)
public class ShadowScpnCpSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

    @Implementation
    protected static int jniScpnSetKey(int devHandle, byte keyId, String name) {
        JSONObject slave = ShadowMcbGwDev.findSlave(devHandle);
        JSONObject state = slave == null ? null : slave.getJSONObject("state").getJSONObject("mState");
        if (state == null || keyId < 1 || keyId > state.getIntValue("mKeyCount")) {
            return RS_NOT_FOUND;
        }
        JSONArray keys = state.getJSONArray("mKeys");
        JSONObject key = new JSONObject();
        key.put("mIsValid", name != null && !name.isEmpty());
        key.put("mName", name);
        keys.set(keyId - 1, key);
        ShadowClib.report(EVENT_DEV_INFO, devHandle, 0);
        return RS_OK;
    }
}
