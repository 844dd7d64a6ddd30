package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's three-in-one sensor part (gas, smoke and CO behind a
 * gateway), not a rebuild of it. A Robolectric shadow of {@link Mcb3In1SensorSlave}: the sensor is
 * a gateway's sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state
 * (state.m3In1Sensor: Clib3In1Sensor fields). Stopping the alarm silences the beeper
 * (m3In1Sensor.isBibi) and reports event 4 (device info changed).
 */
@Implements(Mcb3In1SensorSlave.class)
public class ShadowMcb3In1SensorSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    @Implementation
    protected static int jniStopAlarm(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        slave.getJSONObject("state").getJSONObject("m3In1Sensor").put("isBibi", false);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
