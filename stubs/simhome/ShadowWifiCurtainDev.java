package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.curtain.dev.WifiCurtainDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's Wi-Fi curtain part (the motor behind it), not a rebuild of
 * it. A Robolectric shadow of {@link WifiCurtainDev}: the motor's state (state.mCurtain of the
 * device in {@link ShadowClib}'s simulated home, ClibCurtain fields) changes as for a gateway's
 * motor ({@link ShadowMcbCurtainSlave}), and each change is reported with event 4 (device info
 * changed) for the curtain's handle.
 */
@Implements(WifiCurtainDev.class)
public class ShadowWifiCurtainDev {
    /** SDK返回值 (KitRs.clibRsMap): 设备不存在, 设备离线 */
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    private static int change(int handle, Object... values) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        return ShadowMcbCurtainSlave.put(handle, dev.getJSONObject("state"), values);
    }

    @Implementation
    protected static int jniWifiSetStatus(int handle, byte status) {
        return change(handle, ShadowMcbCurtainSlave.status(status));
    }

    @Implementation
    protected static int jniWifiSetLocation(int handle, byte percent) {
        return change(handle, "mStatus", 3, "mPercent", percent);
    }

    @Implementation
    protected static int jniWifiTypeSet(int handle, byte curtainType, byte curtainTypeExNum) {
        return change(handle, "mType", curtainType, "mIndex", curtainTypeExNum);
    }

    @Implementation
    protected static int jniWifiDirSet(int handle, byte direction) {
        return change(handle, "mDir", direction);
    }

    /** Binds the motor to another by a shared magic, as curtain or screen (index) of an opening type. */
    @Implementation
    protected static int jniWifiBind(int handle, int bindType, byte bindIndex, byte remoteIndex) {
        return change(handle, "mMagic", bindType, "mIndex", bindIndex, "mType", remoteIndex);
    }
}
