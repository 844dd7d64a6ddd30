package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.hlslock.dev.HlsLockSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's smart-lock part (the lock behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link HlsLockSlave}: the lock is a gateway's sub-device
 * of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mStat:
 * ClibHlsLockStat fields), its users and their keys (state.mUsers: ClibHlsLockUser fields) and
 * its unlock records ("history", newest first: ClibHlsLockHistory fields). A state query reports
 * event 4 (device info changed); a setting or a key freeze changes that state and reports event
 * 4; a history query puts the records asked for in state.mHisItems and reports 2039 (history
 * items arrived, the app's 1724).
 */
@Implements(HlsLockSlave.class)
public class ShadowHlsLockSlave {
    /** SDK事件: 设备信息变化, 开锁记录返回 (CommUeEventMapper: 1724) */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_HIS_ITEM = 2039;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    /** The lock's entry while it answers: RS_NOT_FOUND or RS_OFFLINE otherwise, in rs[0]. */
    private static JSONObject lock(int handle, int[] rs) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        rs[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        return rs[0] == RS_OK ? slave : null;
    }

    private static int setStat(int handle, String field, Object value) {
        int[] rs = new int[1];
        JSONObject slave = lock(handle, rs);
        if (slave != null) {
            slave.getJSONObject("state").getJSONObject("mStat").put(field, value);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    @Implementation
    protected static int jniQueryState(int handle) {
        int[] rs = new int[1];
        if (lock(handle, rs) != null) {
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        return rs[0];
    }

    @Implementation
    protected static int jniQueryHistory(int handle, short offset, byte count) {
        int[] rs = new int[1];
        JSONObject slave = lock(handle, rs);
        if (slave != null) {
            JSONArray history = slave.getJSONArray("history");
            JSONArray items = new JSONArray();
            for (int i = offset; history != null && i < offset + count && i < history.size(); i++) {
                items.add(history.get(i));
            }
            slave.getJSONObject("state").put("mHisItems", items);
            ShadowClib.report(EVENT_HIS_ITEM, handle, 0);
        }
        return rs[0];
    }

    @Implementation
    protected static int jniSetUnlockPushEnable(int handle, boolean enable) {
        return setStat(handle, "mUnlockPushEnable", enable);
    }

    @Implementation
    protected static int jniSetVolume(int handle, byte volume) {
        return setStat(handle, "mVolume", volume);
    }

    @Implementation
    protected static int jniSetLanguage(int handle, byte language) {
        return setStat(handle, "mLanguage", language);
    }

    @Implementation
    protected static int jniSetDoorbellPushEnable(int handle, boolean enable) {
        return setStat(handle, "mDoorBellPushEnable", enable);
    }

    @Implementation
    protected static int jniSetAutoLock(int handle, boolean enable) {
        return setStat(handle, "mAutoLock", enable);
    }

    @Implementation
    protected static int jniSetUnlockHoldTime(int handle, byte time) {
        return setStat(handle, "mUnlockHoldTime", time);
    }

    /** 冻结/解冻: op 1 freezes, 0 unfreezes the user's keys of that type. */
    @Implementation
    protected static int jniFreezeUser(int handle, short id, byte type, byte op) {
        int[] rs = new int[1];
        JSONObject slave = lock(handle, rs);
        JSONArray users = slave == null ? null : slave.getJSONObject("state").getJSONArray("mUsers");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            JSONArray keys = user.getJSONArray("mKeys");
            for (int k = 0; user.getShortValue("mId") == id && keys != null && k < keys.size(); k++) {
                if (keys.getJSONObject(k).getByteValue("mKeyType") == type) {
                    keys.getJSONObject(k).put("mIsFreezed", op == 1);
                    ShadowClib.report(EVENT_DEV_INFO, handle, 0);
                    return RS_OK;
                }
            }
        }
        return slave == null ? rs[0] : RS_PARAM_INVALID;
    }
}
