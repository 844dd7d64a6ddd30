package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.kxmaircon.dev.KxmAirconDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's thermostat part (the water-air thermostat behind it), not
 * a rebuild of it. A Robolectric shadow of {@link KxmAirconDev} whose control native changes the
 * thermostat's state in the simulated home of {@link ShadowClib} (stubs/home.json: the device's
 * state.mStat, a ClibKxmAirconStat by field names; its timers are ShadowBaseTimerInfo's) and
 * reports it as the native library does, with event 4 (device info changed).
 */
@Implements(KxmAirconDev.class)
public class ShadowKxmAirconDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** 控制: 1 开关, 2 模式 (1~4), 3 温度 (5~35), 4 风速 (1~4), 5 节能 (on: 28 度制冷, 否则 16 度). */
    @Implementation
    protected static int jniCtrlKxmAircon(int handle, byte cmd, byte value) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject stat = dev.getJSONObject("state").getJSONObject("mStat");
        switch (cmd) {
            case 1:
                stat.put("mOnoff", value != 0);
                break;
            case 2:
                if (value < 1 || value > 4) {
                    return RS_PARAM_INVALID;
                }
                stat.put("mWorkMode", value);
                break;
            case 3:
                if (value < 5 || value > 35) {
                    return RS_PARAM_INVALID;
                }
                stat.put("mSetTemp", value);
                stat.put("mEnergyCons", false);
                break;
            case 4:
                if (value < 1 || value > 4) {
                    return RS_PARAM_INVALID;
                }
                stat.put("mFanSpeed", value);
                break;
            case 5:
                stat.put("mEnergyCons", value != 0);
                if (value != 0) {
                    stat.put("mSetTemp", stat.getIntValue("mWorkMode") == 1 ? 28 : 16);
                }
                break;
            default:
                return RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
