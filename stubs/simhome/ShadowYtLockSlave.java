package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.ytlock.dev.YtLockSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's door-lock part (the arming door lock behind a gateway),
 * not a rebuild of it. A Robolectric shadow of {@link YtLockSlave}: the lock is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mState:
 * CLibYtLockState fields) and its password ("password", 6 digits). A command the lock takes
 * changes that state and reports the lock's result event (1276..1281, the app's YtEventMapper)
 * and event 4 (device info changed); a refused one reports only its error event.
 */
@Implements(YtLockSlave.class)
public class ShadowYtLockSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK事件: 控制成功, 设置密码成功, 修改密码成功, 控制密码错误, 原密码错误, 未设置密码 */
    private static final int EVENT_CTRL_OK = 1276;
    private static final int EVENT_SET_PWD_OK = 1277;
    private static final int EVENT_MODIFY_PWD_OK = 1278;
    private static final int EVENT_CTRL_PWD_ERR = 1279;
    private static final int EVENT_PWD_ERR = 1280;
    private static final int EVENT_NO_PWD = 1281;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** The lock's entry while it answers: RS_NOT_FOUND or RS_OFFLINE otherwise, in rs[0]. */
    private static JSONObject lock(int handle, int[] rs) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        rs[0] = slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
        return rs[0] == RS_OK ? slave : null;
    }

    private static JSONObject state(JSONObject slave) {
        return slave.getJSONObject("state").getJSONObject("mState");
    }

    private static boolean isPassword(JSONObject slave, int pwd) {
        return String.format("%06d", pwd).equals(slave.getString("password"));
    }

    /** Changes the lock's state and reports it done. */
    private static int done(JSONObject slave, int event, String field, boolean value) {
        state(slave).put(field, value);
        int handle = slave.getIntValue("handle");
        ShadowClib.report(event, handle, 0);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 开关锁: lock true opens the door, with the lock's password; closing needs none. */
    @Implementation
    protected static int jniYtLockCtrl(int devHandle, boolean lock, int pwd) {
        int[] rs = new int[1];
        JSONObject slave = lock(devHandle, rs);
        if (slave == null) {
            return rs[0];
        }
        if (lock && !state(slave).getBooleanValue("mIsSavedPwd")) {
            ShadowClib.report(EVENT_NO_PWD, devHandle, 0);
        } else if (lock && !isPassword(slave, pwd)) {
            ShadowClib.report(EVENT_CTRL_PWD_ERR, devHandle, 0);
        } else {
            done(slave, EVENT_CTRL_OK, "mIsDoorOpen", lock);
        }
        return RS_OK;
    }

    @Implementation
    protected static int jniYtGuardCtrl(int devHandle, boolean guard) {
        int[] rs = new int[1];
        JSONObject slave = lock(devHandle, rs);
        return slave == null ? rs[0] : done(slave, EVENT_CTRL_OK, "mIsGuard", guard);
    }

    @Implementation
    protected static int jniYtCreatePwd(int devHandle, int pwd) {
        int[] rs = new int[1];
        JSONObject slave = lock(devHandle, rs);
        if (slave == null) {
            return rs[0];
        }
        slave.put("password", String.format("%06d", pwd));
        return done(slave, EVENT_SET_PWD_OK, "mIsSavedPwd", true);
    }

    @Implementation
    protected static int jniYtModifyPwd(int devHandle, int oldPwd, int newPwd) {
        int[] rs = new int[1];
        JSONObject slave = lock(devHandle, rs);
        if (slave == null) {
            return rs[0];
        }
        if (!isPassword(slave, oldPwd)) {
            ShadowClib.report(EVENT_PWD_ERR, devHandle, 0);
            return RS_OK;
        }
        slave.put("password", String.format("%06d", newPwd));
        return done(slave, EVENT_MODIFY_PWD_OK, "mIsSavedPwd", true);
    }
}
