package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lkaircon.dev.LkAirconDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's central air conditioner part (the thermostat behind it),
 * not a rebuild of it. A Robolectric shadow of {@link LkAirconDev}: a control sets the field of
 * state.mStat (ClibLkAirconStat fields) of the device in {@link ShadowClib}'s simulated home that
 * its action names (ILkAirconCtrl: power, lock, scene, run mode, wind speed, or the set
 * temperature of the current scene, in tenths of a degree) and reports event 4 (device info
 * changed) for its handle.
 */
@Implements(LkAirconDev.class)
public class ShadowLkAirconDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** ClibLkAirconStat's fields by action 0 to 4; action 5 sets the scene's temperature. */
    private static final String[] FIELDS = {"mOnoff", "mChildLock", "mWorkMode", "mRunMode", "mWindSpeed"};
    /** 各场景的设定温度: 恒温, 节能, 离家 */
    private static final String[] TEMPS = {"mConstTemp", "mSaveTemp", "mGoOutTemp"};

    @Implementation
    protected static int jniCtrlLkAircon(int handle, byte action, int value) {
        if (action < 0 || action > FIELDS.length) {
            return RS_PARAM_INVALID;
        }
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject stat = dev.getJSONObject("state").getJSONObject("mStat");
        if (action == FIELDS.length) {
            stat.put(TEMPS[stat.getIntValue("mWorkMode")], value);
        } else if (action <= 1) {
            stat.put(FIELDS[action], value != 0);
        } else {
            stat.put(FIELDS[action], value);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
