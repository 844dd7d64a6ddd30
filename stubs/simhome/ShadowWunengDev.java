package simhome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.dev.WunengDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's Wi-Fi plug part (the plugs behind it), not a rebuild of
 * it. A Robolectric shadow of {@link WunengDev} whose control natives change the plug's state in
 * the simulated home of {@link ShadowClib} (stubs/home.json: the device's state.mEplug, ClibWuneng
 * fields; the F1 power box's thresholds and the S8's limits and panel mask at the top of its
 * state; its timers in state.mTimerInfo, kept as {@link ShadowBaseTimerInfo} keeps them) and
 * report it as the native library does, with event 4 (device info changed) for the plug's handle.
 */
@Implements(WunengDev.class)
public class ShadowWunengDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    @Implementation
    protected static int jniCtrlPower(int handle, boolean on) {
        return change(handle, "mEplug", "mOnoff", on);
    }

    @Implementation
    protected static int jniCtrlLedPower(int handle, byte led) {
        return change(handle, "mEplug", "mLedOnOff", led);
    }

    @Implementation
    protected static int jniCtrlLed2Power(int handle, byte led) {
        return change(handle, "mEplug", "mLed2OnOff", led);
    }

    @Implementation
    protected static int jniRebootActionType(int handle, byte type) {
        return change(handle, "mEplug", "mRebootActionType", type);
    }

    @Implementation
    protected static int jniMsgConfig(int handle, String className, ClibMsgConfig config) {
        return change(handle, "mEplug", "mMsgConfig", fields(config));
    }

    /** F1电源箱: the current limit (mA) and whether it is on. */
    @Implementation
    protected static int jniCtrlCurrentThreshold(int handle, boolean enable, int curThres) {
        return change(handle, null, "mCurrentThresholdEnable", enable, "mCurrentThreshold", curThres);
    }

    /** F1电源箱: the load limit (mW) and whether it is on. */
    @Implementation
    protected static int jniCtrlLoadThreshold(int handle, boolean enable, int loadThres) {
        return change(handle, null, "mLoadThresholdEnable", enable, "mLoadThreshold", loadThres);
    }

    /** S8: the alarm limits as sent. */
    @Implementation
    protected static int jniConfigAlarmLimit(int handle, String className, ClibWunengAlarmLimit limit) {
        return change(handle, null, "mAlarmLimit", fields(limit));
    }

    /** S8: which values its panel shows. */
    @Implementation
    protected static int jniConfigLcdMask(int handle, byte mask) {
        return change(handle, null, "mLcdShowMask", mask);
    }

    @Implementation
    protected static int jniTimerSet(int handle, String className, ClibOnoffTimer timer) {
        return ShadowBaseTimerInfo.set(handle, timer);
    }

    @Implementation
    protected static int jniTimerDel(int handle, short timerId) {
        return ShadowBaseTimerInfo.del(handle, timerId);
    }

    /** Sets fields (name, value, ...) of the plug's state or of a part of it, then reports the change. */
    private static int change(int handle, String part, Object... fieldValues) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject state = dev.getJSONObject("state");
        for (int i = 0; i < fieldValues.length; i += 2) {
            (part == null ? state : state.getJSONObject(part)).put((String) fieldValues[i], fieldValues[i + 1]);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The object's own fields, as the device keeps them. */
    private static JSONObject fields(Object from) {
        return JSON.parseObject(JSON.toJSONString(from, SerializerFeature.IgnoreNonFieldGetter));
    }
}
