package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.ymtaircon.dev.YmtAirconDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's central air conditioning part (the central air, floor
 * heating, fresh air and multi-split units behind it), not a rebuild of it. A Robolectric shadow
 * of {@link YmtAirconDev}: a control sets the field of state.mYmtStat (ClibYmtAirconStat fields)
 * of the device in {@link ShadowClib}'s simulated home that its action names (IYmtAirconCtrl: 1
 * power, 2 mode, 3 temperature, 4 fan speed, 5 energy saving, 6 child lock, 7 PM2.5 target) and
 * reports event 4 (device info changed) for its handle.
 */
@Implements(YmtAirconDev.class)
public class ShadowYmtAirconDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** ClibYmtAirconStat's fields by action 1 to 7. */
    private static final String[] FIELDS = {"mOnoff", "mWorkMode", "mSetTemp", "mFanSpeed", "mEnergyCons",
            "mChildLock", "mSettingPm25"};

    @Implementation
    protected static int jniCtrlYmtAircon(int handle, byte action, byte val) {
        if (action < 1 || action > FIELDS.length) {
            return RS_PARAM_INVALID;
        }
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        String field = FIELDS[action - 1];
        JSONObject stat = dev.getJSONObject("state").getJSONObject("mYmtStat");
        if (field.equals("mOnoff") || field.equals("mEnergyCons") || field.equals("mChildLock")) {
            stat.put(field, val != 0);
        } else {
            // PM2.5 目标值 0~255 comes as an unsigned byte
            stat.put(field, field.equals("mSettingPm25") ? val & 0xFF : val);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
