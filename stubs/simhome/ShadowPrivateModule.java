package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.aprivate.PrivateModule;
import com.galmevo.aprivate.data.ClibAlsDevItem;
import com.galmevo.aprivate.data.ClibAppAlsInfo;
import com.galmevo.aprivate.data.ClibLaServerInfo;
import com.galmevo.aprivate.data.ClibMiscInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the native SDK library's private part (the account's details at the vendor's
 * cloud), not a rebuild of it. A Robolectric shadow of {@link PrivateModule} answering from the
 * simulated home of {@link ShadowClib}: the logged user's name, password and bound e-mail, and the
 * cloud's domain, which is the stand-in cloud on this machine ({@link SimHomeQuery}, started
 * with the module). E-mail binding: a code is mailed to the address (kept in the stand-in's
 * mailbox, {@link #mailTo}), and the address is bound once the code comes back; unbinding. The
 * diagnostics (ALS) list the home's devices as the SDK sees them.
 */
@Implements(PrivateModule.class)
public class ShadowPrivateModule {
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    /** SDK事件: 验证码已发送, 发送失败, 邮箱相同, 邮箱已被绑定, 验证成功, 验证码错误, 绑定信息, 解绑成功 */
    private static final int EVENT_VCODE_SENT = 2175;
    private static final int EVENT_VCODE_FAIL = 2176;
    private static final int EVENT_SAME_EMAIL = 2177;
    private static final int EVENT_EMAIL_BOUND = 2178;
    private static final int EVENT_VCODE_OK = 2179;
    private static final int EVENT_VCODE_BAD = 2180;
    private static final int EVENT_BOUND_INFO = 2182;
    private static final int EVENT_UNBOUND = 2186;
    private static final long CLOUD_DELAY_MS = 100;
    /** The code last mailed to each address. */
    private static final Map<String, Integer> MAILBOX = new ConcurrentHashMap<>();

    /** The code that the vendor's cloud last mailed to the address, or null. */
    public static Integer mailTo(String email) {
        return MAILBOX.get(email);
    }

    private static void answer(int event) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> ShadowClib.report(event, 0, 0), CLOUD_DELAY_MS);
    }

    @Implementation
    protected static int jniInitModule() {
        SimHomeQuery.address();
        return RS_OK;
    }

    @Implementation
    protected static int jniGetMiscInfo(String className, ClibMiscInfo info) {
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        info.mDoname = SimHomeQuery.address();
        if (user != null) {
            info.mUsername = user.getString("user");
            info.mPasswd = user.getString("password");
            info.mEmail = user.getString("email");
        }
        return RS_OK;
    }

    /** 请求验证码: mailed to an address that no user has bound yet. */
    @Implementation
    protected static int jniUserBoundVcodeRequest(byte isPhone, byte lang, String appName, String email) {
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        if (user == null) {
            answer(EVENT_VCODE_FAIL);
            return RS_OK;
        }
        for (JSONObject other : ShadowCmntyUserInfo.users()) {
            if (email.equalsIgnoreCase(other.getString("email"))) {
                answer(other == user ? EVENT_SAME_EMAIL : EVENT_EMAIL_BOUND);
                return RS_OK;
            }
        }
        int code = 100000 + new SecureRandom().nextInt(900000);
        JSONObject pending = new JSONObject();
        pending.put("email", email);
        pending.put("code", code);
        user.put("vcode", pending);
        MAILBOX.put(email, code);
        answer(EVENT_VCODE_SENT);
        return RS_OK;
    }

    /** 校验验证码: the right code binds the address it was mailed to. */
    @Implementation
    protected static int jniUserBoundVcodeValidate(int code) {
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        JSONObject pending = user == null ? null : user.getJSONObject("vcode");
        if (pending == null || pending.getIntValue("code") != code) {
            answer(EVENT_VCODE_BAD);
            return RS_OK;
        }
        user.put("email", pending.getString("email"));
        user.remove("vcode");
        answer(EVENT_VCODE_OK);
        return RS_OK;
    }

    @Implementation
    protected static int jniUserBoundInfoQuery(byte isPhone) {
        answer(EVENT_BOUND_INFO);
        return RS_OK;
    }

    @Implementation
    protected static int jniUnboundUserInfo(byte isPhone) {
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        if (user != null) {
            user.remove("email");
            answer(EVENT_UNBOUND);
        }
        return RS_OK;
    }

    /** 局域网服务器: the server domain that the app last chose ("laServer"), none before. */
    @Implementation
    protected static int jniUpdateLaServerInfo(String className, ClibLaServerInfo info) {
        info.mServerName = ShadowClib.home().getString("laServer");
        return RS_OK;
    }

    @Implementation
    protected static int jniResetLaServerDoname(String doname) {
        if (doname == null || doname.trim().isEmpty()) {
            return RS_NOT_FOUND;
        }
        ShadowClib.home().put("laServer", doname);
        return RS_OK;
    }

    /** 诊断信息: the devices logged in to the app, connected or not. */
    @Implementation
    protected static int jniUpdateAlsInfo(String className, ClibAppAlsInfo als) {
        List<ClibAlsDevItem> items = new ArrayList<>();
        for (JSONObject dev : ShadowClib.devices()) {
            if (dev.getBooleanValue("added")) {
                ClibAlsDevItem item = new ClibAlsDevItem();
                item.mSn = dev.getLongValue("sn");
                item.mStatus = (byte) (dev.getBooleanValue("online") ? ClibAlsDevItem.CS_ESTABLISH : ClibAlsDevItem.CS_LOGIN_ERR);
                item.mSubType = dev.getJSONObject("type").getByteValue("mSubtype");
                item.mExtType = dev.getJSONObject("type").getByteValue("mExttype");
                items.add(item);
            }
        }
        als.mDevItems = items.toArray(new ClibAlsDevItem[0]);
        return RS_OK;
    }
}
