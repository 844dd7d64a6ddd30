package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's door-magnet part (the door magnet behind a gateway), not
 * a rebuild of it. A Robolectric shadow of {@link DoorMagnetSlave}: the door magnet is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}); an auto guard schedule is kept in
 * its state (state.mAutoGuardOn for type 1, state.mAutoGuardOff for type 2: ClibAutoGuard fields)
 * and reported as event 4 (device info changed). Its guard goes through the common control of
 * {@link ShadowMacbeeSlave}.
 */
@Implements(DoorMagnetSlave.class)
public class ShadowDoorMagnetSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    @Implementation
    protected static int jniCtrlAutoGuard(int handle, String className, ClibAutoGuard autoGuard) {
        if (autoGuard == null || (autoGuard.mType != ClibAutoGuard.TYPE_GUARD_ON
                && autoGuard.mType != ClibAutoGuard.TYPE_GUARD_OFF)) {
            return RS_PARAM_INVALID;
        }
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject guard = new JSONObject();
        guard.put("mEnable", autoGuard.mEnable);
        guard.put("mStartHour", autoGuard.mStartHour);
        guard.put("mEndHour", autoGuard.mEndHour);
        guard.put("mType", autoGuard.mType);
        slave.getJSONObject("state").put(autoGuard.mType == ClibAutoGuard.TYPE_GUARD_ON ? "mAutoGuardOn" : "mAutoGuardOff", guard);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
