package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's F1 power box part (the box behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbWnF1PdxSlave}: the box is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mState:
 * ClibWnF1PdxState fields). The relay (1: on, 2: off), clearing its energy count and its load and
 * current limits change that state, reported with event 4 (device info changed).
 */
@Implements(McbWnF1PdxSlave.class)
public class ShadowMcbWnF1PdxSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    @Implementation
    protected static int jniCtrlF1PdxSample(int handle, byte type, int value) {
        if (type == ClibWnF1PdxState.ACT_F1PDX_RELAY_CTRL) {
            if (value != ClibWnF1PdxState.POWER_ON && value != ClibWnF1PdxState.POWER_OFF) {
                return RS_PARAM_INVALID;
            }
            return change(handle, "mRelayState", value);
        }
        if (type == ClibWnF1PdxState.ACT_F1PDX_CLEAR_ENERGY) {
            return change(handle, "mEnergyAll", 0, "mEnergyPeriod", 0, "mEnergyDay", 0);
        }
        return RS_PARAM_INVALID;
    }

    @Implementation
    protected static int jniCtrlCurrentThreshold(int handle, boolean enable, int value) {
        return change(handle, "mCurrentThresholdEnable", enable, "mCurrentThreshold", value);
    }

    @Implementation
    protected static int jniCtrlLoadThreshold(int handle, boolean enable, int value) {
        return change(handle, "mLoadThresholdEnable", enable, "mLoadThreshold", value);
    }

    /** Sets fields (name, value, ...) of the box's state, then reports the change. */
    private static int change(int handle, Object... fieldValues) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject state = slave.getJSONObject("state").getJSONObject("mState");
        for (int i = 0; i < fieldValues.length; i += 2) {
            state.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
