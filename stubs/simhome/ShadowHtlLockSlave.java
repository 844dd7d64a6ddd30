package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.dev.HtlLockSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's door-lock part (the locks behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link HtlLockSlave}: a lock of the simulated home of
 * {@link ShadowClib} (a gateway's slave, see {@link ShadowMcbGwDev}) checks the admin password
 * against its "password"; a control changes its state there (state.mStat: ClibHtlLockStat,
 * mSetPin: ClibHtlLockSetPin, mNotifyStat: ClibNoticeStat[], mUserManage: ClibUserManage[]) and
 * reports the lock's result event (HtlLockEventMapper: 1218 to 1240) or event 4 (device info
 * changed) for the lock. A lock answers while it and its gateway are online.
 */
@Implements(HtlLockSlave.class)
public class ShadowHtlLockSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK事件: 登录成功/失败, 改名, 改图标, 绑定, 解绑, 通知设置成功, 临时密码设置成功, 开锁成功, 查询密码成功 */
    private static final int EVENT_LOGIN_OK = 1218;
    private static final int EVENT_LOGIN_FAIL = 1219;
    private static final int EVENT_SET_NAME_OK = 1220;
    private static final int EVENT_SET_PIC_OK = 1222;
    private static final int EVENT_SET_BIND_OK = 1224;
    private static final int EVENT_SET_UNBIND_OK = 1226;
    private static final int EVENT_SET_NOTICE_OK = 1228;
    private static final int EVENT_SET_PIN_OK = 1237;
    private static final int EVENT_OPEN_LOCK_OK = 1239;
    private static final int EVENT_QUERY_PIN_OK = 1240;
    /** ClibHtlLockStat.ACT_*: 音量, 语言, 远程开锁, 查询密码 */
    private static final int ACT_SET_VOLUME = 100;
    private static final int ACT_SET_LANGUAGE = 101;
    private static final int ACT_OPEN_LOCK = 102;
    private static final int ACT_QUERY_PIN = 103;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_INVALID_PARAM = 5;

    /** The lock's state while it answers, else null (see {@link #check}). */
    private static JSONObject state(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave != null && ShadowMcbGwDev.isOnline(slave) ? slave.getJSONObject("state") : null;
    }

    private static int check(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null ? RS_NOT_FOUND : ShadowMcbGwDev.isOnline(slave) ? RS_OK : RS_OFFLINE;
    }

    /** The lock's user (key) with that index, or null. */
    private static JSONObject user(JSONObject state, int index) {
        JSONArray users = state.getJSONArray("mUserManage");
        for (int i = 0; users != null && i < users.size(); i++) {
            if (users.getJSONObject(i).getIntValue("mIndex") == index) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sets a field of the lock's user and reports the event; an unknown user is refused. */
    private static int setUser(int handle, int index, String field, Object value, int event) {
        JSONObject state = state(handle);
        JSONObject user = state == null ? null : user(state, index);
        if (user == null) {
            return state == null ? check(handle) : RS_INVALID_PARAM;
        }
        user.put(field, value);
        ShadowClib.report(event, handle, 0);
        return RS_OK;
    }

    /** 管理员登录: the lock answers whether the password is its admin password. */
    @Implementation
    protected static int jniLoginAdmin(int handle, String pwd) {
        int rs = check(handle);
        if (rs == RS_OK) {
            boolean ok = ShadowMcbGwDev.findSlave(handle).getString("password").equals(pwd);
            // the lock answers after the call has returned (the app shows its wait dialog first)
            new Handler(Looper.getMainLooper()).post(
                    () -> ShadowClib.report(ok ? EVENT_LOGIN_OK : EVENT_LOGIN_FAIL, handle, 0));
        }
        return rs;
    }

    @Implementation
    protected static int jniCtrlSample(int handle, byte groupId, int ope) {
        JSONObject state = state(handle);
        if (state == null) {
            return check(handle);
        }
        switch (groupId) {
            case ACT_SET_VOLUME:
            case ACT_SET_LANGUAGE:
                state.getJSONObject("mStat").put(groupId == ACT_SET_VOLUME ? "mVolume" : "mLanguage", ope);
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
                return RS_OK;
            case ACT_OPEN_LOCK:
                ShadowClib.report(EVENT_OPEN_LOCK_OK, handle, 0);
                return RS_OK;
            case ACT_QUERY_PIN:
                // the lock tells its last temporary password, if it has one
                if (state.getJSONObject("mSetPin") != null) {
                    ShadowClib.report(EVENT_QUERY_PIN_OK, handle, 0);
                }
                return RS_OK;
            default:
                return RS_INVALID_PARAM;
        }
    }

    /** 临时密码: the lock keeps it (its period in minutes, its uses and the digits). */
    @Implementation
    protected static int jniCtrlSetPin(int handle, String desc, ClibHtlLockSetPin param) {
        JSONObject state = state(handle);
        if (state == null) {
            return check(handle);
        }
        JSONObject pin = new JSONObject();
        pin.put("mRemainTime", param.mRemainTime);
        pin.put("mRemainCount", param.mRemainCount);
        pin.put("mPwd", param.mPwd);
        state.put("mSetPin", pin);
        ShadowClib.report(EVENT_SET_PIN_OK, handle, 0);
        return RS_OK;
    }

    /** 通知设置: flag bits 0-3 the notice type, bit 4 on. */
    @Implementation
    protected static int jniCtrlSetNotice(int handle, String desc, ClibNoticeParam param) {
        JSONObject state = state(handle);
        if (state == null) {
            return check(handle);
        }
        JSONArray notices = state.getJSONArray("mNotifyStat");
        for (int i = 0; notices != null && i < notices.size(); i++) {
            if (notices.getJSONObject(i).getIntValue("mType") == (param.mNoticeFlag & 0x0f)) {
                notices.getJSONObject(i).put("mSupportRemind", (param.mNoticeFlag & 0x10) != 0);
                ShadowClib.report(EVENT_SET_NOTICE_OK, handle, 0);
                return RS_OK;
            }
        }
        return RS_INVALID_PARAM;
    }

    @Implementation
    protected static int jniCtrlUserName(int handle, String desc, ClibSetNameParam param) {
        return setUser(handle, param.mIndex, "mName", param.mUserName, EVENT_SET_NAME_OK);
    }

    @Implementation
    protected static int jniCtrlUserPic(int handle, String desc, ClibSetPicParam param) {
        return setUser(handle, param.mIndex, "mPicId", param.mPicId, EVENT_SET_PIC_OK);
    }

    /** 绑定: the key (child) joins the user (index). */
    @Implementation
    protected static int jniCtrlSetBind(int handle, String desc, ClibBindParam param) {
        return setUser(handle, param.mChildIndex, "mParentIndex", (int) param.mIndex, EVENT_SET_BIND_OK);
    }

    /** 解绑: the key stands alone again. */
    @Implementation
    protected static int jniCtrlSetUnbind(int handle, String desc, ClibBindParam param) {
        return setUser(handle, param.mChildIndex, "mParentIndex", (int) param.mChildIndex, EVENT_SET_UNBIND_OK);
    }

    /** 用户开门提醒: reported as the lock's notice setting. */
    @Implementation
    protected static int jniCtrlUserSetRemind(int handle, short userIndex, boolean set) {
        return setUser(handle, userIndex, "mStatReminder", set, EVENT_SET_NOTICE_OK);
    }
}
