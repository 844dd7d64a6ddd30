package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mnwk.dev.McbWukongSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's mini IR remote part (the remote behind a gateway and the
 * air conditioner it sends to), not a rebuild of it. A Robolectric shadow of {@link
 * McbWukongSlave}: the remote is a gateway's sub-device of the simulated home (see {@link
 * ShadowMcbGwDev}); each control changes its work state (state.mMcbWkWorkStat, ClibMcbWkWorkStat
 * fields) and is reported with event 4 (device info changed); so does each setting of its
 * adjustment (state.mMcbWkAdjust, ClibMcbWkAdjust fields).
 */
@Implements(McbWukongSlave.class)
public class ShadowMcbWukongSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** Sets the field of the sub-device's state part (its work state) and reports the change. */
    static int change(int handle, String part, String field, Object value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        slave.getJSONObject("state").getJSONObject(part).put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniMcbWukongCtrlPower(int handle, boolean onoff) {
        return change(handle, "mMcbWkWorkStat", "mOnoff", onoff);
    }

    @Implementation
    protected static int jniMcbWukongCtrlMode(int handle, byte mode) {
        return change(handle, "mMcbWkWorkStat", "mMode", mode);
    }

    @Implementation
    protected static int jniMcbWukongCtrlTemp(int handle, byte temp) {
        return change(handle, "mMcbWkWorkStat", "mTemp", temp);
    }

    @Implementation
    protected static int jniMcbWukongCtrlWind(int handle, byte wind) {
        return change(handle, "mMcbWkWorkStat", "mWind", wind);
    }

    @Implementation
    protected static int jniMcbWukongCtrlDirect(int handle, byte windDirect) {
        return change(handle, "mMcbWkWorkStat", "mWindDirect", windDirect);
    }

    @Implementation
    protected static int jniMcbWkSetAirIrSyncOnoff(int handle, boolean onoff) {
        return change(handle, "mMcbWkAdjust", "mIrSyncCtrl", onoff);
    }

    @Implementation
    protected static int jniMcbWkSetAirShockCtrlOnoff(int handle, boolean onoff) {
        return change(handle, "mMcbWkAdjust", "mShockCtrl", onoff);
    }

    @Implementation
    protected static int jniMcbWkLedMode(int handle, byte ledMode) {
        return change(handle, "mMcbWkAdjust", "mLedMode", ledMode);
    }

    @Implementation
    protected static int jniMcbWkTempAdjust(int handle, byte decAdjust) {
        return change(handle, "mMcbWkAdjust", "mTempAdjust", decAdjust);
    }

    @Implementation
    protected static int jniMcbWkSetAddr(int handle, byte slaveAddr) {
        return change(handle, "mMcbWkAdjust", "mAddr", slaveAddr);
    }
}
