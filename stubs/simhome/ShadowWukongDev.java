package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukong.dev.WukongDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's IR remote hub part (the hub and the air conditioner it
 * sends to), not a rebuild of it. A Robolectric shadow of {@link WukongDev}: each control changes
 * the work state (state.mWorkState of the device in {@link ShadowClib}'s simulated home,
 * ClibWukongWorkState fields) and is reported with event 4 (device info changed) for its handle.
 */
@Implements(WukongDev.class)
public class ShadowWukongDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    static int change(int handle, String field, Object value) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject state = dev.getJSONObject("state");
        if (state.getJSONObject("mWorkState") == null) {
            state.put("mWorkState", new JSONObject());
        }
        state.getJSONObject("mWorkState").put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniWukongCtrlPower(int handle, boolean power) {
        return change(handle, "mOnoff", power);
    }

    @Implementation
    protected static int jniWukongCtrlMode(int handle, byte mode) {
        return change(handle, "mMode", mode);
    }

    @Implementation
    protected static int jniWukongCtrlTemp(int handle, byte temp) {
        return change(handle, "mTemp", temp);
    }

    @Implementation
    protected static int jniWukongCtrlWind(int handle, byte wind) {
        return change(handle, "mWind", wind);
    }

    @Implementation
    protected static int jniWukongCtrlDirect(int handle, byte direct) {
        return change(handle, "mWindDirection", direct);
    }
}
