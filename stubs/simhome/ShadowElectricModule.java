package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.electric.ElectricModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's electricity part (the meters of the Wi-Fi plugs), not a
 * rebuild of it. A Robolectric shadow of {@link ElectricModule}: a device's electricity is its
 * state's mElecricInfo (or mElectricInfo), ElectricInfo fields, in the simulated home of
 * {@link ShadowClib}. A refresh reports the device's info again; clearing the statistics starts
 * the period's count from now; the flat, peak and valley prices and times and the adjustment are
 * kept. Each change is reported with event 4 (device info changed).
 */
@Implements(ElectricModule.class)
public class ShadowElectricModule {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

    /** The device's electricity, or null. */
    private static JSONObject elec(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject state = dev == null ? null : dev.getJSONObject("state");
        return state == null ? null : state.getJSONObject(state.containsKey("mElecricInfo") ? "mElecricInfo" : "mElectricInfo");
    }

    /** Puts the values (name, value, ...) into the part of the electricity (null: itself) and reports it. */
    private static int put(int handle, String part, Object... values) {
        JSONObject elec = elec(handle);
        if (elec == null) {
            return RS_NOT_FOUND;
        }
        if (part != null && elec.getJSONObject(part) == null) {
            elec.put(part, new JSONObject());
        }
        for (int i = 0; i < values.length; i += 2) {
            (part == null ? elec : elec.getJSONObject(part)).put((String) values[i], values[i + 1]);
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniCommUdpRefreshElecInfo(int handle) {
        return put(handle, null);
    }

    /** 清除统计: the period's electricity counts again from now. */
    @Implementation
    protected static int jniCommUdpClearElecStatInfo(int handle, int what) {
        return put(handle, "mPeriod", "mElec", 0, "mBeginTime", System.currentTimeMillis() / 1000);
    }

    @Implementation
    protected static int jniCommUdpSetElecAdjust(int handle, short adjust) {
        return put(handle, null, "mAdjustValue", adjust);
    }

    @Implementation
    protected static int jniCommUdpSetFlatPrice(int handle, int price) {
        return put(handle, "mFlat", "mPrice", price);
    }

    @Implementation
    protected static int jniCommUdpSetPeakPrice(int handle, int price) {
        return put(handle, "mPeak", "mPrice", price);
    }

    @Implementation
    protected static int jniCommUdpSetValleyPrice(int handle, int price) {
        return put(handle, "mValley", "mPrice", price);
    }

    @Implementation
    protected static int jniCommUdpSetPeakTime(int handle, short beginMinute, short duration) {
        return put(handle, "mPeak", "mBeginMinute", beginMinute, "mDuration", duration);
    }

    @Implementation
    protected static int jniCommUdpSetValleyTime(int handle, short beginMinute, short duration) {
        return put(handle, "mValley", "mBeginMinute", beginMinute, "mDuration", duration);
    }
}
