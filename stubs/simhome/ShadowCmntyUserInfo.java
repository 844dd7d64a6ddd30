package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyDict;
import com.galmevo.community.data.ClibCmntyDictItem;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.ClibCmntyUserInfo;
import com.galmevo.community.data.ClibServerNotify;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.data.ClibDevDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the native SDK library's community part (the vendor's account and family cloud),
 * not a rebuild of it. A Robolectric shadow of {@link CmntyUserInfo} answering from the simulated
 * home of {@link ShadowClib} (stubs/home.json): "account" (user, password, id, nickname, role,
 * logged), the other users ("users": a member's, and those registered at run time) and
 * "families" (ClibCmnty fields by name; a user's families are those that list the user's id among
 * their members). Changes are
 * reported through ShareData.sClibEventDispatcher.procEvent as the native library does; the cloud's
 * answers to account requests come shortly after the call.
 * <p>
 * Account part: user info, login, logout, register, password, nickname and portrait (role).
 * Family part: create, rename, delete, members (level 0: still to be verified, so not yet in the
 * family for himself), verification, the families' records (mHomeHis), invitation codes, joining,
 * the family's dictionary (the names users give, set or deleted and reported changed).
 */
@Implements(CmntyUserInfo.class)
public class ShadowCmntyUserInfo {
    /** SDK事件: 全部社区信息, 用户创建失败/成功, 登录失败/成功, 退出登录, 密码修改成功/失败, 昵称修改成功/失败, 角色修改成功 */
    static final int EVENT_INFO_ALL = 2101;
    private static final int EVENT_USER_CREATE_FAIL = 2120;
    private static final int EVENT_USER_CREATE_OK = 2121;
    private static final int EVENT_LOGIN_FAIL = 2122;
    private static final int EVENT_LOGIN_OK = 2123;
    private static final int EVENT_LOGOUT_OK = 2125;
    private static final int EVENT_PWD_OK = 2130;
    private static final int EVENT_PWD_FAIL = 2131;
    private static final int EVENT_NICKNAME_OK = 2198;
    private static final int EVENT_NICKNAME_FAIL = 2199;
    private static final int EVENT_ROLE_OK = 2200;
    /** 登录、注册错误码 (CmntyEventMapper.mapLnkgLoginErrNo): 账号已存在, 账号不存在, 密码错误 */
    private static final int ERR_USER_EXIST = 1;
    private static final int ERR_USER_NOT_EXIST = 4;
    private static final int ERR_BAD_PASSWD = 8;
    private static final int RS_OK = 0;
    private static final int RS_FAIL = 1;
    private static final long CLOUD_DELAY_MS = 100;
    /** SDK事件: 家庭设备列表变化, 家庭添加设备失败 (错误码: 设备密码错误) */
    private static final int EVENT_CMNTY_DEVS = 2105;
    private static final int EVENT_ADD_DEV_FAIL = 2104;
    private static final int ERR_DEV_BAD_PASSWD = 3;
    private static final int RS_NOT_FOUND = 2;

    /** The account, then the users registered since the home was read. */
    static List<JSONObject> users() {
        JSONObject home = ShadowClib.home();
        List<JSONObject> users = new ArrayList<>();
        users.add(home.getJSONObject("account"));
        if (home.containsKey("users")) {
            for (Object user : home.getJSONArray("users")) {
                users.add((JSONObject) user);
            }
        }
        return users;
    }

    static JSONObject findUser(String name) {
        for (JSONObject user : users()) {
            if (user.getString("user").equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** The user logged in, or null. */
    static JSONObject loggedUser() {
        for (JSONObject user : users()) {
            if (user.getBooleanValue("logged")) {
                return user;
            }
        }
        return null;
    }

    /** The families that list the user among their members (a member still to be verified, level 0, not). */
    static List<JSONObject> families(JSONObject user) {
        List<JSONObject> families = new ArrayList<>();
        for (Object family : ShadowClib.home().getJSONArray("families")) {
            for (Object member : ((JSONObject) family).getJSONArray("mMembers")) {
                if (((JSONObject) member).getIntValue("mId") == user.getIntValue("id")
                        && ((JSONObject) member).getIntValue("mLevel") > 0) {
                    families.add((JSONObject) family);
                    break;
                }
            }
        }
        return families;
    }

    static ClibCmnty cmnty(JSONObject family) {
        return cmnty(family, new ClibCmnty());
    }

    static ClibCmnty cmnty(JSONObject family, ClibCmnty target) {
        ClibCmnty cmnty = ShadowClib.fill(target, family);
        int firstId = ShadowClib.home().getJSONArray("families").getJSONObject(0).getIntValue("mId");
        List<ClibDevDigest> digests = new ArrayList<>();
        for (JSONObject dev : ShadowClib.devices()) {
            int familyId = dev.containsKey("family") ? dev.getIntValue("family") : firstId;
            if (dev.getBooleanValue("added") && familyId == cmnty.mId) {
                digests.add(ShadowClib.digest(dev));
            }
        }
        cmnty.mWifiDevDigests = digests.toArray(new ClibDevDigest[0]);
        return cmnty;
    }

    /** 未登录时是弱用户 (no account, no family). */
    static ClibCmntyUserInfo userInfo(JSONObject user, ClibCmntyUserInfo info) {
        info.mWeakUser = user == null;
        info.mUserId = user == null ? 0 : user.getIntValue("id");
        info.mAccountName = user == null ? null : user.getString("user");
        info.mUserNickName = user == null ? null : user.getString("nickname");
        info.mRoldId = user == null ? 0 : user.getByteValue("role");
        return info;
    }

    static void report(int event, int error) {
        ShadowClib.report(event, 0, error);
    }

    /** The cloud's answer to an account request comes after the native call has returned. */
    private static void answer(int event, int error) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> report(event, error), CLOUD_DELAY_MS);
    }

    /** 登录成功: the user's families, then the devices' logins. */
    private static void answerLogin() {
        answer(EVENT_LOGIN_OK, 0);
        answer(EVENT_INFO_ALL, 0);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (JSONObject dev : ShadowClib.devices()) {
                if (dev.getBooleanValue("added")) {
                    ShadowClib.reportLogin(dev);
                }
            }
        }, CLOUD_DELAY_MS);
    }

    /** SDK启动: the user remembered as logged in is logged in again, reported as a login is, before the devices log in. */
    static void restoreLogin() {
        if (loggedUser() != null) {
            report(EVENT_LOGIN_OK, 0);
            report(EVENT_INFO_ALL, 0);
        }
    }

    private static void setMembers(int userId, String key, Object value) {
        for (Object family : ShadowClib.home().getJSONArray("families")) {
            for (Object member : ((JSONObject) family).getJSONArray("mMembers")) {
                if (((JSONObject) member).getIntValue("mId") == userId) {
                    ((JSONObject) member).put(key, value);
                }
            }
        }
    }

    /**
     * 找回密码 (the cloud's /cgi-bin/linkuser, mode resetpasswd): the new password would go to the
     * user's bound e-mail, which the stand-in cannot send. Result 0 done, 1 wrong parameters, 2 the
     * e-mail is not the user's.
     */
    static JSONObject resetPassword(Map<String, String> params) {
        JSONObject reply = new JSONObject();
        JSONObject user = findUser(String.valueOf(params.get("user_name")));
        if (!"resetpasswd".equals(params.get("mode")) || params.get("contacts") == null) {
            reply.put("result", 1);
        } else {
            reply.put("result", user != null && params.get("contacts").equals(user.getString("email")) ? 0 : 2);
        }
        return reply;
    }

    @Implementation
    protected static int jniUpdate(String className, CmntyUserInfo out) {
        JSONObject user = loggedUser();
        out.mUserInfo = userInfo(user, new ClibCmntyUserInfo());
        List<ClibCmnty> cmntys = new ArrayList<>();
        if (user != null) {
            for (JSONObject family : families(user)) {
                cmntys.add(cmnty(family));
            }
        }
        out.mCommunities = cmntys.toArray(new ClibCmnty[0]);
        return RS_OK;
    }

    @Implementation
    protected static int jniUpdateCmntyUserInfo(String className, ClibCmntyUserInfo info) {
        userInfo(loggedUser(), info);
        return RS_OK;
    }

    @Implementation
    protected static boolean jniUserPwdVerify(String userName, String pwd) {
        JSONObject user = findUser(userName);
        return user != null && user.getString("password").equals(pwd);
    }

    @Implementation
    protected static int jniUserLogin(String userName, String pwd) {
        JSONObject user = findUser(userName);
        if (user == null || !user.getString("password").equals(pwd)) {
            answer(EVENT_LOGIN_FAIL, user == null ? ERR_USER_NOT_EXIST : ERR_BAD_PASSWD);
            return RS_OK;
        }
        for (JSONObject other : users()) {
            other.put("logged", other == user);
        }
        answerLogin();
        return RS_OK;
    }

    @Implementation
    protected static int jniUserRelogin() {
        JSONObject user = loggedUser();
        if (user == null) {
            return RS_FAIL;
        }
        answerLogin();
        return RS_OK;
    }

    @Implementation
    protected static int jniUserLogout(String name) {
        for (JSONObject user : users()) {
            user.put("logged", false);
        }
        answer(EVENT_LOGOUT_OK, 0);
        answer(EVENT_INFO_ALL, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniUserCreate(String userName, String pwd) {
        return jniUserCreateExt(userName, pwd, "");
    }

    @Implementation
    protected static int jniUserCreateExt(String userName, String pwd, String nickName) {
        if (findUser(userName) != null) {
            answer(EVENT_USER_CREATE_FAIL, ERR_USER_EXIST);
            return RS_OK;
        }
        JSONObject home = ShadowClib.home();
        if (!home.containsKey("users")) {
            home.put("users", new JSONArray());
        }
        JSONObject user = new JSONObject();
        user.put("user", userName);
        user.put("password", pwd);
        user.put("nickname", nickName);
        user.put("id", home.getJSONObject("account").getIntValue("id") + users().size());
        home.getJSONArray("users").add(user);
        answer(EVENT_USER_CREATE_OK, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniUserModifyPwd(String newPwd, String oldPwd) {
        JSONObject user = loggedUser();
        if (user == null || !user.getString("password").equals(oldPwd)) {
            answer(EVENT_PWD_FAIL, 0);
        } else {
            user.put("password", newPwd);
            answer(EVENT_PWD_OK, 0);
        }
        return RS_OK;
    }

    @Implementation
    protected static int jniUserModifyNickName(String nick) {
        JSONObject user = loggedUser();
        if (user == null) {
            answer(EVENT_NICKNAME_FAIL, 0);
            return RS_OK;
        }
        user.put("nickname", nick);
        setMembers(user.getIntValue("id"), "mName", nick);
        answer(EVENT_NICKNAME_OK, 0);
        answer(EVENT_INFO_ALL, 0);
        return RS_OK;
    }

    /** 用户头像 (角色): the user's and the user's member entries. */
    @Implementation
    protected static int jniUserModifyRole(byte role) {
        JSONObject user = loggedUser();
        if (user == null) {
            return RS_FAIL;
        }
        user.put("role", role);
        setMembers(user.getIntValue("id"), "mRoleId", role);
        answer(EVENT_ROLE_OK, 0);
        answer(EVENT_INFO_ALL, 0);
        return RS_OK;
    }

    /** 当前家庭: the one set active (active, a family id), else the logged user's first. */
    static JSONObject activeFamily() {
        JSONObject user = loggedUser();
        List<JSONObject> families = user == null ? new ArrayList<JSONObject>() : families(user);
        for (JSONObject family : families) {
            if (family.getIntValue("mId") == ShadowClib.home().getIntValue("active")) {
                return family;
            }
        }
        return families.isEmpty() ? null : families.get(0);
    }

    @Implementation
    protected static int jniCmntySetActive(int cmntyId) {
        ShadowClib.home().put("active", cmntyId);
        return RS_OK;
    }

    /**
     * 设备加入当前家庭: the device logs in to the app as a device of the active family, which
     * reports its new device list.
     */
    static void addToFamily(JSONObject dev, JSONObject family) {
        dev.put("added", true);
        dev.put("family", family.getIntValue("mId"));
        ShadowClib.report(EVENT_CMNTY_DEVS, family.getIntValue("mHandle"), 0);
        ShadowClib.reportLogin(dev);
    }

    /** 配网后添加设备 (ssid: the device's sn): the password is checked against the device's. */
    @Implementation
    protected static int jniConfAddWifiDev(String ssid, String pwd) {
        JSONObject dev = ShadowClib.findDev(ssid);
        JSONObject family = activeFamily();
        if (dev == null || family == null) {
            return RS_NOT_FOUND;
        }
        if (dev.getBooleanValue("added")) {
            return RS_FAIL;
        }
        if (!dev.getString("password").equals(pwd)) {
            ShadowClib.report(EVENT_ADD_DEV_FAIL, family.getIntValue("mHandle"), ERR_DEV_BAD_PASSWD);
            return RS_OK;
        }
        addToFamily(dev, family);
        return RS_OK;
    }

    /**
     * 扫码安全添加 (a 4G gateway's sn, through the server): a device on its own mobile link
     * (cellular) joins the family.
     */
    @Implementation
    protected static int jniScanSafeAddDev(int handle, int cmntyId, long sn) {
        JSONObject dev = ShadowClib.findDev(String.valueOf(sn));
        JSONObject family = myFamily("mId", cmntyId);
        if (dev == null || family == null || !dev.getBooleanValue("cellular")) {
            return RS_NOT_FOUND;
        }
        if (dev.getBooleanValue("added")) {
            return RS_FAIL;
        }
        addToFamily(dev, family);
        return RS_OK;
    }

    /** 从家庭删除设备: it leaves the app, and stays on the home Wi-Fi. */
    @Implementation
    protected static int jniCmntyDelWifiDev(int handle, int cmntyId, long sn, boolean force) {
        JSONObject dev = ShadowClib.findDev(String.valueOf(sn));
        if (dev == null || !dev.getBooleanValue("added")
                || (dev.containsKey("family") && dev.getIntValue("family") != cmntyId)) {
            return RS_NOT_FOUND;
        }
        dev.put("added", false);
        dev.put("lan", true);
        ShadowClib.report(EVENT_CMNTY_DEVS, handle, 0);
        return RS_OK;
    }

    // ---- 家庭: create, edit, members, verification, invitation ----

    /**
     * SDK事件 (家庭): 家庭信息变化, 删除失败, 加入成功, 成员等级修改失败, 成员删除失败, 创建失败, 已是成员, 邀请码,
     * 改名失败, 创建成功, 家庭被回收 (error: its id), 邀请码无效, 邀请码请求失败, 等待审核
     */
    private static final int EVENT_CMNTY_INFO = 2102;
    private static final int EVENT_CMNTY_DEL_FAIL = 2103;
    private static final int EVENT_JOIN_OK = 2107;
    private static final int EVENT_MEMBER_EDIT_FAIL = 2108;
    private static final int EVENT_MEMBER_DEL_FAIL = 2109;
    private static final int EVENT_CREATE_FAIL = 2110;
    private static final int EVENT_JOIN_ALREADY = 2111;
    private static final int EVENT_SHARE_CODE = 2113;
    private static final int EVENT_NAME_EDIT_FAIL = 2116;
    private static final int EVENT_CREATE_OK = 2117;
    private static final int EVENT_RECYCLED = 2118;
    private static final int EVENT_JOIN_BAD_CODE = 2119;
    private static final int EVENT_SHARE_CODE_FAIL = 2134;
    private static final int EVENT_WAIT_VERIFY = 2192;
    private static final int RS_NOT_LOGIN = -4;

    /** The logged user's family whose key (mId, mHandle) has the value, else null. */
    private static JSONObject myFamily(String key, int value) {
        JSONObject user = loggedUser();
        for (JSONObject family : user == null ? new ArrayList<JSONObject>() : families(user)) {
            if (family.getIntValue(key) == value) {
                return family;
            }
        }
        return null;
    }

    private static JSONObject member(JSONObject family, int userId) {
        for (Object member : family.getJSONArray("mMembers")) {
            if (((JSONObject) member).getIntValue("mId") == userId) {
                return (JSONObject) member;
            }
        }
        return null;
    }

    private static int myLevel(JSONObject family) {
        return member(family, loggedUser().getIntValue("id")).getIntValue("mLevel");
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static JSONObject newMember(JSONObject user, int level) {
        JSONObject member = new JSONObject();
        member.put("mId", user.getIntValue("id"));
        member.put("mName", user.getString("nickname"));
        member.put("mLevel", level);
        member.put("mRoleId", user.getIntValue("role"));
        member.put("mJoinTime", now());
        member.put("mLoginTime", now());
        return member;
    }

    /** 家庭记录: a member still to be verified joined (as user or admin) or was refused. */
    private static void addHistory(JSONObject family, JSONObject member, int type) {
        JSONObject inviter = member(family, member.getIntValue("mInviterId"));
        JSONObject his = new JSONObject();
        his.put("mType", type);
        his.put("mUserRoleId", member.getIntValue("mRoleId"));
        his.put("mTime", now());
        his.put("mUserName", member.getString("mName"));
        his.put("mInviteUserName", inviter == null ? "" : inviter.getString("mName"));
        if (!family.containsKey("mHomeHis")) {
            family.put("mHomeHis", new JSONArray());
        }
        family.getJSONArray("mHomeHis").add(his);
    }

    @Implementation
    protected static int jniUpdateCmntyInfo(String className, ClibCmnty out, int cmntyHandle) {
        JSONObject family = myFamily("mHandle", cmntyHandle);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        cmnty(family, out);
        return RS_OK;
    }

    @Implementation
    protected static int jniUpdateCmntyShareCode(ClibCmnty out, int cmntyHandle) {
        JSONObject family = myFamily("mHandle", cmntyHandle);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        out.mShareCode = family.getString("mShareCode");
        return RS_OK;
    }

    /** 创建家庭: I am its creator; the family list comes before the new handle is reported. */
    @Implementation
    protected static int jniCmntyCreate(String name) {
        JSONObject user = loggedUser();
        if (user == null) {
            report(EVENT_CREATE_FAIL, 0);
            return RS_OK;
        }
        int handle = 0x08000000;
        int id = 0;
        JSONArray families = ShadowClib.home().getJSONArray("families");
        for (Object family : families) {
            handle = Math.max(handle, ((JSONObject) family).getIntValue("mHandle"));
            id = Math.max(id, ((JSONObject) family).getIntValue("mId"));
        }
        JSONObject family = new JSONObject();
        family.put("mHandle", handle + 1);
        family.put("mId", id + 1);
        family.put("mName", name);
        family.put("mIsOnline", true);
        family.put("mShareCode", "");
        JSONArray members = new JSONArray();
        members.add(newMember(user, ClibCmntyMember.LEVEL_SU));
        family.put("mMembers", members);
        families.add(family);
        report(EVENT_INFO_ALL, 0);
        ShadowClib.report(EVENT_CREATE_OK, handle + 1, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniCmntyCreateWithType(String name, byte language, byte type) {
        return jniCmntyCreate(name);
    }

    /** 家庭被回收 (deleted, or left), then the family list. */
    private static void reportRecycled(JSONObject family) {
        ShadowClib.report(EVENT_RECYCLED, family.getIntValue("mHandle"), family.getIntValue("mId"));
        report(EVENT_INFO_ALL, 0);
    }

    /** 删除家庭: only its creator deletes it. */
    @Implementation
    protected static int jniCmntyDel(int handle, int cmntyId) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        if (myLevel(family) != ClibCmntyMember.LEVEL_SU) {
            ShadowClib.report(EVENT_CMNTY_DEL_FAIL, family.getIntValue("mHandle"), 0);
            return RS_OK;
        }
        ShadowClib.home().getJSONArray("families").remove(family);
        reportRecycled(family);
        return RS_OK;
    }

    /**
     * 删除成员: I leave (my id; not the creator, who deletes the family), or an admin removes a
     * member below him; a member still to be verified is so refused.
     */
    @Implementation
    protected static int jniCmntyMemberDel(int handle, int cmntyId, int userId) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        JSONObject member = member(family, userId);
        int myLevel = myLevel(family);
        boolean leaving = userId == loggedUser().getIntValue("id");
        if (member == null || (leaving ? myLevel == ClibCmntyMember.LEVEL_SU
                : myLevel < ClibCmntyMember.LEVEL_ADMIN || member.getIntValue("mLevel") >= myLevel)) {
            ShadowClib.report(EVENT_MEMBER_DEL_FAIL, family.getIntValue("mHandle"), 0);
            return RS_OK;
        }
        family.getJSONArray("mMembers").remove(member);
        if (leaving) {
            reportRecycled(family);
            return RS_OK;
        }
        if (member.getIntValue("mLevel") == ClibCmntyMember.LEVEL_NONE) {
            addHistory(family, member, ClibCmntyHomeHis.LHT_REFUSE);
        }
        ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /** 家庭改名: by an admin, to a name that is not blank. */
    @Implementation
    protected static int jniCmntyNameEdit(int handle, int cmntyId, String name) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        if (myLevel(family) < ClibCmntyMember.LEVEL_ADMIN || name == null || name.trim().isEmpty()) {
            ShadowClib.report(EVENT_NAME_EDIT_FAIL, family.getIntValue("mHandle"), 0);
        } else {
            family.put("mName", name);
            ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        }
        return RS_OK;
    }

    // ---- 服务器通知: the cloud's notice to the app's users ("serverNotice", ClibServerNotify fields) ----

    private static final int EVENT_SERVER_MSG = 2150;

    /** The cloud sends a notice (its Chinese and English text), as it does to every logged-in app. */
    public static void serverNotice(String cnMsg, String enMsg) {
        JSONObject notice = new JSONObject();
        notice.put("mCnMsg", cnMsg);
        notice.put("mEnMsg", enMsg);
        ShadowClib.home().put("serverNotice", notice);
        new Handler(Looper.getMainLooper()).post(() -> report(EVENT_SERVER_MSG, 0));
    }

    @Implementation
    protected static int jniGetServerNotify(ClibServerNotify out, String className) {
        ShadowClib.fill(out, ShadowClib.home().getJSONObject("serverNotice"));
        return RS_OK;
    }

    // ---- 标签 (the family's groups: "mLabels", ClibCmntyLabel fields) ----

    /** SDK事件: 标签设置成功/失败, 删除成功/失败, 设备绑定标签成功/失败 */
    private static final int EVENT_LABEL_SET_OK = 2140;
    private static final int EVENT_LABEL_SET_FAIL = 2141;
    private static final int EVENT_LABEL_DEL_OK = 2142;
    private static final int EVENT_LABEL_DEL_FAIL = 2143;
    private static final int EVENT_LABEL_BIND_OK = 2144;
    private static final int EVENT_LABEL_BIND_FAIL = 2145;

    private static JSONArray labels(JSONObject family) {
        if (!family.containsKey("mLabels")) {
            family.put("mLabels", new JSONArray());
        }
        return family.getJSONArray("mLabels");
    }

    private static JSONObject label(JSONObject family, int labelId) {
        for (Object label : labels(family)) {
            if (((JSONObject) label).getIntValue("mId") == labelId) {
                return (JSONObject) label;
            }
        }
        return null;
    }

    /** The family's info changed (its groups re-read), then the group request's answer. */
    private static void reportLabels(JSONObject family, int event) {
        ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        ShadowClib.report(event, family.getIntValue("mHandle"), 0);
    }

    /** 新建 (labId 0: the next free id) or edit a group: its name and devices. */
    @Implementation
    protected static int jniCmntySetLabel(int cmntyId, int labId, String name, long[] sns) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        JSONObject label = labId == 0 ? new JSONObject() : label(family, labId);
        if (label == null || name == null || name.trim().isEmpty()) {
            ShadowClib.report(EVENT_LABEL_SET_FAIL, family.getIntValue("mHandle"), 0);
            return RS_OK;
        }
        if (labId == 0) {
            int id = 1;
            for (Object other : labels(family)) {
                id = Math.max(id, ((JSONObject) other).getIntValue("mId") + 1);
            }
            label.put("mId", id);
            labels(family).add(label);
        }
        label.put("mName", name);
        label.put("mSns", sns == null ? new long[0] : sns);
        reportLabels(family, EVENT_LABEL_SET_OK);
        return RS_OK;
    }

    @Implementation
    protected static int jniCmntyDelLable(int cmntyId, int labId) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        JSONObject label = label(family, labId);
        if (label == null) {
            ShadowClib.report(EVENT_LABEL_DEL_FAIL, family.getIntValue("mHandle"), 0);
        } else {
            labels(family).remove(label);
            ShadowClib.report(EVENT_LABEL_DEL_OK, family.getIntValue("mHandle"), 0);
        }
        return RS_OK;
    }

    /** 设备所属标签: the device is in exactly the groups listed. */
    @Implementation
    protected static int jniCmntyBindDevLabel(int cmntyId, long sn, short[] labelIds) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        for (short id : labelIds) {
            if (label(family, id) == null) {
                ShadowClib.report(EVENT_LABEL_BIND_FAIL, family.getIntValue("mHandle"), 0);
                return RS_OK;
            }
        }
        for (Object item : labels(family)) {
            JSONObject label = (JSONObject) item;
            List<Long> sns = new ArrayList<>();
            for (long other : label.getObject("mSns", long[].class)) {
                if (other != sn) {
                    sns.add(other);
                }
            }
            for (short id : labelIds) {
                if (id == label.getIntValue("mId")) {
                    sns.add(sn);
                }
            }
            long[] kept = new long[sns.size()];
            for (int i = 0; i < kept.length; i++) {
                kept[i] = sns.get(i);
            }
            label.put("mSns", kept);
        }
        reportLabels(family, EVENT_LABEL_BIND_OK);
        return RS_OK;
    }

    /** 成员加入是否需要审核: set by an admin. */
    @Implementation
    protected static int jniCmtyApproval(int cmntyId, boolean approval) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null || myLevel(family) < ClibCmntyMember.LEVEL_ADMIN) {
            return RS_NOT_FOUND;
        }
        family.put("mNeedApproval", approval);
        ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /**
     * 成员等级: an admin makes a member other than the creator a user or an admin; a member still
     * to be verified so joins (审核通过).
     */
    @Implementation
    protected static int jniCmtyEditLevel(int handle, int cmntyId, int uid, byte level, byte roleId, String nick) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        JSONObject member = member(family, uid);
        if (myLevel(family) < ClibCmntyMember.LEVEL_ADMIN || member == null
                || member.getIntValue("mLevel") == ClibCmntyMember.LEVEL_SU
                || (level != ClibCmntyMember.LEVEL_USER && level != ClibCmntyMember.LEVEL_ADMIN)) {
            ShadowClib.report(EVENT_MEMBER_EDIT_FAIL, family.getIntValue("mHandle"), 0);
            return RS_OK;
        }
        boolean verifying = member.getIntValue("mLevel") == ClibCmntyMember.LEVEL_NONE;
        member.put("mLevel", level);
        member.put("mRoleId", roleId);
        if (verifying) {
            addHistory(family, member, level == ClibCmntyMember.LEVEL_ADMIN
                    ? ClibCmntyHomeHis.LHT_2_ADMIN : ClibCmntyHomeHis.LHT_2_USER);
        }
        ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /** 成员备注名: mine, or by an admin another member's. */
    @Implementation
    protected static int jniCmntyMemberEdit(int handle, int cmntyId, int userId, int roleId, String nick) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        JSONObject member = member(family, userId);
        if (member == null || nick == null || nick.trim().isEmpty() || (userId != loggedUser().getIntValue("id")
                && myLevel(family) < ClibCmntyMember.LEVEL_ADMIN)) {
            ShadowClib.report(EVENT_MEMBER_EDIT_FAIL, family.getIntValue("mHandle"), 0);
            return RS_OK;
        }
        member.put("mName", nick);
        ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /** 家庭记录查询 (its callers give the family's id): the records come with the family's info. */
    @Implementation
    protected static int jniCmtyHisLogQuery(int cmntyId) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        ShadowClib.report(EVENT_CMNTY_INFO, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /** 邀请码: in the form that the app's scanner takes for joining a family; qa6 is the inviter. */
    @Implementation
    protected static int jniCmntyShareCodeReq(int handle, int cmntyId) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null) {
            ShadowClib.report(EVENT_SHARE_CODE_FAIL, handle, 0);
            return RS_OK;
        }
        family.put("mShareCode", String.format(Locale.US, "\"v\":\"1\",\"1R\":\"%d\",\"qa6\":\"%d\",\"6yEsLH\":\"%d\"",
                cmntyId, loggedUser().getIntValue("id"), now()));
        ShadowClib.report(EVENT_SHARE_CODE, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /**
     * 扫码加入家庭: the family whose invitation code it is takes me in, at once, or as a member
     * still to be verified when it verifies members.
     */
    @Implementation
    protected static int jniCmntyJoin(int handle, int cmntyId, String shareCode, String nick) {
        JSONObject user = loggedUser();
        if (user == null) {
            return RS_NOT_LOGIN;
        }
        JSONObject family = null;
        for (Object each : ShadowClib.home().getJSONArray("families")) {
            if (!shareCode.isEmpty() && shareCode.equals(((JSONObject) each).getString("mShareCode"))) {
                family = (JSONObject) each;
            }
        }
        if (family == null || member(family, user.getIntValue("id")) != null) {
            ShadowClib.report(family == null ? EVENT_JOIN_BAD_CODE : EVENT_JOIN_ALREADY, handle, 0);
            return RS_OK;
        }
        boolean verify = family.getBooleanValue("mNeedApproval");
        JSONObject member = newMember(user, verify ? ClibCmntyMember.LEVEL_NONE : ClibCmntyMember.LEVEL_USER);
        Matcher inviter = Pattern.compile("\"qa6\":\"(\\d+)\"").matcher(shareCode);
        member.put("mInviterId", inviter.find() ? Integer.parseInt(inviter.group(1)) : 0);
        family.getJSONArray("mMembers").add(member);
        if (verify) {
            ShadowClib.report(EVENT_WAIT_VERIFY, handle, 0);
        } else {
            report(EVENT_INFO_ALL, 0);
            ShadowClib.report(EVENT_JOIN_OK, family.getIntValue("mHandle"), 0);
        }
        return RS_OK;
    }

    // ---- 字典: the names users give, in each family's dictionary (the home's "dicts", by family id) ----

    /** SDK事件: 家庭字典变化; 设备信息变化 */
    private static final int EVENT_DICT_CHANGED = 2163;
    private static final int EVENT_DEV_INFO = 4;

    private static JSONObject dict(JSONObject family) {
        if (ShadowClib.home().getJSONObject("dicts") == null) {
            ShadowClib.home().put("dicts", new JSONObject(true));
        }
        JSONObject dicts = ShadowClib.home().getJSONObject("dicts");
        if (dicts.getJSONObject(family.getString("mId")) == null) {
            dicts.put(family.getString("mId"), new JSONObject(true));
        }
        return dicts.getJSONObject(family.getString("mId"));
    }

    /**
     * 字典设置: the family's dictionary holds the value under the key and is reported changed; a
     * device's key (its sn, then "_key_name") holds its names, so that device (or sub-device) is
     * reported changed too.
     */
    @Implementation
    protected static int jniDictSet(int cmntyId, byte[] key, byte[] value) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null || key == null || value == null) {
            return RS_NOT_FOUND;
        }
        dict(family).put(new String(key), new String(value));
        reportDict(family, new String(key));
        return RS_OK;
    }

    /** 字典删除: the family's dictionary drops the key (a removed device's names) and is reported changed. */
    @Implementation
    protected static int jniDictDel(int cmntyId, byte[] key) {
        JSONObject family = myFamily("mId", cmntyId);
        String name = key == null ? null : new String(key);
        if (family == null || name == null || dict(family).remove(name) == null) {
            return RS_NOT_FOUND;
        }
        reportDict(family, name);
        return RS_OK;
    }

    private static void reportDict(JSONObject family, String key) {
        ShadowClib.report(EVENT_DICT_CHANGED, family.getIntValue("mHandle"), 0);
        for (JSONObject dev : ShadowClib.devices()) {
            List<JSONObject> devs = ShadowMcbGwDev.slaves(dev);
            devs.add(dev);
            for (JSONObject one : devs) {
                if (key.equals(one.getLongValue("sn") + "_key_name")) {
                    ShadowClib.report(EVENT_DEV_INFO, one.getIntValue("handle"), 0);
                }
            }
        }
    }

    /** 字典查询: the cloud sends the family's dictionary when it holds the key (names stored before). */
    @Implementation
    protected static int jniDictQuery(int cmntyId, byte[] key) {
        JSONObject family = myFamily("mId", cmntyId);
        if (family == null || key == null) {
            return RS_NOT_FOUND;
        }
        if (dict(family).containsKey(new String(key))) {
            reportDict(family, new String(key));
        }
        return RS_OK;
    }

    /** 家庭字典: the family's dictionary, as the library reports it after a change. */
    @Implementation
    protected static int jniUpdateDictInfo(String className, ClibCmntyDict out, int cmntyHandle) {
        JSONObject family = myFamily("mHandle", cmntyHandle);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        List<ClibCmntyDictItem> items = new ArrayList<>();
        for (Map.Entry<String, Object> entry : dict(family).entrySet()) {
            ClibCmntyDictItem item = new ClibCmntyDictItem();
            item.mKey = entry.getKey().getBytes();
            item.mValue = String.valueOf(entry.getValue()).getBytes();
            items.add(item);
        }
        out.mDictItems = items.toArray(new ClibCmntyDictItem[0]);
        return RS_OK;
    }
}
