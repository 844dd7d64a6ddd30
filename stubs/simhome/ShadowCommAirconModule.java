package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's common aircon part (the smart temperature, temperature
 * curve and child lock of the thermostats and aircons behind it), not a rebuild of it. A
 * Robolectric shadow of {@link CommAirconModule} whose control natives change the device's
 * ClibCmacInfo in the simulated home of {@link ShadowClib} (stubs/home.json: the first
 * "mCmacInfo" in the device's state, e.g. state.mCmacInfo or state.mSmart.mCmacInfo; a device or a
 * gateway's sub-device) and report it as the native library does, with event 4 (device info
 * changed).
 */
@Implements(CommAirconModule.class)
public class ShadowCommAirconModule {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** 智能温控器: the device keeps the whole setting it is sent (its enable flag included). */
    @Implementation
    protected static int jniCtrlSmartTemp(int devId, boolean isSmartTemp, String devSn, ClibCmacSCT smartCfg) {
        return change(devId, "mSmartTempCtrl", ShadowIFunsAcDev.toJson(smartCfg));
    }

    /** 温度曲线: the device keeps the whole curve it is sent. */
    @Implementation
    protected static int jniCtrlTempCurve(int devId, boolean isClip, String devSn, ClibCmacSTC tempCurve) {
        return change(devId, "mSmartCurve", ShadowIFunsAcDev.toJson(tempCurve));
    }

    /** 童锁: 0 off, otherwise the lock mode. */
    @Implementation
    protected static int jniCtrlChildLockStat(int devId, boolean isChildOn, byte mode) {
        return change(devId, "mChildLockMode", isChildOn ? mode : 0);
    }

    private static int change(int handle, String field, Object value) {
        JSONObject dev = ShadowClib.findDev(handle);
        boolean online = dev != null && dev.getBooleanValue("online");
        if (dev == null) {
            dev = ShadowMcbGwDev.findSlave(handle);
            online = dev != null && ShadowMcbGwDev.isOnline(dev);
        }
        if (dev == null || !online) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        if (dev.getJSONObject("state") == null) {
            dev.put("state", new JSONObject());
        }
        JSONObject cmacInfo = find(dev.getJSONObject("state"));
        if (cmacInfo == null) {
            cmacInfo = new JSONObject();
            dev.getJSONObject("state").put("mCmacInfo", cmacInfo);
        }
        cmacInfo.put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The first "mCmacInfo" object in the state or in its nested objects, or null. */
    private static JSONObject find(JSONObject state) {
        if (state.getJSONObject("mCmacInfo") != null) {
            return state.getJSONObject("mCmacInfo");
        }
        for (Object value : state.values()) {
            JSONObject found = value instanceof JSONObject ? find((JSONObject) value) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
