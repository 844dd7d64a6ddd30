package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.xyaircon.dev.XyAirconDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's thermostat air conditioner part (the thermostat behind
 * it), not a rebuild of it. A Robolectric shadow of {@link XyAirconDev}: the power native sets
 * state.mStat.mOnoff (ClibXyAirconStat fields) of the device in {@link ShadowClib}'s simulated
 * home and reports event 4 (device info changed) for its handle.
 */
@Implements(XyAirconDev.class)
public class ShadowXyAirconDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    @Implementation
    protected static int jniXyAirconCtrlPower(int swHandle, boolean onoff) {
        JSONObject dev = ShadowClib.findDev(swHandle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        dev.getJSONObject("state").getJSONObject("mStat").put("mOnoff", onoff);
        ShadowClib.report(EVENT_DEV_INFO, swHandle, 0);
        return RS_OK;
    }
}
