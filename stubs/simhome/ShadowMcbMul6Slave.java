package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.wukit.tools.system.SysUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the native SDK library's six-in-one sensor part (a gateway's sensor of climate,
 * air, gases, water, vibration and motion, with a night light), not a rebuild of it. A Robolectric
 * shadow of {@link McbMul6Slave}: the sensor is a gateway's sub-device of the simulated home (see
 * {@link ShadowMcbGwDev}) with its state (state.mDevStat: McbMul6Stat fields). A simple control
 * sets the stat field of its action (a switch, a threshold, the light's mode, the motion report
 * interval; the weather update has no field here); a pause keeps the alarms quiet until the given
 * seconds from now (mAlarmPause, mAlarmStartTime). Each reports event 4 (device info changed).
 */
@Implements(McbMul6Slave.class)
public class ShadowMcbMul6Slave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** 根据手机端天气更新设备天气信息 */
    private static final byte ACT_UPDATE_WEATHER = (byte) 0xD8;
    /** 暂停报警 */
    private static final byte ACT_PAUSE_ALARM = 1;
    /** The stat field that each simple control sets */
    private static final Map<Byte, String> FIELDS = new HashMap<>();

    static {
        FIELDS.put((byte) 0xC8, "mLightLedMode");
        FIELDS.put((byte) 0xC9, "mBodyDefence");
        FIELDS.put((byte) 0xCA, "mBodyReportFreq");
        FIELDS.put((byte) 0xCB, "mWaterAlarmOnOff");
        FIELDS.put((byte) 0xCC, "mShockAlarmOnOff");
        FIELDS.put((byte) 0xCD, "mNoiseAlarmOnOff");
        FIELDS.put((byte) 0xCE, "mCh2oAlarmOnOff");
        FIELDS.put((byte) 0xCF, "mCh2oThreshold");
        FIELDS.put((byte) 0xD0, "mCo2AlarmOnOff");
        FIELDS.put((byte) 0xD1, "mCo2Threshold");
        FIELDS.put((byte) 0xD2, "mTvocAlarmOnOff");
        FIELDS.put((byte) 0xD3, "mTvocThreshold");
        FIELDS.put((byte) 0xD4, "mPm25AlarmOnOff");
        FIELDS.put((byte) 0xD5, "mPm25Threshold");
        FIELDS.put((byte) 0xD6, "mSmokeAlarmOnOff");
        FIELDS.put((byte) 0xD7, "mGasAlarmOnOff");
        FIELDS.put((byte) 0xD9, "mCoAlarmOnOff");
        FIELDS.put((byte) 0xDA, "mNoiseThreshold");
    }

    @Implementation
    protected static int jniMul6CtrlSimple(int handle, byte action, int value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject stat = slave.getJSONObject("state").getJSONObject("mDevStat");
        String field = FIELDS.get(action);
        if (field == null && action != ACT_UPDATE_WEATHER) {
            return RS_PARAM_INVALID;
        }
        if (field != null) {
            // a switch is set by 1 or 0
            stat.put(field, value);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniSetAlarmTime(int handle, byte action, int value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject stat = slave.getJSONObject("state").getJSONObject("mDevStat");
        if (action != ACT_PAUSE_ALARM || value < 0) {
            return RS_PARAM_INVALID;
        }
        stat.put("mAlarmPause", value > 0);
        // by the phone's clock, as the app reads it
        stat.put("mAlarmStartTime", SysUtils.Time.getTime() + value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
