package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.mul4.dev.McbMul4Slave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's four-in-one sensor part (temperature, noise, humidity and
 * CO2 behind a gateway), not a rebuild of it. A Robolectric shadow of {@link McbMul4Slave}: the
 * sensor is a gateway's sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its
 * state (McbMul4Info fields: mValue, mThreshold, mDetect*, each reading by its type 0 temperature,
 * 1 noise, 2 humidity, 3 CO2). A new threshold is kept in mThreshold, the sensor checks its
 * reading against it at once (mDetect*: 1 above the range, 2 below it, 0 within) and reports
 * event 4 (device info changed); a reading that this puts out of its range also pushes the
 * alarm (mCommAlarmInfo, of McbMul4AlarmHelper's types) with event 1284.
 */
@Implements(McbMul4Slave.class)
public class ShadowMcbMul4Slave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** SDK事件: 从设备通用报警 */
    private static final int EVENT_COMM_ALARM = 1284;
    /** The alarm pushed for each reading type, above its upper limit and below its lower one */
    private static final int[][] PUSH_ALARM = {{111, 110}, {109, 109}, {113, 112}, {108, 108}};
    /** The alarm state of each reading type */
    private static final String[] DETECT = {"mDetectTemp", "mDetectNoise", "mDetectHumi", "mDetectCo2"};

    /** 设置门限: param1 the upper limit, param2 the lower one (0 for noise and CO2). */
    @Implementation
    protected static int jniMutiDetectorSetThreshold(int handle, int type, int param1, int param2) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        if (type < 0 || type >= DETECT.length) {
            return RS_PARAM_INVALID;
        }
        JSONObject state = slave.getJSONObject("state");
        JSONObject threshold = ofType(state, "mThreshold", type);
        threshold.put("mValid", true);
        threshold.put("mThresholdMax", param1);
        threshold.put("mThresholdMin", param2);
        JSONObject value = ofType(state, "mValue", type);
        int reading = value.getIntValue("mCurValue");
        int alarm = !value.getBooleanValue("mValid") ? 0 : reading > param1 ? 1 : reading < param2 ? 2 : 0;
        boolean raised = alarm != 0 && state.getIntValue(DETECT[type]) == 0;
        state.put(DETECT[type], alarm);
        if (raised) {
            JSONObject push = new JSONObject();
            push.put("mRecordTime", (int) (System.currentTimeMillis() / 1000));
            push.put("mType", PUSH_ALARM[type][alarm - 1]);
            state.put("mCommAlarmInfo", push);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        if (raised) {
            ShadowClib.report(EVENT_COMM_ALARM, handle, 0);
        }
        return RS_OK;
    }

    /** The item of the type in the state's list, added if missing. */
    private static JSONObject ofType(JSONObject state, String list, int type) {
        if (state.getJSONArray(list) == null) {
            state.put(list, new JSONArray());
        }
        for (Object item : state.getJSONArray(list)) {
            if (((JSONObject) item).getIntValue("mType") == type) {
                return (JSONObject) item;
            }
        }
        JSONObject item = new JSONObject();
        item.put("mType", type);
        state.getJSONArray(list).add(item);
        return item;
    }
}
