package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbgw.dev.MacbeeSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's sub-device part (a gateway's sub-devices), not a rebuild
 * of it. A Robolectric shadow of {@link MacbeeSlave}: a rename changes the sub-device's name in
 * the simulated home (a gateway's slaves, see {@link ShadowMcbGwDev}), as do a one-key power
 * timer (state.mShortcutPower) and a common control (the state field that the sub-device's "ctrl"
 * names for the action), and reports event 4 (device info changed) for it, as the gateway
 * reports its sub-devices' changes.
 */
@Implements(MacbeeSlave.class)
public class ShadowMacbeeSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_PARAM_INVALID = -5;

    @Implementation
    protected static int jniModifySlaveName(int handle, String nickName) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        slave.put("name", nickName);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /**
     * 从设备通用控制: what an action sets is the sub-device's own, named in its entry's "ctrl":
     * action -> {field: the state's field path, unit: what one step of the value counts (1 unless
     * given)}. An action it does not name is refused.
     */
    @Implementation
    protected static int jniMacbeeSlaveCommCtrl(int handle, byte mode, byte slaveType, byte action, byte value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        JSONObject ctrl = slave.getJSONObject("ctrl") == null ? null : slave.getJSONObject("ctrl").getJSONObject(String.valueOf(action));
        if (ctrl == null) {
            return RS_PARAM_INVALID;
        }
        String[] path = ctrl.getString("field").split("\\.");
        JSONObject target = slave.getJSONObject("state");
        for (int i = 0; i < path.length - 1; i++) {
            if (target.getJSONObject(path[i]) == null) {
                target.put(path[i], new JSONObject());
            }
            target = target.getJSONObject(path[i]);
        }
        target.put(path[path.length - 1], (value & 0xFF) * (ctrl.containsKey("unit") ? ctrl.getIntValue("unit") : 1));
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 一键开关定时: the sub-device keeps the timer (state.mShortcutPower: ClibShortcutPower fields). */
    @Implementation
    protected static int jniMacbSetShortcutPower(int handle, boolean enable, boolean onOff, int time) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        JSONObject power = new JSONObject();
        power.put("mEnable", enable);
        power.put("mOnOff", onOff);
        power.put("mTime", time);
        power.put("mRemainTime", time);
        slave.getJSONObject("state").put("mShortcutPower", power);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
