package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbwuneng.data.ClibMcbwWnState;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's plain switch part (the switch behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbNormalWnSlave}: the switch is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mState:
 * ClibMcbwWnState fields). The on/off command ('C') sets mOnoff and reports event 4 (device info
 * changed).
 */
@Implements(McbNormalWnSlave.class)
public class ShadowMcbNormalWnSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    @Implementation
    protected static int jniCtrlSample(int handle, byte cmd, byte onoff) {
        if (cmd != ClibMcbwWnState.ACT_CTRL_ONOFF) {
            return RS_PARAM_INVALID;
        }
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        slave.getJSONObject("state").getJSONObject("mState").put("mOnoff", onoff != 0);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
