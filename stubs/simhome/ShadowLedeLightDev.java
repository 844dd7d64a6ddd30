package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * STAND-IN for the native SDK library's LED light part (the light behind it), not a rebuild of
 * it. A Robolectric shadow of {@link LedeLightDev} whose control natives change the light's state
 * in the simulated home of {@link ShadowClib} (stubs/home.json: the device's state.mLedeLight, a
 * ClibLedeLight by field names, and state.mTimerInfo) and report it as the native library does,
 * with event 4 (device info changed) for the light's handle.
 */
@Implements(LedeLightDev.class)
public class ShadowLedeLightDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** 灯的状态: the whole state the app sends (onoff, colour, brightness, colour temperature, mode). */
    @Implementation
    protected static int jniCtrlLightState(int handle, String lightStatName, LedeLightStat lightStat) {
        return change(handle, "mStat", toJson(lightStat, LedeLightStat.class));
    }

    /** 冷暖白: the light leaves its mode and shows white of that temperature and brightness. */
    @Implementation
    protected static int jniCtrlLightWc(int handle, int cold, int coldL) {
        JSONObject stat = new JSONObject();
        stat.put("mCold", cold);
        stat.put("mColdL", coldL);
        stat.put("mAction", LedeL5Stat.ACTION_WHITE);
        stat.put("mModeId", 0);
        return change(handle, "mStat", stat);
    }

    /** L5灯的状态: only the fields of LedeL5Stat (colour, temperature, brightness, action). */
    @Implementation
    protected static int jniCtrlL5State(int hLeDev, String l5StatName, LedeL5Stat stat) {
        return change(hLeDev, "mStat", toJson(stat, LedeL5Stat.class));
    }

    @Implementation
    protected static int jniCtrlL5Power(int hLeDev, boolean boolOnOff) {
        JSONObject stat = new JSONObject();
        stat.put("mOnoff", boolOnOff);
        return change(hLeDev, "mStat", stat);
    }

    /** 场景模式: the light switches on in that mode. */
    @Implementation
    protected static int jniCtrlL5Mode(int hLeDev, int cWorkMode) {
        JSONObject stat = new JSONObject();
        stat.put("mOnoff", true);
        stat.put("mModeId", cWorkMode);
        return change(hLeDev, "mStat", stat);
    }

    /** 上电恢复: the light keeps the power-on state it is sent. */
    @Implementation
    protected static int jniConfigOnState(int handle, String onStateName, LedeLightOnStat onState) {
        return change(handle, "mOnStat", toJson(onState, LedeLightOnStat.class));
    }

    @Implementation
    protected static int jniConfigDelayOnOff(int handle, byte delayOrOnOff) {
        JSONObject light = new JSONObject();
        light.put("mOnOffDelay", delayOrOnOff);
        return change(handle, null, light);
    }

    /** 恢复出厂 (ShadowClib): a new light's settings, no on/off delay and no power-on restore (type 1). */
    static int restoreFactory(int handle) {
        JSONObject onStat = new JSONObject();
        onStat.put("mEnable", false);
        onStat.put("mType", 1);
        int rs = change(handle, "mOnStat", onStat);
        return rs == RS_OK ? jniConfigDelayOnOff(handle, (byte) 0) : rs;
    }

    /** 定时器: a timer with a known id replaces it; another gets the next free id. */
    @Implementation
    protected static int jniTimerSet(int handle, String timerName, ClibLedeLightTimer timer) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONArray timers = timers(dev);
        JSONObject json = toJson(timer, ClibLedeLightTimer.class);
        int id = 0;
        for (int i = 0; i < timers.size(); i++) {
            int old = timers.getJSONObject(i).getIntValue("mId");
            if (old == timer.mId) {
                timers.set(i, json);
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
                return RS_OK;
            }
            id = Math.max(id, old);
        }
        json.put("mId", id + 1);
        timers.add(json);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniTimerDel(int handle, short timerId) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONArray timers = timers(dev);
        for (int i = 0; i < timers.size(); i++) {
            if (timers.getJSONObject(i).getIntValue("mId") == timerId) {
                timers.remove(i);
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
                return RS_OK;
            }
        }
        return RS_NOT_FOUND;
    }

    /** Puts the values into a part of the light (or the light itself), then reports the change. */
    private static int change(int handle, String part, JSONObject values) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject light = child(child(dev, "state"), "mLedeLight");
        (part == null ? light : child(light, part)).putAll(values);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    private static JSONArray timers(JSONObject dev) {
        JSONObject timerInfo = child(child(dev, "state"), "mTimerInfo");
        if (timerInfo.getJSONArray("mTimers") == null) {
            timerInfo.put("mTimers", new JSONArray());
        }
        return timerInfo.getJSONArray("mTimers");
    }

    private static JSONObject child(JSONObject parent, String name) {
        if (parent.getJSONObject(name) == null) {
            parent.put(name, new JSONObject());
        }
        return parent.getJSONObject(name);
    }

    /** The public fields that the type declares or inherits, nested objects as objects. */
    private static JSONObject toJson(Object from, Class<?> type) {
        JSONObject json = new JSONObject();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(from);
                if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                    json.put(field.getName(), value);
                } else if (value != null) {
                    json.put(field.getName(), toJson(value, value.getClass()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }
}
