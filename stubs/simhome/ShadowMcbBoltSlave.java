package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.data.ClibBoltStat;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.dev.McbBoltSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's door-bolt part (the bolt behind a gateway), not a rebuild
 * of it. A Robolectric shadow of {@link McbBoltSlave}: the bolt is a gateway's sub-device of the
 * simulated home (see {@link ShadowMcbGwDev}) with its state (state.mStat: ClibBoltStat fields),
 * its Wi-Fi periods (state.mWiFi: ClibBoltWiFi fields) and its remote controls (state.mControllers:
 * ClibBoltController fields). Each control changes that state and reports event 4 (device info
 * changed) for the bolt.
 */
@Implements(McbBoltSlave.class)
public class ShadowMcbBoltSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** The bolt's state part while it answers: RS_NOT_FOUND or RS_OFFLINE otherwise, in rs[0]. */
    private static JSONObject state(int handle, String part, int[] rs) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        rs[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        if (rs[0] != RS_OK) {
            return null;
        }
        JSONObject state = slave.getJSONObject("state");
        if (state.getJSONObject(part) == null) {
            state.put(part, new JSONObject());
        }
        return state.getJSONObject(part);
    }

    /** 开关锁 (ctrl 1) 或布防 (ctrl 2). */
    @Implementation
    protected static int jniCtrlBolt(int handle, byte ctrl, boolean value) {
        if (ctrl != ClibBoltStat.RDL_CTRL_LOCK && ctrl != ClibBoltStat.RDL_CTRL_GUARD) {
            return RS_PARAM_INVALID;
        }
        int[] rs = new int[1];
        JSONObject stat = state(handle, "mStat", rs);
        if (stat != null) {
            stat.put(ctrl == ClibBoltStat.RDL_CTRL_LOCK ? "mLockOpen" : "mIsGuard", value);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    /** Wi-Fi开锁 (ctrlType 1) 或关锁 (ctrlType 2) 时段: enabled or not, from hour master to hour length. */
    @Implementation
    protected static int jniCtrlWiFiLock(int handle, byte ctrlType, boolean enable, byte master, byte length) {
        if (ctrlType != ClibBoltWiFi.RDL_CTRL_UNLOCK && ctrlType != ClibBoltWiFi.RDL_CTRL_LOCK) {
            return RS_PARAM_INVALID;
        }
        int[] rs = new int[1];
        JSONObject wifi = state(handle, "mWiFi", rs);
        if (wifi != null) {
            String on = ctrlType == ClibBoltWiFi.RDL_CTRL_UNLOCK ? "On" : "Off";
            wifi.put("mWiFi" + on + "Enable", enable);
            wifi.put("mWiFi" + on + "StartHour", master);
            wifi.put("mWiFi" + on + "EndHour", length);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    @Implementation
    protected static int jniCtrlUnLockTimeout(int handle, boolean enable, short second) {
        int[] rs = new int[1];
        JSONObject stat = state(handle, "mStat", rs);
        if (stat != null) {
            stat.put("mUnlockTimeoutEnable", enable);
            stat.put("mUnlockTimeout", second);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    /** 遥控器: its name and state (1 in use, 2 lost) are set; state 3 deletes it. */
    @Implementation
    protected static int jniCtrlController(int handle, String ctrlJsonName, ClibBoltController ctrl) {
        int[] rs = new int[1];
        JSONObject stat = state(handle, "mStat", rs);
        JSONArray controllers = stat == null ? null
                : ShadowMcbGwDev.findSlave(handle).getJSONObject("state").getJSONArray("mControllers");
        for (int i = 0; controllers != null && i < controllers.size(); i++) {
            JSONObject c = controllers.getJSONObject(i);
            if (c.getByteValue("mId") == ctrl.mId) {
                if (ctrl.mState == ClibBoltController.CTRL_STAT_DEL) {
                    controllers.remove(i);
                } else {
                    c.put("mState", ctrl.mState);
                    c.put("mName", ctrl.mName);
                }
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
                return RS_OK;
            }
        }
        return stat == null ? rs[0] : RS_PARAM_INVALID;
    }
}
