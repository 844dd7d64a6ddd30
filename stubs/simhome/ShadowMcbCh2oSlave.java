package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.ch2o.dev.McbCh2oSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's formaldehyde part (the formaldehyde sensor behind a
 * gateway), not a rebuild of it. A Robolectric shadow of {@link McbCh2oSlave}: the sensor is a
 * gateway's sub-device of the simulated home (see {@link ShadowMcbGwDev}) whose
 * state.mCh2oInfo.mStat holds ClibCh2oStat fields. A flush makes the sensor sample now
 * (mLastTime; the reading stays), a threshold sets its standard (mStd) and custom limit
 * (mThrCh2o), an alarm period its mPeriod; each change is reported as event 4 (device info
 * changed).
 */
@Implements(McbCh2oSlave.class)
public class ShadowMcbCh2oSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** The sensor's stat to change, or null with the result in rs[0]. */
    private static JSONObject stat(int handle, int[] rs) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        JSONObject info = slave == null ? null
                : slave.getJSONObject("state").getJSONObject("mCh2oInfo");
        if (info == null || info.getJSONObject("mStat") == null) {
            rs[0] = RS_NOT_FOUND;
            return null;
        }
        if (!ShadowMcbGwDev.isOnline(slave)) {
            rs[0] = RS_OFFLINE;
            return null;
        }
        return info.getJSONObject("mStat");
    }

    private static int changed(int handle) {
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniFlushCh2o(int dev) {
        int[] rs = new int[1];
        JSONObject stat = stat(dev, rs);
        if (stat == null) {
            return rs[0];
        }
        stat.put("mLastTime", System.currentTimeMillis() / 1000);
        return changed(dev);
    }

    @Implementation
    protected static int jniSetAlarmPeriod(int dev, short second) {
        int[] rs = new int[1];
        JSONObject stat = stat(dev, rs);
        if (stat == null) {
            return rs[0];
        }
        stat.put("mPeriod", second);
        return changed(dev);
    }

    /** type: 0 CN, 1 EU, 2 custom (threshold in 1/1000 mg/m³). */
    @Implementation
    protected static int jniSetThreshold(int dev, byte type, short threshold) {
        if (type < 0 || type > 2 || threshold <= 0) {
            return RS_PARAM_INVALID;
        }
        int[] rs = new int[1];
        JSONObject stat = stat(dev, rs);
        if (stat == null) {
            return rs[0];
        }
        stat.put("mStd", type);
        stat.put("mThrCh2o", threshold);
        return changed(dev);
    }
}
