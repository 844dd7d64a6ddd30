package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.irrt.dev.McbIrrtSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's IR remote part (the remote behind a gateway and the air
 * conditioner it sends to), not a rebuild of it. A Robolectric shadow of {@link McbIrrtSlave}:
 * each control changes the remote's work state (state.mWorkStat, ClibIrrtWorkState fields) as
 * {@link ShadowMcbWukongSlave} does, and is reported with event 4 (device info changed). The IR
 * hub of mcbbldirt sends through the same calls; its work state is state.mMcbWkWorkStat.
 */
@Implements(McbIrrtSlave.class)
public class ShadowMcbIrrtSlave {
    private static int change(int handle, String field, Object value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        String part = slave != null && slave.getJSONObject("state").containsKey("mMcbWkWorkStat")
                ? "mMcbWkWorkStat" : "mWorkStat";
        return ShadowMcbWukongSlave.change(handle, part, field, value);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlPower(int handle, boolean on) {
        return change(handle, "mOnoff", on);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlMode(int handle, byte mode) {
        return change(handle, "mMode", mode);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlTemp(int handle, byte temp) {
        return change(handle, "mTemp", temp);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlWind(int handle, byte wind) {
        return change(handle, "mWind", wind);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlDirect(int handle, byte direct) {
        return change(handle, "mWindDirect", direct);
    }
}
