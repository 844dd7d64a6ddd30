package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbgw.dev.MacbeeSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's sub-device part (a gateway's sub-devices), not a rebuild
 * of it. A Robolectric shadow of {@link MacbeeSlave}: a rename changes the sub-device's name in
 * the simulated home (a gateway's slaves, see {@link ShadowMcbGwDev}), as does a one-key power
 * timer (state.mShortcutPower), and reports event 4 (device info changed) for it, as the gateway
 * reports its sub-devices' changes.
 */
@Implements(MacbeeSlave.class)
public class ShadowMacbeeSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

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
