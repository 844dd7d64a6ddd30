package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.dev.TempHumiSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's temperature and humidity sensor part (the sensor behind a
 * gateway), not a rebuild of it. A Robolectric shadow of {@link TempHumiSlave}: the sensor is a
 * gateway's sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its reading
 * (state.mTempHumi: ClibTempHumi fields) and alarm range (state.mAlarmRange: ClibAlarmRange
 * fields), and keeps its hourly samples in "chart" (ClibChartData fields, newest first). A new
 * alarm range replaces the state's; a chart query hands the samples to the reading
 * (mChartDatas, mHisDataValid). Each reports event 4 (device info changed).
 */
@Implements(TempHumiSlave.class)
public class ShadowTempHumiSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** The sensor's entry while it answers: RS_NOT_FOUND or RS_OFFLINE otherwise, in rs[0]. */
    private static JSONObject sensor(int handle, int[] rs) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        rs[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        return rs[0] == RS_OK ? slave : null;
    }

    @Implementation
    protected static int jniConfigAlarmRange(int handle, String classRoute, ClibAlarmRange alarm) {
        int[] rs = new int[1];
        JSONObject slave = sensor(handle, rs);
        if (slave == null) {
            return rs[0];
        }
        if (!alarm.isAlarmPeriodValid()) {
            return RS_PARAM_INVALID;
        }
        JSONObject range = new JSONObject();
        range.put("mAlarmPeriod", alarm.mAlarmPeriod);
        range.put("mAlarmTempEnable", alarm.mAlarmTempEnable);
        range.put("mAlarmTempMax", alarm.mAlarmTempMax);
        range.put("mAlarmTempMin", alarm.mAlarmTempMin);
        range.put("mAlarmHumiEnable", alarm.mAlarmHumiEnable);
        range.put("mAlarmHumiMax", alarm.mAlarmHumiMax);
        range.put("mAlarmHumiMin", alarm.mAlarmHumiMin);
        slave.getJSONObject("state").put("mAlarmRange", range);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniQueryChartData(int handle) {
        int[] rs = new int[1];
        JSONObject slave = sensor(handle, rs);
        if (slave != null) {
            JSONObject reading = slave.getJSONObject("state").getJSONObject("mTempHumi");
            reading.put("mChartDatas", slave.getJSONArray("chart"));
            reading.put("mHisDataValid", slave.getJSONArray("chart") != null);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }
}
