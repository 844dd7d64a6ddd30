package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's sound and light alarm part (the alarm behind a gateway),
 * not a rebuild of it. A Robolectric shadow of {@link AcoustoopticAlarmSlave}: the alarm is a
 * gateway's sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its alarm state
 * (state.mAlarmStat: ClibAtpAlarmStat fields, its settings in mAlarmCfg) and its light
 * (state.mLightStat: CLibAtpLightStat fields). A mode or sound control, a new alarm setting or a
 * light control changes that state and reports event 4 (device info changed).
 */
@Implements(AcoustoopticAlarmSlave.class)
public class ShadowAcoustoopticAlarmSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** 控制类型 (IAcoustoopticAlarmCtrl): 模式, 声音 */
    private static final byte ACTION_MODE = 1;
    private static final byte ACTION_SOUND = 2;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** Sets the field of the alarm's state part, then reports the change; refused if it does not answer. */
    private static int set(int handle, String part, String field, Object value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        if (!ShadowMcbGwDev.isOnline(slave)) {
            return RS_OFFLINE;
        }
        JSONObject target = part == null ? slave.getJSONObject("state") : slave.getJSONObject("state").getJSONObject(part);
        target.put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 报警器设置: the settings sent replace the alarm's mAlarmCfg. */
    @Implementation
    protected static int jniCtrlAtpAlarm(int hDev, String cmdBody, ClibAtpAlarmCfg cfg) {
        return set(hDev, "mAlarmStat", "mAlarmCfg", ShadowCommLightModule.toJson(cfg));
    }

    /** 灯设置: the light state sent (power, colour, cold, brightness, mode) becomes the light's. */
    @Implementation
    protected static int jniCtrlAtpLight(int hDev, byte flag, String cmdBody, CLibAtpLightStat stat) {
        return set(hDev, null, "mLightStat", ShadowCommLightModule.toJson(stat));
    }

    /** 模式 (0 light, 1 alarm) or 声音 (1 sounds the alarm, 0 stops it); other actions are refused. */
    @Implementation
    protected static int jniCtrlAlarmSlave(int hDev, byte action, int value) {
        if (action == ACTION_MODE) {
            return set(hDev, "mAlarmStat", "mMode", value);
        }
        if (action == ACTION_SOUND) {
            return set(hDev, "mAlarmStat", "mIsAlarm", value != 0);
        }
        return RS_PARAM_INVALID;
    }
}
