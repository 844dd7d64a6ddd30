package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native SDK library's air-conditioner controller part (the controller behind a
 * gateway and the air conditioners wired to it), not a rebuild of it. A Robolectric shadow of
 * {@link CenterCtrlInfo}: the controller is a gateway's sub-device of the simulated home (see
 * {@link ShadowMcbGwDev}) whose state holds mStat (ClibAcCtrlStat fields) and mDevs (its air
 * conditioners, ClibAcCtrlDev fields). A control of air conditioner id 0 reaches them all; each
 * change is reported as the controller's info change and the gateway's (event 4). The controller
 * keeps the timers of all its air conditioners (state.mTimerInfo, see {@link ShadowBaseTimerInfo});
 * each air conditioner's info lists its own.
 */
@Implements(CenterCtrlInfo.class)
public class ShadowCenterCtrlInfo {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** 空调定时器: each air conditioner's timer info gets the controller's timers of its id. */
    static void fillAcTimers(McbAcCtrlInfo info) {
        if (info.mDevs == null || info.mTimerInfo == null || info.mTimerInfo.mTimers == null) {
            return;
        }
        for (ClibAcCtrlDev dev : info.mDevs) {
            List<ClibAcCtrlTimer> own = new ArrayList<>();
            for (ClibAcCtrlTimer timer : info.mTimerInfo.mTimers) {
                if (timer.mDevId == dev.mId) {
                    own.add(timer);
                }
            }
            if (dev.mTimerInfo != null) {
                dev.mTimerInfo.mTimers = own.toArray(new ClibAcCtrlTimer[0]);
            }
        }
    }

    /** Sets the field of the controller's air conditioner id (0: all of them), and reports it. */
    private static int setDev(int handle, byte id, String field, Object value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONArray devs = slave.getJSONObject("state").getJSONArray("mDevs");
        boolean found = false;
        for (int i = 0; devs != null && i < devs.size(); i++) {
            JSONObject dev = devs.getJSONObject(i);
            if (id == 0 || (byte) dev.getIntValue("mId") == id) {
                dev.put(field, value);
                found = true;
            }
        }
        if (!found) {
            return RS_PARAM_INVALID;
        }
        report(handle);
        return RS_OK;
    }

    private static void report(int handle) {
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        ShadowClib.report(EVENT_DEV_INFO, ShadowMcbGwDev.findGateway(handle).getIntValue("handle"), 0);
    }

    /** Sets the controller's own state (mStat) fields, two at a time, and reports it. */
    private static int setStat(int handle, String field1, byte value1, String field2, byte value2) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject stat = slave.getJSONObject("state").getJSONObject("mStat");
        stat.put(field1, value1);
        stat.put(field2, value2);
        report(handle);
        return RS_OK;
    }

    @Implementation
    protected static int jniCtrlOnOff(int devHandle, byte id, boolean onOff) {
        return setDev(devHandle, id, "mOnOff", onOff);
    }

    @Implementation
    protected static int jniCtrlTemp(int devHandle, byte id, byte temp) {
        return setDev(devHandle, id, "mTemp", temp);
    }

    @Implementation
    protected static int jniCtrlMode(int devHandle, byte id, byte mode) {
        return setDev(devHandle, id, "mMode", mode);
    }

    @Implementation
    protected static int jniCtrlWind(int devHandle, byte id, byte wind) {
        return setDev(devHandle, id, "mWind", wind);
    }

    /** 节能: the energy policy (cooling or heating at the policy temperature) is applied. */
    @Implementation
    protected static int jniCtrlPolicy(int devHandle, byte id, byte mode) {
        JSONObject slave = ShadowMcbGwDev.findSlave(devHandle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        JSONObject stat = slave.getJSONObject("state").getJSONObject("mStat");
        int ret = setDev(devHandle, id, "mMode", stat.getByteValue("mPolicyMode"));
        return ret != RS_OK ? ret : setDev(devHandle, id, "mTemp", stat.getByteValue("mPolicyTemp"));
    }

    /** 空调类型: brand and model of the air conditioners wired to the controller. */
    @Implementation
    protected static int jniCtrlAcCode(int devHandle, byte brand, byte model) {
        return setStat(devHandle, "mBrandCode", brand, "mModeCode", model);
    }

    /** 节能策略: mode and temperature of the energy policy. */
    @Implementation
    protected static int jniCtrlPolicyParam(int devHandle, byte mode, byte temp) {
        return setStat(devHandle, "mPolicyMode", mode, "mPolicyTemp", temp);
    }

    /** 定时开关: a shortcut power of time seconds (enable false cancels it). */
    @Implementation
    protected static int jniDevShortcutPower(int devHandle, byte id, boolean on, boolean onoff, int time) {
        JSONObject power = new JSONObject();
        power.put("mEnable", on);
        power.put("mOnOff", onoff);
        power.put("mTime", time);
        power.put("mRemainTime", on ? time : 0);
        return setDev(devHandle, id, "mShortCutPower", power);
    }
}
