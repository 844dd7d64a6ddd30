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
 * adjustment (state.mMcbWkAdjust, ClibMcbWkAdjust fields). An adjustment or check (orientation,
 * on/off check, automatic adjustment) runs at once and leaves its result in
 * state.mMcbWkAdjust.mAutoCheckStatus; the queries report it with the raw events 68, 70 or 79
 * (McbWkAdjustEventMapper), the result as the error: 0 when the air conditioner answers the
 * remote's matched code, 1 without a matched code (state.mMcbWkNormalStat), 2 (not sure) when the
 * remote can't notice the answer: IR one way, or, for the on/off check, vibration sensing off.
 */
@Implements(McbWukongSlave.class)
public class ShadowMcbWukongSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    /** SDK原始事件: 检测结果, 红外自动检测, 新协议红外自动检测 */
    private static final int EVENT_CHECK_STATUS = 68;
    private static final int EVENT_SHOCK_CHECK = 70;
    private static final int EVENT_NEW_AUTO_CHECK = 79;
    /** 检测结果: 成功, 失败, 不确定 */
    private static final int CHECK_OK = 0;
    private static final int CHECK_FAILED = 1;
    private static final int CHECK_MAYBE = 2;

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

    /** Runs a check: its result as the air conditioner and the remote would give it. */
    private static int check(int handle, boolean byVibration) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject state = slave.getJSONObject("state");
        JSONObject normal = state.getJSONObject("mMcbWkNormalStat");
        if (state.getJSONObject("mMcbWkAdjust") == null) {
            state.put("mMcbWkAdjust", new JSONObject());
        }
        JSONObject adjust = state.getJSONObject("mMcbWkAdjust");
        int result = normal == null || !normal.getBooleanValue("mIrValid")
                || normal.getIntValue("mIrId") == 0 || normal.getIntValue("mIrId") == -1 ? CHECK_FAILED
                : adjust.getBooleanValue("mIrOneWay") || byVibration && !adjust.getBooleanValue("mShockCtrl")
                ? CHECK_MAYBE : CHECK_OK;
        return change(handle, "mMcbWkAdjust", "mAutoCheckStatus", result);
    }

    /** Reports the last check's result with the raw event. */
    private static int query(int handle, int event) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject adjust = slave.getJSONObject("state").getJSONObject("mMcbWkAdjust");
        ShadowClib.report(event, handle, adjust == null ? 0 : adjust.getIntValue("mAutoCheckStatus"));
        return RS_OK;
    }

    /** 方向对正 */
    @Implementation
    protected static int jniMcbWkCodeDirAutoAdjust(int handle, byte num, byte interval, byte timeout) {
        return check(handle, false);
    }

    @Implementation
    protected static int jniMcbWkStatusQuery(int handle) {
        return query(handle, EVENT_CHECK_STATUS);
    }

    /** 开关检测: step FIRST starts it, NEXT checks again. */
    @Implementation
    protected static int jniMcbWkShockAutoCheck(int handle, int step, boolean onoff) {
        return check(handle, true);
    }

    @Implementation
    protected static int jniMcbWkShockQuery(int handle) {
        return query(handle, EVENT_SHOCK_CHECK);
    }

    /** 自动校准 (all codes, or only those that the vibration check confirms) */
    @Implementation
    protected static int jniMcbWkAutoAdjustV2(int handle, byte num, byte interval, byte timeout, byte mode) {
        return check(handle, mode == McbWukongSlave.SF_ONLY_VIBERA_ADJUST);
    }

    @Implementation
    protected static int jniMcbWkCheckV2(int handle) {
        return query(handle, EVENT_NEW_AUTO_CHECK);
    }
}
