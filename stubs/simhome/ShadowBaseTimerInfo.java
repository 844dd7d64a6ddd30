package simhome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's timer part (the timers kept in the devices), not a rebuild
 * of it. A Robolectric shadow of {@link BaseTimerInfo} that keeps each device's timers in the
 * simulated home of {@link ShadowClib} (stubs/home.json: the device's state "mTimerInfo", fields of
 * its BaseTimerInfo: mMaxCount, mValid and the timers mTimers), so that the device info read next
 * shows them. A change is reported as the device's info change (event 4).
 */
@Implements(BaseTimerInfo.class)
public class ShadowBaseTimerInfo {
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备或定时器不存在, 定时器已满 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_FULL = 8;
    private static final String TIMERS = "mTimers";
    private static final String YMT_TIMERS = "mYmrTimers";

    /** The device's timer info, or null when the device is unknown or keeps no timers. */
    private static JSONObject timerInfo(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        // 网关的从设备: its timers are kept in its own state
        dev = dev == null ? ShadowMcbGwDev.findSlave(handle) : dev;
        // state.mTimerInfo, unless the device names another field of its info ("timers": e.g. mSmartBoxTimer)
        JSONObject info = dev == null ? null : dev.getJSONObject("state").getJSONObject(
                dev.containsKey("timers") ? dev.getString("timers") : "mTimerInfo");
        if (info != null && !info.containsKey(TIMERS) && !info.containsKey(YMT_TIMERS)) {
            info.put(TIMERS, new JSONArray());
        }
        return info;
    }

    /** The info's timer list: mTimers, or YmtAirconTimerInfo's mYmrTimers. */
    private static JSONArray timers(JSONObject info) {
        return info.getJSONArray(info.containsKey(YMT_TIMERS) ? YMT_TIMERS : TIMERS);
    }

    private static int indexOf(JSONArray timers, int id) {
        for (int i = 0; i < timers.size(); i++) {
            if (timers.getJSONObject(i).getIntValue("mId") == id) {
                return i;
            }
        }
        return -1;
    }

    /** 添加或修改: id 0 adds the timer under the first free id, another id replaces that timer. */
    static int set(int handle, ClibTimer timer) {
        JSONObject info = timerInfo(handle);
        if (info == null) {
            return RS_NOT_FOUND;
        }
        JSONArray timers = timers(info);
        // The timer's own fields, as the device keeps them.
        JSONObject saved = JSON.parseObject(JSON.toJSONString(timer, SerializerFeature.IgnoreNonFieldGetter));
        int index = indexOf(timers, timer.mId);
        if (index >= 0) {
            timers.set(index, saved);
        } else if (timer.mId != 0) {
            return RS_NOT_FOUND;
        } else if (timers.size() >= info.getIntValue("mMaxCount")) {
            return RS_FULL;
        } else {
            int id = 1;
            while (indexOf(timers, id) >= 0) {
                id++;
            }
            saved.put("mId", id);
            timers.add(saved);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    static int del(int handle, short id) {
        JSONObject info = timerInfo(handle);
        int index = info == null ? -1 : indexOf(timers(info), id);
        if (index < 0) {
            return RS_NOT_FOUND;
        }
        timers(info).remove(index);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniMcbTimerSet(int handle, String className, ClibTimer ctrlInfo) {
        return set(handle, ctrlInfo);
    }

    @Implementation
    protected static int jniWifiTimerSetV1(int handle, String className, ClibTimer ctrlInfo) {
        return set(handle, ctrlInfo);
    }

    @Implementation
    protected static int jniWifiTimerSetV2(int handle, String className, ClibTimer ctrlInfo) {
        return set(handle, ctrlInfo);
    }

    @Implementation
    protected static int jniMcbTimerDel(int handle, short id) {
        return del(handle, id);
    }

    @Implementation
    protected static int jniWifiTimerDelV1(int handle, short id) {
        return del(handle, id);
    }

    @Implementation
    protected static int jniWifiTimerDelV2(int handle, short id) {
        return del(handle, id);
    }
}
