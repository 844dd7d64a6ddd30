package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.hmlock.dev.McbHmLockSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's password-lock part (the locks behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbHmLockSlave}: a lock of the simulated home of
 * {@link ShadowClib} (a gateway's slave, see {@link ShadowMcbGwDev}) keeps its admin password
 * ("password"), its users' passwords ("pwds": user id to password) and its state (HmLockInfo
 * fields: mLockUsers, mLastCreateUserId, mTempPwd, mTempPwdTime, mSupportMaxUserNum). An admin
 * login reports 2033 (error 1: wrong password) and lets the app control the lock; a control before
 * it reports 2032 (log in first). A control changes the state, reports event 4 (device info
 * changed) and its result event (CommUeEventMapper: 2034 user added, 2035 password changed, 2036
 * temporary password set; error 0, else the lock's code: 2 no room, 3 the admin's password,
 * 4 the user exists / does not exist, 5 the password is in use). A lock answers while it and its
 * gateway are online.
 */
@Implements(McbHmLockSlave.class)
public class ShadowMcbHmLockSlave {
    /** SDK事件: 设备信息变化, 需要重新登录, 管理员登录, 添加用户, 修改密码, 临时密码 */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_NEED_LOGIN = 2032;
    private static final int EVENT_ADMIN_LOGIN = 2033;
    private static final int EVENT_ADD_USER = 2034;
    private static final int EVENT_MOD_PWD = 2035;
    private static final int EVENT_TEMP_PWD = 2036;
    /** 门锁结果: 成功, 密码错误, 用户已满, 与管理密码相同, 用户已存在/不存在, 密码重复 */
    private static final int ERR_OK = 0;
    private static final int ERR_BAD_PWD = 1;
    private static final int ERR_FULL = 2;
    private static final int ERR_ADMIN_PWD = 3;
    private static final int ERR_USER = 4;
    private static final int ERR_PWD_IN_USE = 5;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_INVALID_PARAM = -5;

    private static int check(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
    }

    /** The lock, when it answers and the app has logged in to it; a lock that answers asks for the login. */
    private static JSONObject admin(int handle) {
        if (check(handle) != RS_OK) {
            return null;
        }
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (!slave.getBooleanValue("login")) {
            ShadowClib.report(EVENT_NEED_LOGIN, handle, 0);
            return null;
        }
        return slave;
    }

    private static JSONArray users(JSONObject slave) {
        JSONObject state = slave.getJSONObject("state");
        if (state.getJSONArray("mLockUsers") == null) {
            state.put("mLockUsers", new JSONArray());
        }
        return state.getJSONArray("mLockUsers");
    }

    /** The lock's valid user with that id, or null. */
    private static JSONObject user(JSONObject slave, int userId) {
        for (Object user : users(slave)) {
            if (((JSONObject) user).getBooleanValue("mValid") && ((JSONObject) user).getIntValue("mUserId") == userId) {
                return (JSONObject) user;
            }
        }
        return null;
    }

    private static JSONObject pwds(JSONObject slave) {
        if (slave.getJSONObject("pwds") == null) {
            slave.put("pwds", new JSONObject());
        }
        return slave.getJSONObject("pwds");
    }

    /** Whether another valid user of the lock opens it with the password. */
    private static boolean pwdInUse(JSONObject slave, String pwd, int userId) {
        for (String id : pwds(slave).keySet()) {
            if (Integer.parseInt(id) != userId && user(slave, Integer.parseInt(id)) != null
                    && pwd.equals(pwds(slave).getString(id))) {
                return true;
            }
        }
        return false;
    }

    /** 管理员登录: the lock answers whether the password is its admin password. */
    @Implementation
    protected static int jniLoginAdmin(int handle, String pwd) {
        int rs = check(handle);
        if (rs == RS_OK) {
            JSONObject slave = ShadowMcbGwDev.findSlave(handle);
            boolean ok = slave.getString("password").equals(pwd);
            slave.put("login", ok);
            ShadowClib.report(EVENT_ADMIN_LOGIN, handle, ok ? ERR_OK : ERR_BAD_PWD);
        }
        return rs;
    }

    /** 新增密码用户: id 0 takes the lowest free id; the lock holds mSupportMaxUserNum users (10 when 0). */
    @Implementation
    protected static int jniAddPwdUser(int handle, byte userId, String pwd) {
        JSONObject slave = admin(handle);
        if (slave == null) {
            return check(handle);
        }
        if (pwd == null || pwd.length() < 6 || pwd.length() > 10) {
            return RS_INVALID_PARAM;
        }
        int free = 1;
        while (user(slave, free) != null) {
            free++;
        }
        final int id = userId == 0 ? free : userId;
        int max = slave.getJSONObject("state").getIntValue("mSupportMaxUserNum") & 0xFF;
        int err = user(slave, id) != null ? ERR_USER : pwdInUse(slave, pwd, id) ? ERR_PWD_IN_USE
                : id > (max == 0 ? 10 : max) ? ERR_FULL : ERR_OK;
        if (err == ERR_OK) {
            users(slave).removeIf(user -> ((JSONObject) user).getIntValue("mUserId") == id);
            JSONObject user = new JSONObject();
            user.put("mValid", true);
            user.put("mUserId", id);
            user.put("mPicId", 0);
            user.put("mName", "");
            users(slave).add(user);
            pwds(slave).put(String.valueOf(id), pwd);
            slave.getJSONObject("state").put("mLastCreateUserId", id);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        ShadowClib.report(EVENT_ADD_USER, handle, err);
        return RS_OK;
    }

    @Implementation
    protected static int jniModUserPwd(int handle, byte userId, String pwd) {
        JSONObject slave = admin(handle);
        if (slave == null) {
            return check(handle);
        }
        int err = user(slave, userId) == null ? ERR_USER : pwdInUse(slave, pwd, userId) ? ERR_PWD_IN_USE : ERR_OK;
        if (err == ERR_OK) {
            pwds(slave).put(String.valueOf(userId), pwd);
        }
        ShadowClib.report(EVENT_MOD_PWD, handle, err);
        return RS_OK;
    }

    /** 临时密码: valid tempTime seconds from now (mTempPwdTime: its end in seconds); 0 clears it. */
    @Implementation
    protected static int jniSetTempPwd(int handle, int tempTime, String adminPwd) {
        JSONObject slave = admin(handle);
        if (slave == null) {
            return check(handle);
        }
        JSONObject state = slave.getJSONObject("state");
        int err = tempTime > 0 && slave.getString("password").equals(adminPwd) ? ERR_ADMIN_PWD : ERR_OK;
        if (err == ERR_OK) {
            state.put("mTempPwd", tempTime > 0 ? adminPwd : "");
            state.put("mTempPwdTime", tempTime > 0 ? System.currentTimeMillis() / 1000 + tempTime : 0);
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        }
        ShadowClib.report(EVENT_TEMP_PWD, handle, err);
        return RS_OK;
    }

    @Implementation
    protected static int jniDelPwdUser(int handle, byte userId) {
        JSONObject slave = admin(handle);
        if (slave == null) {
            return check(handle);
        }
        JSONObject user = user(slave, userId);
        if (user == null) {
            return RS_INVALID_PARAM;
        }
        user.put("mValid", false);
        pwds(slave).remove(String.valueOf(userId));
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
