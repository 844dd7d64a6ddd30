package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.hmsensor.dev.HmSensorSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's detector part (the alarm sensors behind a gateway: water,
 * smoke, gas and the like), not a rebuild of it. A Robolectric shadow of {@link HmSensorSlave}:
 * the sensor is a gateway's sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its
 * state (state.mSensor: CLibHmSensor fields, state.mAlarmTime: ClibMcbDetectorAlarmTime fields).
 * Pausing its detection for some seconds sets mSensor.mIsPauseAlarm and the pause's end
 * (mAlarmTime.mStartTimeStamp, UTC seconds); 0 seconds resumes it. Each change reports event 4
 * (device info changed).
 */
@Implements(HmSensorSlave.class)
public class ShadowHmSensorSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** 暂停/恢复监测: stat 1 is the pause (the only one the app sends), sec its length. */
    @Implementation
    protected static int jniSetAlarmTime(int handle, byte stat, int sec) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        if (!ShadowMcbGwDev.isOnline(slave)) {
            return RS_OFFLINE;
        }
        if (stat != 1 || sec < 0) {
            return RS_PARAM_INVALID;
        }
        JSONObject state = slave.getJSONObject("state");
        if (state.getJSONObject("mAlarmTime") == null) {
            state.put("mAlarmTime", new JSONObject());
        }
        state.getJSONObject("mAlarmTime").put("mStartTimeStamp", (int) (System.currentTimeMillis() / 1000) + sec);
        state.getJSONObject("mSensor").put("mIsPauseAlarm", sec > 0);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
