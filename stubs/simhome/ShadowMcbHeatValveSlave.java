package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's heat-valve part (the radiator valve behind a gateway), not
 * a rebuild of it. A Robolectric shadow of {@link McbHeatValveSlave}: the valve is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mHeatValve:
 * ClibMcbHeatValve fields, its temperatures in mHeatValveTemp and its clock in mHeatValveDate) and
 * its day periods (state.mPeriods: ClibHeatValvePeriod fields, Monday first). Each control changes
 * that state and reports event 4 (device info changed) for the valve.
 */
@Implements(McbHeatValveSlave.class)
public class ShadowMcbHeatValveSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** The valve's state while it answers: RS_NOT_FOUND or RS_OFFLINE otherwise, in rs[0]. */
    private static JSONObject state(int handle, int[] rs) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        rs[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        return rs[0] == RS_OK ? slave.getJSONObject("state") : null;
    }

    private static JSONObject heatValve(JSONObject state) {
        if (state.getJSONObject("mHeatValve") == null) {
            state.put("mHeatValve", new JSONObject());
        }
        return state.getJSONObject("mHeatValve");
    }

    /** 控制: action 130 sets the mode (0 manual, 1 auto), 133 the child lock, 134 the open-window function. */
    @Implementation
    protected static int jniCtrlHeatValve(int handle, int action, byte value) {
        String field = action == McbHeatValveSlave.ACT_MODE ? "mMode"
                : action == McbHeatValveSlave.ACT_CHILD_LOCK ? "mChildLock"
                : action == McbHeatValveSlave.ACT_WINDOW ? "mWindowFun" : null;
        if (field == null) {
            return RS_PARAM_INVALID;
        }
        int[] rs = new int[1];
        JSONObject state = state(handle, rs);
        if (state != null) {
            heatValve(state).put(field, action == McbHeatValveSlave.ACT_MODE ? (Object) value : (Object) (value != 0));
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    /** 手动, 加热与经济温度 (tenths of a degree). */
    @Implementation
    protected static int jniCtrlTemp(int handle, String className, ClibHeatValveTemp temp) {
        int[] rs = new int[1];
        JSONObject state = state(handle, rs);
        if (state != null) {
            JSONObject t = new JSONObject();
            t.put("mManualTemp", temp.mManualTemp);
            t.put("mHeatTemp", temp.mHeatTemp);
            t.put("mEconomyTemp", temp.mEconomyTemp);
            heatValve(state).put("mHeatValveTemp", t);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    /** 一天的时段: day 1..7 replaces that day's entry of state.mPeriods. */
    @Implementation
    protected static int jniCtrlPeriod(int handle, String className, ClibHeatValvePeriodParam p) {
        int[] rs = new int[1];
        JSONObject state = state(handle, rs);
        JSONArray periods = state == null ? null : state.getJSONArray("mPeriods");
        if (periods == null || p.mDay < 1 || p.mDay > periods.size()) {
            return state == null ? rs[0] : RS_PARAM_INVALID;
        }
        JSONObject day = periods.getJSONObject(p.mDay - 1);
        day.put("mHeatHour1", p.mHeatHour1);
        day.put("mHeatMinute1", p.mHeatMinute1);
        day.put("mEconomyHour1", p.mEconomyHour1);
        day.put("mEconomyMinute1", p.mEconomyMinute1);
        day.put("mHeatHour2", p.mHeatHour2);
        day.put("mHeatMinute2", p.mHeatMinute2);
        day.put("mEconomyHour2", p.mEconomyHour2);
        day.put("mEconomyMinute2", p.mEconomyMinute2);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 设备时钟. */
    @Implementation
    protected static int jniCtrlDate(int handle, String className, ClibHeatValveDate date) {
        int[] rs = new int[1];
        JSONObject state = state(handle, rs);
        if (state != null) {
            JSONObject d = new JSONObject();
            d.put("mYear", date.mYear);
            d.put("mMonth", date.mMonth);
            d.put("mDay", date.mDay);
            d.put("mHour", date.mHour);
            d.put("mMinute", date.mMinute);
            heatValve(state).put("mHeatValveDate", d);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }
}
