package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's heat-pump aircon part (the aircon behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbLHAirconSlave}: the aircon is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mStat:
 * ClibLHAirconStat fields; state.mSmartTemp: ClibCmacSCT fields). A control changes that state
 * and reports event 4 (device info changed).
 */
@Implements(McbLHAirconSlave.class)
public class ShadowMcbLHAirconSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** 控制: 开关, 设定温度 */
    private static final byte ACT_ONOFF = 100;
    private static final byte ACT_SETTING_TEMP = 101;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** 开关 (0/1) 或设定温度 (5~35) */
    @Implementation
    protected static int jniCtrlLhAirconSample(int handle, byte cmd, byte val) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject stat = slave.getJSONObject("state").getJSONObject("mStat");
        if (cmd == ACT_ONOFF) {
            stat.put("mOnoff", val != 0);
        } else if (cmd == ACT_SETTING_TEMP && val >= 5 && val <= 35) {
            stat.put("mSettingTemp", val);
        } else {
            return RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 智能控温: the aircon keeps the whole setting it is sent. */
    @Implementation
    protected static int jniCtrlLhAirconTemp(int handle, String className, ClibCmacSCT temp) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject sct = new JSONObject();
        sct.put("mIsSupport", temp.mIsSupport);
        sct.put("mIsDataValid", temp.mIsDataValid);
        sct.put("mWeek", temp.mWeek);
        sct.put("mMode", temp.mMode);
        sct.put("mMax", temp.mMax);
        sct.put("mMin", temp.mMin);
        sct.put("mBeginHour", temp.mBeginHour);
        sct.put("mEndHour", temp.mEndHour);
        sct.put("mEnable", temp.mEnable);
        slave.getJSONObject("state").put("mSmartTemp", sct);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
