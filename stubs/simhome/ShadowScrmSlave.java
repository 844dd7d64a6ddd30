package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.scrm.dev.ScrmSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's scene remote part (the four-key remote behind a gateway),
 * not a rebuild of it. A Robolectric shadow of {@link ScrmSlave}: the remote is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mState:
 * CLibScrmState fields); naming a key makes it valid with that name, and marking the remote lost
 * or found sets mIsLost; each reports event 4 (device info changed).
 */
@Implements(ScrmSlave.class)
public class ShadowScrmSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

    private static JSONObject state(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null ? null : slave.getJSONObject("state").getJSONObject("mState");
    }

    @Implementation
    protected static int jniScrmSetKey(int handle, byte id, String name) {
        JSONObject state = state(handle);
        if (state == null || id < 1 || id > 4) {
            return RS_NOT_FOUND;
        }
        JSONArray keys = state.getJSONArray("mKeys");
        JSONObject key = new JSONObject();
        key.put("mIsValid", true);
        key.put("mName", name);
        keys.set(id - 1, key);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniScrmCtrl(int handle, byte action, int value) {
        JSONObject state = state(handle);
        if (state == null || action != ScrmSlave.ACT_SC_SET_LOSS) {
            return RS_NOT_FOUND;
        }
        state.put("mIsLost", value == ScrmSlave.VALUE_SC_LOSS);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
