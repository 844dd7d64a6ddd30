package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's integrated air conditioner part (behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link HEAirconSlave}: the air conditioner is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) whose state holds mOnoff; power
 * control changes it and reports event 4 (device info changed).
 */
@Implements(HEAirconSlave.class)
public class ShadowHEAirconSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** 开关控制 */
    @Implementation
    protected static int jniHEAirconCtrlPower(int devHandle, boolean powerOn) {
        JSONObject slave = ShadowMcbGwDev.findSlave(devHandle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        if (!ShadowMcbGwDev.isOnline(slave)) {
            return RS_OFFLINE;
        }
        slave.getJSONObject("state").put("mOnoff", powerOn);
        ShadowClib.report(EVENT_DEV_INFO, devHandle, 0);
        return RS_OK;
    }
}
