package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageCommunityMember;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LnkgEmailPhoneBindInfo;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGwOneKeyCtrlInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for P2's native SDK library (the devices, gateways and vendor cloud behind the facade
 * {@link CLib}), not a rebuild of it. A Robolectric shadow of CLib that answers its natives from
 * P2's part of the simulated home that {@link ShadowClib} reads (stubs/home.json, "p2"): the
 * linkage account and its families, the Wi-Fi devices and a gateway's sub-devices with their
 * state. Natives that read build fresh objects from it, as the library does; natives that control
 * a device change its state there and report the change where P2's library reports its events,
 * CLib.pumpEvent(event, objHandle, errNo), from the main looper as from the library's own thread
 * (CLibService sets its handler only after the library's start). Natives not written here keep
 * Robolectric's default (0, false or null). Other P2 shadows reach the home through the helpers
 * below (p2Home, findDev, findSlave, state, devInfo, report).
 */
@Implements(CLib.class)
public class ShadowP2CLib {
    /** 库事件: 设备离线, 上线, 信息变化; 局域网探测结果 */
    static final int EVENT_DEV_OFFLINE = 2;
    static final int EVENT_DEV_ONLINE = 3;
    static final int EVENT_DEV_INFO = 4;
    static final int EVENT_PROBE = 901;
    /** 联动事件: 用户信息变化, 家庭及设备变化, 登录失败, 登录成功, 邮箱绑定查询返回 */
    static final int LA_USER_CHANGED = 2101;
    static final int LA_HOME_CHANGED = 2102;
    static final int LA_LOGIN_FAILED = 2122;
    static final int LA_LOGIN_OK = 2123;
    static final int LA_BIND_QUERY_OK = 2182;
    /** 联动错误 (LinkageManager.LA_*): 用户不存在, 密码错误 */
    static final int LA_PHONE_NOT_EXIST = 4;
    static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;
    /** 返回值 (CLib.showRSErro): 成功, 设备离线, 参数错误; 默认家庭不能删除 (the family pages read 5) */
    static final int RS_OK = 0;
    static final int RS_OFFLINE = 4;
    static final int RS_INVALID_PARAM = -5;
    static final int RS_DEF_HOME = 5;
    /** RF通用控制 ClRFDevComCtrl 的布防; 网关一键控制的布撤防 (RFGWDev) */
    private static final int RF_CTRL_GUARD = 2;
    private static final int ONE_KEY_SET_DEFENCE = 37;

    private static boolean sStarted;

    @Resetter
    public static synchronized void reset() {
        sStarted = false;
        sNetType = 0;
        stopConfig();
        sDevUsers.clear();
    }

    // region the home

    /** P2's part of the simulated home; ShadowClib reads the file and resets it between tests. */
    static JSONObject p2Home() {
        return ShadowClib.home().getJSONObject("p2");
    }

    static JSONObject account() {
        return p2Home().getJSONObject("account");
    }

    static boolean loggedIn() {
        return account().getBooleanValue("logged");
    }

    /**
     * The families of the logged-in account (one where it still waits for the owner's approval,
     * level 0, not); none when no one is logged in.
     */
    static List<JSONObject> families() {
        List<JSONObject> families = new ArrayList<>();
        if (loggedIn()) {
            int id = account().getIntValue("id");
            for (Object family : p2Home().getJSONArray("families")) {
                for (Object member : ((JSONObject) family).getJSONArray("members")) {
                    if (((JSONObject) member).getIntValue("user_id") == id
                            && ((JSONObject) member).getIntValue("level") > LEVEL_PENDING) {
                        families.add((JSONObject) family);
                        break;
                    }
                }
            }
        }
        return families;
    }

    static JSONObject findFamily(int handle) {
        for (JSONObject family : families()) {
            if (family.getIntValue("handle") == handle) {
                return family;
            }
        }
        return null;
    }

    static List<JSONObject> devices() {
        List<JSONObject> devices = new ArrayList<>();
        for (Object dev : p2Home().getJSONArray("devices")) {
            devices.add((JSONObject) dev);
        }
        return devices;
    }

    static JSONObject findDevBySn(long sn) {
        for (JSONObject dev : devices()) {
            if (dev.getLongValue("sn") == sn) {
                return dev;
            }
        }
        return null;
    }

    /** The devices of a family, in its order. */
    static List<JSONObject> familyDevs(JSONObject family) {
        List<JSONObject> devices = new ArrayList<>();
        for (Object sn : family.getJSONArray("devices")) {
            JSONObject dev = findDevBySn(TypeUtils.castToLong(sn));
            if (dev != null) {
                devices.add(dev);
            }
        }
        return devices;
    }

    /** The logged-in account's devices (those of its families). */
    static List<JSONObject> myDevs() {
        List<JSONObject> devices = new ArrayList<>();
        for (JSONObject family : families()) {
            devices.addAll(familyDevs(family));
        }
        return devices;
    }

    /** A device of the logged-in account by handle, else null. */
    static JSONObject findDev(int handle) {
        for (JSONObject dev : myDevs()) {
            if (dev.getIntValue("handle") == handle) {
                return dev;
            }
        }
        for (JSONObject dev : devices()) { // a device logged in for the while (ClUserTempLogin)
            if (dev.getIntValue("handle") == handle && dev.getBooleanValue("temp_login")) {
                return dev;
            }
        }
        return null;
    }

    /** A sub-device of one of the account's gateways by handle, else null. */
    static JSONObject findSlave(int handle) {
        for (JSONObject dev : myDevs()) {
            JSONArray slaves = dev.getJSONArray("slaves");
            for (int i = 0; slaves != null && i < slaves.size(); i++) {
                if (slaves.getJSONObject(i).getIntValue("handle") == handle) {
                    return slaves.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The gateway that carries the sub-device. */
    static JSONObject gatewayOf(JSONObject slave) {
        for (JSONObject dev : myDevs()) {
            JSONArray slaves = dev.getJSONArray("slaves");
            for (int i = 0; slaves != null && i < slaves.size(); i++) {
                if (slaves.get(i) == slave) {
                    return dev;
                }
            }
        }
        return null;
    }

    /** A device's or sub-device's state (fields of its info object), made when it has none. */
    static JSONObject state(JSONObject dev) {
        if (dev.getJSONObject("state") == null) {
            dev.put("state", new JSONObject(true));
        }
        return dev.getJSONObject("state");
    }

    /** A sub-device's own state (rfdev.dev_priv_data), null when it has none. */
    static JSONObject slavePriv(JSONObject slave) {
        JSONObject rfdev = state(slave).getJSONObject("rfdev");
        return rfdev == null ? null : rfdev.getJSONObject("dev_priv_data");
    }

    /** A sub-device is reachable while it and its gateway are online. */
    static boolean slaveOnline(JSONObject slave) {
        JSONObject gateway = gatewayOf(slave);
        return slave.getBooleanValue("online") && gateway != null && gateway.getBooleanValue("online");
    }

    /** Reports an event where P2's library reports them, as from the library's own thread. */
    static void report(int event, int objHandle, int errNo) {
        new Handler(Looper.getMainLooper()).post(() -> CLib.pumpEvent(event, objHandle, errNo));
    }

    /** 登录成功: the account, its families, then each of its devices coming on line or not. */
    private static void reportLogin() {
        report(LA_LOGIN_OK, 0, 0);
        report(LA_WIDGET_INFO, 0, 0);
        report(LA_USER_CHANGED, 0, 0);
        for (JSONObject family : families()) {
            report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        }
        for (JSONObject dev : myDevs()) {
            report(dev.getBooleanValue("online") ? EVENT_DEV_ONLINE : EVENT_DEV_OFFLINE, dev.getIntValue("handle"), 0);
        }
    }

    // endregion

    // region building the library's objects

    /**
     * Sets the target's public fields named in values, each converted to the field's type; a
     * nested object is made of its field's class, or of the com.ixnezo.clib class that its
     * "@class" names (for fields typed Object).
     */
    static <T> T fill(T target, JSONObject values) {
        if (values == null) {
            return target;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if ("@class".equals(entry.getKey())) {
                continue;
            }
            try {
                Field field = target.getClass().getField(entry.getKey());
                field.set(target, convert(entry.getValue(), field.getType()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("simulated home: cannot set " + entry.getKey(), e);
            }
        }
        if (target instanceof com.ixnezo.clib.CommTimerInfo) {
            // the library fills a device's timers both as the array and as the list the pages read
            ((com.ixnezo.clib.CommTimerInfo) target).getTimerList();
        }
        return target;
    }

    private static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value instanceof JSONObject) {
            JSONObject values = (JSONObject) value;
            Class<?> cls = values.containsKey("@class")
                    ? Class.forName("com.ixnezo.clib." + values.getString("@class")) : type;
            return fill(newObject(cls), values);
        }
        if (value instanceof JSONArray && type.isArray()) {
            JSONArray items = (JSONArray) value;
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, convert(items.get(i), type.getComponentType()));
            }
            return array;
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /** A class of the library without a no-argument constructor takes its int one (a type) as 0. */
    private static Object newObject(Class<?> cls) throws ReflectiveOperationException {
        try {
            return cls.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Constructor<?> typed = cls.getConstructor(int.class);
            return typed.newInstance(0);
        }
    }

    /** A fresh copy of the values, without the given keys. */
    private static JSONObject without(JSONObject values, String... keys) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(values);
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    /** The device as the library reports it, with its gateway's sub-devices. */
    static DevInfo devInfo(JSONObject dev) {
        DevInfo info = fill(fill(new DevInfo(), dev.getJSONObject("type")), dev.getJSONObject("state"));
        boolean online = dev.getBooleanValue("online") && !dev.containsKey("login_err");
        info.last_err = dev.getIntValue("login_err");
        info.handle = dev.getIntValue("handle");
        info.sn = dev.getLongValue("sn");
        info.name = String.valueOf(info.sn);
        info.nickname = dev.getString("name");
        info.password = dev.getString("password");
        info.is_login = true;
        info.is_online = online;
        info.status_valid = online;
        info.display_stat = online ? DevInfo.DISPLAY_STAT_REAL_ONLINE : DevInfo.DISPLAY_STAT_OFF_LINE;
        info.la_info = laInfo(dev);
        JSONArray slaves = dev.getJSONArray("slaves");
        if (slaves != null) {
            Obj[] objs = new Obj[slaves.size()];
            for (int i = 0; i < objs.length; i++) {
                objs[i] = slave(slaves.getJSONObject(i), info);
            }
            info.objs = objs;
            info.num_objs = objs.length;
            info.num_slave = objs.length;
            info.idx_slave = 0;
        }
        return info;
    }

    /** A gateway's sub-device (status 2 online, 3 off line, 0 found but not bound: "bound" false), carried by the gateway's info. */
    private static Slave slave(JSONObject slave, DevInfo gateway) {
        Slave info = fill(fill(new Slave(), slave.getJSONObject("type")), slave.getJSONObject("state"));
        boolean online = slave.getBooleanValue("online") && gateway.is_online;
        info.handle = slave.getIntValue("handle");
        info.sn = slave.getLongValue("sn");
        info.name = slave.getString("name");
        info.type = 1;
        info.status = slave.containsKey("bound") && !slave.getBooleanValue("bound") ? 0 : online ? 2 : 3;
        info.status_valid = online;
        info.masterDevHandle = gateway.handle;
        info.dev_info = gateway;
        if (info.rfdev != null && info.rfdev.chi != null) {
            // its records (history) are numbered from 1, as ClRfCommQueryHistroy answers: the newest's index is their count
            info.rfdev.chi.index_current = slave.getJSONArray("history") == null ? 0 : slave.getJSONArray("history").size();
        }
        if (info.rfdev != null && info.rfdev.dev_priv_data instanceof com.ixnezo.clib.RFDoorMagnetInfo) {
            com.ixnezo.clib.RFDoorMagnetInfo door = (com.ixnezo.clib.RFDoorMagnetInfo) info.rfdev.dev_priv_data;
            if (door.auto_on != null && door.auto_off != null) {
                autoGuards.put(door.auto_on, "auto_on");
                autoGuards.put(door.auto_off, "auto_off");
            }
        }
        return info;
    }

    /** The door magnets' automatic arm and disarm settings handed out, by the object (ClRFCtrlAutoGuard is sent one of them). */
    private static final Map<com.ixnezo.clib.RFAutoGuardInfo, String> autoGuards =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The family as the library reports it: its fields, members and devices. */
    private static CLibLinkageCommunity community(JSONObject family) {
        CLibLinkageCommunity community = fill(new CLibLinkageCommunity(), without(family, "members", "devices", "modules", "rules", "rule_log", "rule_log_page", "dict"));
        lnkgCommunity(family, community);
        lnkgDict(family, community);
        JSONArray members = family.getJSONArray("members");
        community.share_desc_array = new CLibLinkageCommunityMember[members.size()];
        for (int i = 0; i < members.size(); i++) {
            community.share_desc_array[i] = fill(new CLibLinkageCommunityMember(), members.getJSONObject(i));
        }
        List<JSONObject> devices = familyDevs(family);
        community.wifi_dev_handles = new int[devices.size()];
        community.wifi_dev_sns = new long[devices.size()];
        community.wifi_dev_sub_types = new int[devices.size()];
        community.wifi_dev_ext_types = new int[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            JSONObject dev = devices.get(i);
            community.wifi_dev_handles[i] = dev.getIntValue("handle");
            community.wifi_dev_sns[i] = dev.getLongValue("sn");
            community.wifi_dev_sub_types[i] = dev.getJSONObject("type").getIntValue("sub_type");
            community.wifi_dev_ext_types[i] = dev.getJSONObject("type").getIntValue("ext_type");
        }
        return community;
    }

    // endregion

    // region start

    /** 初始化: the library starts and logs the remembered account in again, or fails to log one in. */
    @Implementation
    protected static synchronized int ClInitV2(SdkInitParam param) {
        sStarted = true;
        // the vendor's web services, reached through the proxy that the stand-in names
        SimHomeQuery.address();
        if (loggedIn()) {
            reportLogin();
        } else {
            report(LA_LOGIN_FAILED, 0, LA_PHONE_NOT_EXIST);
        }
        return RS_OK;
    }

    /** The library's version and limits, once it has started. */
    @Implementation
    protected static synchronized CLibInfo ClGetInfo() {
        return sStarted ? fill(new CLibInfo(), p2Home().getJSONObject("info")) : null;
    }

    @Implementation
    protected static void ClStartProbeDevices() {
        report(EVENT_PROBE, 0, 0);
    }

    /** 局域网探测到的设备: those on the home's LAN, added or not. */
    @Implementation
    protected static synchronized LanDevInfo[] ClGetProbeList() {
        List<LanDevInfo> found = new ArrayList<>();
        for (JSONObject dev : devices()) {
            if (probed(dev)) {
                LanDevInfo info = new LanDevInfo();
                info.is_support_wifi_ssid_set = dev.getBooleanValue("wifi_ssid_set");
                info.dev_sn = dev.getLongValue("sn");
                info.dev_type = dev.getJSONObject("type").getIntValue("sub_type");
                info.ext_type = dev.getJSONObject("type").getIntValue("ext_type");
                info.last_alive_time = (int) (System.currentTimeMillis() / 1000);
                info.sm_success_time = dev.getIntValue("sm_success_time");
                info.dev_run_mode = dev.getIntValue("dev_run_mode");
                info.la_info = laInfo(dev);
                found.add(info);
            }
        }
        return found.toArray(new LanDevInfo[0]);
    }

    // endregion

    // region the account (联动用户) and its families

    /** 联动用户登录: the account's name and password; the result comes as events. */
    @Implementation
    protected static synchronized int ClLkUserLogin(String userName, String password) {
        if (userName == null || password == null) {
            return RS_INVALID_PARAM;
        }
        switchAccount(userName);
        JSONObject account = account();
        if (!userName.equals(account.getString("user"))) {
            report(LA_LOGIN_FAILED, 0, LA_PHONE_NOT_EXIST);
        } else if (!password.equals(account.getString("password"))) {
            report(LA_LOGIN_FAILED, 0, LA_PHONE_LOGIN_PASSWD_ERR);
        } else {
            account.put("logged", true);
            reportLogin();
        }
        return RS_OK;
    }

    /** 退出登录: the library forgets the account. */
    @Implementation
    protected static synchronized int ClLkUserLogout(String userName) {
        JSONObject account = account();
        if (userName == null || !userName.equals(account.getString("user"))) {
            return RS_INVALID_PARAM;
        }
        account.put("logged", false);
        return RS_OK;
    }

    /** 用户被踢, 服务器推送消息 */
    static final int LA_USER_KICKED = 2132;
    static final int LA_SERVER_NOTIFY = 2150;

    /** The account logs in on another phone: the cloud ends this phone's session ("kicked") and tells it. */
    public static synchronized void accountKicked() {
        account().put("kicked", true);
        report(LA_USER_KICKED, 0, 0);
    }

    /** 重新登录: a session that the cloud ended logs in again, as a login does. */
    @Implementation
    protected static synchronized int ClLkUserReLogin() {
        if (!loggedIn()) {
            return RS_INVALID_PARAM;
        }
        account().remove("kicked");
        reportLogin();
        return RS_OK;
    }

    /** The cloud sends a notice (its Chinese and English text) to the logged-in app ("notice", LinkageNotify fields). */
    public static synchronized void serverNotice(String cnMsg, String enMsg) {
        JSONObject notice = new JSONObject(true);
        notice.put("cn_msg", cnMsg);
        notice.put("en_msg", enMsg);
        p2Home().put("notice", notice);
        report(LA_SERVER_NOTIFY, 0, 0);
    }

    @Implementation
    protected static synchronized com.ixnezo.clib.LinkageNotify ClLkGetNotify() {
        JSONObject notice = p2Home().getJSONObject("notice");
        return notice == null ? null : fill(new com.ixnezo.clib.LinkageNotify(), notice);
    }

    @Implementation
    protected static synchronized boolean ClLkIsSameUserPwd(String userName, String password) {
        JSONObject account = account();
        return account.getString("user").equals(userName) && account.getString("password").equals(password);
    }

    /** The logged-in account with its families; null when no one is logged in. */
    @Implementation
    protected static synchronized CLibLinkageInfo ClLkInfoGet() {
        if (!loggedIn()) {
            return null;
        }
        JSONObject account = account();
        CLibLinkageInfo info = new CLibLinkageInfo();
        info.user_name = account.getString("user");
        info.nick_name = account.getString("nick");
        info.user_id = new int[]{account.getIntValue("id")};
        info.rold_id = account.getByteValue("role");
        info.language = account.getByteValue("language");
        List<JSONObject> families = families();
        info.communities = new CLibLinkageCommunity[families.size()];
        for (int i = 0; i < families.size(); i++) {
            info.communities[i] = community(families.get(i));
        }
        lnkgInfo(info);
        return info;
    }

    @Implementation
    protected static synchronized int ClLkUserGetName(CLibLinkageInfo info) {
        if (!loggedIn() || info == null) {
            return RS_INVALID_PARAM;
        }
        info.user_name = account().getString("user");
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClLkGetLanguage() {
        return account().getIntValue("language");
    }

    @Implementation
    protected static synchronized int ClLkSetLanguage(byte lang) {
        account().put("language", lang);
        return RS_OK;
    }

    /** The account's e-mail binding (epb_info). */
    @Implementation
    protected static synchronized LnkgMiscInfo ClLaMiscInfoGet() {
        if (!loggedIn()) {
            return null;
        }
        LnkgMiscInfo misc = new LnkgMiscInfo();
        misc.user_name = account().getString("user");
        misc.epb_info = new LnkgEmailPhoneBindInfo();
        misc.epb_info.bind_email_content = account().getString("email");
        return misc;
    }

    /** 查询邮箱绑定: answered at once from the account. */
    @Implementation
    protected static synchronized int ClLaBindEmailOrPhoneQuery(byte forceFlush) {
        if (!loggedIn()) {
            return RS_INVALID_PARAM;
        }
        report(LA_BIND_QUERY_OK, 0, 0);
        return RS_OK;
    }

    /**
     * 请求验证码: the cloud mails a new code to an address that no account has bound (the mail
     * is the account's vcode, where a user of the simulated home reads it); events 2175 sent,
     * 2177 the account's own address, 2178 another account's.
     */
    @Implementation
    protected static synchronized int ClLaVerifyCodeQuery(byte type, byte lang, String appName, String email) {
        if (!loggedIn() || email == null) {
            return RS_INVALID_PARAM;
        }
        for (Object other : p2Home().getJSONArray("accounts")) {
            if (email.equalsIgnoreCase(((JSONObject) other).getString("email"))) {
                report(2178, 0, 0);
                return RS_OK;
            }
        }
        if (email.equalsIgnoreCase(account().getString("email"))) {
            report(2177, 0, 0);
            return RS_OK;
        }
        JSONObject mail = new JSONObject(true);
        mail.put("email", email);
        mail.put("code", 100000 + new java.security.SecureRandom().nextInt(900000));
        account().put("vcode", mail);
        report(2175, 0, 0);
        return RS_OK;
    }

    /** the code that the cloud last mailed to the address (the user's mailbox), null when none. */
    public static synchronized Integer mailTo(String email) {
        JSONObject mail = account().getJSONObject("vcode");
        return mail != null && mail.getString("email").equalsIgnoreCase(email) ? mail.getInteger("code") : null;
    }

    /** 校验验证码: the code last mailed binds its address (2179), another is refused (2180). */
    @Implementation
    protected static synchronized int ClLaVerifyCodeVerify(int code) {
        JSONObject mail = loggedIn() ? account().getJSONObject("vcode") : null;
        if (mail == null || mail.getIntValue("code") != code) {
            report(2180, 0, 0);
            return RS_OK;
        }
        account().put("email", mail.getString("email"));
        account().remove("vcode");
        report(2179, 0, 0);
        return RS_OK;
    }

    /** 解绑邮箱: the account's address is unbound (2186). */
    @Implementation
    protected static synchronized int ClLaUnbindEmailOrPhone(byte type) {
        if (!loggedIn() || account().getString("email") == null) {
            return RS_INVALID_PARAM;
        }
        account().remove("email");
        report(2186, 0, 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized CLibLinkageCommunity ClLkCommunityUpdate(int communityHandle) {
        JSONObject family = findFamily(communityHandle);
        return family == null ? null : community(family);
    }

    @Implementation
    protected static synchronized DevInfo[] ClLkGetCommunityDev(int communityHandle) {
        JSONObject family = findFamily(communityHandle);
        if (family == null) {
            return null;
        }
        List<JSONObject> devices = familyDevs(family);
        DevInfo[] infos = new DevInfo[devices.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = devInfo(devices.get(i));
        }
        return infos;
    }

    /** 切换当前家庭: one of the account's families, by id. */
    @Implementation
    protected static synchronized int ClLkCommunitySetActive(int communityId) {
        for (JSONObject family : families()) {
            if (family.getIntValue("home_id") == communityId) {
                p2Home().put("active", communityId);
                return RS_OK;
            }
        }
        return RS_INVALID_PARAM;
    }

    // endregion

    // region devices: reads

    /** A device of the account as its (virtual) user: the device and, for a gateway, its sub-devices. */
    @Implementation
    protected static synchronized UserInfo ClUserGetInfo(int handle) {
        JSONObject dev = findDev(handle);
        return dev == null ? null : devInfo(dev).buildVirtualUserInfo();
    }

    @Implementation
    protected static synchronized Slave ClGetSlaveInfo(int handle) {
        JSONObject slave = findSlave(handle);
        if (slave == null) {
            return null;
        }
        for (Obj obj : devInfo(gatewayOf(slave)).objs) {
            if (obj.handle == handle) {
                return (Slave) obj;
            }
        }
        return null;
    }

    /** a device's (or sub-device's) counts and times (comm_stat), null when it keeps none. */
    @Implementation
    protected static synchronized com.ixnezo.clib.CommStatInfo ClGetCommStatInfo(int handle) {
        JSONObject dev = findDev(handle) != null ? findDev(handle) : findSlave(handle);
        return dev == null || dev.getJSONObject("comm_stat") == null ? null
                : fill(new com.ixnezo.clib.CommStatInfo(), dev.getJSONObject("comm_stat"));
    }

    /** 分区信息: the device's flash partitions (flash), into the list. */
    @Implementation
    protected static synchronized int ClDevFlashUpgradeQuery(int handle, ArrayList<com.ixnezo.clib.FlashBlock> blocks) {
        JSONObject dev = findDev(handle) != null ? findDev(handle) : findSlave(handle);
        if (dev == null || blocks == null) {
            return RS_INVALID_PARAM;
        }
        JSONArray flash = dev.getJSONArray("flash");
        for (int i = 0; flash != null && i < flash.size(); i++) {
            blocks.add(fill(new com.ixnezo.clib.FlashBlock(), flash.getJSONObject(i)));
        }
        return RS_OK;
    }

    /** 设备版本: the device's own; no newer one is released. */
    @Implementation
    protected static synchronized DevStateInfo ClGetDevStateInfo(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return null;
        }
        DevStateInfo info = new DevStateInfo();
        info.soft_version = state(dev).getString("soft_ver");
        info.new_version = dev.containsKey("new_ver") ? dev.getString("new_ver") : info.soft_version;
        info.can_update = !info.new_version.equals(info.soft_version);
        // its micro-controller's firmware (stm_ver), and a newer one the cloud has (new_stm_ver)
        info.stm_newest_version = dev.getString("new_stm_ver");
        info.stm_can_update = info.stm_newest_version != null && !info.stm_newest_version.equals(dev.getString("stm_ver"));
        // the Wi-Fi network it joins (a gateway's WAN over Wi-Fi)
        JSONObject wifi = dev.getJSONObject("wifi");
        info.ap_ssid = wifi == null ? null : wifi.getString("ssid");
        info.ap_passwd = wifi == null ? null : wifi.getString("password");
        return info;
    }

    /** 点击设备: the library connects to it, when it is on line. */
    @Implementation
    protected static synchronized int ClUserSetClick(int handle, DevInfo devInfo, boolean isSlave) {
        JSONObject dev = isSlave ? findSlave(handle) : findDev(handle);
        if (dev == null) {
            return RS_INVALID_PARAM;
        }
        return (isSlave ? slaveOnline(dev) : dev.getBooleanValue("online")) ? RS_OK : RS_OFFLINE;
    }

    @Implementation
    protected static synchronized int ClGetMaxNameLen(int userHandle, int p1) {
        return findDev(userHandle) == null ? 0
                : p2Home().getJSONObject("info").getJSONObject("limit").getIntValue("max_bind_name_len");
    }

    /** a name's length as the library counts it (against the limits above): its bytes in UTF-8. */
    @Implementation
    protected static int ClGetStringUTFCharsLength(String text) {
        return text == null ? 0 : text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    /** 天气城市列表: the library's cities (p2.cities), by province. */
    @Implementation
    protected static synchronized com.ixnezo.clib.EnvProvinceInfo[] ClEnvGetCityList() {
        JSONArray provinces = p2Home().getJSONArray("cities");
        com.ixnezo.clib.EnvProvinceInfo[] infos = new com.ixnezo.clib.EnvProvinceInfo[provinces == null ? 0 : provinces.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = fill(new com.ixnezo.clib.EnvProvinceInfo(), provinces.getJSONObject(i));
        }
        return infos;
    }

    /** 查询城市: the gateway's weather city (its city) comes as event 28, err 0, or 1 when it has none. */
    @Implementation
    protected static synchronized int ClEmQueryCity(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        report(28, handle, dev.getString("city") == null ? 1 : 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized String ClEmGetCity(int handle) {
        JSONObject dev = findDev(handle);
        return dev == null ? null : dev.getString("city");
    }

    /** 设置城市: one of the library's cities, kept by the gateway; event 29. */
    @Implementation
    protected static synchronized int ClEmSetCity(int handle, String city) {
        JSONObject dev = findDev(handle);
        boolean known = false;
        for (com.ixnezo.clib.EnvProvinceInfo province : ClEnvGetCityList()) {
            known |= java.util.Arrays.asList(province.cityArray).contains(city);
        }
        if (dev == null || !known) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        dev.put("city", city);
        report(29, handle, 0);
        return RS_OK;
    }

    // endregion

    // region devices: control

    /** 修改设备昵称: the device's information, then 昵称修改成功 (event 7) */
    @Implementation
    protected static synchronized int ClUserModifyNickname(int handle, String name) {
        JSONObject dev = findDev(handle);
        if (dev == null || name == null) {
            return RS_INVALID_PARAM;
        }
        dev.put("name", name);
        report(EVENT_DEV_INFO, handle, 0);
        report(7, handle, 0);
        return RS_OK;
    }

    /** Sets one field of a device's own object in its state (airPlug, eplug ...) and reports it. */
    private static int ctrlDev(int handle, String object, String field, Object value) {
        return plugCtrl(handle, obj -> {
            obj.put(field, value);
            return true;
        }, object);
    }

    /** 悟空 (空调插座) 开关 */
    @Implementation
    protected static synchronized int ClSaAirCtrlPower(int handle, boolean on) {
        return ctrlDev(handle, "airPlug", "onoff", on);
    }

    /** 插座通断电 */
    @Implementation
    protected static synchronized int ClEbCtrlWork(int handle, boolean open) {
        return ctrlDev(handle, "eplug", "on_off", open);
    }

    /** RF灯: its power, brightness, colour temperature, colour, mode and white brightness (action), as sent. */
    @Implementation
    protected static synchronized int ClRFLightState(int handle, RFLightState light) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        // the sound-light's lamp (RfYlLightInfo.lamp_stat) is sent as an RF light's state
        boolean lamp = priv != null && "RfYlLightInfo".equals(priv.getString("@class"));
        priv = lamp ? priv.getJSONObject("lamp_stat") : priv;
        if (priv == null || !(lamp || "RFLightState".equals(priv.getString("@class"))) || light == null) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        priv.put("power", light.power);
        priv.put("l", light.l);
        priv.put("cold", light.cold);
        priv.put("r", light.r);
        priv.put("g", light.g);
        priv.put("b", light.b);
        priv.put("modeId", light.modeId);
        priv.put("action", light.action);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** A security sub-device's guard (stat.is_guard), when it has one; reported when it changes. */
    private static boolean setGuard(JSONObject slave, boolean guard) {
        JSONObject priv = slavePriv(slave);
        JSONObject stat = priv == null ? null : priv.getJSONObject("stat");
        if (stat == null || !stat.containsKey("is_guard")) {
            return false;
        }
        if (stat.getBooleanValue("is_guard") != guard) {
            stat.put("is_guard", guard);
            report(EVENT_DEV_INFO, slave.getIntValue("handle"), 0);
        }
        return true;
    }

    /** RF通用控制: the guard of a door magnet (action 2, value 1 or 0). */
    @Implementation
    protected static synchronized int ClRFDevComCtrl(int handle, byte p1, byte p2, byte action, byte value) {
        Integer sensorResult = sensorComCtrl(handle, action, value);
        if (sensorResult != null) {
            return sensorResult;
        }
        Integer switchResult = switchComCtrl(handle, action, value);
        if (switchResult != null) {
            return switchResult;
        }
        JSONObject slave = findSlave(handle);
        if (slave == null || action != RF_CTRL_GUARD) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        return setGuard(slave, value != 0) ? RS_OK : RS_INVALID_PARAM;
    }

    /** 门磁自动布防/撤防: the door magnet's auto_on or auto_off, whichever of them it handed out was sent, takes its switch. */
    @Implementation
    protected static synchronized int ClRFCtrlAutoGuard(int handle, com.ixnezo.clib.RFAutoGuardInfo info) {
        String key = info == null ? null : autoGuards.get(info);
        return slaveCtrl(handle, "RFDoorMagnetInfo", door -> {
            if (key == null || door.getJSONObject(key) == null) {
                return false;
            }
            door.getJSONObject(key).put("enable", info.enable);
            return true;
        });
    }

    /** 网关一键布防撤防: every security sub-device of the gateway that is on line. */
    private static int guardAll(int gwHandle, boolean guard) {
        JSONObject gateway = findDev(gwHandle);
        if (gateway == null || gateway.getJSONArray("slaves") == null) {
            return RS_INVALID_PARAM;
        }
        if (!gateway.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        for (Object slave : gateway.getJSONArray("slaves")) {
            if (((JSONObject) slave).getBooleanValue("online")) {
                setGuard((JSONObject) slave, guard);
            }
        }
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClRfSetDefenseBatch(int handle, boolean isProtect) {
        return guardAll(handle, isProtect);
    }

    @Implementation
    protected static synchronized int ClRFGwOneKeyCtrl(int handle, RFGwOneKeyCtrlInfo info) {
        if (info == null || info.type != ONE_KEY_SET_DEFENCE || info.set_defense == null) {
            return RS_INVALID_PARAM;
        }
        return guardAll(handle, info.set_defense.defense);
    }

    // endregion

    // --- the phone's push registration on the devices (ApnsConfig: push to a token) ---

    /**
     * 推送注册: a query answers with the device's registration (event 23) or its lack (33); a set
     * keeps need_push and the phone's token, language and app on the device (23).
     */
    @Implementation
    protected static synchronized int ClUserApnsConfig(int handle, com.ixnezo.clib.ApnsConfig config) {
        JSONObject dev = findDev(handle);
        if (dev == null || config == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        if (config.action == com.ixnezo.clib.ApnsConfig.ACTION_SET) {
            JSONObject apns = new JSONObject(true);
            apns.put("need_push", config.need_push);
            apns.put("token", config.token);
            apns.put("language", config.language);
            apns.put("app_name", config.app_name);
            dev.put("apns", apns);
        }
        report(dev.containsKey("apns") ? 23 : 33, handle, 0);
        return RS_OK;
    }

    /** The device's push registration, null before one is set. */
    @Implementation
    protected static synchronized com.ixnezo.clib.ApnsConfig ClGetUserApnsConfig(int handle) {
        JSONObject dev = findDev(handle);
        JSONObject apns = dev == null ? null : dev.getJSONObject("apns");
        return apns == null ? null : fill(new com.ixnezo.clib.ApnsConfig(), apns);
    }

    /** 服务器地址: the server that the device reports to, an IP address (0.0.0.0: the built-in one). */
    @Implementation
    protected static synchronized int ClSetUserDonameNew(int handle, String address) {
        JSONObject dev = findDev(handle);
        if (dev == null || address == null || !address.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        dev.put("doname", address);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 小组件信息变化 (also reported at login) */
    static final int LA_WIDGET_INFO = 2174;

    /** 小组件信息: the home query's address (SimHomeQuery) and the key it checks; null logged out. */
    @Implementation
    protected static synchronized com.ixnezo.clib.WidgetConfig ClGetWidgetInfo() {
        if (!loggedIn()) {
            return null;
        }
        com.ixnezo.clib.WidgetConfig config = new com.ixnezo.clib.WidgetConfig();
        config.doname = SimHomeQuery.address();
        config.key = p2Home().getJSONObject("widget").getString("key");
        return config;
    }

    @Implementation
    protected static synchronized int ClUpdateWidgetInfo() {
        report(LA_WIDGET_INFO, 0, 0);
        return RS_OK;
    }

    /**
     * The home query (SimHomeQuery) for P2's widget key, null for another key: querylinkage lists
     * the family's shortcuts (slot as index), execlinkage runs one's rule; result 2 when the user is
     * no member of the family or the rule fails.
     */
    static synchronized JSONObject widgetReply(Map<String, String> params) {
        if (!p2Home().getJSONObject("widget").getString("key").equals(params.get("key"))) {
            return null;
        }
        JSONObject reply = new JSONObject(true);
        JSONObject family = familyById(widgetInt(params.get("home_id")));
        boolean member = false;
        for (Object item : family == null ? new JSONArray() : family.getJSONArray("members")) {
            member |= ((JSONObject) item).getIntValue("user_id") == widgetInt(params.get("user_id"));
        }
        if (!member) {
            reply.put("result", 2);
        } else if ("execlinkage".equals(params.get("mode"))) {
            reply.put("result", ClLkCommunityRuleExec(family.getIntValue("handle"), family.getIntValue("home_id"),
                    widgetInt(params.get("rule_id"))) == RS_OK ? 0 : 2);
        } else {
            JSONArray linkage = new JSONArray();
            JSONArray slots = array(family, "la_sc_key");
            for (int i = 0; i < slots.size(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                if (slot.getBooleanValue("valid")) {
                    JSONObject entry = new JSONObject(true);
                    entry.put("name", slot.getString("name"));
                    entry.put("rule_id", slot.getIntValue("rule_id"));
                    entry.put("index", i + 1);
                    entry.put("ctime", slot.getIntValue("timestamp"));
                    linkage.add(entry);
                }
            }
            reply.put("result", 0);
            reply.put("linkage", linkage);
        }
        return reply;
    }

    private static int widgetInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // --- end of the push registration ---

    // --- the smart plugs (air plug, sockets): their controls, timers, electricity and settings ---

    /** A plain value of a library object's field, as the home holds it (objects as their fields). */
    private static Object plainValue(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value.getClass().isArray()) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(plainValue(Array.get(value, i)));
            }
            return items;
        }
        JSONObject values = new JSONObject(true);
        for (Field field : value.getClass().getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    values.put(field.getName(), plainValue(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /** A change to a device's own object in its state; false refuses it as a bad parameter. */
    private interface Change {
        boolean apply(JSONObject obj);
    }

    /**
     * Applies a control to a device's own object (null: the device has none) when the device is
     * online, and reports it; a refused change is a bad parameter.
     */
    private static int control(int handle, JSONObject obj, boolean online, Change change) {
        if (obj == null) {
            return RS_INVALID_PARAM;
        }
        if (!online) {
            return RS_OFFLINE;
        }
        if (!change.apply(obj)) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /**
     * Applies a control to the first of the named objects (airPlug, eplug, com_udp_info ...) that
     * the online device's state holds, and reports it.
     */
    private static int plugCtrl(int handle, Change change, String... objects) {
        JSONObject dev = findDev(handle);
        JSONObject obj = null;
        for (int i = 0; dev != null && obj == null && i < objects.length; i++) {
            obj = state(dev).getJSONObject(objects[i]);
        }
        return control(handle, obj, dev != null && dev.getBooleanValue("online"), change);
    }

    /** Sets fields (name, value, name, value ...) of the device's first named object that it holds. */
    private static int plugSet(int handle, String[] objects, Object... fieldValues) {
        return plugCtrl(handle, obj -> {
            for (int i = 0; i < fieldValues.length; i += 2) {
                obj.put((String) fieldValues[i], plainValue(fieldValues[i + 1]));
            }
            return true;
        }, objects);
    }

    private static final String[] AIR_PLUG = {"airPlug"};
    private static final String[] EPLUG = {"eplug"};
    private static final String[] UDP_INFO = {"com_udp_info"};
    private static final String[] AIR_PLUG_OR_UDP = {"airPlug", "com_udp_info"};

    /** Stores a timer in the list: a new one (id 0) takes the next free id; the same id replaces. */
    private static boolean putTimer(JSONObject obj, String list, Object timer) {
        if (timer == null) {
            return false;
        }
        JSONObject values = (JSONObject) plainValue(timer);
        JSONArray timers = obj.getJSONArray(list);
        if (timers == null) {
            timers = new JSONArray();
            obj.put(list, timers);
        }
        int id = values.getIntValue("id");
        int max = 0;
        for (int i = 0; i < timers.size(); i++) {
            int other = timers.getJSONObject(i).getIntValue("id");
            if (id != 0 && other == id) {
                timers.set(i, values);
                return true;
            }
            max = Math.max(max, other);
        }
        values.put("id", id != 0 ? id : max + 1);
        timers.add(values);
        return true;
    }

    private static boolean delTimer(JSONObject obj, String list, int id) {
        JSONArray timers = obj.getJSONArray(list);
        for (int i = 0; timers != null && i < timers.size(); i++) {
            if (timers.getJSONObject(i).getIntValue("id") == id) {
                timers.remove(i);
                return true;
            }
        }
        return false;
    }

    /** 空调伴侣: mode, temperature, LED, child lock, smart on and sleep, notices */
    @Implementation
    protected static synchronized int ClSaAirCtrlMode(int handle, byte mode) {
        return mode < 0 || mode > 4 ? RS_INVALID_PARAM : plugSet(handle, AIR_PLUG, "mode", mode);
    }

    @Implementation
    protected static synchronized int ClSaAirCtrlTemp(int handle, byte temp) {
        return temp < 16 || temp > 30 ? RS_INVALID_PARAM : plugSet(handle, AIR_PLUG, "temp", temp);
    }

    @Implementation
    protected static synchronized int ClSaAirCtrlLedPower(int handle, int onoff) {
        return onoff < 0 || onoff > 2 ? RS_INVALID_PARAM : plugSet(handle, AIR_PLUG, "air_led_smart_on_off", onoff);
    }

    @Implementation
    protected static synchronized int ClSaAirSetLedColor(int handle, int onColor, int offColor) {
        return plugSet(handle, AIR_PLUG, "led_color_on", onColor, "led_color_off", offColor);
    }

    @Implementation
    protected static synchronized int ClSaSetChildLock(int handle, byte stat) {
        return stat < 0 || stat > 2 ? RS_INVALID_PARAM : plugSet(handle, AIR_PLUG, "child_lock_value", stat);
    }

    @Implementation
    protected static synchronized int ClSaAirSetSmartPowerOn(int handle, boolean enable) {
        return plugSet(handle, AIR_PLUG, "smart_on_enable", enable);
    }

    @Implementation
    protected static synchronized int ClSaAirSetSmartSleep(int handle, boolean enable) {
        return plugSet(handle, AIR_PLUG, "smart_sleep_enable", enable);
    }

    @Implementation
    protected static synchronized int ClSaSetAirMsgConfig(int handle, com.ixnezo.clib.AirPlugMsgConfig config) {
        return config == null ? RS_INVALID_PARAM : plugSet(handle, AIR_PLUG, "msg_config", config);
    }

    /** 切换匹配码: one of the plug's matched code sets (code_infos) becomes the one in use, reported as a match done (1213). */
    @Implementation
    protected static synchronized int ClSaSetMatchCode(int handle, int codeId) {
        return plugCtrl(handle, air -> {
            JSONArray codes = air.getJSONArray("code_infos");
            for (int i = 0; codes != null && i < codes.size(); i++) {
                if (codes.getJSONObject(i).getIntValue("c_id") == codeId) {
                    air.put("current_code_id", codeId);
                    return reportDone(EVENT_MATCH_OK, handle);
                }
            }
            return false;
        }, AIR_PLUG);
    }

    /** 面板类型 (0 the air conditioner's companion, else a window unit's panel), on a plug that can switch it. */
    @Implementation
    protected static synchronized int ClSaSetPanelType(int handle, byte type) {
        return plugCtrl(handle, air -> {
            if (!air.getBooleanValue("is_support_switch_pan") || type < 0) {
                return false;
            }
            air.put("current_pan_type", type);
            return true;
        }, AIR_PLUG);
    }

    /** 遥控面板改名: the name of the plug's own remote panel (priv_rc), which the device list shows as a row of its own. */
    @Implementation
    protected static synchronized int ClRcChangeName(int handle, String name) {
        return name == null || name.trim().isEmpty() ? RS_INVALID_PARAM : plugCtrl(handle, air -> {
            childObj(air, "priv_rc").put("name", name);
            return true;
        }, AIR_PLUG);
    }

    /** 参数调节: the same code for on and off (the recorded on/off of the air conditioner), fan codes, fan speeds reversed */
    @Implementation
    protected static synchronized int ClAcModifyMatchOnoffStatus(int handle, boolean airSwitch) {
        return plugSet(handle, AIR_PLUG, "onoff", airSwitch);
    }

    /** 风向: stat 1 keeps the fan's direction (wind_direct 0). */
    @Implementation
    protected static synchronized int ClSaSetFanStat(int handle, byte stat) {
        return plugSet(handle, AIR_PLUG, "wind_direct", stat == 1 ? 0 : 1);
    }

    @Implementation
    protected static synchronized int ClSaSetFanSpeedOpposite(int handle, boolean opposite) {
        return plugCtrl(handle, air -> {
            JSONObject adjust = air.getJSONObject("ajust_info");
            if (adjust == null) {
                return false;
            }
            adjust.put("is_fan_speed_opposite", opposite);
            return true;
        }, AIR_PLUG);
    }

    /** 室温校准 (tenths of a degree, kept in the common info): the measured room temperature moves by the change. */
    @Implementation
    protected static synchronized int ClCommUdpSetEnvTempAdjustValue(int handle, short value) {
        return plugCtrl(handle, obj -> {
            JSONObject udp = childObj(state(findDev(handle)), "com_udp_info");
            int old = udp.getIntValue("env_temp_ajust_value");
            udp.put("env_temp_ajust_value", value);
            obj.put("room_temp", obj.getIntValue("room_temp") + (value - old) / 10);
            return true;
        }, AIR_PLUG_OR_UDP);
    }

    /** 电量校准 */
    @Implementation
    protected static synchronized int ClCommUdpSetElecAjustValue(int handle, short value) {
        return value < 50 || value > 150 ? RS_INVALID_PARAM : plugSet(handle, AIR_PLUG_OR_UDP, "elec_ajust_value", value);
    }

    /** 峰电, 谷电时段: its start and length in minutes of the day, in the electricity statistics */
    @Implementation
    protected static synchronized int ClCommUdpSetPeakTime(int handle, int start, int offset) {
        return setElecTime(handle, "peak_time", start, offset);
    }

    @Implementation
    protected static synchronized int ClCommUdpSetValleyTimer(int handle, int start, int offset) {
        return setElecTime(handle, "valley_time", start, offset);
    }

    private static int setElecTime(int handle, String window, int start, int offset) {
        if (start < 0 || start >= 24 * 60 || offset <= 0 || offset > 24 * 60) {
            return RS_INVALID_PARAM;
        }
        return plugCtrl(handle, obj -> {
            JSONObject stat = obj.getJSONObject("elec_stat_info");
            if (stat == null) {
                return false;
            }
            JSONObject time = new JSONObject(true);
            time.put("begin_minute", start);
            time.put("last_minute", offset);
            stat.put(window, time);
            return true;
        }, AIR_PLUG_OR_UDP);
    }

    /** 智能恒温, 温度曲线 (the air plug's, or a device's common ones) */
    @Implementation
    protected static synchronized int ClCommSetTempCtrl(int handle, com.ixnezo.clib.AcTempCtrl ctrl) {
        if (!isAirPlug(handle)) {
            return setTempCtrl(handle, ctrl);
        }
        if (ctrl == null || ctrl.temp_min > ctrl.temp_max) {
            return RS_INVALID_PARAM;
        }
        return plugCtrl(handle, obj -> {
            obj.put(obj.containsKey("onoff") ? "tempCtrl" : "tac", plainValue(ctrl));
            return true;
        }, AIR_PLUG_OR_UDP);
    }

    @Implementation
    protected static synchronized int ClCommSetTempCurv(int handle, com.ixnezo.clib.AcTempCurve curve) {
        if (!isAirPlug(handle)) {
            return setTempCurv(handle, curve);
        }
        if (curve == null) {
            return RS_INVALID_PARAM;
        }
        return plugCtrl(handle, obj -> putTimer(obj, obj.containsKey("onoff") ? "tempCurve" : "temp_curve", curve), AIR_PLUG_OR_UDP);
    }

    /** Whether the device is an air plug (else its common controls are another kind's, see the other Wi-Fi devices). */
    private static boolean isAirPlug(int handle) {
        JSONObject dev = findDev(handle);
        return dev != null && state(dev).getJSONObject("airPlug") != null;
    }

    /** 空调伴侣: 定时设置成功, reported before the plug's new timers */
    static final int SAE_SET_TIMER_OK = 1203;

    /** 空调伴侣的定时 */
    @Implementation
    protected static synchronized int ClSaPeriodTimerSet(int handle, com.ixnezo.clib.AirplugPeriodTimer timer) {
        return plugCtrl(handle, air -> putTimer(air, "period_timers", timer) && reportDone(SAE_SET_TIMER_OK, handle), AIR_PLUG);
    }

    private static boolean reportDone(int event, int handle) {
        report(event, handle, 0);
        return true;
    }

    @Implementation
    protected static synchronized int ClSaPeriodTimerDel(int handle, int id) {
        return plugCtrl(handle, air -> delTimer(air, "period_timers", id), AIR_PLUG);
    }

    @Implementation
    protected static synchronized int ClSaTimerSet(int handle, com.ixnezo.clib.AirplugTimer timer) {
        return plugCtrl(handle, air -> putTimer(air, "timers", timer) && reportDone(SAE_SET_TIMER_OK, handle), AIR_PLUG);
    }

    @Implementation
    protected static synchronized int ClSaTimerDel(int handle, int id) {
        return plugCtrl(handle, air -> delTimer(air, "timers", id), AIR_PLUG);
    }

    /** 刷新电量: the device sends its daily use, up to today (its days end now). */
    @Implementation
    protected static synchronized int ClCommUdpRefreshElecInfo(int handle) {
        return plugCtrl(handle, obj -> {
            JSONObject days = obj.getJSONObject("elec_days_info");
            if (days != null) {
                days.put("nearest_data_time", (int) (System.currentTimeMillis() / 1000));
            }
            return true;
        }, AIR_PLUG_OR_UDP);
    }

    /** 清除电量统计: category 0 the period's use (counted again from now); any other all of it. */
    @Implementation
    protected static synchronized int ClCommUdpClearElecStatInfo(int handle, int category) {
        int now = (int) (System.currentTimeMillis() / 1000);
        return plugCtrl(handle, obj -> {
            for (String item : category == 0 ? new String[]{"period_elec"} : new String[]{"period_elec", "last_on_elec", "total_elec"}) {
                JSONObject elec = obj.getJSONObject(item);
                if (elec != null) {
                    elec.put("elec", 0);
                    elec.put("begin_time", now);
                }
            }
            JSONObject stat = obj.getJSONObject("elec_stat_info");
            for (String month : category == 0 || stat == null ? new String[0] : new String[]{"month_peak", "month_valley", "month_normal"}) {
                stat.put(month, plainValue(new int[12]));
            }
            JSONObject days = obj.getJSONObject("elec_days_info");
            if (category != 0 && days != null) {
                days.put("elec_data", plainValue(new int[days.getIntValue("days_count")]));
            }
            return true;
        }, AIR_PLUG_OR_UDP);
    }

    /** 空调伴侣: 历史记录查询结果 */
    static final int SAE_HISTORY_OK = 1242;

    /**
     * 历史记录查询: the device's records (its "history", each with its index) from index on, count
     * of them, in its common info's dev_history; reported when they are there.
     */
    @Implementation
    protected static synchronized int ClSaPublicHistoryQuery(int handle, int index, int count) {
        JSONObject dev = findDev(handle);
        JSONArray records = dev == null ? null : dev.getJSONArray("history");
        if (records == null || count <= 0) {
            return RS_INVALID_PARAM;
        }
        int result = plugCtrl(handle, udp -> {
            JSONObject history = udp.getJSONObject("dev_history");
            if (history == null) {
                return false;
            }
            JSONArray items = new JSONArray();
            for (int i = 0; i < records.size(); i++) {
                int at = records.getJSONObject(i).getIntValue("index");
                if (at >= index && at < index + count) {
                    JSONObject item = new JSONObject(true);
                    JSONObject record = new JSONObject(true);
                    record.putAll(records.getJSONObject(i));
                    record.put("sn", dev.getLongValue("sn"));
                    item.put("u", record);
                    items.add(item);
                }
            }
            history.put("index", index);
            history.put("items", items);
            return true;
        }, UDP_INFO);
        return result == RS_OK && reportDone(SAE_HISTORY_OK, handle) ? RS_OK : result;
    }

    /** 插座: 指示灯 (0 off, 1 on, 2 smart) */
    @Implementation
    protected static synchronized int ClEbCtrlLedPower(int handle, byte onoff) {
        return onoff < 0 || onoff > 2 ? RS_INVALID_PARAM : plugSet(handle, EPLUG, "led_onoff", onoff);
    }

    /** 插座: 继电器指示灯 (1 on, 2 smart), 掉电恢复 (1 keep, 2 recover), 提醒 (msg_config), on a socket that has them */
    @Implementation
    protected static synchronized int ClEbCtrlLed2Power(int handle, byte type) {
        return type < 1 || type > 2 ? RS_INVALID_PARAM : setIfSupported(handle, "is_support_ctrl_led2", "led2_onoff", type);
    }

    @Implementation
    protected static synchronized int ClEbCtrlRebootAction(int handle, byte action) {
        return action < 1 || action > 2 ? RS_INVALID_PARAM : setIfSupported(handle, "is_support_reboot_action", "reboot_action_type", action);
    }

    @Implementation
    protected static synchronized int ClEbCtrlMsgConfig(int handle, com.ixnezo.clib.AirPlugMsgConfig config) {
        return config == null ? RS_INVALID_PARAM : setIfSupported(handle, "is_support_msg_config", "msg_config", config);
    }

    /** Sets a socket's field when its support flag is on. */
    private static int setIfSupported(int handle, String flag, String field, Object value) {
        return plugCtrl(handle, plug -> {
            if (!plug.getBooleanValue(flag)) {
                return false;
            }
            plug.put(field, plainValue(value));
            return true;
        }, EPLUG);
    }

    /** 插座: 定时设置成功, reported before the socket's new timers */
    static final int EBE_SET_TIMER_OK = 1803;

    /** 插座的定时 (once or repeated) and period timers */
    @Implementation
    protected static synchronized int ClEbTimerSet(int handle, com.ixnezo.clib.EPlugTimer timer) {
        return plugCtrl(handle, plug -> putTimer(plug, "timers", timer) && reportDone(EBE_SET_TIMER_OK, handle), EPLUG);
    }

    @Implementation
    protected static synchronized int ClEbTimerDel(int handle, int id) {
        return plugCtrl(handle, plug -> delTimer(plug, "timers", id), EPLUG);
    }

    @Implementation
    protected static synchronized int ClEbPeriodTimerSet(int handle, com.ixnezo.clib.EplugPeriodTimer timer) {
        return plugCtrl(handle, plug -> putTimer(plug, "period_timers", timer) && reportDone(EBE_SET_TIMER_OK, handle), EPLUG);
    }

    @Implementation
    protected static synchronized int ClEbPeriodTimerDel(int handle, int id) {
        return plugCtrl(handle, plug -> delTimer(plug, "period_timers", id), EPLUG);
    }

    // --- end of the smart plugs ---

    // --- the RF gateway (Wi-Fi, hot spot, network, config backups, the vase's LED and alarm SMS) and its switching sub-devices (switches, panels, curtains, lights ...) ---

    /** 库事件: 配置备份 (命名成功, 其id; 备份历史变化; 备份成功), 云端备份列表, 云端备份数据查询成功 */
    static final int EVENT_BACKUP_ADD_OK = 2015;
    static final int EVENT_BACKUP_CHANGED = 2016;
    static final int EVENT_BACKUP_OK = 2017;
    static final int EVENT_TM_BACKUP_LIST_OK = 2411;
    static final int EVENT_TM_BACKUP_DATA_OK = 2413;
    /** 配置备份动作 (RFGWConfigManagerActivity): 添加, 删除 */
    private static final byte BACKUP_ADD = 1;
    private static final byte BACKUP_DELETE = 2;
    /** RF通用控制 ClRFDevComCtrl 的开关路 (RFSwitchStat.on_off_stat) */
    private static final int CTRL_SWITCH = 0;

    /** The public instance fields of one of the library's objects as the home holds them ("@class" where a field's type does not say it). */
    static JSONObject objectValues(Object obj) {
        JSONObject values = new JSONObject(true);
        for (Field field : obj.getClass().getFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = fieldValue(field.get(obj), field.getType());
                if (value != null) {
                    values.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static Object fieldValue(Object value, Class<?> type) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof Character) {
            return value;
        }
        if (value.getClass().isArray()) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(fieldValue(Array.get(value, i), value.getClass().getComponentType()));
            }
            return items;
        }
        if (value instanceof java.util.Collection) {
            return null;
        }
        JSONObject nested = objectValues(value);
        if (value.getClass() != type) {
            nested.put("@class", value.getClass().getSimpleName());
        }
        return nested;
    }

    /** An online device's state after a control, reported; a device that is not there is a bad parameter. */
    private static int devCtrl(int handle, java.util.function.Consumer<JSONObject> change) {
        JSONObject dev = findDev(handle);
        return control(handle, dev == null ? null : state(dev), dev != null && dev.getBooleanValue("online"), state -> {
            change.accept(state);
            return true;
        });
    }

    /** The gateway's own information (com_udp_info), made when it has none. */
    private static JSONObject udpInfo(JSONObject state) {
        return childObj(state, "com_udp_info");
    }

    /** The vase gateway's part (RFDevGwInfo.hpinfo), null when the gateway has none. */
    private static JSONObject hpInfo(JSONObject state) {
        JSONObject gw = udpInfo(state).getJSONObject("device_info");
        return gw == null ? null : gw.getJSONObject("hpinfo");
    }

    /** 网关的WiFi状态: a Wi-Fi device's serial number, version and the network it joined (its own, else the home's); a sub-device's serial number and version. */
    @Implementation
    protected static synchronized com.ixnezo.clib.SlaveStatInfo clLookupSlaveStatInfo(int handle) {
        JSONObject dev = findDev(handle);
        if (dev != null && dev.getJSONObject("slave_stat") != null) { // the home server's disks and ports
            return fill(fill(new com.ixnezo.clib.SlaveStatInfo(), dev.getJSONObject("slave_stat")), new JSONObject(Map.of("sn", dev.getLongValue("sn"))));
        }
        JSONObject slave = dev == null ? findSlave(handle) : null;
        if (slave != null) { // a sub-device: its serial number and version, as its gateway tells them
            com.ixnezo.clib.SlaveStatInfo info = new com.ixnezo.clib.SlaveStatInfo();
            info.sn = slave.getLongValue("sn");
            info.is_stat_valid = true;
            info.softVersion = state(slave).getString("soft_ver");
            return info;
        }
        if (dev == null) {
            return null;
        }
        JSONObject wifi = dev.containsKey("wifi") ? dev.getJSONObject("wifi") : p2Home().getJSONObject("wifi");
        com.ixnezo.clib.SlaveStatInfo info = new com.ixnezo.clib.SlaveStatInfo();
        info.sn = dev.getLongValue("sn");
        info.is_stat_valid = true;
        info.softVersion = state(dev).getString("soft_ver");
        info.ssidBytes = wifi.getString("ssid").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        info.wifiPasswdString = wifi.getString("password");
        info.doname = dev.getString("doname");
        return info;
    }

    /** 网关重新配置WiFi: it joins the network and reports itself connected. */
    @Implementation
    protected static synchronized int ClResetDevWifi(int handle, String ssid, String passwd) {
        JSONObject dev = findDev(handle);
        if (dev == null || ssid == null || ssid.isEmpty() || passwd == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            childObj(dev, "wifi").put("ssid", ssid);
            dev.getJSONObject("wifi").put("password", passwd);
            udpInfo(state).put("dev_wifi_state", 1);
        });
    }

    /** 无线广域网: the gateway's WAN joins the network by the name and password sent (see ClResetDevWifi). */
    @Implementation
    protected static synchronized int ClSetSSIDAndPSD(int handle, String ssid, String psw) {
        return ClResetDevWifi(handle, ssid, psw == null ? "" : psw);
    }

    /** 无线中继: the gateway repeats the network its WAN joins (com_udp_info.repeat_onoff), when it can. */
    @Implementation
    protected static synchronized int ClSetRelayOnoff(int handle, boolean on) {
        JSONObject dev = findDev(handle);
        if (dev == null || !udpInfo(state(dev)).getBooleanValue("is_support_repeat")) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> udpInfo(state).put("repeat_onoff", on));
    }

    /** WiFi热点设置 */
    @Implementation
    protected static synchronized int ClSetApConfig(int handle, com.ixnezo.clib.CommApConfig config) {
        JSONObject dev = findDev(handle);
        if (dev == null || config == null || udpInfo(state(dev)).getJSONObject("ap_config") == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> udpInfo(state).put("ap_config", objectValues(config)));
    }

    /** 内网(DHCP)设置 */
    @Implementation
    protected static synchronized int ClSetDhcpServerConfig(int handle, com.ixnezo.clib.CommDhcpConfig config) {
        JSONObject dev = findDev(handle);
        if (dev == null || config == null || udpInfo(state(dev)).getJSONObject("dhcp_Config") == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> udpInfo(state).put("dhcp_Config", objectValues(config)));
    }

    /** 外网(WAN)设置: the port (index) takes the way sent (wan_type) with its settings. */
    @Implementation
    protected static synchronized int ClSetWanConfig(int handle, com.ixnezo.clib.WanRequestConfig config) {
        JSONObject dev = findDev(handle);
        JSONObject wan = dev == null || config == null ? null : udpInfo(state(dev)).getJSONObject("wan_config");
        JSONArray ports = wan == null ? null : wan.getJSONArray("config");
        for (int i = 0; ports != null && i < ports.size(); i++) {
            JSONObject port = ports.getJSONObject(i);
            JSONArray ways = port.getJSONArray("config");
            for (int j = 0; port.getIntValue("index") == config.index && ways != null && j < ways.size(); j++) {
                JSONObject way = ways.getJSONObject(j);
                if (way != null && way.getIntValue("network_type") == config.wan_type) {
                    return devCtrl(handle, state -> {
                        JSONObject sent = objectValues(config);
                        sent.remove("index");
                        sent.remove("wan_type");
                        way.putAll(sent);
                        port.put("select_network_type", config.wan_type);
                    });
                }
            }
        }
        return RS_INVALID_PARAM;
    }

    /** 配置备份: adds a backup of the gateway's configuration (named), or deletes one (by id). */
    @Implementation
    protected static synchronized int ClDevConfigBackupAddOrDel(int handle, int confId, String name, byte action) {
        JSONObject dev = findDev(handle);
        JSONObject backup = dev == null ? null : udpInfo(state(dev)).getJSONObject("dev_conf_backup");
        if (backup == null || (action == BACKUP_ADD && (name == null || name.isEmpty()))) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        JSONArray items = backup.getJSONArray("item");
        if (action == BACKUP_ADD) {
            int id = 1;
            for (int i = 0; i < items.size(); i++) {
                id = Math.max(id, items.getJSONObject(i).getIntValue("conf_id") + 1);
            }
            JSONObject item = new JSONObject(true);
            item.put("conf_id", id);
            item.put("conf_state", 1);
            item.put("conf_name", name);
            items.add(item);
            report(EVENT_BACKUP_ADD_OK, handle, id);
        } else if (action == BACKUP_DELETE) {
            if (!items.removeIf(item -> ((JSONObject) item).getIntValue("conf_id") == confId)) {
                return RS_INVALID_PARAM;
            }
        } else {
            return RS_INVALID_PARAM;
        }
        report(EVENT_BACKUP_CHANGED, handle, 0);
        return RS_OK;
    }

    /** A backup of the gateway by id, null when there is none. */
    private static JSONObject findBackup(int handle, int confId) {
        JSONObject dev = findDev(handle);
        JSONObject backup = dev == null ? null : udpInfo(state(dev)).getJSONObject("dev_conf_backup");
        for (int i = 0; backup != null && i < backup.getJSONArray("item").size(); i++) {
            if (backup.getJSONArray("item").getJSONObject(i).getIntValue("conf_id") == confId) {
                return backup.getJSONArray("item").getJSONObject(i);
            }
        }
        return null;
    }

    /** 导出配置: the named backup (state 1) takes the gateway's configuration now (state 2). */
    @Implementation
    protected static synchronized int ClDevConfigBackupExport(int handle, int confId) {
        JSONObject item = findBackup(handle, confId);
        if (item == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            JSONObject dev = findDev(handle);
            item.put("conf_state", 2);
            item.put("dev_nickname", dev.getString("name"));
            item.put("ssid", dev.getJSONObject("wifi") == null ? null : dev.getJSONObject("wifi").getString("ssid"));
            item.put("slave_cnt", dev.getJSONArray("slaves") == null ? 0 : dev.getJSONArray("slaves").size());
            item.put("export_time", (int) (System.currentTimeMillis() / 1000));
            report(EVENT_BACKUP_OK, handle, 0);
            report(EVENT_BACKUP_CHANGED, handle, 0);
        });
    }

    /** 云端备份数据: one of the gateway's backups on the cloud, fetched for the next bind. */
    @Implementation
    protected static synchronized int ClTmQueryBackupData(int handle, long cloudId) {
        JSONObject dev = findDev(handle);
        JSONArray list = dev == null ? null : dev.getJSONArray("cloud_backups");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getLongValue("id") == cloudId) {
                dev.put("cloud_fetched", list.getJSONObject(i));
                report(EVENT_TM_BACKUP_DATA_OK, handle, 0);
                return RS_OK;
            }
        }
        return RS_INVALID_PARAM;
    }

    /** 绑定备份: the backup takes the configuration last fetched from the cloud (state 2). */
    @Implementation
    protected static synchronized int ClDevConfigBackupBind(int handle, int confId) {
        JSONObject item = findBackup(handle, confId);
        JSONObject cloud = item == null ? null : findDev(handle).getJSONObject("cloud_fetched");
        if (cloud == null) {
            return RS_INVALID_PARAM;
        }
        item.put("conf_state", 2);
        item.put("dev_nickname", cloud.getString("dev_nickname"));
        item.put("ssid", cloud.getString("ssid"));
        item.put("slave_cnt", cloud.getIntValue("slave_cnt"));
        item.put("export_time", cloud.getIntValue("time"));
        report(EVENT_BACKUP_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 取消配置备份: nothing runs long here. */
    @Implementation
    protected static synchronized int ClDevConfigBackupCancel(int handle) {
        return findDev(handle) == null ? RS_INVALID_PARAM : RS_OK;
    }

    /**
     * 导入配置: an exported backup (state 2) gives the gateway back its name and is marked
     * imported now; its progress (2022, err the percent), then 2019 done and 2016 the backups'
     * change; a backup not exported yet fails (2020).
     */
    @Implementation
    protected static synchronized int ClDevConfigBackupImport(int handle, int confId) {
        JSONObject item = findBackup(handle, confId);
        if (item == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            if (item.getIntValue("conf_state") != 2) {
                report(2020, handle, 0);
                return;
            }
            report(2022, handle, 50);
            if (item.getString("dev_nickname") != null) {
                findDev(handle).put("name", item.getString("dev_nickname"));
            }
            item.put("import_time", (int) (System.currentTimeMillis() / 1000));
            report(2022, handle, 100);
            report(2019, handle, 0);
            report(EVENT_BACKUP_CHANGED, handle, 0);
        });
    }

    /** 备份备注: the backup's comment, as sent; 2016 the backups' change. */
    @Implementation
    protected static synchronized int ClDevConfigBackupAddComment(int handle, int confId, String comment) {
        JSONObject item = findBackup(handle, confId);
        if (item == null || comment == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            item.put("conf_comments", comment);
            report(EVENT_BACKUP_CHANGED, handle, 0);
        });
    }

    /** 智能安防 (LAN users' management, type 1): on (1) or off, in the gateway's lum_info when it supports it. */
    @Implementation
    protected static synchronized int ClLanuserCtrl(int handle, byte type, int action) {
        JSONObject dev = findDev(handle);
        JSONObject udp = dev == null ? null : udpInfo(state(dev));
        if (udp == null || type != 1 || !udp.getBooleanValue("support_lanusers_manage")) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> childObj(udp, "lum_info").put("enable", action != 0));
    }

    /** 云端备份列表: the gateway's backups on the cloud (cloud_backups), into tm_g_info.backup_list. */
    @Implementation
    protected static synchronized int ClTmQueryBackupList(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_INVALID_PARAM;
        }
        JSONArray list = dev.getJSONArray("cloud_backups");
        childObj(state(dev), "tm_g_info").put("backup_list", list == null ? new JSONArray() : list);
        report(EVENT_TM_BACKUP_LIST_OK, handle, 0);
        return RS_OK;
    }

    /** 花瓶网关的LED灯: its power, brightness, colour and mode, as sent. */
    @Implementation
    protected static synchronized int clHpGwLampCtrl(int handle, RFLightState light) {
        JSONObject dev = findDev(handle);
        if (dev == null || light == null || hpInfo(state(dev)) == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> hpInfo(state).put("lamp_stat", objectValues(light)));
    }

    /** 花瓶网关的报警短信: on or off, and its language. */
    @Implementation
    protected static synchronized int ClHpGwConfigSms(int handle, boolean supportSms, byte smsLang) {
        JSONObject dev = findDev(handle);
        if (dev == null || hpInfo(state(dev)) == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            hpInfo(state).put("support_sms", supportSms);
            hpInfo(state).put("sms_lang", smsLang);
        });
    }

    /** 花瓶网关的报警推送: on or off. */
    @Implementation
    protected static synchronized int ClHpGwConfigAppInfoOnOff(int handle, boolean check) {
        JSONObject dev = findDev(handle);
        if (dev == null || hpInfo(state(dev)) == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> hpInfo(state).put("support_appinfo", check));
    }

    /** 网关WiFi兼容模式 (0 default, 1 or 2) and its channel. */
    @Implementation
    protected static synchronized int ClRFGWModeSet(int handle, byte mode, byte channel) {
        JSONObject dev = findDev(handle);
        JSONObject gw = dev == null ? null : udpInfo(state(dev)).getJSONObject("device_info");
        if (gw == null || !"RFDevGwInfo".equals(gw.getString("@class")) || mode < 0 || mode > 2 || channel < 0) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            gw.put("commpat", mode);
            gw.put("channel", channel);
        });
    }

    /** 花瓶网关的报警联系人: added (or renamed, by number) and deleted. */
    @Implementation
    protected static synchronized int ClHpGwConfigPhoneUser(int handle, String name, long phoneNumber) {
        JSONObject dev = findDev(handle);
        if (dev == null || hpInfo(state(dev)) == null || name == null || phoneNumber <= 0) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> {
            JSONArray users = hpInfo(state).getJSONArray("users");
            if (users == null) {
                users = new JSONArray();
                hpInfo(state).put("users", users);
            }
            users.removeIf(user -> ((JSONObject) user).getLongValue("phome_number") == phoneNumber);
            JSONObject user = new JSONObject(true);
            user.put("name", name);
            user.put("phome_number", phoneNumber);
            users.add(user);
        });
    }

    @Implementation
    protected static synchronized int ClHpGwDeletePhoneUser(int handle, long phoneNumber) {
        JSONObject dev = findDev(handle);
        JSONObject hp = dev == null ? null : hpInfo(state(dev));
        if (hp == null || hp.getJSONArray("users") == null
                || !hp.getJSONArray("users").removeIf(user -> ((JSONObject) user).getLongValue("phome_number") == phoneNumber)) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The timers of a sub-device (comm_timer), or of a device (com_udp_info.comm_timer). */
    private static JSONObject timersOf(int handle) {
        JSONObject slave = findSlave(handle);
        if (slave != null) {
            return state(slave).getJSONObject("comm_timer");
        }
        JSONObject dev = findDev(handle);
        return dev == null ? null : udpInfo(state(dev)).getJSONObject("comm_timer");
    }

    /** 子设备定时器: added (id 0 takes the next free id) or replaced by id, as sent. */
    @Implementation
    protected static synchronized int ClRfTimerSet(int handle, com.ixnezo.clib.CommTimer timer, int ctlid) {
        JSONObject timers = timersOf(handle);
        if (timers == null || timer == null) {
            return RS_INVALID_PARAM;
        }
        JSONArray list = timers.getJSONArray("timer");
        if (list == null) {
            list = new JSONArray();
            timers.put("timer", list);
        }
        JSONObject values = objectValues(timer);
        values.put("@class", timer.getClass().getSimpleName());
        int id = timer.id;
        if (id == 0) {
            for (int i = 0; i < list.size(); i++) {
                id = Math.max(id, list.getJSONObject(i).getIntValue("id"));
            }
            id++;
            if (list.size() >= Math.max(timers.getIntValue("max_timer_count"), 1)) {
                return RS_INVALID_PARAM;
            }
        }
        values.put("id", id);
        final int timerId = id;
        list.removeIf(item -> ((JSONObject) item).getIntValue("id") == timerId);
        list.add(values);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClRfTimerDel(int handle, byte id, int ctlid) {
        JSONObject timers = timersOf(handle);
        JSONArray list = timers == null ? null : timers.getJSONArray("timer");
        if (list == null || !list.removeIf(item -> ((JSONObject) item).getIntValue("id") == id)) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** RF通用控制 of the switching sub-devices: a switch's paths (action 0, the paths' bits); null when not one of them. */
    static Integer switchComCtrl(int handle, byte action, byte value) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        String cls = priv == null ? null : priv.getString("@class");
        if ("RFSwitchStat".equals(cls) && action == CTRL_SWITCH) {
            return slaveCtrl(handle, cls, info -> {
                info.put("on_off_stat", value & ((1 << info.getIntValue("group_num")) - 1));
                return true;
            });
        }
        return null;
    }

    /** 智能开关盒: the paths in the mask (bit n, path n) set on (value's bits) or off. */
    @Implementation
    protected static synchronized int ClkghCtrl(int handle, byte pathMask, byte value) {
        return slaveCtrl(handle, "KndSmartBoxInfo", box -> {
            int paths = pathMask & ((1 << box.getIntValue("group_num")) - 1);
            box.put("switch_stat", (box.getIntValue("switch_stat") & ~paths) | (value & paths));
            return paths != 0;
        });
    }

    /** 配对遥控: 配对成功, 失败, 超时 (SmartboxPairActivity) */
    private static final int EVENT_KGH_BIND_OK = 1268;
    private static final int EVENT_KGH_BIND_TIME_OUT = 1267;

    /**
     * 智能开关盒配对: the line binds the first key of the remotes near the box ("remotes", whose
     * key is pressed) that it lacks (1268), or none is pressed in time (1267).
     */
    @Implementation
    protected static synchronized int ClkghBindRemote(int handle, byte line, byte seconds) {
        JSONObject slave = findSlave(handle);
        JSONArray remotes = slave == null ? null : slave.getJSONArray("remotes");
        boolean[] bound = {false};
        int ret = slaveCtrl(handle, "KndSmartBoxInfo", box -> {
            if (line < 0 || line >= box.getIntValue("group_num")) {
                return false;
            }
            JSONObject group = box.getJSONArray("bind_info").getJSONObject(line);
            for (int i = 0; remotes != null && !bound[0] && i < remotes.size(); i++) {
                JSONObject key = remotes.getJSONObject(i);
                if (kghIndexOf(group, key.getIntValue("remote_id"), key.getIntValue("key_id")) < 0) {
                    group.getJSONArray("items").add(key.clone());
                    group.put("bind_num", group.getJSONArray("items").size());
                    bound[0] = true;
                }
            }
            return true;
        });
        if (ret == RS_OK) {
            report(bound[0] ? EVENT_KGH_BIND_OK : EVENT_KGH_BIND_TIME_OUT, handle, 0);
        }
        return ret;
    }

    /** The line's bound key of the remote (key -1: any of its keys), else -1. */
    private static int kghIndexOf(JSONObject group, int remoteId, int keyId) {
        JSONArray items = group.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("remote_id") == remoteId
                    && (keyId < 0 || items.getJSONObject(i).getIntValue("key_id") == keyId)) {
                return i;
            }
        }
        return -1;
    }

    /** 解绑: the line forgets the remote's key (key -1: all its keys). */
    private static int kghUnbind(int handle, int line, int remoteId, int keyId) {
        return slaveCtrl(handle, "KndSmartBoxInfo", box -> {
            if (line < 0 || line >= box.getIntValue("group_num")) {
                return false;
            }
            JSONObject group = box.getJSONArray("bind_info").getJSONObject(line);
            if (kghIndexOf(group, remoteId, keyId) < 0) {
                return false;
            }
            for (int i; (i = kghIndexOf(group, remoteId, keyId)) >= 0; ) {
                group.getJSONArray("items").remove(i);
            }
            group.put("bind_num", group.getJSONArray("items").size());
            return true;
        });
    }

    @Implementation
    protected static synchronized int ClkghUnBindCtrl(int handle, byte line, int remoteId) {
        return kghUnbind(handle, line, remoteId, -1);
    }

    @Implementation
    protected static synchronized int ClkghUnBindkey(int handle, byte line, int remoteId, byte keyId) {
        return kghUnbind(handle, line, remoteId, keyId);
    }

    /** 窗帘电机: open (0) runs it to 100%, close (1) to 0%, stop (3) holds it where it is. */
    @Implementation
    protected static synchronized int ClZhMotorSetState(int handle, byte status) {
        return slaveCtrl(handle, "ZhMotorInfo", motor -> {
            if (status == 0 || status == 1) {
                motor.put("percent", status == 0 ? 100 : 0);
            } else if (status != 3) {
                return false;
            }
            motor.put("status", status);
            return true;
        });
    }

    /** 窗帘电机的开合方式: left-right (0) or up-down (1). */
    @Implementation
    protected static synchronized int ClZhMotorTypeSet(int handle, byte type, byte index) {
        return slaveCtrl(handle, "ZhMotorInfo", motor -> {
            if (type != 0 && type != 1) {
                return false;
            }
            motor.put("type", type);
            return true;
        });
    }

    /** 子设备改名: the gateway keeps the sub-device's new name. */
    @Implementation
    protected static synchronized int ClRFChangeSlaveName(int handle, String name) {
        JSONObject slave = findSlave(handle);
        if (slave == null || name == null || name.isEmpty()) {
            return RS_INVALID_PARAM;
        }
        if (!gatewayOf(slave).getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        slave.put("name", name);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 解绑子设备: the gateway forgets the sub-devices. */
    @Implementation
    protected static synchronized int ClRFGWDevDel(int gwHandle, int[] handles) {
        JSONObject gateway = findDev(gwHandle);
        JSONArray slaves = gateway == null ? null : gateway.getJSONArray("slaves");
        if (slaves == null || handles == null) {
            return RS_INVALID_PARAM;
        }
        if (!gateway.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        if (!slaves.removeIf(slave -> java.util.Arrays.stream(handles).anyMatch(h -> h == ((JSONObject) slave).getIntValue("handle")))) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_DEV_INFO, gwHandle, 0);
        return RS_OK;
    }

    /** 清空子设备: the gateway forgets all its sub-devices. */
    @Implementation
    protected static synchronized int ClRFGWDevDelAll(int gwHandle) {
        JSONObject gateway = findDev(gwHandle);
        if (gateway == null || gateway.getJSONArray("slaves") == null) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(gwHandle, state -> gateway.getJSONArray("slaves").clear());
    }

    /** 绑定子设备: a sub-device the gateway has found but not bound (status 0, "bound": false) joins it. */
    @Implementation
    protected static synchronized int ClRFGWJionAction(int gwHandle, long sn) {
        JSONObject gateway = findDev(gwHandle);
        JSONArray slaves = gateway == null ? null : gateway.getJSONArray("slaves");
        for (int i = 0; slaves != null && i < slaves.size(); i++) {
            JSONObject slave = slaves.getJSONObject(i);
            if (slave.getLongValue("sn") == sn && slave.containsKey("bound") && !slave.getBooleanValue("bound")) {
                return devCtrl(gwHandle, state -> slave.put("bound", true));
            }
        }
        return RS_INVALID_PARAM;
    }


    /** the gateway's light groups (RFDevGwInfo.groupInfos), made when it has none; null for no RF gateway. */
    private static JSONArray lightGroups(int gwHandle) {
        JSONObject dev = findDev(gwHandle);
        JSONObject gw = dev == null ? null : udpInfo(state(dev)).getJSONObject("device_info");
        if (gw == null || !"RFDevGwInfo".equals(gw.getString("@class"))) {
            return null;
        }
        if (gw.getJSONArray("groupInfos") == null) {
            gw.put("groupInfos", new JSONArray());
        }
        return gw.getJSONArray("groupInfos");
    }

    private static JSONObject lightGroup(JSONArray groups, int groupId) {
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (groups.getJSONObject(i).getIntValue("group_id") == groupId) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    /** 设置灯组: a new group (id 0 takes the next free id, up to 31) or the group of that id, with its name and lights. */
    @Implementation
    protected static synchronized int ClRFGroupSet(int gwHandle, com.ixnezo.clib.RFDevGroupInfo info) {
        JSONArray groups = lightGroups(gwHandle);
        if (groups == null || info == null || info.dev_sn == null || info.dev_sn.length == 0) {
            return RS_INVALID_PARAM;
        }
        int id = info.group_id;
        if (id == 0) {
            for (int i = 0; i < groups.size(); i++) {
                id = Math.max(id, groups.getJSONObject(i).getIntValue("group_id"));
            }
            id++;
        }
        JSONObject group = lightGroup(groups, id);
        if (group == null && (info.group_id != 0 || id > com.ixnezo.clib.RFDevGroupInfo.SF_MAX_GROUP_NUM)) {
            return RS_INVALID_PARAM;
        }
        final int groupId = id;
        return devCtrl(gwHandle, state -> {
            JSONObject set = group == null ? new JSONObject(true) : group;
            set.put("group_id", groupId);
            set.put("group_type", info.group_type);
            set.put("name", info.name);
            set.put("dev_sn", info.dev_sn);
            set.put("dev_cnt", info.dev_sn.length);
            set.put("query_dev", true);
            if (group == null) {
                groups.add(set);
            }
        });
    }

    /** 灯组控制: each light of the group (by its serial among the gateway's sub-devices) takes the state sent. */
    @Implementation
    protected static synchronized int ClRFGroupCtrl(com.ixnezo.clib.RFGroupCtrlParam param) {
        JSONObject group = param == null ? null : lightGroup(lightGroups(param.handle), param.group_id);
        if (group == null || param.stat == null) {
            return RS_INVALID_PARAM;
        }
        if (!findDev(param.handle).getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        JSONArray slaves = findDev(param.handle).getJSONArray("slaves");
        for (Object sn : group.getJSONArray("dev_sn")) {
            for (int i = 0; slaves != null && i < slaves.size(); i++) {
                JSONObject slave = slaves.getJSONObject(i);
                if (slave.getLongValue("sn") != ((Number) sn).longValue()) {
                    continue;
                }
                if (param.stat.ctrl_mode != RFLightState.LED_UI_POWER_SWITCH) {
                    ClRFLightState(slave.getIntValue("handle"), param.stat);
                } else if (slaveOnline(slave) && slavePriv(slave) != null) {
                    slavePriv(slave).put("power", param.stat.power);
                }
            }
        }
        report(EVENT_DEV_INFO, param.handle, 0);
        return RS_OK;
    }

    /** 删除灯组: the gateway forgets the group. */
    @Implementation
    protected static synchronized int ClRFGroupDel(int gwHandle, byte groupId) {
        JSONArray groups = lightGroups(gwHandle);
        JSONObject group = lightGroup(groups, groupId);
        return group == null ? RS_INVALID_PARAM : devCtrl(gwHandle, state -> groups.remove(group));
    }

    /** 查询灯组: the gateway reports the group with its lights. */
    @Implementation
    protected static synchronized int ClRFGroupQuery(int gwHandle, byte groupId) {
        JSONObject group = lightGroup(lightGroups(gwHandle), groupId);
        return group == null ? RS_INVALID_PARAM : devCtrl(gwHandle, state -> group.put("query_dev", true));
    }


    /** 多路开关的路名: path (1..group_num) renamed. */
    @Implementation
    protected static synchronized int ClRfMlRename(int handle, byte path, String name) {
        return slaveCtrl(handle, "RFSwitchStat", info -> {
            if (path < 1 || path > info.getIntValue("group_num") || name == null || name.isEmpty()) {
                return false;
            }
            info.getJSONArray("keys").getJSONObject(path - 1).put("name", name);
            return true;
        });
    }

    /** 情景遥控器的记录类型: 按键改名 (value: the key) */
    private static final int HIS_KEY_RENAMED = 5;
    /** 声光报警器的记录类型: 报警 (value 1 on, 0 off; ex_value its trigger, 0 by hand) */
    private static final int HIS_ALARM = 1;

    /** 情景遥控器的按键名: key (1..4) renamed, which the device logs. */
    @Implementation
    protected static synchronized int ClHmScenePanelSetKey(int handle, byte key, String name) {
        return slaveCtrl(handle, "ScenePanel", panel -> {
            JSONArray keys = panel.getJSONArray("keys");
            if (key < 1 || key > keys.size() || name == null || name.isEmpty()) {
                return false;
            }
            keys.getJSONObject(key - 1).put("name", name);
            keys.getJSONObject(key - 1).put("valid", true);
            addRecord(handle, HIS_KEY_RENAMED, key, 0, 0);
            return true;
        });
    }

    /** 窗帘电机: runs to the percent (0..100). */
    @Implementation
    protected static synchronized int ClZhMotorSetLocation(int handle, byte percent) {
        return slaveCtrl(handle, "ZhMotorInfo", motor -> {
            if (percent < 0 || percent > 100) {
                return false;
            }
            motor.put("percent", percent);
            return true;
        });
    }

    /** 单火开关 (ext 156): the path whose bit the mask (p2) leaves clear takes p1's bit. */
    @Implementation
    protected static synchronized int ClDhxCtrlWithMask(int handle, byte p1, byte p2) {
        return slaveCtrl(handle, "RFSwitchStat", info -> {
            int paths = ~p2 & ((1 << info.getIntValue("group_num")) - 1);
            info.put("on_off_stat", (info.getIntValue("on_off_stat") & ~paths) | (p1 & paths));
            return paths != 0;
        });
    }

    /** 凯特RF插座: command 'C' switches it on (1) or off (0). */
    @Implementation
    protected static synchronized int ClKaiteRfCtrl(int handle, byte cmd, byte onoff) {
        return slaveCtrl(handle, "KateRfEPlug", plug -> {
            if (cmd != 'C') {
                return false;
            }
            childObj(plug, "stat").put("onoff", onoff != 0);
            return true;
        });
    }

    /** 86盒: its key (1..group_num) on (1) or off (0). */
    @Implementation
    protected static synchronized int ClWuneng86BoxOnOff(int handle, byte onoff, byte key) {
        return slaveCtrl(handle, "RFWuneng86BoxInfo", box -> {
            JSONObject stat = childObj(box, "stat");
            int bit = key >= 1 && key <= stat.getIntValue("group_num") ? 1 << (key - 1) : 0;
            stat.put("switch_ctrl", onoff != 0 ? stat.getIntValue("switch_ctrl") | bit : stat.getIntValue("switch_ctrl") & ~bit);
            return bit != 0;
        });
    }

    /** 86盒用电查询: its days' use (the slave's elec_days, Wh) as day_ele, summed by month (UTC) as month_ele. */
    @Implementation
    protected static synchronized int Clwuneng86BoxQueryElec(int handle) {
        JSONObject slave = findSlave(handle);
        return slaveCtrl(handle, "RFWuneng86BoxInfo", box -> {
            JSONArray days = slave.getJSONArray("elec_days");
            Map<Long, JSONObject> months = new java.util.TreeMap<>();
            for (int i = 0; days != null && i < days.size(); i++) {
                java.time.ZonedDateTime day = java.time.Instant.ofEpochSecond(days.getJSONObject(i).getLongValue("timestamp"))
                        .atZone(java.time.ZoneOffset.UTC);
                long first = day.toLocalDate().withDayOfMonth(1).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
                JSONObject month = months.computeIfAbsent(first, t -> new JSONObject(new java.util.HashMap<>(Map.of("timestamp", t, "ele", 0))));
                month.put("ele", month.getIntValue("ele") + days.getJSONObject(i).getIntValue("ele"));
            }
            childObj(box, "ele").put("day_ele", days == null ? new JSONArray() : days);
            childObj(box, "ele").put("month_ele", new JSONArray(new ArrayList<>(months.values())));
            return days != null;
        });
    }

    /** 窗帘电机配对: the motor takes the pair's magic number, its index (0, 1) in the pair and the pair's open type. */
    @Implementation
    protected static synchronized int ClZhMotorBind(int handle, int magic, byte index, byte type) {
        return slaveCtrl(handle, "ZhMotorInfo", motor -> {
            if (index != 0 && index != 1) {
                return false;
            }
            motor.put("magic", magic);
            motor.put("index", index);
            motor.put("type", type);
            return true;
        });
    }

    /** 窗帘电机的方向: normal (0) or reversed (1), on a motor that supports it (support_dir 1). */
    @Implementation
    protected static synchronized int ClZhMotorDirSet(int handle, byte dir) {
        return slaveCtrl(handle, "ZhMotorInfo", motor -> {
            if (motor.getIntValue("support_dir") != 1 || (dir != 0 && dir != 1)) {
                return false;
            }
            motor.put("dir", dir);
            return true;
        });
    }

    /** 卷帘的行程限位: the lower (0) or upper (2) limit set (1) where the curtain stands, or cleared (2). */
    @Implementation
    protected static synchronized int ClZhdjLimitSet(int handle, byte action, byte setType) {
        return slaveCtrl(handle, "ZhMotorInfo", motor -> {
            String end = setType == 0 ? "low" : setType == 2 ? "high" : null;
            if (end == null || !motor.getBooleanValue("support_limit") || (action != 1 && action != 2)) {
                return false;
            }
            motor.put("limit_" + end + "_set", action == 1);
            motor.put("limit_" + end + "_value", action == 1 ? motor.getIntValue("percent") : 0);
            return true;
        });
    }

    /** 门锁的WiFi联动: 接入开锁 (type 1, don_*) or 断开关锁 (type 2, doff_*), on or off, between the hours (0..24). */
    @Implementation
    protected static synchronized int ClRFDoorSetWifiLock(int handle, byte type, boolean enable, byte startHour, byte endHour) {
        return slaveCtrl(handle, "RFDoorLockInfo", lock -> {
            String key = type == 1 ? "don_" : type == 2 ? "doff_" : null;
            if (key == null || startHour < 0 || endHour > 24 || startHour > endHour) {
                return false;
            }
            JSONObject wifi = childObj(lock, "wifilock");
            wifi.put(key + "enable", enable);
            wifi.put(key + "starthour", startHour);
            wifi.put(key + "endhour", endHour);
            return true;
        });
    }

    /** 门锁的遥控器: the lock's remote of the id takes the name and state sent (normal, lost, or deleted: 0). */
    @Implementation
    protected static synchronized int ClRFDoorLockSetController(int handle, com.ixnezo.clib.RFDoorLockController controller) {
        return slaveCtrl(handle, "RFDoorLockInfo", lock -> {
            JSONArray remotes = lock.getJSONArray("controller");
            for (int i = 0; controller != null && remotes != null && i < remotes.size(); i++) {
                if (remotes.getJSONObject(i).getIntValue("id") == controller.id) {
                    remotes.set(i, objectValues(controller));
                    return true;
                }
            }
            return false;
        });
    }

    /** 网关联动报警: on or off, on a gateway that has it (union_alarm_valid). */
    @Implementation
    protected static synchronized int ClRfGwUnioAlarmOnoff(int handle, boolean onOff) {
        JSONObject dev = findDev(handle);
        JSONObject gw = dev == null ? null : udpInfo(state(dev)).getJSONObject("device_info");
        if (gw == null || !gw.getBooleanValue("union_alarm_valid")) {
            return RS_INVALID_PARAM;
        }
        return devCtrl(handle, state -> gw.put("union_alarm_onoff", onOff));
    }

    /** the gateway's lamp remote of the id (its RFDevGwInfo.rmtCtrlInfos), null when it has none. */
    private static JSONObject lampRemote(JSONObject gateway, int remoteId) {
        JSONObject gw = gateway == null ? null : udpInfo(state(gateway)).getJSONObject("device_info");
        JSONArray remotes = gw == null ? null : gw.getJSONArray("rmtCtrlInfos");
        for (int i = 0; remotes != null && i < remotes.size(); i++) {
            if (remotes.getJSONObject(i).getIntValue("r_id") == remoteId) {
                return remotes.getJSONObject(i);
            }
        }
        return null;
    }

    /** 灯光遥控器: the lights of the remote's key (0..3, 7 all its keys) switched (ctrl_mode 13, power only) or set as ClRFLightState sets one. */
    @Implementation
    protected static synchronized int ClRFLampRmtCtrl(int gwHandle, int remoteId, byte keyId, RFLightState par) {
        JSONObject remote = lampRemote(findDev(gwHandle), remoteId);
        if (remote == null || par == null || (keyId != 7 && (keyId < 0 || keyId > 3))) {
            return RS_INVALID_PARAM;
        }
        JSONArray keys = remote.getJSONArray("key");
        for (int k = 0; k < keys.size(); k++) {
            JSONArray lights = keys.getJSONObject(k).getJSONArray("slave_handle");
            for (int i = 0; (keyId == 7 || keyId == k) && lights != null && i < lights.size(); i++) {
                JSONObject slave = findSlave(lights.getIntValue(i));
                if (par.ctrl_mode != RFLightState.LED_UI_POWER_SWITCH) {
                    ClRFLightState(lights.getIntValue(i), par);
                } else if (slave != null && slaveOnline(slave) && slavePriv(slave) != null) {
                    slavePriv(slave).put("power", par.power);
                    report(EVENT_DEV_INFO, lights.getIntValue(i), 0);
                }
            }
        }
        return RS_OK;
    }

    /** 灯光遥控器分组: the light joins the remote's key (0..3), leaving its other keys; the light's r_info tells it. */
    @Implementation
    protected static synchronized int ClRFLampRmtSetGroup(int handle, int remoteId, byte keyId) {
        JSONObject slave = findSlave(handle);
        JSONObject remote = slave == null ? null : lampRemote(gatewayOf(slave), remoteId);
        JSONObject light = slave == null ? null : slavePriv(slave);
        if (remote == null || keyId < 0 || keyId > 3 || light == null || !"RFLightState".equals(light.getString("@class"))) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        JSONArray keys = remote.getJSONArray("key");
        for (int k = 0; k < keys.size(); k++) {
            JSONArray lights = keys.getJSONObject(k).getJSONArray("slave_handle");
            lights.removeIf(h -> TypeUtils.castToInt(h) == handle);
            if (k == keyId) {
                lights.add(handle);
            }
            keys.getJSONObject(k).put("real_count", lights.size());
        }
        JSONArray bindings = light.getJSONArray("r_info") == null ? new JSONArray() : light.getJSONArray("r_info");
        bindings.removeIf(b -> ((JSONObject) b).getIntValue("remote_id") == remoteId);
        bindings.add(new JSONObject(new java.util.HashMap<>(Map.of("remote_id", remoteId, "key_id", keyId))));
        light.put("r_info", bindings);
        report(EVENT_DEV_INFO, gatewayOf(slave).getIntValue("handle"), 0);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 声光报警器: field 1 its mode (1 sound, 0 light), field 2 its alarm (1 on, 0 off). */
    @Implementation
    protected static synchronized int ClRfYlLightCtrl(int handle, byte field, byte value) {
        return slaveCtrl(handle, "RfYlLightInfo", info -> {
            if (field == 1) {
                info.put("mode", value);
            } else if (field == 2) {
                info.put("is_alarm", value != 0);
                addRecord(handle, HIS_ALARM, value != 0 ? 1 : 0, 0, 0);
            } else {
                return false;
            }
            return true;
        });
    }

    /** 声光报警器的报警方式: always (0), once (1, on_time seconds) or looping (2), with its times. */
    @Implementation
    protected static synchronized int ClRfYlLightAlarmConfig(int handle, com.ixnezo.clib.RfYlLightAlarmConfig config) {
        return slaveCtrl(handle, "RfYlLightInfo", info -> {
            if (config == null || config.alarm_mode < 0 || config.alarm_mode > 2) {
                return false;
            }
            info.putAll(objectValues(config));
            return true;
        });
    }

    static final int LA_DICT_CHANGED = 2163;
    static final int LA_DICT_SET_OK = 2164;

    /** The family's dictionary (its "dict": key to value, as the app's bytes read as UTF-8) as the library reports it. */
    static void lnkgDict(JSONObject family, CLibLinkageCommunity community) {
        JSONObject dict = family.getJSONObject("dict");
        if (dict == null) {
            return;
        }
        community.dict = new com.ixnezo.clib.ClibLnkgDict[dict.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : dict.entrySet()) {
            community.dict[i] = new com.ixnezo.clib.ClibLnkgDict();
            community.dict[i].key = entry.getKey().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            community.dict[i++].value = String.valueOf(entry.getValue()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** 字典设置: the family's dictionary holds the value under the key; reported as set. */
    @Implementation
    protected static synchronized int ClLaDictSet(int communityId, byte[] dictIds, byte[] dicts) {
        JSONObject family = familyById(communityId);
        if (family == null || dictIds == null || dicts == null) {
            return -1;
        }
        if (family.getJSONObject("dict") == null) {
            family.put("dict", new JSONObject(true));
        }
        family.getJSONObject("dict").put(new String(dictIds, java.nio.charset.StandardCharsets.UTF_8),
                new String(dicts, java.nio.charset.StandardCharsets.UTF_8));
        report(LA_DICT_SET_OK, family.getIntValue("handle"), 0);
        return 0;
    }

    /** 字典查询: a key the family's dictionary holds comes back with the family's dictionary (字典信息通知). */
    @Implementation
    protected static synchronized int ClLaDictQuery(int communityId, byte[] dictIds) {
        JSONObject family = familyById(communityId);
        if (family == null || dictIds == null) {
            return -1;
        }
        JSONObject dict = family.getJSONObject("dict");
        if (dict != null && dict.containsKey(new String(dictIds, java.nio.charset.StandardCharsets.UTF_8))) {
            report(LA_DICT_CHANGED, family.getIntValue("handle"), 0);
        }
        return 0;
    }

    static final int LA_DICT_DEL_OK = 2166;

    /** 字典删除: the family's dictionary drops the key (a deleted device's names); reported as deleted. */
    @Implementation
    protected static synchronized int ClLaDictDel(int communityId, byte[] dictIds) {
        JSONObject family = familyById(communityId);
        JSONObject dict = family == null ? null : family.getJSONObject("dict");
        if (dictIds == null || dict == null || dict.remove(new String(dictIds, java.nio.charset.StandardCharsets.UTF_8)) == null) {
            return -1;
        }
        report(LA_DICT_DEL_OK, family.getIntValue("handle"), 0);
        return 0;
    }

    // --- end of the RF gateway and its switching sub-devices ---


    // --- the gateway's sensors, locks, heating valves, IR remotes and the rest of its RF sub-devices ---

    /** 子设备历史记录查询结果 (RfCommHistoryInfo in rfdev.chi) */
    static final int EVENT_RF_HISTORY = 1286;
    /** 历史记录类型: 布防/撤防 (of the body sensors, value 1 or 0) */
    private static final int HIS_DEFENSE = 2;

    /** Applies a control to an online sub-device's own state of the class named and reports it. */
    static int slaveCtrl(int handle, String cls, Change change) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        boolean ofClass = priv != null && cls.equals(priv.getString("@class"));
        return control(handle, ofClass ? priv : null, slave != null && slaveOnline(slave), change);
    }

    /** The object under the key, made when there is none. */
    static JSONObject childObj(JSONObject parent, String key) {
        if (parent.getJSONObject(key) == null) {
            parent.put(key, new JSONObject(true));
        }
        return parent.getJSONObject(key);
    }

    /** A record the device logs (its "history", read through rfdev.chi), stamped now. */
    static void addRecord(int handle, int type, int value, int exType, int exValue) {
        JSONObject slave = findSlave(handle);
        if (slave.getJSONArray("history") == null) {
            slave.put("history", new JSONArray());
        }
        JSONObject item = new JSONObject(true);
        item.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        item.put("type", type);
        item.put("value", value);
        item.put("ex_type", exType);
        item.put("ex_value", exValue);
        slave.getJSONArray("history").add(item);
        JSONObject chi = childObj(childObj(state(slave), "rfdev"), "chi");
        chi.put("index_current", slave.getJSONArray("history").size());
        chi.put("max_count", Math.max(chi.getIntValue("max_count"), slave.getJSONArray("history").size()));
    }

    /** A detector's or body sensor's alarm times: [2] is its report period in seconds. */
    private static void setPeriod(JSONObject priv, int seconds) {
        JSONObject alarmTime = childObj(priv, "alarm_time");
        if (alarmTime.getJSONArray("time") == null || alarmTime.getJSONArray("time").size() < 3) {
            alarmTime.put("time", new JSONArray(java.util.Arrays.asList(0, 0, 0)));
        }
        alarmTime.getJSONArray("time").set(2, seconds);
    }

    /**
     * RF通用控制 of the sub-devices of this part, by their own state's class: the infrared and
     * door sensor (action 1 its guard, 2 its report period in 5 s steps), the body sensor (1 its
     * guard, 2 its alarm period), the detectors (2 their alarm period, 3 alarm once or always);
     * null for the others.
     */
    static Integer sensorComCtrl(int handle, byte action, byte value) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        String cls = priv == null ? null : priv.getString("@class");
        if ("InductionS6Info".equals(cls)) {
            return slaveCtrl(handle, cls, info -> {
                if (action == 1) {
                    info.put("is_defence", value != 0);
                    addRecord(handle, HIS_DEFENSE, value != 0 ? 1 : 0, 0, 0);
                } else if (action == 2 && value > 0) {
                    info.put("report_freq", value * 5);
                } else {
                    return false;
                }
                return true;
            });
        }
        if ("HmBodyInfo".equals(cls)) {
            return slaveCtrl(handle, cls, info -> {
                if (action == 1) {
                    info.put("is_guard", value != 0);
                    addRecord(handle, HIS_DEFENSE, value != 0 ? 1 : 0, 0, 0);
                } else if (action == 2 && value >= 0) {
                    setPeriod(info, value * 5);
                } else {
                    return false;
                }
                return true;
            });
        }
        if ("CommDetector".equals(cls)) {
            return slaveCtrl(handle, cls, info -> {
                if (action == 2 && value > 0) {
                    setPeriod(info, value * 5);
                } else if (action == 3) {
                    childObj(info, "stat").put("is_alarm_once", value == 1);
                } else {
                    return false;
                }
                return true;
            });
        }
        return null;
    }

    /**
     * 查询子设备历史: the device's records from the index on (the first is 1), at most 10 at a
     * time, in rfdev.chi (which tells the newest record's index, index_current, and how many the
     * device keeps, max_count); reported when they come.
     */
    @Implementation
    protected static synchronized int ClRfCommQueryHistroy(int handle, int index) {
        JSONObject slave = findSlave(handle);
        if (slave == null || index <= 0) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        JSONArray history = slave.getJSONArray("history");
        int count = history == null ? 0 : history.size();
        JSONArray items = new JSONArray();
        for (int i = index; i <= count && items.size() < 10; i++) {
            JSONObject item = new JSONObject(true);
            item.putAll(history.getJSONObject(i - 1));
            item.put("valid", true);
            items.add(item);
        }
        JSONObject chi = childObj(childObj(state(slave), "rfdev"), "chi");
        chi.put("index", index);
        chi.put("items", items);
        report(EVENT_RF_HISTORY, handle, 0);
        if (ClGetSlaveInfo(handle).supportHisFromServer()) {
            report(TM_DATA_OK, handle, 0);
        }
        return RS_OK;
    }

    /** 历史摘要变化 (err: the kind of record); 数据查询成功, the answer of a device whose records the cloud keeps (chi.hiscurve_info) */
    static final int HISCURVE_SUMMARY = 1294;
    static final int TM_DATA_OK = 2409;

    /** A sub-device logs something by itself (a key pressed, its battery low ...) and tells of the new record (as a summary change where the cloud keeps its records). */
    public static synchronized void slaveLogs(int handle, int type, int value) {
        addRecord(handle, type, value, 0, 0);
        report(ClGetSlaveInfo(handle).supportHisFromServer() ? HISCURVE_SUMMARY : RF_HISTORY_NEW, handle, 0);
    }

    /** A body sensor sees someone: it counts them, logs it (0, 1), and its records' summary changes. */
    public static synchronized void motionDetected(int handle) {
        JSONObject priv = slavePriv(findSlave(handle));
        priv.put("detectd_num", priv.getIntValue("detectd_num") + 1);
        addRecord(handle, 0, 1, 0, 0);
        report(EVENT_DEV_INFO, handle, 0);
        report(HISCURVE_SUMMARY, handle, 0);
    }

    /** 门锁控制 (RFDoorLockState.RDL_CTRL_*): type 1 opens (true) or locks the lock, 2 arms or disarms it; the lock logs its opening (4, 1 open) and tells of the new record. */
    @Implementation
    protected static synchronized int ClRFDoorLockCtrl(int handle, byte group, byte type, boolean on) {
        return slaveCtrl(handle, "RFDoorLockInfo", info -> {
            if (type == 1) {
                childObj(info, "stat").put("is_look_open", on);
                addRecord(handle, 4, on ? 1 : 0, 0, 0);
                report(RF_HISTORY_NEW, handle, 0);
            } else if (type == 2) {
                childObj(info, "stat").put("is_guard", on);
            } else {
                return false;
            }
            return true;
        });
    }

    /** 门未关提醒: the lock warns (enable) when the door stays unlocked for timeout minutes. */
    @Implementation
    protected static synchronized int ClRFDoorSetUnlockTimeout(int handle, boolean enable, short timeout) {
        return slaveCtrl(handle, "RFDoorLockInfo", info -> {
            if (timeout <= 0 || timeout > Byte.MAX_VALUE) {
                return false;
            }
            childObj(info, "stat").put("unlock_timeout_enable", enable);
            childObj(info, "stat").put("unlock_timeout", timeout);
            return true;
        });
    }

    /** 温湿度报警: the period (minutes), the ranges (-128 not set) and the two alarm switches (1 on). */
    @Implementation
    protected static synchronized int ClHmSetAlarmRange(int handle, int period, byte tempMin, byte tempMax, byte humMin,
                                                        byte humMax, byte tempOn, byte humOn) {
        return slaveCtrl(handle, "HmTempHumInfo", info -> {
            if (!info.getBooleanValue("support_alarm_range") || period < 1 || period > 0xffff) {
                return false;
            }
            info.put("alarm_period", period);
            info.put("alarm_temp_min", tempMin);
            info.put("alarm_temp_max", tempMax);
            info.put("alarm_hm_min", humMin);
            info.put("alarm_hm_max", humMax);
            info.put("alarm_temp_enable", tempOn == 1);
            info.put("alarm_humi_enable", humOn == 1);
            return true;
        });
    }

    /**
     * 温湿度曲线: a temperature and humidity sensor's last 12 hours (his_data[0] now, [n] n
     * hours ago, from its "hourly" readings, newest first; 127 where it has none). Other
     * sub-devices' records come through their history (ClRfCommQueryHistroy).
     */
    @Implementation
    protected static synchronized int ClRFDevQueryHistory(int handle, int lastTime) {
        if (findDev(handle) != null) {
            return dayCurve(handle);
        }
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        if (priv == null || !"HmTempHumInfo".equals(priv.getString("@class"))) {
            return slave == null ? RS_INVALID_PARAM : slaveOnline(slave) ? RS_OK : RS_OFFLINE;
        }
        return slaveCtrl(handle, "HmTempHumInfo", info -> {
            JSONArray hourly = slave.getJSONArray("hourly");
            JSONArray his = new JSONArray();
            for (int i = 0; i < 12; i++) {
                JSONObject point = new JSONObject(true);
                JSONObject read = i == 0 ? null : hourly != null && i <= hourly.size() ? hourly.getJSONObject(i - 1) : null;
                point.put("temp", i == 0 ? info.getIntValue("cur_temp") : read == null ? Byte.MAX_VALUE : read.getIntValue("temp"));
                point.put("hum", i == 0 ? info.getIntValue("cur_hum") : read == null ? Byte.MAX_VALUE : read.getIntValue("hum"));
                his.add(point);
            }
            info.put("his_data", his);
            info.put("is_history_data_valid", true);
            return true;
        });
    }

    /**
     * 24小时温湿度曲线 of a Wi-Fi device that measures its room (the S8 socket): its day of
     * "hourly" readings (newest first) as 144 ten-minute points, newest first, each hour's reading
     * on its six points (com_udp_info.room_temp_line, humi_line; 120 where it has none).
     */
    private static int dayCurve(int handle) {
        JSONArray hourly = findDev(handle).getJSONArray("hourly");
        return plugCtrl(handle, udp -> {
            if (hourly == null) {
                return false;
            }
            JSONArray temps = new JSONArray();
            JSONArray hums = new JSONArray();
            for (int i = 0; i < 144; i++) {
                JSONObject read = i / 6 < hourly.size() ? hourly.getJSONObject(i / 6) : null;
                temps.add(read == null ? 120 : read.getIntValue("temp"));
                hums.add(read == null ? 120 : read.getIntValue("hum"));
            }
            udp.put("room_temp_line", new JSONObject(new java.util.HashMap<>(Map.of("is_valid", true, "data", temps))));
            udp.put("humi_line", new JSONObject(new java.util.HashMap<>(Map.of("is_valid", true, "data", hums))));
            return true;
        }, UDP_INFO);
    }

    /** 温控阀控制: 130 its mode (1 auto, 0 manual), 133 the child lock, 134 the open-window function (1 on). */
    @Implementation
    protected static synchronized int ClHeatingValveCtrl(int handle, int action, byte value) {
        String key = action == 130 ? "mode" : action == 133 ? "child_proof" : action == 134 ? "windowfun" : null;
        return slaveCtrl(handle, "HeatingValue", info -> {
            if (key == null || (value != 0 && value != 1)) {
                return false;
            }
            childObj(info, "stat").put(key, value == 1);
            return true;
        });
    }

    /**
     * 倒计时开关 of a sub-device that has one (is_support_public_shortcuts_onoff): on (is_on)
     * or off once the seconds have run, counted from now (time, the phone's local clock).
     */
    @Implementation
    protected static synchronized int ClRfCommSetShortcutOnoff(int handle, boolean enable, boolean on, int seconds) {
        JSONObject slave = findSlave(handle);
        if (slave == null || !state(slave).getBooleanValue("is_support_public_shortcuts_onoff") || seconds < 0) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        JSONObject shortcut = childObj(state(slave), "shortcuts_onoff");
        shortcut.put("enable", enable);
        shortcut.put("onoff", on);
        shortcut.put("remain_time", seconds);
        shortcut.put("time", com.ixnezo.utils.TimeUtils.getLocalTime());
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 温控阀温度: the manual, comfort and economy temperatures in tenths of °C (0 off, else 4.5 to 30 °C). */
    @Implementation
    protected static synchronized int ClHeatingValveTempCtrl(int handle, com.ixnezo.clib.HeatingValveTemp temp) {
        return slaveCtrl(handle, "HeatingValue", info -> {
            for (short t : new short[]{temp.manual_temp, temp.heat_temp, temp.economy_temp}) {
                if (t != 0 && (t < 45 || t > 300)) {
                    return false;
                }
            }
            JSONObject stat = childObj(info, "stat");
            stat.put("manual_temp", temp.manual_temp);
            stat.put("heat_temp", temp.heat_temp);
            stat.put("economy_temp", temp.economy_temp);
            return true;
        });
    }

    /** 温控阀时间: the valve's clock takes the date and time sent. */
    @Implementation
    protected static synchronized int ClHeatingValveDateCtrl(int handle, com.ixnezo.clib.HeatingValveDate date) {
        return slaveCtrl(handle, "HeatingValue", info -> {
            if (date == null || date.month < 1 || date.month > 12 || date.day < 1 || date.day > 31
                    || date.hour < 0 || date.hour > 23 || date.minute < 0 || date.minute > 59) {
                return false;
            }
            childObj(info, "stat").putAll(objectValues(date));
            return true;
        });
    }

    /** 温控阀分时段: the day's (1..7) comfort and economy boundaries, in their order within the day. */
    @Implementation
    protected static synchronized int ClHeatingValvePeriodCtrl(int handle, byte day, int hh1, int hm1, int eh1, int em1,
            int hh2, int hm2, int eh2, int em2) {
        int[] times = {hh1 * 60 + hm1, eh1 * 60 + em1, hh2 * 60 + hm2, eh2 * 60 + em2};
        return slaveCtrl(handle, "HeatingValue", info -> {
            JSONArray days = info.getJSONArray("day_period");
            if (days == null || day < 1 || day > days.size()) {
                return false;
            }
            for (int i = 0; i < times.length; i++) {
                if (times[i] < 0 || times[i] >= 24 * 60 || (i > 0 && times[i] < times[i - 1])) {
                    return false;
                }
            }
            JSONObject period = days.getJSONObject(day - 1);
            period.put("hh1", hh1);
            period.put("hm1", hm1);
            period.put("eh1", eh1);
            period.put("em1", em1);
            period.put("hh2", hh2);
            period.put("hm2", hm2);
            period.put("eh2", eh2);
            period.put("em2", em2);
            return true;
        });
    }

    /** 红外学习结果事件 (err: 0 name saved, 1 not saved, 2 code learnt, 3 not learnt) */
    static final int IRT_LEARN = 2005;
    /** How long the simulated user takes to point a remote at the learning device and press its key. */
    private static final long IRT_PRESS_MS = 1000;
    private static Runnable sIrtLearning;

    /** The IR keys of an IR remote (RFMultiSensorInfo.irt_key_info) or paster (RfWukongInfo.irt_state), else null. */
    private static JSONObject irtKeys(int handle) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        String key = priv == null ? null : "RfWukongInfo".equals(priv.getString("@class")) ? "irt_state"
                : "RFMultiSensorInfo".equals(priv.getString("@class")) ? "irt_key_info" : null;
        if (key == null || !slaveOnline(slave)) {
            return null;
        }
        JSONObject keys = childObj(priv, key);
        if (keys.getJSONArray("key") == null) {
            keys.put("key", new JSONArray());
        }
        return keys;
    }

    private static JSONObject irtKey(JSONObject keys, int id) {
        for (Object key : keys.getJSONArray("key")) {
            if (((JSONObject) key).getIntValue("id") == id) {
                return (JSONObject) key;
            }
        }
        return null;
    }

    /**
     * 红外学习: type 0 renames the key, 1 learns its code (id 0: a new key of that name), which the
     * device takes once the user presses a remote's key at it; the result comes as IRT_LEARN.
     */
    @Implementation
    protected static synchronized int ClRfDevIrtKeyLearn(int handle, byte type, int keyId, String name) {
        JSONObject keys = irtKeys(handle);
        JSONObject key = keys == null ? null : irtKey(keys, keyId);
        if (keys == null || name == null || name.isEmpty() || (keyId != 0 && key == null) || type < 0 || type > 1) {
            return RS_INVALID_PARAM;
        }
        if (type == 0) {
            key.put("key_name", name);
            report(EVENT_DEV_INFO, handle, 0);
            report(IRT_LEARN, handle, 0);
            return RS_OK;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.removeCallbacks(sIrtLearning);
        sIrtLearning = () -> {
            synchronized (ShadowP2CLib.class) {
                JSONObject learnt = key;
                if (learnt == null) {
                    int id = 0;
                    for (Object k : keys.getJSONArray("key")) {
                        id = Math.max(id, ((JSONObject) k).getIntValue("id"));
                    }
                    learnt = new JSONObject(true);
                    learnt.put("id", id + 1);
                    keys.getJSONArray("key").add(learnt);
                    keys.put("num", keys.getJSONArray("key").size());
                }
                learnt.put("key_name", name);
                learnt.put("valid", true);
            }
            CLib.pumpEvent(EVENT_DEV_INFO, handle, 0);
            CLib.pumpEvent(IRT_LEARN, handle, 2);
        };
        main.postDelayed(sIrtLearning, IRT_PRESS_MS);
        return RS_OK;
    }

    /** 停止红外学习: the device leaves learning without a code. */
    @Implementation
    protected static synchronized int ClRfDevIrtKeyStop(int handle) {
        if (irtKeys(handle) == null) {
            return RS_INVALID_PARAM;
        }
        new Handler(Looper.getMainLooper()).removeCallbacks(sIrtLearning);
        return RS_OK;
    }

    /** 试用红外按键: the device sends a learnt key's code (kept in the sub-device's "irt_sent"). */
    @Implementation
    protected static synchronized int ClRfDevIrtKeyTry(int handle, int keyId) {
        JSONObject keys = irtKeys(handle);
        JSONObject key = keys == null ? null : irtKey(keys, keyId);
        if (key == null || !key.getBooleanValue("valid")) {
            return RS_INVALID_PARAM;
        }
        JSONObject slave = findSlave(handle);
        if (slave.getJSONArray("irt_sent") == null) {
            slave.put("irt_sent", new JSONArray());
        }
        slave.getJSONArray("irt_sent").add(keyId);
        return RS_OK;
    }

    /** 删除红外按键 */
    @Implementation
    protected static synchronized int ClRfDevIrtKeyDelete(int handle, int keyId) {
        JSONObject keys = irtKeys(handle);
        JSONObject key = keys == null ? null : irtKey(keys, keyId);
        if (key == null) {
            return RS_INVALID_PARAM;
        }
        keys.getJSONArray("key").remove(key);
        keys.put("num", keys.getJSONArray("key").size());
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** RF报警 (the sub-device's alarm_info) and 有新的历史记录 */
    static final int RF_ALARM = 1275;
    static final int RF_HISTORY_NEW = 1285;

    /** A sensor measures anew: the field of its own state takes the value, and the gateway reports it. */
    public static synchronized void sensorMeasures(int handle, String field, Object value) {
        slavePriv(findSlave(handle)).put(field, value);
        report(EVENT_DEV_INFO, handle, 0);
    }

    /**
     * A detector (gas, water ...) detects what it watches: it alarms, logs the alarm (0, 1) and
     * tells of it (alarm_info, as the library's RF alarm).
     */
    public static synchronized void detectorAlarms(int handle) {
        JSONObject priv = slavePriv(findSlave(handle));
        childObj(priv, "stat").put("is_alarm", true);
        JSONObject alarm = childObj(priv, "alarm_info");
        alarm.put("info_type", 0);
        alarm.put("value", 1);
        addRecord(handle, 0, 1, 0, 0);
        report(EVENT_DEV_INFO, handle, 0);
        report(RF_ALARM, handle, 0);
        report(RF_HISTORY_NEW, handle, 0);
    }

    /**
     * 报警暂停: a detector's alarm paused for the seconds given (0 alarms again), its end in
     * alarm_time.time[0] (the phone's clock, in seconds); logged as (1, 1 paused or 0 again), and
     * the new record told of.
     */
    @Implementation
    protected static synchronized int ClRfSetAlarmTime(int handle, byte type, int seconds) {
        return slaveCtrl(handle, "CommDetector", info -> {
            if (type != 1 || seconds < 0) {
                return false;
            }
            childObj(info, "stat").put("is_pause_alarm", seconds > 0);
            JSONArray time = childObj(info, "alarm_time").getJSONArray("time");
            if (time == null || time.size() < 3) {
                setPeriod(info, 0);
                time = info.getJSONObject("alarm_time").getJSONArray("time");
            }
            time.set(0, (int) (phoneMillis() / 1000) + seconds);
            addRecord(handle, 1, seconds > 0 ? 1 : 0, 0, 0);
            report(RF_HISTORY_NEW, handle, 0);
            return true;
        });
    }

    /**
     * 空调贴控制 (RfWukongStat's ctrl*): 0 power (1 on), 1 mode, 2 temperature (16 to 30 °C), 3
     * fan speed, 4 fan direction, sent as the air conditioner's IR code once it is matched.
     */
    @Implementation
    protected static synchronized int ClRfAirIrCtrl(int handle, byte type, byte value) {
        if (type == 5 || type == 6) {
            return irMatch(handle, type == 5);
        }
        String key = type == 0 ? "onoff" : type == 1 ? "mode" : type == 2 ? "temp" : type == 3 ? "wind" : type == 4 ? "wind_direct" : null;
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            JSONObject stat = childObj(info, "stat");
            if (key == null || stat.getIntValue("ir_id") == 0 || (type == 0 && value != 0 && value != 1)
                    || (type == 2 && (value < 16 || value > 30)) || value < 0) {
                return false;
            }
            stat.put(key, value);
            return true;
        });
    }

    /** 空调贴综合控制 (speech): power, mode and temperature (16 to 30 °C) at once, once its air conditioner is matched. */
    @Implementation
    protected static synchronized int ClRfDevAirIrMiscCtrl(int handle, com.ixnezo.clib.RfAirMiscCtrl ctrl) {
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            JSONObject stat = childObj(info, "stat");
            if (ctrl == null || stat.getIntValue("ir_id") == 0 || (ctrl.onoff != 0 && ctrl.onoff != 1)
                    || ctrl.mode < 0 || ctrl.temp < 16 || ctrl.temp > 30) {
                return false;
            }
            stat.put("onoff", ctrl.onoff);
            stat.put("mode", ctrl.mode);
            stat.put("temp", ctrl.temp);
            return true;
        });
    }

    /** 云匹配事件: 请按遥控器, 进入云匹配, 停止匹配, 下载编码, 通知设备, 收到遥控器编码, 匹配成功 */
    static final int MATCH_PRESS = 1209, MATCH_CLOUD = 1210, MATCH_STOPPED = 1212,
            MATCH_DOWNLOAD = 1287, MATCH_NOTIFY = 1288, MATCH_IR_RECEIVED = 1290,
            MATCH_OK = 1213;
    /** 匹配失败 (RfWukongPair.error 8: the remote's signal not recognised) */
    static final int MATCH_FAILED = 1259;
    private static final int MATCH_ERR_IR_INVALID = 8;
    private static Runnable sMatching;

    /** The IR state (RfWukongStat) of a paster (stat) or an IR remote (ir_stat), else null. */
    private static JSONObject irStat(JSONObject priv) {
        String cls = priv == null ? null : priv.getString("@class");
        return "RfWukongInfo".equals(cls) ? childObj(priv, "stat") : "RFMultiSensorInfo".equals(cls) ? childObj(priv, "ir_stat") : null;
    }

    /**
     * 云匹配 (ClRfAirIrCtrl 5 starts, 6 stops): the device asks for a key press of the air
     * conditioner's remote; once the user presses one at it, it uploads the code, the cloud
     * matches it, the device downloads the code set and takes it (its ir_id): the one that the
     * cloud finds for the user's remote (p2.ac_remote); when it finds none, the match fails.
     */
    private static int irMatch(int handle, boolean start) {
        JSONObject slave = findSlave(handle);
        JSONObject stat = slave == null ? null : irStat(slavePriv(slave));
        if (stat == null) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.removeCallbacks(sMatching);
        if (!start) {
            report(MATCH_STOPPED, handle, 0);
            return RS_OK;
        }
        JSONObject pair = pairStat(slave);
        pair.put("error", 0);
        report(MATCH_PRESS, handle, 0);
        sMatching = () -> {
            int codeSet;
            synchronized (ShadowP2CLib.class) {
                codeSet = p2Home().getJSONObject("ac_remote").getIntValue("c_id");
                if (codeSet != 0) {
                    stat.put("ir_id", codeSet);
                } else {
                    pair.put("error", MATCH_ERR_IR_INVALID);
                }
            }
            for (int event : codeSet == 0 ? new int[]{MATCH_IR_RECEIVED, MATCH_CLOUD, MATCH_FAILED}
                    : new int[]{MATCH_IR_RECEIVED, MATCH_CLOUD, MATCH_DOWNLOAD, MATCH_NOTIFY, EVENT_DEV_INFO, MATCH_OK}) {
                CLib.pumpEvent(event, handle, 0);
            }
        };
        main.postDelayed(sMatching, IRT_PRESS_MS);
        return RS_OK;
    }

    /** A device's pair state: a paster's match_stat; an IR remote's, which its state does not carry, beside it. */
    private static JSONObject pairStat(JSONObject slave) {
        JSONObject priv = slavePriv(slave);
        return childObj("RfWukongInfo".equals(priv.getString("@class")) ? priv : slave, "match_stat");
    }

    /** 匹配状态: its last error (0 none). */
    @Implementation
    protected static synchronized com.ixnezo.clib.RfWukongPair ClRfAirGetPairStat(int handle) {
        JSONObject slave = findSlave(handle);
        return slave == null || irStat(slavePriv(slave)) == null ? null
                : fill(new com.ixnezo.clib.RfWukongPair(), pairStat(slave));
    }

    /** 空调贴指示灯: 1 smart, 2 off, 3 on (RfWukongStat.led_mode). */
    @Implementation
    protected static synchronized int RfWukongLedMode(int handle, byte ledMode) {
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            if (ledMode < 1 || ledMode > 3) {
                return false;
            }
            childObj(info, "stat").put("led_mode", ledMode);
            return true;
        });
    }

    /** 遥控同步 (ir_sync_ctrl) and 震动控制 (shock_ctrl), on a paster that supports it (support_*). */
    private static int pasterSwitch(int handle, String key, boolean on) {
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            JSONObject stat = childObj(info, "stat");
            if (!stat.getBooleanValue("support_" + key)) {
                return false;
            }
            stat.put(key, on);
            return true;
        });
    }

    @Implementation
    protected static synchronized int RfWukongSetAirIrSyncOnoff(int handle, boolean on) {
        return pasterSwitch(handle, "ir_sync_ctrl", on);
    }

    @Implementation
    protected static synchronized int RfWukongSetAirShockCtrlOnoff(int handle, boolean on) {
        return pasterSwitch(handle, "shock_ctrl", on);
    }

    /** 设置地址: the paster's infrared address (addr, 1 to 16). */
    @Implementation
    protected static synchronized int RfWukongSetAddr(int handle, byte addr) {
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            if (addr < 1 || addr > 16) {
                return false;
            }
            childObj(info, "stat").put("addr", addr);
            return true;
        });
    }

    /** 温度修正: the paster's room temperature corrected by -5 to 5 °C (tmp_adjust). */
    @Implementation
    protected static synchronized int RfWukongTempAdjust(int handle, byte adjust) {
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            if (adjust < com.ixnezo.clib.RfWukongStat.SF_TMP_ADJUST_MIN || adjust > com.ixnezo.clib.RfWukongStat.SF_TEMP_ADJUST_MAX) {
                return false;
            }
            childObj(info, "stat").put("tmp_adjust", adjust);
            return true;
        });
    }

    /** 空调贴调整的结果: 自动调整 (V2); its flag in the error code (0xFF still sending, 1 failed, else done). */
    static final int PASTER_ADJUST = 79;
    /** 方向调整 (0 done, 1 no answer in time), 开关检测 (0 done, 1 failed) */
    static final int PASTER_ORIENT = 68, PASTER_SHOCK_CHECK = 70;
    private static final int PASTER_SENDING = 0xFF;

    /**
     * An adjust of the paster: it sends its code's on/off num times, space seconds apart, and
     * feels (its vibration sensor) for the air conditioner's answer, which comes to a code it
     * knows (a matched ir_id). The run (the event its queries report, its end) stays beside the
     * paster's state, the result in auto_check_status (0 done, 1 failed).
     */
    private static int pasterRun(int handle, int event, int num, int space) {
        return slaveCtrl(handle, "RfWukongInfo", info -> {
            JSONObject stat = childObj(info, "stat");
            if (num <= 0 || space <= 0) {
                return false;
            }
            JSONObject run = childObj(findSlave(handle), "adjust");
            run.put("event", event);
            run.put("end", android.os.SystemClock.uptimeMillis() + num * space * 1000L);
            int irId = stat.getIntValue("ir_id");
            stat.put("auto_check_status", irId != 0 && irId != -1 ? 0 : 1);
            return true;
        });
    }

    /** 查询调整: reports the paster's adjust run, 0xFF while it sends, then its result. */
    @Implementation
    protected static synchronized int RfWukongCheckV2(int handle) {
        return pasterQuery(handle);
    }

    private static int pasterQuery(int handle) {
        JSONObject slave = findSlave(handle);
        JSONObject run = slave == null ? null : slave.getJSONObject("adjust");
        if (run == null) {
            return RS_INVALID_PARAM;
        }
        report(run.getIntValue("event"), handle, android.os.SystemClock.uptimeMillis() < run.getLongValue("end")
                ? PASTER_SENDING : childObj(slavePriv(slave), "stat").getIntValue("auto_check_status"));
        return RS_OK;
    }

    /** 自动调整 V2 (type 2: its direction and the vibration, 1: the vibration only), on a paster that auto-checks. */
    @Implementation
    protected static synchronized int RfWukongAutoAdjustV2(int handle, byte num, byte space, byte outTime, byte type) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        if (priv != null && (type < 1 || type > 2 || !childObj(priv, "stat").getBooleanValue("is_support_auto_check"))) {
            return RS_INVALID_PARAM;
        }
        return pasterRun(handle, PASTER_ADJUST, num, space);
    }

    /** 方向自动调整 (拨码): the paster tries its code's directions; failed (1) is no answer within the out time. */
    @Implementation
    protected static synchronized int RfWukongCodeDirAutoAdjust(int handle, byte num, byte space, byte outTime) {
        return pasterRun(handle, PASTER_ORIENT, num, space);
    }

    /**
     * 开关检测: step 0 tells the paster the air conditioner's state (on), step 1 that the user
     * presses its remote's on/off: the paster learns the key and feels the air conditioner's answer
     * (its on/off turns), 0xFF queries the check.
     */
    @Implementation
    protected static synchronized int RfWukongShockAutoCheck(int handle, int step, boolean on) {
        if (step == PASTER_SENDING) {
            return pasterQuery(handle);
        }
        if (step == 0) {
            return slaveCtrl(handle, "RfWukongInfo", info -> {
                childObj(info, "stat").put("onoff", on ? 1 : 0);
                return true;
            });
        }
        // its sends as the app's direction adjust's
        int ret = step == 1 ? pasterRun(handle, PASTER_SHOCK_CHECK, com.ixnezo.clib.RfWukongStat.SF_DIRECTION_SEND_NUM,
                com.ixnezo.clib.RfWukongStat.SF_DIRECTION_SEND_SPACE) : RS_INVALID_PARAM;
        JSONObject stat = ret == RS_OK ? childObj(slavePriv(findSlave(handle)), "stat") : null;
        if (stat != null && stat.getIntValue("auto_check_status") == 0) {
            stat.put("onoff", 1 - stat.getIntValue("onoff"));
        }
        return ret;
    }

    /** 指纹锁管理员登录结果: 成功, 失败 */
    static final int HTL_LOGIN_OK = 1218;
    static final int HTL_LOGIN_FAILED = 1219;

    /** 指纹锁设置: 100 its volume (1 high .. 4 mute), 101 its language (1 Chinese, 2 English). */
    @Implementation
    protected static synchronized int ClHtlSampleCtrl(int handle, byte action, int value) {
        return slaveCtrl(handle, "HtlLockInfo", info -> {
            if ((action != 100 || value < 1 || value > 4) && (action != 101 || value < 1 || value > 2)) {
                return false;
            }
            childObj(info, "lock_stat").put(action == 100 ? "vol" : "lang", value);
            return true;
        });
    }

    /** 指纹锁用户头像: the user (by index) of the lock's users takes the portrait's id sent (pic_id). */
    @Implementation
    protected static synchronized int ClHtlUserManageSetPic(int handle, com.ixnezo.clib.HtlUserManagePicParam param) {
        return slaveCtrl(handle, "HtlLockInfo", info -> {
            JSONArray users = info.getJSONArray("user_manage");
            for (int i = 0; param != null && users != null && i < users.size(); i++) {
                if (users.getJSONObject(i).getIntValue("index") == param.index) {
                    users.getJSONObject(i).put("pic_id", param.pic_id);
                    return true;
                }
            }
            return false;
        });
    }

    /** 指纹锁管理员登录: the password against the lock's own ("admin_pwd"); the result comes as an event. */
    @Implementation
    protected static synchronized int ClHtlAdminLogin(int handle, String pwd) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        if (priv == null || !"HtlLockInfo".equals(priv.getString("@class")) || pwd == null) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        report(pwd.equals(slave.getString("admin_pwd")) ? HTL_LOGIN_OK : HTL_LOGIN_FAILED, handle, 0);
        return RS_OK;
    }

    /**
     * 甲醛立即采集: the formaldehyde sensor measures the room's air now ("air" beside its state,
     * in µg/m³), stamped with the phone's clock, and logs the reading (7).
     */
    @Implementation
    protected static synchronized int ClRfJqFlushCh2o(int handle) {
        return slaveCtrl(handle, "RFCh2oStat", info -> {
            JSONObject air = findSlave(handle).getJSONObject("air");
            if (air != null) {
                info.put("cur_ch2o", air.getIntValue("ch2o"));
            }
            info.put("last_time", (int) (phoneMillis() / 1000));
            addRecord(handle, 7, info.getIntValue("cur_ch2o"), 0, 0);
            return true;
        });
    }

    /** 甲醛曲线: a day's average of the sensor's readings (its records of 7, µg/m³), for the last 30 days that have any, oldest first. */
    @Implementation
    protected static synchronized com.ixnezo.clib.RFCh2oHistoryItem[] ClRFCh2oGetHistory(int handle) {
        JSONObject slave = findSlave(handle);
        if (slave == null) {
            return null;
        }
        java.util.TreeMap<Integer, int[]> days = new java.util.TreeMap<>();
        JSONArray history = slave.getJSONArray("history");
        for (int i = 0; history != null && i < history.size(); i++) {
            JSONObject item = history.getJSONObject(i);
            if (item.getIntValue("type") == 7) {
                int[] sum = days.computeIfAbsent(item.getIntValue("timestamp") / 86400, day -> new int[2]);
                sum[0] += item.getIntValue("value");
                sum[1]++;
            }
        }
        while (days.size() > 30) {
            days.pollFirstEntry();
        }
        com.ixnezo.clib.RFCh2oHistoryItem[] items = new com.ixnezo.clib.RFCh2oHistoryItem[days.size()];
        int n = 0;
        for (java.util.Map.Entry<Integer, int[]> day : days.entrySet()) {
            items[n] = new com.ixnezo.clib.RFCh2oHistoryItem();
            items[n].time = day.getKey() * 86400 + 43200;
            items[n++].ch2o = day.getValue()[0] / day.getValue()[1];
        }
        return items;
    }

    /** 甲醛报警标准: 0 the national, 1 the EU one, 2 the user's own threshold (µg/m³, kept as thr_ch2o). */
    @Implementation
    protected static synchronized int ClRfJqSetThreshold(int handle, byte standard, short threshold) {
        return slaveCtrl(handle, "RFCh2oStat", info -> {
            if (standard < 0 || standard > 2 || threshold <= 0) {
                return false;
            }
            info.put("std", standard);
            if (standard == 2) {
                info.put("thr_ch2o", threshold);
            }
            return true;
        });
    }

    /** 甲醛报警间隔 (minutes) */
    @Implementation
    protected static synchronized int ClRfJqSetAlarmPeriod(int handle, short period) {
        return slaveCtrl(handle, "RFCh2oStat", info -> {
            if (period <= 0) {
                return false;
            }
            info.put("period", period);
            return true;
        });
    }

    /** 三合一探测器消音: it stops beeping, while what it detects stays. */
    @Implementation
    protected static synchronized int ClStopMultiDetectorBibi(int handle) {
        return slaveCtrl(handle, "MultiDetector3In1", info -> {
            info.put("is_bibi", false);
            return true;
        });
    }

    /** The phone's clock as the app reads it (Robolectric's, for its instrumented classes). */
    private static long phoneMillis() {
        try {
            return (Long) Class.forName("org.robolectric.shadows.ShadowSystem").getMethod("currentTimeMillis").invoke(null);
        } catch (ReflectiveOperationException e) {
            return System.currentTimeMillis();
        }
    }

    /** 报警清除: a detector stops alarming; logged as (0, 0). */
    @Implementation
    protected static synchronized int ClRfSetAlarmClc(int handle) {
        return slaveCtrl(handle, "CommDetector", info -> {
            childObj(info, "stat").put("is_alarm", false);
            addRecord(handle, 0, 0, 0, 0);
            return true;
        });
    }

    /** The code set that the cloud finds for the user's air conditioner remote (p2.ac_remote; 0 none), for a test to set. */
    public static synchronized void cloudCodeSet(int cId) {
        p2Home().getJSONObject("ac_remote").put("c_id", cId);
    }

    /**
     * 嘉德多功能探测器阈值: type 0 temperature (in tenths of °C), 1 noise, 2 humidity (with a
     * low limit), 3 CO2; the device keeps them valid (RFJd4in1Info.threshold).
     */
    @Implementation
    protected static synchronized int ClJdMutiDetectorSetThreshold(int handle, byte type, int high, int low) {
        return slaveCtrl(handle, "RFJd4in1Info", info -> {
            if (type < 0 || type > 3 || low > high) {
                return false;
            }
            if (info.getJSONArray("threshold") == null) {
                info.put("threshold", new JSONArray());
            }
            JSONObject limit = null;
            for (Object each : info.getJSONArray("threshold")) {
                limit = ((JSONObject) each).getIntValue("type") == type ? (JSONObject) each : limit;
            }
            if (limit == null) {
                limit = new JSONObject(true);
                limit.put("type", type);
                info.getJSONArray("threshold").add(limit);
            }
            limit.put("valid", true);
            limit.put("threshold_max", high);
            limit.put("threshold_min", low);
            return true;
        });
    }

    /** 多功能传感器的设置 (RFMultiSensorInfo.ACT_MT_SENSOR_*) and the fields of its state that they set; the _onoff ones and is_defense switch (1 on, 0 off). */
    private static final int[] MT_ACTIONS = {-42, -41, -39, -53, -52, -46, -48, -50, -44, -51, -55, -45, -47, -49, -43, -38, -54, -56};
    private static final String[] MT_FIELDS = {"smoke_detetor_alarm_onoff", "gas_detetor_alarm_onoff", "co_detetor_alarm_onoff",
            "water_detetor_alarm_onoff", "shock_detector_alarm_onoff", "tvoc_alarm_onoff", "co2_alarm_onoff", "ch2o_alarm_onoff",
            "pm25_alarm_onoff", "noise_alarm_onoff", "is_defense", "tvoc_thr", "co2_thr", "ch2o_thr", "pm25_thr", "noise_thr",
            "report_freq", "night_led_mode"};

    @Implementation
    protected static synchronized int ClRfMultiSensorCtrlSimple(int handle, byte action, int value) {
        int i = 0;
        while (i < MT_ACTIONS.length && MT_ACTIONS[i] != action) {
            i++;
        }
        String field = i < MT_FIELDS.length ? MT_FIELDS[i] : null;
        boolean onOff = field != null && (field.endsWith("_onoff") || field.equals("is_defense"));
        return slaveCtrl(handle, "RFMultiSensorInfo", info -> {
            if (field == null || value < 0 || (onOff && value > 1)) {
                return false;
            }
            info.put(field, onOff ? (Object) (value == 1) : (Object) value);
            return true;
        });
    }

    /** The key codes that the sub-device has sent (ClRfDevIrtKeyTry), for a test to read. */
    public static synchronized List<Integer> irtSent(int handle) {
        JSONArray sent = findSlave(handle).getJSONArray("irt_sent");
        return sent == null ? new ArrayList<>() : sent.toJavaList(Integer.class);
    }

    // --- end of the sensors, locks and the rest ---

    // --- linkage (the family's modules, rules, labels and rule log; the manifests the app downloads) ---

    /** The linkage manifests (LnkgManifest, LnkgCustomManifest) that the app downloads from the web service. */
    static void lnkgInfo(CLibLinkageInfo info) {
        JSONObject lnkg = p2Home().getJSONObject("lnkg");
        if (lnkg != null) {
            info.manifest_url = SimHomeQuery.p2LnkgUrl("manifest.json");
            info.manifest_time = lnkg.getIntValue("manifest_time");
            info.custom_manifest_url = SimHomeQuery.p2LnkgUrl("custom_manifest.json");
            info.custom_manifest_time = lnkg.getIntValue("custom_manifest_time");
        }
    }

    /**
     * A linkage file that the web service serves: a manifest or module of the home's "lnkg" files,
     * as JSON, or the custom manifest's icons as a zip (one placeholder picture for each icon it
     * names); null for any other name.
     */
    static synchronized byte[] lnkgFile(String name) {
        JSONObject lnkg = p2Home().getJSONObject("lnkg");
        JSONObject files = lnkg == null ? null : lnkg.getJSONObject("files");
        if (files != null && files.containsKey(name)) {
            return files.getJSONObject(name).toJSONString().replace("{lnkg}/", SimHomeQuery.p2LnkgUrl(""))
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        if (files == null || !"icons.zip".equals(name)) {
            return null;
        }
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            byte[] picture = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(lnkg.getString("icon_picture")));
            java.util.Set<String> icons = new java.util.TreeSet<>();
            java.util.regex.Matcher icon = java.util.regex.Pattern.compile("\"icon\":\"([^\"]+)\"")
                    .matcher(files.getJSONObject("custom_manifest.json").toJSONString());
            while (icon.find()) {
                icons.add(icon.group(1));
            }
            for (String iconName : icons) {
                out.putNextEntry(new java.util.zip.ZipEntry(iconName));
                out.write(picture);
                out.closeEntry();
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return zip.toByteArray();
    }

    /** A family's modules (by the address of each), rules (their JSON as text) and nothing more. */
    static void lnkgCommunity(JSONObject family, CLibLinkageCommunity community) {
        JSONArray modules = family.getJSONArray("modules");
        if (modules != null) {
            community.url_array = new String[modules.size()];
            for (int i = 0; i < modules.size(); i++) {
                community.url_array[i] = SimHomeQuery.p2LnkgUrl(modules.getString(i));
            }
        }
        JSONArray rules = family.getJSONArray("rules");
        if (rules != null) {
            community.rule_array = new com.ixnezo.clib.CLibLinkageRule[rules.size()];
            for (int i = 0; i < rules.size(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                community.rule_array[i] = fill(new com.ixnezo.clib.CLibLinkageRule(), without(rule, "rule"));
                community.rule_array[i].rule = rule.getJSONObject("rule").toJSONString();
            }
        }
    }

    /** 联动事件: 家庭变化, 家庭字面信息变化, 规则执行成功, 规则日志返回, 规则日志推送, 规则变化 */
    static final int LA_HOME_MODIFIED = 2105;
    static final int LA_HOME_LITERAL = 2113;
    static final int LA_RULE_EXEC_OK = 2115;
    static final int LA_RULE_LOG_OK = 2169;
    static final int LA_RULE_LOG_PUSH = 2173;
    static final int LA_RULE_CHANGED = 2197;

    static JSONObject familyById(int homeId) {
        for (JSONObject family : families()) {
            if (family.getIntValue("home_id") == homeId) {
                return family;
            }
        }
        return null;
    }

    /** The account's family with both handle and id, else null. */
    private static JSONObject family(int handle, int homeId) {
        JSONObject family = findFamily(handle);
        return family != null && family.getIntValue("home_id") == homeId ? family : null;
    }

    static JSONArray array(JSONObject owner, String key) {
        if (owner.getJSONArray(key) == null) {
            owner.put(key, new JSONArray());
        }
        return owner.getJSONArray(key);
    }

    private static JSONObject findRule(JSONObject family, int ruleId) {
        for (Object rule : array(family, "rules")) {
            if (((JSONObject) rule).getIntValue("rule_id") == ruleId) {
                return (JSONObject) rule;
            }
        }
        return null;
    }

    /**
     * JSON that the app wrote, as a JVM without Robolectric writes it: the field that Robolectric's
     * instrumentation adds to the app's classes (__robo_data__), which fastjson writes too, is
     * dropped; null for text that is no JSON object.
     */
    static JSONObject appJson(String json) {
        try {
            return (JSONObject) withoutRoboData(JSONObject.parseObject(json));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object withoutRoboData(Object value) {
        if (value instanceof JSONObject) {
            ((JSONObject) value).remove("__robo_data__");
            for (Object item : ((JSONObject) value).values()) {
                withoutRoboData(item);
            }
        } else if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                withoutRoboData(item);
            }
        }
        return value;
    }

    /** The family's rules changed: a new rule time (the app caches rules by it), reported as a family change. */
    private static int rulesChanged(JSONObject family) {
        family.put("last_rule_time", family.getIntValue("last_rule_time") + 1);
        report(LA_HOME_MODIFIED, family.getIntValue("handle"), 0);
        return RS_OK;
    }

    /** 查询家庭的联动模板: the library reads them again and reports the family's change. */
    @Implementation
    protected static synchronized int ClLkCommunityModulesQuery(int handle, int homeId) {
        if (family(handle, homeId) == null) {
            return RS_INVALID_PARAM;
        }
        report(LA_HOME_LITERAL, handle, 0);
        return RS_OK;
    }

    /** 查询家庭的规则: they come with the family, reported as changed. */
    @Implementation
    protected static synchronized int ClLkCommunityRuleQuery(int handle, int homeId, int p2) {
        if (family(handle, homeId) == null) {
            return RS_INVALID_PARAM;
        }
        report(LA_RULE_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 添加或修改规则: rule id 0 adds one under a new id, else the rule with that id is replaced. */
    @Implementation
    protected static synchronized int ClLkCommunityRuleAdd(int handle, int homeId, int ruleId, String json, boolean p4) {
        JSONObject family = family(handle, homeId);
        JSONObject rule = appJson(json);
        if (family == null || rule == null || (ruleId != 0 && findRule(family, ruleId) == null)) {
            return RS_INVALID_PARAM;
        }
        JSONObject entry = ruleId == 0 ? new JSONObject(true) : findRule(family, ruleId);
        if (ruleId == 0) {
            JSONObject lnkg = p2Home().getJSONObject("lnkg");
            entry.put("rule_id", lnkg.getIntValue("next_rule_id"));
            lnkg.put("next_rule_id", lnkg.getIntValue("next_rule_id") + 1);
            entry.put("enable", true);
            array(family, "rules").add(entry);
        }
        entry.put("rule", rule);
        return rulesChanged(family);
    }

    @Implementation
    protected static synchronized int ClLkCommunityRuleDel(int handle, int homeId, int ruleId) {
        JSONObject family = family(handle, homeId);
        JSONObject rule = family == null ? null : findRule(family, ruleId);
        if (rule == null) {
            return RS_INVALID_PARAM;
        }
        array(family, "rules").remove(rule);
        return rulesChanged(family);
    }

    @Implementation
    protected static synchronized int ClLkCommunityRuleEnable(int handle, int homeId, int ruleId, boolean enable) {
        JSONObject family = family(handle, homeId);
        JSONObject rule = family == null ? null : findRule(family, ruleId);
        if (rule == null) {
            return RS_INVALID_PARAM;
        }
        rule.put("enable", enable);
        return rulesChanged(family);
    }

    /**
     * 执行规则: each of its actions ("then") on the devices it names, as the linkage server does; a
     * record in the family's rule log, pushed to the app; then the run's success.
     */
    @Implementation
    protected static synchronized int ClLkCommunityRuleExec(int handle, int homeId, int ruleId) {
        JSONObject family = family(handle, homeId);
        JSONObject rule = family == null ? null : findRule(family, ruleId);
        if (rule == null) {
            return RS_INVALID_PARAM;
        }
        List<Long> done = new ArrayList<>();
        JSONArray then = rule.getJSONObject("rule").getJSONArray("then");
        for (int i = 0; then != null && i < then.size(); i++) {
            runAction(then.getJSONObject(i), done);
        }
        rule.put("last_exec_time", (int) (System.currentTimeMillis() / 1000));
        JSONArray log = array(family, "rule_log");
        JSONObject item = new JSONObject(true);
        item.put("index", log.size() + 1);
        item.put("ruld_id", ruleId);
        item.put("is_test", true);
        item.put("time_stamp", rule.getIntValue("last_exec_time"));
        JSONArray actionSns = new JSONArray();
        actionSns.addAll(done);
        item.put("paction_sn", actionSns);
        log.add(item);
        report(LA_RULE_LOG_PUSH, handle, log.size());
        report(LA_RULE_EXEC_OK, handle, 0);
        return RS_OK;
    }

    /**
     * One action of a rule: its power setting ("onoff", or a custom action's "power") on each
     * device it names by sn (a gateway's sub-devices as master_sn and slave_sn).
     */
    private static void runAction(JSONObject action, List<Long> done) {
        Integer power = null;
        List<Long> sns = new ArrayList<>();
        for (Map.Entry<String, Object> entry : action.entrySet()) {
            if (!(entry.getValue() instanceof JSONArray)) {
                continue;
            }
            for (Object value : (JSONArray) entry.getValue()) {
                if (value instanceof Number && entry.getKey().endsWith("sn")) {
                    sns.add(((Number) value).longValue());
                } else if (value instanceof JSONObject && ((JSONObject) value).containsKey("slave_sn")) {
                    for (Object sn : ((JSONObject) value).getJSONArray("slave_sn")) {
                        sns.add(TypeUtils.castToLong(sn));
                    }
                } else if (value instanceof JSONObject && ((JSONObject) value).containsKey("config_name")) {
                    String config = ((JSONObject) value).getString("config_name");
                    if ("onoff".equals(config) || "power".equals(config)) {
                        power = ((JSONObject) value).getInteger("set_value");
                    }
                }
            }
        }
        for (long sn : power == null ? new ArrayList<Long>() : sns) {
            if (setPower(sn, power != 0)) {
                done.add(sn);
            }
        }
    }

    /** A device's power by sn: a socket, an air plug, or an RF light; false for one that has none. */
    private static boolean setPower(long sn, boolean on) {
        for (JSONObject dev : myDevs()) {
            if (dev.getLongValue("sn") == sn) {
                int handle = dev.getIntValue("handle");
                return state(dev).containsKey("eplug") ? ctrlDev(handle, "eplug", "on_off", on) == RS_OK
                        : state(dev).containsKey("airPlug") && ctrlDev(handle, "airPlug", "onoff", on) == RS_OK;
            }
            JSONArray slaves = dev.getJSONArray("slaves");
            for (int i = 0; slaves != null && i < slaves.size(); i++) {
                JSONObject priv = slavePriv(slaves.getJSONObject(i));
                if (slaves.getJSONObject(i).getLongValue("sn") == sn && priv != null && priv.containsKey("power")
                        && slaveOnline(slaves.getJSONObject(i))) {
                    priv.put("power", on);
                    report(EVENT_DEV_INFO, slaves.getJSONObject(i).getIntValue("handle"), 0);
                    return true;
                }
            }
        }
        return false;
    }

    /** 查询规则日志: from index logIndex down, count records (logIndex 0: the newest index only). */
    @Implementation
    protected static synchronized int ClLkCommunityRuleLogQuery(int homeId, int logIndex, int count) {
        JSONObject family = familyById(homeId);
        if (family == null || count < 0) {
            return RS_INVALID_PARAM;
        }
        family.put("rule_log_page", new int[]{logIndex, count});
        report(LA_RULE_LOG_OK, family.getIntValue("handle"), homeId);
        return RS_OK;
    }

    /** The rule log's page last asked for, with the newest index. */
    @Implementation
    protected static synchronized com.ixnezo.clib.LnkgRuleLog ClLkCommunityRuleLogGet(int homeId) {
        JSONObject family = familyById(homeId);
        if (family == null) {
            return null;
        }
        JSONArray log = array(family, "rule_log");
        int[] page = (int[]) family.getOrDefault("rule_log_page", new int[]{0, 0});
        com.ixnezo.clib.LnkgRuleLog result = new com.ixnezo.clib.LnkgRuleLog();
        result.latestIndex = log.size();
        List<com.ixnezo.clib.LnkgRuleLogItem> items = new ArrayList<>();
        for (Object item : log) {
            int index = ((JSONObject) item).getIntValue("index");
            if (index <= page[0] && index > page[0] - page[1]) {
                items.add(fill(new com.ixnezo.clib.LnkgRuleLogItem(), (JSONObject) item));
            }
        }
        result.plog = items.toArray(new com.ixnezo.clib.LnkgRuleLogItem[0]);
        return result;
    }

    /** 联动事件: 家庭删除, 分享码加入家庭失败 (已是成员: 0x10), 成功, 待审核, 标签设置成功, 标签删除成功, 设备绑定标签成功 */
    static final int LA_HOME_DELETED = 2118;
    static final int LA_SHARE_JOIN_FAILED = 2137;
    static final int LA_SHARE_JOIN_OK = 2138;
    static final int LA_SHARE_WAIT_AUTH = 2192;
    static final int LA_ALREADY_MEMBER = 0x10;
    static final int LA_LABEL_SET_OK = 2140;
    static final int LA_LABEL_DEL_OK = 2142;
    static final int LA_LABEL_BIND_OK = 2144;
    /** 家庭成员级别: 待审核, 普通成员, 管理员 */
    static final int LEVEL_PENDING = 0;
    static final int LEVEL_MEMBER = 1;
    static final int LEVEL_OWNER = 3;

    /** A new family of the account, owned by it, with the home's modules. */
    private static int createFamily(String name) {
        if (!loggedIn() || name == null || name.isEmpty()) {
            return RS_INVALID_PARAM;
        }
        JSONObject lnkg = p2Home().getJSONObject("lnkg");
        int number = lnkg.getIntValue("next_family");
        lnkg.put("next_family", number + 1);
        // a handle that no family holds
        int handle = 0x08000000 + 0x200;
        for (Object other : p2Home().getJSONArray("families")) {
            handle = Math.max(handle, ((JSONObject) other).getIntValue("handle"));
        }
        JSONObject family = new JSONObject(true);
        family.put("handle", handle + 1);
        family.put("home_id", 30100 + number);
        family.put("home_name", name);
        family.put("online", true);
        family.put("share", shareCode(30100 + number));
        JSONObject owner = new JSONObject(true);
        owner.put("user_id", account().getIntValue("id"));
        owner.put("role_id", account().getIntValue("role"));
        owner.put("level", LEVEL_OWNER);
        owner.put("join_time", (int) (System.currentTimeMillis() / 1000));
        owner.put("lastuse_time", owner.get("join_time"));
        owner.put("desc", account().getString("nick"));
        family.put("members", new JSONArray());
        family.getJSONArray("members").add(owner);
        family.put("devices", new JSONArray());
        family.put("last_template_time", 1);
        family.put("last_rule_time", 1);
        family.put("modules", families().get(0).getJSONArray("modules"));
        p2Home().getJSONArray("families").add(family);
        report(LA_USER_CHANGED, 0, 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClLkCommunityCreate(String name) {
        return createFamily(name);
    }

    @Implementation
    protected static synchronized int ClLkCommunityCreateWithType(byte subtype, byte type, String name) {
        return createFamily(name);
    }

    /** 修改家庭名称 */
    @Implementation
    protected static synchronized int ClLkCommunityEdit(int handle, int homeId, String name) {
        JSONObject family = family(handle, homeId);
        if (family == null || name == null || name.isEmpty()) {
            return RS_INVALID_PARAM;
        }
        family.put("home_name", name);
        report(LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 删除家庭: only one of the account's own that is not its default family (refused with RS_DEF_HOME). */
    @Implementation
    protected static synchronized int ClLkCommunityDel(int handle, int homeId) {
        JSONObject family = family(handle, homeId);
        JSONObject me = family == null ? null : member(family, account().getIntValue("id"));
        if (me == null || me.getIntValue("level") != LEVEL_OWNER) {
            return RS_INVALID_PARAM;
        }
        if (family.getBooleanValue("is_def_home")) {
            return RS_DEF_HOME;
        }
        p2Home().getJSONArray("families").remove(family);
        report(LA_USER_CHANGED, 0, 0);
        report(LA_HOME_DELETED, 0, homeId);
        return RS_OK;
    }

    private static JSONObject member(JSONObject family, int userId) {
        for (Object member : family.getJSONArray("members")) {
            if (((JSONObject) member).getIntValue("user_id") == userId) {
                return (JSONObject) member;
            }
        }
        return null;
    }

    /** A family's share code, in the form of the app's general QR code for joining a family. */
    static String shareCode(int homeId) {
        return "\"v\":\"1\",\"1R\":\"" + homeId + "\",\"na6\":\"1\",\"6yEsLH\":\"" + homeId + "\"";
    }

    /** 请求家庭的分享码: the family's code, new when it has none, reported with the family's literal info. */
    @Implementation
    protected static synchronized int ClLkCommunityShareRequest(int handle, int homeId) {
        JSONObject family = family(handle, homeId);
        if (family == null) {
            return RS_INVALID_PARAM;
        }
        if (family.getString("share") == null) {
            family.put("share", shareCode(homeId));
        }
        report(LA_HOME_LITERAL, handle, 0);
        return RS_OK;
    }

    /**
     * 用分享码加入家庭: the family of the home (of any account) whose code it is takes the account
     * as a member (2138), waiting for the owner's approval when the family asks for it (2192); a
     * family the account is already in (0x10) and an unknown code fail (2137).
     */
    @Implementation
    protected static synchronized int ClLkCommunityShareRegister(int handle, int homeId, String code, String nick) {
        if (!loggedIn() || code == null) {
            return RS_INVALID_PARAM;
        }
        for (Object item : p2Home().getJSONArray("families")) {
            JSONObject family = (JSONObject) item;
            if (code.equals(family.getString("share"))) {
                if (member(family, account().getIntValue("id")) != null) {
                    report(LA_SHARE_JOIN_FAILED, handle, LA_ALREADY_MEMBER);
                    return RS_OK;
                }
                JSONObject me = new JSONObject(true);
                me.put("user_id", account().getIntValue("id"));
                for (Object member : family.getJSONArray("members")) { // the code's family's owner invites
                    if (((JSONObject) member).getIntValue("level") == LEVEL_OWNER) {
                        me.put("inviter_id", ((JSONObject) member).getIntValue("user_id"));
                    }
                }
                me.put("role_id", account().getIntValue("role"));
                me.put("level", family.getBooleanValue("need_appproval") ? LEVEL_PENDING : LEVEL_MEMBER);
                me.put("join_time", (int) (System.currentTimeMillis() / 1000));
                me.put("lastuse_time", me.get("join_time"));
                me.put("desc", nick == null || nick.isEmpty() ? account().getString("nick") : nick);
                family.getJSONArray("members").add(me);
                report(LA_USER_CHANGED, 0, 0);
                report(me.getIntValue("level") == LEVEL_PENDING ? LA_SHARE_WAIT_AUTH : LA_SHARE_JOIN_OK, handle, 0);
                return RS_OK;
            }
        }
        report(LA_SHARE_JOIN_FAILED, handle, 0);
        return RS_OK;
    }

    /** 查询家庭成员: they come with the family. */
    @Implementation
    protected static synchronized int ClLkCommunityShareQuery(int handle, int homeId) {
        if (family(handle, homeId) == null) {
            return RS_INVALID_PARAM;
        }
        report(LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 修改家庭成员: its role and name, as the family pages send them. */
    @Implementation
    protected static synchronized int ClLkCommunityShareEdit(int handle, int homeId, int userId, byte role, String name) {
        JSONObject family = family(handle, homeId);
        JSONObject member = family == null ? null : member(family, userId);
        if (member == null) {
            return RS_INVALID_PARAM;
        }
        member.put("role_id", role);
        if (name != null && !name.isEmpty()) {
            member.put("desc", name);
        }
        report(LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 删除家庭成员 (the account itself: it leaves the family); a pending member refused leaves a join record (type 4). */
    @Implementation
    protected static synchronized int ClLkCommunityShareDel(int handle, int homeId, int userId) {
        JSONObject family = family(handle, homeId);
        JSONObject member = family == null ? null : member(family, userId);
        if (member == null || member.getIntValue("level") == LEVEL_OWNER) {
            return RS_INVALID_PARAM;
        }
        if (member.getIntValue("level") == LEVEL_PENDING) {
            joinRecord(family, member, 4);
        }
        family.getJSONArray("members").remove(member);
        report(userId == account().getIntValue("id") ? LA_USER_CHANGED : LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 家庭删除设备: the devices leave the family (the home keeps them, in no family); the family's change is reported. */
    @Implementation
    protected static synchronized int ClLkCommunityDelDev(int handle, int homeId, long[] sns, byte flag) {
        JSONObject family = family(handle, homeId);
        if (family == null || sns == null || sns.length == 0) {
            return RS_INVALID_PARAM;
        }
        for (long sn : sns) {
            family.getJSONArray("devices").removeIf(held -> TypeUtils.castToLong(held) == sn);
        }
        report(LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 加入家庭需验证: the family's switch (need_appproval), set by its owner (communityId: its home_id). */
    @Implementation
    protected static synchronized int ClLkCommunityAppproval(int communityId, boolean on) {
        JSONObject family = familyById(communityId);
        JSONObject me = family == null ? null : member(family, account().getIntValue("id"));
        if (me == null || me.getIntValue("level") != LEVEL_OWNER) {
            return RS_INVALID_PARAM;
        }
        family.put("need_appproval", on);
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        return RS_OK;
    }

    /** 家庭访问记录: the family's records (home_his) come with its change. */
    @Implementation
    protected static synchronized int ClLkCommunityHisLogQuery(int communityId) {
        JSONObject family = familyById(communityId);
        if (family == null) {
            return RS_INVALID_PARAM;
        }
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        return RS_OK;
    }

    /**
     * 成员等级: the owner sets another member's level; a pending member (level 0) let in joins,
     * which the family's records (home_his) keep, with who invited them (inviter_id). The family's change is reported.
     */
    @Implementation
    protected static synchronized int ClLkCommunityShareEditLevel(int handle, int homeId, int userId, byte roleId, byte level, String desc) {
        JSONObject family = familyById(homeId); // the records page sends no handle (its launch handle, 0)
        JSONObject member = family == null ? null : member(family, userId);
        JSONObject me = family == null ? null : member(family, account().getIntValue("id"));
        if (member == null || me == null || me.getIntValue("level") != LEVEL_OWNER
                || member.getIntValue("level") == LEVEL_OWNER || level < 0 || level >= LEVEL_OWNER) {
            return RS_INVALID_PARAM;
        }
        if (member.getIntValue("level") == 0 && level != 0) {
            joinRecord(family, member, 1);
        }
        member.put("level", level);
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        return RS_OK;
    }

    /** The family's record (home_his) of a pending member let in (type 1) or refused (4) by the account, with who invited them. */
    private static void joinRecord(JSONObject family, JSONObject member, int type) {
        JSONObject joined = new JSONObject(true);
        joined.put("type", type);
        joined.put("time", (int) (System.currentTimeMillis() / 1000));
        joined.put("user_name", member.getString("desc"));
        joined.put("user_role_id", member.getIntValue("role_id"));
        joined.put("admin_name", account().getString("nick"));
        JSONObject inviter = member(family, member.getIntValue("inviter_id"));
        joined.put("invite_user_name", inviter == null ? null : inviter.getString("desc"));
        array(family, "home_his").add(joined);
    }

    /** 设置标签: id 0 adds a label under a new id; its name and devices. */
    @Implementation
    protected static synchronized int ClLaLabelSet(int homeId, short id, String name, long[] sns) {
        JSONObject family = familyById(homeId);
        if (family == null || name == null || name.isEmpty()) {
            return RS_INVALID_PARAM;
        }
        JSONArray labels = array(family, "lables");
        JSONObject label = null;
        int next = 1;
        for (Object item : labels) {
            next = Math.max(next, ((JSONObject) item).getIntValue("id") + 1);
            if (((JSONObject) item).getIntValue("id") == id) {
                label = (JSONObject) item;
            }
        }
        if (label == null) {
            label = new JSONObject(true);
            label.put("id", id == 0 ? next : id);
            labels.add(label);
        }
        label.put("label_name", name);
        JSONArray labelSns = new JSONArray();
        for (long sn : sns == null ? new long[0] : sns) {
            labelSns.add(sn);
        }
        label.put("sn", labelSns);
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        report(LA_LABEL_SET_OK, family.getIntValue("handle"), 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClLaLabelDel(int homeId, short id) {
        JSONObject family = familyById(homeId);
        JSONArray labels = family == null ? new JSONArray() : array(family, "lables");
        for (Object item : labels) {
            if (((JSONObject) item).getIntValue("id") == id) {
                labels.remove(item);
                report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
                report(LA_LABEL_DEL_OK, family.getIntValue("handle"), 0);
                return RS_OK;
            }
        }
        return RS_INVALID_PARAM;
    }

    /** 设备绑定标签: the device is in the labels given and in no other. */
    @Implementation
    protected static synchronized int ClLaBindDevToLabel(int homeId, long sn, short[] ids) {
        JSONObject family = familyById(homeId);
        if (family == null || ids == null) {
            return RS_INVALID_PARAM;
        }
        for (Object item : array(family, "lables")) {
            JSONArray labelSns = array((JSONObject) item, "sn");
            labelSns.remove((Object) sn);
            for (short id : ids) {
                if (((JSONObject) item).getIntValue("id") == id) {
                    labelSns.add(sn);
                }
            }
        }
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        report(LA_LABEL_BIND_OK, family.getIntValue("handle"), 0);
        return RS_OK;
    }

    /** 删除快捷情景: the shortcut is freed and its scene's rule deleted. */
    @Implementation
    protected static synchronized int ClLaShortcutDel(int homeId, byte id) {
        JSONObject family = familyById(homeId);
        JSONArray shortcuts = family == null ? new JSONArray() : array(family, "la_sc_key");
        if (id < 1 || id > shortcuts.size()) {
            return RS_INVALID_PARAM;
        }
        JSONObject shortcut = shortcuts.getJSONObject(id - 1);
        JSONObject rule = findRule(family, shortcut.getIntValue("rule_id"));
        if (rule != null) {
            array(family, "rules").remove(rule);
        }
        shortcuts.set(id - 1, new JSONObject(true));
        return rulesChanged(family);
    }

    // --- end of linkage ---

    // --- the other Wi-Fi devices (music panel, fan box, thermostats, lights, home server ...) ---

    /** 音乐面板: 专辑创建成功 (err_no: the new album's id) */
    static final int EVENT_PAD_MUSIC_GROUP_ADDED = 2026;

    /**
     * A Wi-Fi device's own state: com_udp_info.device_info when it is of the class named (as its
     * "@class"), com_udp_info itself when cls is null; null when the device has none.
     */
    static JSONObject wifiDevInfo(JSONObject dev, String cls) {
        JSONObject udp = dev == null ? null : state(dev).getJSONObject("com_udp_info");
        if (udp == null || cls == null) {
            return udp;
        }
        JSONObject info = udp.getJSONObject("device_info");
        return info != null && cls.equals(info.getString("@class")) ? info : null;
    }

    /** Applies a control to an online device's own state (see wifiDevInfo) and reports it; a refused change is a bad parameter. */
    private static int wifiDevCtrl(int handle, String cls, Change change) {
        JSONObject dev = findDev(handle);
        return control(handle, wifiDevInfo(dev, cls), dev != null && dev.getBooleanValue("online"), change);
    }

    /** The item of a list whose "id" is the id, else null. */
    private static JSONObject byId(JSONArray items, int id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** 音乐面板 播放/暂停 */
    @Implementation
    protected static synchronized int ClPadMusicPlayMusic(int handle, boolean open) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> {
            music.put("play_stat", open ? 1 : 2);
            return true;
        });
    }

    /** 播放模式: once ... random (1-5), 0 none; 6 and above are no mode. */
    @Implementation
    protected static synchronized int ClPadMusicSetMusicMode(int handle, byte mode) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> {
            if (mode < 0 || mode >= 6) {
                return false;
            }
            music.put("play_mode", mode);
            return true;
        });
    }

    /** 播放歌曲: the song with the id (in the album, for an album other than the whole list) plays. */
    @Implementation
    protected static synchronized int ClPadMusicSetPlayObj(int handle, byte type, int musicId, int groupId, String name) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> {
            JSONObject song = byId(music.getJSONArray("music_list"), musicId);
            JSONObject group = byId(music.getJSONArray("play_group_list"), groupId);
            if (song == null || (groupId > 1 && (group == null || !group.getJSONArray("music_id_array").contains(musicId)))) {
                return false;
            }
            music.put("play_obj", type);
            music.put("current_play_music_id", musicId);
            music.put("current_play_group_id", groupId);
            music.put("current_play_music", song.getString("name"));
            music.put("current_play_singer", song.getString("singer"));
            music.put("current_play_album", song.getString("album"));
            music.put("play_stat", 1);
            return true;
        });
    }

    /** 删除歌曲: from the panel and from every album. */
    @Implementation
    protected static synchronized int ClPadMusicRemoveMusic(int handle, int musicId) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> {
            JSONObject song = byId(music.getJSONArray("music_list"), musicId);
            if (song == null) {
                return false;
            }
            music.getJSONArray("music_list").remove(song);
            for (Object group : music.getJSONArray("play_group_list")) {
                ((JSONObject) group).getJSONArray("music_id_array").remove((Object) musicId);
            }
            return true;
        });
    }

    /** Adds songs of the panel to an album, or takes them out of it. */
    private static int albumSongs(int handle, int groupId, int[] ids, boolean add) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> {
            JSONObject group = byId(music.getJSONArray("play_group_list"), groupId);
            if (group == null || ids == null) {
                return false;
            }
            JSONArray songs = group.getJSONArray("music_id_array");
            for (int id : ids) {
                if (byId(music.getJSONArray("music_list"), id) == null) {
                    return false;
                }
                songs.remove((Object) id);
                if (add) {
                    songs.add(id);
                }
            }
            return true;
        });
    }

    @Implementation
    protected static synchronized int ClPadMusicAddPlayGroupItem(int handle, int groupId, int[] ids) {
        return albumSongs(handle, groupId, ids, true);
    }

    @Implementation
    protected static synchronized int ClPadMusicDeletePlayGroupItem(int handle, int groupId, int[] ids) {
        return albumSongs(handle, groupId, ids, false);
    }

    /** 创建专辑: an empty album with the next id, reported with that id. */
    @Implementation
    protected static synchronized int ClPadMusicCreatePlayGroup(int handle, String name) {
        int[] created = new int[1];
        int ret = wifiDevCtrl(handle, "PadMusicInfo", music -> {
            if (name == null || name.trim().isEmpty()) {
                return false;
            }
            JSONArray groups = music.getJSONArray("play_group_list");
            for (Object group : groups) {
                created[0] = Math.max(created[0], ((JSONObject) group).getIntValue("id"));
            }
            created[0]++;
            JSONObject group = new JSONObject(true);
            group.put("id", created[0]);
            group.put("name", name);
            group.put("music_id_array", new JSONArray());
            groups.add(group);
            return true;
        });
        if (ret == RS_OK) {
            report(EVENT_PAD_MUSIC_GROUP_ADDED, handle, created[0]);
        }
        return ret;
    }

    /** 删除专辑: any but the whole list (id 1). */
    @Implementation
    protected static synchronized int ClPadMusicRemovePlayGroup(int handle, int groupId) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> groupId != 1
                && music.getJSONArray("play_group_list").remove(byId(music.getJSONArray("play_group_list"), groupId)));
    }

    @Implementation
    protected static synchronized int ClPadMusicRenamePlayGroup(int handle, int groupId, String name) {
        return wifiDevCtrl(handle, "PadMusicInfo", music -> {
            JSONObject group = byId(music.getJSONArray("play_group_list"), groupId);
            if (group == null || name == null || name.trim().isEmpty()) {
                return false;
            }
            group.put("name", name);
            return true;
        });
    }

    /** 联控器 (ClLinkonCtrl) 命令: 开关, 运行模式 (0制热 1制冷 2换气), 设定温度 (0.1度, 当前工作模式的) */
    private static final int LINKON_POWER = 0;
    private static final int LINKON_RUN_MODE = 3;
    private static final int LINKON_TEMP = 5;

    @Implementation
    protected static synchronized int ClLinkonCtrl(int handle, byte cmd, int value) {
        return wifiDevCtrl(handle, "LinkonThermostatInfo", info -> {
            JSONObject stat = info.getJSONObject("stat");
            if (stat == null) {
                return false;
            }
            if (cmd == LINKON_POWER && (value == 0 || value == 1)) {
                stat.put("power", value == 1);
            } else if (cmd == LINKON_RUN_MODE && value >= 0 && value <= 2) {
                stat.put("running_mode", value);
            } else if (cmd == LINKON_TEMP && value >= 50 && value <= 350) {
                int workMode = stat.getIntValue("work_mode");
                stat.put(workMode == 1 ? "save_temp" : workMode == 2 ? "go_out_temp" : "const_temp", value);
            } else {
                return false;
            }
            return true;
        });
    }

    /** 智能恒温 (com_udp_info.tac), on a device that has it: its range, hours and days, as sent. */
    private static int setTempCtrl(int handle, com.ixnezo.clib.AcTempCtrl ctrl) {
        return wifiDevCtrl(handle, null, udp -> {
            if (ctrl == null || !udp.getBooleanValue("is_support_public_utc_temp_ac_ctrl")
                    || ctrl.temp_min > ctrl.temp_max || ctrl.begin_hour < 0 || ctrl.begin_hour > 24
                    || ctrl.end_hour < 0 || ctrl.end_hour > 24) {
                return false;
            }
            udp.put("tac", com.alibaba.fastjson.JSON.toJSON(ctrl));
            udp.put("has_utc_temp_ctrl_data", true);
            return true;
        });
    }

    /** 温度曲线 (com_udp_info.temp_curve), on a device that has them: the curve with the id, as sent. */
    private static int setTempCurv(int handle, com.ixnezo.clib.AcTempCurve curve) {
        return wifiDevCtrl(handle, null, udp -> {
            if (curve == null || !udp.getBooleanValue("is_support_utc_temp_curve")
                    || curve.curves == null || curve.curves.length < curve.count) {
                return false;
            }
            JSONArray curves = udp.getJSONArray("temp_curve");
            if (curves == null) {
                curves = new JSONArray();
                udp.put("temp_curve", curves);
            }
            curves.remove(byId(curves, curve.id));
            curves.add(com.alibaba.fastjson.JSON.toJSON(curve));
            udp.put("temp_curve_len", curves.size());
            udp.put("has_utc_temp_curve_data", true);
            return true;
        });
    }

    /** 温控器 (ClKxmTherCtrl): 1开关 (0/1), 2模式 (1-4), 3设定温度 (16-30度) */
    @Implementation
    protected static synchronized int ClKxmTherCtrl(int handle, byte cmd, byte value) {
        return wifiDevCtrl(handle, "KxmThermost", thermost -> {
            if (cmd == 1 && (value == 0 || value == 1)) {
                thermost.put("onoff", value == 1);
            } else if (cmd == 2 && value >= 1 && value <= 4) {
                thermost.put("mode", value);
            } else if (cmd == 3 && value >= 16 && value <= 30) {
                thermost.put("setting_temp", value);
            } else {
                return false;
            }
            return true;
        });
    }

    /** 音速灯 (Wi-Fi灯): its power, brightness, colour temperature, colour and mode, as sent. */
    @Implementation
    protected static synchronized int ClYinsuLampCtrl(int handle, RFLightState light) {
        return wifiDevCtrl(handle, "YinsuLampState", lamp -> {
            if (light == null) {
                return false;
            }
            lamp.put("power", light.power);
            lamp.put("l", light.l);
            lamp.put("cold", light.cold);
            lamp.put("r", light.r);
            lamp.put("g", light.g);
            lamp.put("b", light.b);
            lamp.put("modeId", light.modeId);
            return true;
        });
    }

    /** LEDE灯: its power, colour, brightness, colour temperature, action and scene mode, as sent. */
    @Implementation
    protected static synchronized int ClLEDECtrState(int handle, com.ixnezo.clib.LedeLampInfo light) {
        return wifiDevCtrl(handle, "LedeLampInfo", lamp -> {
            if (light == null || light.modeId < 0 || light.modeId > 9) {
                return false;
            }
            lamp.put("onoff", light.onoff);
            lamp.put("r", light.r);
            lamp.put("g", light.g);
            lamp.put("b", light.b);
            lamp.put("l", light.l);
            lamp.put("cold", light.cold);
            lamp.put("action", light.action);
            lamp.put("modeId", light.modeId);
            return true;
        });
    }

    /** 白光 (a lamp that supports it): its colour temperature and white brightness, 0-100 */
    @Implementation
    protected static synchronized int ClLightCtrlWc(int handle, int cold, int coldL) {
        return wifiDevCtrl(handle, "LedeLampInfo", lamp -> {
            if (cold < 0 || cold > 100 || coldL < 0 || coldL > 100 || !lamp.getBooleanValue("support_valid")
                    || (lamp.getIntValue("support") & 3) != 3) {
                return false;
            }
            lamp.put("cold", cold);
            lamp.put("cold_l", coldL);
            return true;
        });
    }

    /** LEDE灯的定时: kept in its lampTimers as sent (a new one, id 0, under the next free id); the lamp answers the control (1297). */
    @Implementation
    protected static synchronized int ClLEDECtrTimer(int handle, com.ixnezo.clib.LedeLampTimerInfo timer) {
        return wifiDevCtrl(handle, "LedeLampInfo", lamp -> putTimer(lamp, "lampTimers", timer) && reportDone(EVENT_COMM_CTRL_OK, handle));
    }

    @Implementation
    protected static synchronized int ClLEDECtrDeleteTimer(int handle, int id) {
        return wifiDevCtrl(handle, "LedeLampInfo", lamp -> delTimer(lamp, "lampTimers", id));
    }

    /** LEDE灯的上电状态 (on_stat, where the lamp reports one): restore the last state or not (enable, type 3 or 1). */
    @Implementation
    protected static synchronized int ClLEDEOnStateConfig(int handle, com.ixnezo.clib.LedeLedOnStat stat) {
        return wifiDevCtrl(handle, "LedeLampInfo", lamp -> {
            JSONObject onStat = lamp.getJSONObject("on_stat");
            if (stat == null || onStat == null || !onStat.getBooleanValue("valid")) {
                return false;
            }
            onStat.put("enable", stat.enable);
            onStat.put("type", stat.type);
            return true;
        });
    }

    /** LEDE灯的延时开关 (0 off, 8 low, 12 middle, 20 high), where the lamp supports it. */
    @Implementation
    protected static synchronized int ClLedeSetDelayOnoff(int handle, byte delay) {
        return wifiDevCtrl(handle, "LedeLampInfo", lamp -> {
            if (!lamp.getBooleanValue("support_delay_onoff") || delay < 0) {
                return false;
            }
            lamp.put("delay_onoff", delay);
            return true;
        });
    }

    /** A Wi-Fi device's timers and period timers (com_udp_info.timer_info): kept as sent (the device answers the control, 1297), or deleted by id. */
    @Implementation
    protected static synchronized int ClCommUdpTimerSet(int handle, com.ixnezo.clib.UdpTimer timer) {
        return wifiDevCtrl(handle, null, udp -> putTimer(childObj(udp, "timer_info"), "timers", timer) && reportDone(EVENT_COMM_CTRL_OK, handle));
    }

    @Implementation
    protected static synchronized int ClCommUdpTimerDel(int handle, int id) {
        return wifiDevCtrl(handle, null, udp -> delTimer(childObj(udp, "timer_info"), "timers", id));
    }

    @Implementation
    protected static synchronized int ClCommUdpPeriodTimerSet(int handle, com.ixnezo.clib.UdpPeriodTimer timer) {
        return wifiDevCtrl(handle, null, udp -> putTimer(childObj(udp, "timer_info"), "period_timers", timer) && reportDone(EVENT_COMM_CTRL_OK, handle));
    }

    @Implementation
    protected static synchronized int ClCommUdpPeriodTimerDel(int handle, int id) {
        return wifiDevCtrl(handle, null, udp -> delTimer(childObj(udp, "timer_info"), "period_timers", id));
    }

    /** 摄像头: 实时图片, the event a video page draws its frame on (the number the library's camera part reports it with) */
    static final int EVENT_VIDEO_PICTURE = 202;

    /** 开始视频: an online camera of the home (one with "video") starts its stream and hands over a frame. */
    @Implementation
    protected static synchronized int ClVideoStart(int handle, int p1) {
        JSONObject camera = camera(handle);
        if (camera == null) {
            return RS_INVALID_PARAM;
        }
        if (!camera.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        camera.getJSONObject("video").put("playing", true);
        report(EVENT_VIDEO_PICTURE, handle, 0);
        return RS_OK;
    }

    /** The stream's latest frame, while it plays: a small plain picture in the colour the camera sees (video.color). */
    @Implementation
    protected static synchronized byte[] ClVideoGetPicture(int handle) {
        JSONObject camera = camera(handle);
        JSONObject video = camera == null ? null : camera.getJSONObject("video");
        if (video == null || !video.getBooleanValue("playing") || !camera.getBooleanValue("online")) {
            return null;
        }
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(16, 12, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.parseColor(video.getString("color")));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        // a frame cut short on the way (videoFrameCut) brings a few of its bytes, no picture
        return video.remove("cut") == null ? out.toByteArray() : java.util.Arrays.copyOf(out.toByteArray(), 4);
    }

    /** The camera's next frame is cut short on the way, and the library tells of it (202). */
    public static synchronized void videoFrameCut(int handle) {
        camera(handle).getJSONObject("video").put("cut", true);
        report(EVENT_VIDEO_PICTURE, handle, 0);
    }

    /** 云台信息数据: the event a video page reads the camera's angles on */
    static final int EVENT_VIDEO_PTZ = 210;

    /** A camera of the home (one with "video") by its handle or its video's (the sub-device of its own sn that it carries). */
    private static JSONObject camera(int handle) {
        JSONObject video = findDev(handle) == null ? findSlave(handle) : null;
        JSONObject camera = video == null ? findDev(handle) : gatewayOf(video);
        return camera == null || camera.getJSONObject("video") == null ? null : camera;
    }

    /** 云台信息: the camera's pan and tilt and their limits (video.ptz), while it is on line. */
    @Implementation
    protected static synchronized com.ixnezo.clib.VideoInfo ClVideoGetInfo(int handle, int zone) {
        JSONObject camera = camera(handle);
        JSONObject ptz = camera == null ? null : camera.getJSONObject("video").getJSONObject("ptz");
        return ptz == null || !camera.getBooleanValue("online") ? null : fill(new com.ixnezo.clib.VideoInfo(), ptz);
    }

    /** 云台转动: the camera turns to the angles sent, as far as its limits let it, and reports its angles (210). */
    @Implementation
    protected static synchronized int ClVideoSetRollPos(int handle, short lr, short ud) {
        JSONObject camera = camera(handle);
        JSONObject ptz = camera == null ? null : camera.getJSONObject("video").getJSONObject("ptz");
        if (ptz == null) {
            return RS_INVALID_PARAM;
        }
        if (!camera.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        ptz.put("lr_degree", Math.max(-ptz.getIntValue("lr_degree_max"), Math.min(ptz.getIntValue("lr_degree_max"), lr)));
        ptz.put("ud_degree", Math.max(-ptz.getIntValue("ud_degree_max"), Math.min(ptz.getIntValue("ud_degree_max"), ud)));
        report(EVENT_VIDEO_PTZ, handle, 0);
        return RS_OK;
    }

    /** 童锁 (0 off, 1 all keys, 2 all but power), on a Wi-Fi device that has one. */
    @Implementation
    protected static synchronized int ClCommUdpSetChildLock(int handle, byte lock) {
        return wifiDevCtrl(handle, null, udp -> {
            if (!udp.getBooleanValue("is_support_public_child_lock") || lock < 0 || lock > 2) {
                return false;
            }
            udp.put("child_lock_value", lock);
            return true;
        });
    }

    /** 路由器 (ifanbox): an access point of its list renamed. */
    @Implementation
    protected static synchronized int ClSaPublicSetApName(int handle, byte apId, String name) {
        return wifiDevCtrl(handle, null, udp -> {
            JSONObject list = udp.getJSONObject("ap_list");
            JSONArray items = list == null ? null : list.getJSONArray("items");
            for (int i = 0; items != null && name != null && !name.trim().isEmpty() && i < items.size(); i++) {
                if (items.getJSONObject(i).getByteValue("ap_id") == apId) {
                    items.getJSONObject(i).put("ap_name", name);
                    return true;
                }
            }
            return false;
        });
    }

    /** The router's strategy (ap_templet item) with the idx, else null. */
    private static JSONObject templetByIdx(JSONObject udp, int idx) {
        JSONArray items = udp.getJSONObject("ap_templet") == null ? null : udp.getJSONObject("ap_templet").getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("idx") == idx) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** 路由器: access points (the first count of apIds) linked to a strategy, or to none (0). */
    @Implementation
    protected static synchronized int ClSaPublicSetApTemplet(int handle, byte templetId, byte count, byte[] apIds) {
        return wifiDevCtrl(handle, null, udp -> {
            JSONArray items = udp.getJSONObject("ap_list") == null ? null : udp.getJSONObject("ap_list").getJSONArray("items");
            if (items == null || apIds == null || (templetId != 0 && templetByIdx(udp, templetId) == null)) {
                return false;
            }
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < count && j < apIds.length; j++) {
                    if (items.getJSONObject(i).getByteValue("ap_id") == apIds[j]) {
                        items.getJSONObject(i).put("templet_id", templetId);
                    }
                }
            }
            return true;
        });
    }

    /** 路由器: a strategy set as sent; idx 0 adds one under a new idx, while there is room. */
    @Implementation
    protected static synchronized int ClSaPublicConfigApTemplet(int handle, com.ixnezo.clib.CommApTemplate templet) {
        return wifiDevCtrl(handle, null, udp -> {
            JSONObject list = udp.getJSONObject("ap_templet");
            if (list == null || templet == null || templet.name == null || templet.name.trim().isEmpty()) {
                return false;
            }
            JSONObject item = templetByIdx(udp, templet.idx);
            int idx = templet.idx;
            if (item == null) {
                JSONArray items = list.getJSONArray("items");
                if (idx != 0 || items.size() >= list.getIntValue("max_count")) {
                    return false;
                }
                for (int i = 0; i < items.size(); i++) {
                    idx = Math.max(idx, items.getJSONObject(i).getIntValue("idx"));
                }
                item = new JSONObject(true);
                items.add(item);
                list.put("count", items.size());
                idx++;
            }
            item.putAll((JSONObject) plainValue(templet));
            item.put("idx", idx);
            return true;
        });
    }

    /** 路由器: a strategy deleted; its access points are linked to none. */
    @Implementation
    protected static synchronized int ClSaPublicDelApTemplet(int handle, int idx) {
        return wifiDevCtrl(handle, null, udp -> {
            JSONObject item = templetByIdx(udp, idx);
            if (item == null) {
                return false;
            }
            udp.getJSONObject("ap_templet").getJSONArray("items").remove(item);
            udp.getJSONObject("ap_templet").put("count", udp.getJSONObject("ap_templet").getJSONArray("items").size());
            JSONArray aps = udp.getJSONObject("ap_list") == null ? new JSONArray() : udp.getJSONObject("ap_list").getJSONArray("items");
            for (int i = 0; i < aps.size(); i++) {
                if (aps.getJSONObject(i).getIntValue("templet_id") == idx) {
                    aps.getJSONObject(i).put("templet_id", 0);
                }
            }
            return true;
        });
    }

    /** 路由器: its working mode (AC: bypass or routing), where it has one. */
    @Implementation
    protected static synchronized int ClSaPublicSetAcMode(int handle, byte acMode) {
        return wifiDevCtrl(handle, null, udp -> {
            if (!udp.getBooleanValue("is_support_ac_mode")) {
                return false;
            }
            udp.put("ac_mode", acMode);
            return true;
        });
    }

    /** 路由器: its access point mode (transparent or routing), where it has one. */
    @Implementation
    protected static synchronized int ClSaPublicSetApMode(int handle, byte apMode) {
        return wifiDevCtrl(handle, null, udp -> {
            if (!udp.getBooleanValue("is_support_ap_mode")) {
                return false;
            }
            udp.put("ap_mode", apMode);
            return true;
        });
    }

    /** 设备重启: an online device goes off line and comes back, its running time from 0. */
    @Implementation
    protected static synchronized int ClSlaveReboot(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        JSONObject stat = dev.getJSONObject("slave_stat");
        if (stat != null) {
            stat.put("uptime", 0);
        }
        report(EVENT_DEV_OFFLINE, handle, 0);
        report(EVENT_DEV_ONLINE, handle, 0);
        return RS_OK;
    }

    // --- end of the other Wi-Fi devices ---

    // --- the account's users (another one logging in, a new one registering, a new password), phone binding, device passwords, the family's shortcuts ---

    /** 联动事件: 用户创建失败, 用户创建成功, 修改密码成功, 修改密码失败 */
    static final int LA_USER_CREATE_FAILED = 2120;
    static final int LA_USER_CREATE_OK = 2121;
    static final int LA_USER_MODIFY_OK = 2130;
    static final int LA_USER_MODIFY_FAILED = 2131;
    /** 联动事件: 修改昵称成功 */
    static final int LA_NICK_MODIFY_OK = 2198;
    /** 联动错误: 帐号已存在 */
    static final int LA_USER_EXIST = 1;
    /** 绑定手机事件: 申请已发出, 申请列表变化, 审批结果 */
    static final int EVENT_BIND_PHONE_OK = 18;
    static final int EVENT_BIND_PHONE_LIST = 20;
    static final int EVENT_BIND_PHONE_OP_RESULT = 22;
    /** 审批: 允许, 拒绝; 审批结果: 成功, 被拒绝 */
    private static final int BIND_ALLOW = 1;
    private static final int BIND_DENY = 2;
    private static final int BIND_RESULT_OK = 0;
    private static final int BIND_RESULT_DENIED = 7;
    /** A family's shortcut slots (la_sc_key); shortcut ids count from 1. */
    private static final int SHORTCUT_SLOTS = 24;

    /** The cloud's other users (p2.accounts), each as the account is written. */
    private static JSONArray otherAccounts() {
        return array(p2Home(), "accounts");
    }

    private static JSONObject otherAccount(String userName) {
        for (Object user : otherAccounts()) {
            if (((JSONObject) user).getString("user").equals(userName)) {
                return (JSONObject) user;
            }
        }
        return null;
    }

    /**
     * 联动用户登录 of another user than the remembered one: the library forgets the remembered
     * account and takes the named one (ClLkUserLogin then checks its password).
     */
    static void switchAccount(String userName) {
        JSONObject other = otherAccount(userName);
        if (other != null) {
            JSONObject account = account();
            account.put("logged", false);
            otherAccounts().remove(other);
            otherAccounts().add(account);
            p2Home().put("account", other);
        }
    }

    /** 注册联动用户: the cloud makes the user and the user's first family, empty, of which the user is the owner. */
    @Implementation
    protected static synchronized int ClLkUserCreateExt(String userName, String password, String nick) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty() || nick == null) {
            return RS_INVALID_PARAM;
        }
        if (userName.equals(account().getString("user")) || otherAccount(userName) != null) {
            report(LA_USER_CREATE_FAILED, 0, LA_USER_EXIST);
            return RS_OK;
        }
        int id = account().getIntValue("id");
        for (Object user : otherAccounts()) {
            id = Math.max(id, ((JSONObject) user).getIntValue("id"));
        }
        JSONObject user = new JSONObject(true);
        user.put("user", userName);
        user.put("password", password);
        user.put("nick", nick);
        user.put("id", ++id);
        user.put("role", 1);
        user.put("language", account().getIntValue("language"));
        user.put("logged", false);
        otherAccounts().add(user);
        int handle = 0;
        int homeId = 0;
        for (Object family : p2Home().getJSONArray("families")) {
            handle = Math.max(handle, ((JSONObject) family).getIntValue("handle"));
            homeId = Math.max(homeId, ((JSONObject) family).getIntValue("home_id"));
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        JSONObject member = new JSONObject(true);
        member.put("user_id", id);
        member.put("role_id", 1);
        member.put("level", 3);
        member.put("join_time", now);
        member.put("lastuse_time", now);
        member.put("desc", nick);
        JSONObject family = new JSONObject(true);
        family.put("handle", handle + 1);
        family.put("home_id", homeId + 1);
        family.put("home_name", nick);
        family.put("online", true);
        family.put("is_def_home", true);
        family.put("members", new JSONArray(java.util.Collections.singletonList(member)));
        family.put("devices", new JSONArray());
        p2Home().getJSONArray("families").add(family);
        report(LA_USER_CREATE_OK, 0, 0);
        return RS_OK;
    }

    /** 修改联动用户密码: the logged-in user's, answered by an event. */
    @Implementation
    protected static synchronized int ClLkUserModify(String userName, String password) {
        JSONObject account = account();
        if (!loggedIn() || userName == null || !userName.equals(account.getString("user"))) {
            return RS_INVALID_PARAM;
        }
        if (password == null || password.isEmpty()) {
            report(LA_USER_MODIFY_FAILED, 0, 0);
        } else {
            account.put("password", password);
            report(LA_USER_MODIFY_OK, 0, 0);
        }
        return RS_OK;
    }

    /** 修改联动用户昵称: the logged-in user's, answered by an event. */
    @Implementation
    protected static synchronized int ClLkUserModifyNick(String nick) {
        if (!loggedIn() || nick == null || nick.isEmpty()) {
            return RS_INVALID_PARAM;
        }
        account().put("nick", nick);
        report(LA_NICK_MODIFY_OK, 0, 0);
        return RS_OK;
    }

    /** 修改头像: the account's portrait (its role), also its member entry's in each of its families. */
    @Implementation
    protected static synchronized int ClLkUserModifyRole(byte role) {
        if (!loggedIn() || role < 0) {
            return RS_INVALID_PARAM;
        }
        account().put("role", role);
        for (JSONObject family : families()) {
            member(family, account().getIntValue("id")).put("role_id", role);
        }
        report(LA_USER_CHANGED, 0, 0);
        return RS_OK;
    }

    /** 修改设备密码 */
    @Implementation
    protected static synchronized int ClUserModifyPassword(int handle, String password) {
        JSONObject dev = findDev(handle);
        if (dev == null || password == null || password.isEmpty()) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        dev.put("password", password);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /**
     * Another phone asks to bind to one of the account's devices (what its app's
     * ClUserBindPhone sends): the device holds the request and the library reports the list.
     */
    public static synchronized void phoneAsksToBind(long sn, String name, String model, String message) {
        JSONObject dev = findDevBySn(sn);
        JSONObject request = new JSONObject(true);
        request.put("bind_name", name);
        request.put("bind_uuid", java.util.UUID.nameUUIDFromBytes((name + model).getBytes()).toString());
        request.put("bind_message", message);
        request.put("phone_number", "");
        request.put("phone_model", model);
        request.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        array(dev, "bind_requests").add(request);
        report(EVENT_BIND_PHONE_LIST, dev.getIntValue("handle"), 0);
    }

    /** The phones bound to a device, by name. */
    public static synchronized List<String> boundPhones(long sn) {
        List<String> names = new ArrayList<>();
        for (Object phone : array(findDevBySn(sn), "bound_phones")) {
            names.add(((JSONObject) phone).getString("bind_name"));
        }
        return names;
    }

    /**
     * 绑定手机申请: a phone logged in with the device's password (login_type 1) is bound at once
     * (login_type 2 then); one without it (3) asks, and the device holds the request until its
     * owner answers.
     */
    @Implementation
    protected static synchronized int ClUserBindPhone(int handle, com.ixnezo.clib.BindPhoneItem item) {
        JSONObject dev = findDev(handle);
        if (dev == null || item == null || item.bind_uuid == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        if (state(dev).getIntValue("login_type") == com.ixnezo.clib.DevInfo.LT_UNBIND) {
            array(dev, "bind_requests").add(JSONObject.toJSON(item));
        } else {
            array(dev, "bound_phones").add(JSONObject.toJSON(item));
            state(dev).put("login_type", com.ixnezo.clib.DevInfo.LT_BIND);
        }
        report(EVENT_BIND_PHONE_OK, handle, 0);
        return RS_OK;
    }

    /** 查询绑定申请: the library fetches the device's requests and reports the list. */
    @Implementation
    protected static synchronized int ClUserBindPhoneRequestQuery(int handle) {
        if (findDev(handle) == null) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_BIND_PHONE_LIST, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized com.ixnezo.clib.BindPhone ClUserGetBindPhoneRequestList(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return null;
        }
        JSONArray requests = array(dev, "bind_requests");
        com.ixnezo.clib.BindPhone list = new com.ixnezo.clib.BindPhone();
        list.items = new com.ixnezo.clib.BindPhoneItem[requests.size()];
        for (int i = 0; i < requests.size(); i++) {
            list.items[i] = fill(new com.ixnezo.clib.BindPhoneItem(), requests.getJSONObject(i));
        }
        return list;
    }

    /** 审批绑定申请: allowed, the phone is bound; either way the request goes and the result is reported. */
    @Implementation
    protected static synchronized int ClUserBindPhoneOperation(int handle, int action, String uuid) {
        JSONObject dev = findDev(handle);
        if (dev == null || (action != BIND_ALLOW && action != BIND_DENY)) {
            return RS_INVALID_PARAM;
        }
        for (Object request : array(dev, "bind_requests")) {
            if (((JSONObject) request).getString("bind_uuid").equals(uuid)) {
                array(dev, "bind_requests").remove(request);
                if (action == BIND_ALLOW) {
                    array(dev, "bound_phones").add(request);
                }
                JSONObject result = new JSONObject(true);
                result.put("err_code", action == BIND_ALLOW ? BIND_RESULT_OK : BIND_RESULT_DENIED);
                result.put("bind_name", ((JSONObject) request).getString("bind_name"));
                result.put("bind_message", ((JSONObject) request).getString("bind_message"));
                result.put("timestamp", ((JSONObject) request).getString("timestamp"));
                dev.put("bind_result", result);
                report(EVENT_BIND_PHONE_OP_RESULT, handle, 0);
                return RS_OK;
            }
        }
        return RS_INVALID_PARAM;
    }

    @Implementation
    protected static synchronized com.ixnezo.clib.BindPhoneResult ClUserGetBindPhoneOpResult(int handle) {
        JSONObject dev = findDev(handle);
        return dev == null || dev.getJSONObject("bind_result") == null ? null
                : fill(new com.ixnezo.clib.BindPhoneResult(), dev.getJSONObject("bind_result"));
    }

    /** A family's shortcut by id (from 1), its slots made when it has none. */
    private static JSONObject shortcut(int homeId, int shortcutId) {
        JSONObject family = familyById(homeId);
        if (family == null || shortcutId < 1 || shortcutId > SHORTCUT_SLOTS) {
            return null;
        }
        JSONArray slots = array(family, "la_sc_key");
        while (slots.size() < SHORTCUT_SLOTS) {
            slots.add(new JSONObject(true));
        }
        return slots.getJSONObject(shortcutId - 1);
    }

    /** 快捷按钮改名: reported as the family's change. */
    @Implementation
    protected static synchronized int ClLaShortModName(int homeId, byte shortcutId, String name) {
        JSONObject shortcut = shortcut(homeId, shortcutId);
        if (shortcut == null || name == null || name.isEmpty() || !shortcut.getBooleanValue("valid")) {
            return RS_INVALID_PARAM;
        }
        shortcut.put("name", name);
        report(LA_HOME_CHANGED, familyById(homeId).getIntValue("handle"), 0);
        return RS_OK;
    }

    /** 联动事件: 快捷按钮设置成功 (err_no: the rule's id) */
    static final int LA_SHORTCUT_SET_OK = 2159;

    /**
     * 设置快捷按钮: the scene's rule (JSON) added to the family under a new id (rule id 0) or put
     * in place of the rule with that id, the shortcut bound to it; reported as the family's
     * change, then the setting's success with the rule's id.
     */
    @Implementation
    protected static synchronized int ClLaShortcutSet(int homeId, byte shortcutId, boolean valid, String name, int ruleId, String json) {
        JSONObject family = familyById(homeId);
        JSONObject shortcut = shortcut(homeId, shortcutId);
        JSONObject rule;
        try {
            rule = JSONObject.parseObject(json);
        } catch (RuntimeException e) {
            rule = null;
        }
        if (shortcut == null || name == null || name.isEmpty() || rule == null
                || (ruleId != 0 && findRule(family, ruleId) == null)) {
            return RS_INVALID_PARAM;
        }
        JSONObject entry = ruleId == 0 ? new JSONObject(true) : findRule(family, ruleId);
        if (ruleId == 0) {
            JSONObject lnkg = p2Home().getJSONObject("lnkg");
            entry.put("rule_id", lnkg.getIntValue("next_rule_id"));
            lnkg.put("next_rule_id", lnkg.getIntValue("next_rule_id") + 1);
            entry.put("enable", true);
            array(family, "rules").add(entry);
        }
        entry.put("rule", rule);
        shortcut.put("valid", valid);
        shortcut.put("name", name);
        shortcut.put("rule_id", entry.getIntValue("rule_id"));
        shortcut.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        rulesChanged(family);
        report(LA_SHORTCUT_SET_OK, family.getIntValue("handle"), entry.getIntValue("rule_id"));
        return RS_OK;
    }

    /** 设备控制结果: 成功 (the device's answer to a control such as a new Wi-Fi) */
    static final int EVENT_COMM_CTRL_OK = 1297;

    /**
     * 修改设备WiFi (the network's name as the air carries it): the Wi-Fi device joins it and
     * answers the control.
     */
    @Implementation
    protected static synchronized int ClResetDevWifiRaw(int handle, byte[] rawSsid, String pwd) {
        JSONObject dev = findDev(handle);
        if (dev == null || rawSsid == null || rawSsid.length == 0 || pwd == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        childObj(dev, "wifi").put("ssid", new String(rawSsid, java.nio.charset.StandardCharsets.UTF_8));
        dev.getJSONObject("wifi").put("password", pwd);
        report(EVENT_COMM_CTRL_OK, handle, 0);
        return RS_OK;
    }

    // --- end of the account's users ---

    // --- smart configuration (adding a device), the air plug's code match, the debug log and the network analysis ---

    /** 一键配置: the device waits this long (ms) to hear the home's Wi-Fi before it joins. */
    private static final long CONFIG_JOIN_DELAY = 3000;
    private static Handler sConfigHandler;
    /** The configuration under way: its devices' pending join, null when none. */
    private static Runnable sConfigJoin;

    /** The family that a device added now joins: the active one, else the default, else the first. */
    private static JSONObject activeFamily() {
        List<JSONObject> families = families();
        for (JSONObject family : families) {
            if (p2Home().containsKey("active") ? family.getIntValue("home_id") == p2Home().getIntValue("active")
                    : family.getBooleanValue("is_def_home")) {
                return family;
            }
        }
        return families.isEmpty() ? null : families.get(0);
    }

    /** The family that holds the device, else null. */
    private static JSONObject familyOf(long sn) {
        for (Object family : p2Home().getJSONArray("families")) {
            for (Object held : ((JSONObject) family).getJSONArray("devices")) {
                if (TypeUtils.castToLong(held) == sn) {
                    return (JSONObject) family;
                }
            }
        }
        return null;
    }

    /** The device's link with the linkage server: the family it is in, home_id 0 for none. */
    private static com.ixnezo.clib.LinkageLanInfo laInfo(JSONObject dev) {
        com.ixnezo.clib.LinkageLanInfo info = new com.ixnezo.clib.LinkageLanInfo();
        JSONObject family = familyOf(dev.getLongValue("sn"));
        info.is_valid = true;
        info.is_la_new = true;
        info.home_id = family == null ? 0 : family.getIntValue("home_id");
        return info;
    }

    /**
     * Sends the Wi-Fi's name and password to the devices in configuration mode: after a while each
     * device that no family holds yet joins the Wi-Fi, if they are one of the home router's
     * networks ("wifi", "guest_wifi"), its name in the bytes of the network's charset (UTF-8
     * unless it names another), and the LAN probe finds it with the time it succeeded (seconds
     * since the start, from 1); a wrong name or password reaches none. One configuration at a time.
     */
    private static int startConfig(byte[] ssid, String password) {
        if (ssid == null || ssid.length == 0 || password == null) {
            return RS_INVALID_PARAM;
        }
        stopConfig();
        final long start = android.os.SystemClock.uptimeMillis();
        JSONObject heard = null;
        for (String network : new String[]{"wifi", "guest_wifi"}) {
            JSONObject wifi = p2Home().getJSONObject(network);
            if (wifi != null && password.equals(wifi.getString("password")) && java.util.Arrays.equals(ssid,
                    wifi.getString("ssid").getBytes(java.nio.charset.Charset.forName(wifi.getString("charset") == null ? "UTF-8" : wifi.getString("charset"))))) {
                heard = wifi;
            }
        }
        final JSONObject wifi = heard;
        sConfigJoin = () -> {
            synchronized (ShadowP2CLib.class) {
                if (wifi == null) {
                    return;
                }
                for (JSONObject dev : devices()) {
                    if (familyOf(dev.getLongValue("sn")) == null) {
                        JSONObject joined = new JSONObject(true);
                        joined.put("ssid", wifi.getString("ssid"));
                        joined.put("password", wifi.getString("password"));
                        dev.put("wifi", joined);
                        dev.put("online", true);
                        dev.put("lan", true);
                        dev.put("sm_success_time", (int) ((android.os.SystemClock.uptimeMillis() - start) / 1000) + 1);
                    }
                }
                report(EVENT_PROBE, 0, 0);
            }
        };
        sConfigHandler = new Handler(Looper.getMainLooper());
        sConfigHandler.postDelayed(sConfigJoin, CONFIG_JOIN_DELAY);
        return RS_OK;
    }

    private static void stopConfig() {
        if (sConfigJoin != null) {
            sConfigHandler.removeCallbacks(sConfigJoin);
        }
        sConfigJoin = null;
    }

    /** AirKiss (multi-way) configuration: the Wi-Fi's name in its raw bytes. */
    @Implementation
    protected static synchronized int ClStartSmartConfigByAirKissRawV2(byte[] ssid, String passwd, int timeout, int p3, int p4, int p5) {
        return timeout <= 0 ? RS_INVALID_PARAM : startConfig(ssid, passwd);
    }

    /** Configuration over the phone's hotspot, which the device joins to hear the Wi-Fi. */
    @Implementation
    protected static synchronized int ClSmartMbroadcastConfigStartHotspotRaw(byte[] ssid, String passwd) {
        return startConfig(ssid, passwd);
    }

    @Implementation
    protected static synchronized int ClStopSmartConfig() {
        stopConfig();
        return RS_OK;
    }

    /**
     * 配网后登录设备 (linkage mode): a device on the Wi-Fi that no family holds, with its
     * password, joins the account's active family; the user gets the device, and the family's
     * change, the device on line and its info are reported.
     */
    @Implementation
    protected static synchronized int ClSmartConfigLogin(UserInfo user, String username, String password, int p3) {
        JSONObject dev = null;
        for (JSONObject each : devices()) {
            if (String.valueOf(each.getLongValue("sn")).equals(username)) {
                dev = each;
            }
        }
        JSONObject family = activeFamily();
        if (user == null || dev == null || family == null || !dev.getBooleanValue("lan")
                || !dev.getString("password").equals(password)) {
            return RS_INVALID_PARAM;
        }
        if (familyOf(dev.getLongValue("sn")) == null) {
            family.getJSONArray("devices").add(dev.getLongValue("sn"));
        } else if (familyOf(dev.getLongValue("sn")) != family) {
            return RS_INVALID_PARAM;
        }
        int handle = dev.getIntValue("handle");
        user.UserHandle = handle;
        user.dev = new DevInfo[]{devInfo(dev)};
        user.num_dev = 1;
        user.is_login = true;
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        report(dev.getBooleanValue("online") ? EVENT_DEV_ONLINE : EVENT_DEV_OFFLINE, handle, 0);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /**
     * 扫码添加设备: the device whose label (qr, "1E" key and "1R" secret) was scanned, when no
     * other family holds it, joins the active family; the user gets it (named by its serial), and
     * the family's change, the device on line and its info are reported.
     */
    @Implementation
    protected static synchronized int ClUserQrLogin(UserInfo user, String key, String secret, int p3) {
        JSONObject dev = null;
        for (JSONObject each : devices()) {
            if (each.getString("qr") != null && each.getString("qr").endsWith(",\"1E\":\"" + key + "\",\"1R\":\"" + secret + "\"")) {
                dev = each;
            }
        }
        JSONObject family = activeFamily();
        JSONObject holder = dev == null ? null : familyOf(dev.getLongValue("sn"));
        if (user == null || dev == null || family == null || (holder != null && holder != family)) {
            return RS_INVALID_PARAM;
        }
        if (holder == null) {
            family.getJSONArray("devices").add(dev.getLongValue("sn"));
        }
        user.username = String.valueOf(dev.getLongValue("sn"));
        user.password = dev.getString("password");
        user.UserHandle = dev.getIntValue("handle");
        user.dev = new DevInfo[]{devInfo(dev)};
        user.num_dev = 1;
        user.is_login = true;
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        report(dev.getBooleanValue("online") ? EVENT_DEV_ONLINE : EVENT_DEV_OFFLINE, user.UserHandle, 0);
        report(EVENT_DEV_INFO, user.UserHandle, 0);
        return RS_OK;
    }

    /** 用户事件: 登录失败 (its error, the user's last_err: 3, wrong password) */
    static final int EVENT_LOGIN_FAIL = 11;
    private static final int LOGIN_ERR_PASSWD = 3;
    /** The users that the library logged in by a device's login, by the device's handle. */
    private static final java.util.Map<Integer, UserInfo> sDevUsers = new java.util.HashMap<>();

    /**
     * 设备登录: the device on the LAN whose serial is the name checks the password against its
     * own (deviceLogin). A device the LAN probe does not find can't be reached.
     */
    @Implementation
    protected static synchronized int ClUserLogin(UserInfo user, String username, String password, int p3) {
        for (JSONObject dev : devices()) {
            if (user != null && password != null && username != null && username.matches("\\d{1,18}")
                    && dev.getLongValue("sn") == Long.parseLong(username) && probed(dev)) {
                sDevUsers.put(dev.getIntValue("handle"), user);
                return deviceLogin(user, dev, password);
            }
        }
        return RS_INVALID_PARAM;
    }

    /** 修改登录密码: the device's user logs in again with another password, as ClUserLogin. */
    @Implementation
    protected static synchronized int ClUserModifyLogin(int handle, String password, int p2) {
        for (JSONObject dev : devices()) {
            if (password != null && dev.getIntValue("handle") == handle && probed(dev)) {
                return deviceLogin(sDevUsers.get(handle), dev, password);
            }
        }
        return RS_INVALID_PARAM;
    }

    /**
     * A device's login: when no other family holds it, it joins the active family; the user gets
     * it, and the family's change, the device on line and its info are reported. With another
     * password the login fails (EVENT_LOGIN_FAIL, last_err 3): it stays off line with that error.
     */
    private static int deviceLogin(UserInfo user, JSONObject dev, String password) {
        JSONObject family = activeFamily();
        JSONObject holder = familyOf(dev.getLongValue("sn"));
        if (family == null || (holder != null && holder != family)) {
            return RS_INVALID_PARAM;
        }
        int handle = dev.getIntValue("handle");
        boolean right = password.equals(dev.getString("password"));
        if (holder == null) {
            family.getJSONArray("devices").add(dev.getLongValue("sn"));
        }
        if (right) {
            dev.remove("login_err");
        } else {
            dev.put("login_err", LOGIN_ERR_PASSWD);
        }
        if (user != null) {
            user.UserHandle = handle;
            user.last_err = right ? 0 : LOGIN_ERR_PASSWD;
            user.is_login = right;
            user.dev = new DevInfo[]{devInfo(dev)};
            user.num_dev = 1;
        }
        report(LA_HOME_CHANGED, family.getIntValue("handle"), 0);
        if (!right) {
            report(EVENT_LOGIN_FAIL, handle, LOGIN_ERR_PASSWD);
            return RS_OK;
        }
        report(dev.getBooleanValue("online") ? EVENT_DEV_ONLINE : EVENT_DEV_OFFLINE, handle, 0);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 码匹配事件: matching in the cloud begun, matching by the air conditioner's answers begun, a step done, the code set found */
    private static final int EVENT_MATCH_CLOUD = 1209;
    private static final int EVENT_MATCH_LOCAL = 1210;
    private static final int EVENT_MATCH_STEP = 1211;
    private static final int EVENT_MATCH_OK = 1213;
    /** A code match's steps (the remote's signal heard, sent, the cloud's answer), one a second. */
    private static final int MATCH_STEPS = 3;
    private static Handler sMatchHandler;

    /**
     * 码匹配: the air plug hears the air conditioner's remote (p2.ac_remote) and the cloud finds
     * its code set, or the air conditioner's answers tell it (local); each step is reported, then the code set, with the air conditioner's state,
     * joins the plug's code_infos as its current one. The state (CodeMatchState) stays on the
     * device while the match runs.
     */
    @Implementation
    protected static synchronized int ClSaStartCodeMatch(int handle, boolean local, int timeout) {
        JSONObject dev = findDev(handle);
        JSONObject air = dev == null ? null : state(dev).getJSONObject("airPlug");
        if (air == null || timeout <= 0) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        JSONObject match = new JSONObject(true);
        match.put("flag", 1);
        match.put("cur_step", 0);
        match.put("max_step", MATCH_STEPS);
        dev.put("code_match", match);
        if (sMatchHandler != null) {
            sMatchHandler.removeCallbacksAndMessages(dev);
        }
        sMatchHandler = new Handler(Looper.getMainLooper());
        report(local ? EVENT_MATCH_LOCAL : EVENT_MATCH_CLOUD, handle, 0);
        for (int step = 1; step <= MATCH_STEPS; step++) {
            final int done = step;
            sMatchHandler.postAtTime(() -> {
                synchronized (ShadowP2CLib.class) {
                    match.put("cur_step", done);
                    if (done < MATCH_STEPS) {
                        report(EVENT_MATCH_STEP, handle, 0);
                        return;
                    }
                    JSONObject remote = p2Home().getJSONObject("ac_remote");
                    JSONObject code = new JSONObject(true);
                    code.put("c_id", remote.getIntValue("c_id"));
                    code.put("onoff", air.getBooleanValue("onoff"));
                    code.put("mode", air.getByteValue("mode"));
                    code.put("temp", air.getByteValue("temp"));
                    JSONArray codes = air.getJSONArray("code_infos");
                    if (codes == null) {
                        codes = new JSONArray();
                        air.put("code_infos", codes);
                    }
                    codes.removeIf(each -> ((JSONObject) each).getIntValue("c_id") == code.getIntValue("c_id"));
                    codes.add(code);
                    air.put("current_code_id", code.getIntValue("c_id"));
                    match.put("flag", 0);
                    report(EVENT_MATCH_OK, handle, 0);
                    report(EVENT_DEV_INFO, handle, 0);
                }
            }, dev, android.os.SystemClock.uptimeMillis() + 1000L * step);
        }
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClSaStopCodeMatch(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_INVALID_PARAM;
        }
        if (sMatchHandler != null) {
            sMatchHandler.removeCallbacksAndMessages(dev);
        }
        if (dev.getJSONObject("code_match") != null) {
            dev.getJSONObject("code_match").put("flag", 0);
        }
        return RS_OK;
    }

    @Implementation
    protected static synchronized com.ixnezo.clib.CodeMatchState ClGetCodeMatchState(int handle) {
        JSONObject dev = findDev(handle);
        return dev == null || dev.getJSONObject("code_match") == null ? null
                : fill(new com.ixnezo.clib.CodeMatchState(), dev.getJSONObject("code_match"));
    }

    /** 调试日志: the library's debug log on or off, up to its size in bytes. */
    @Implementation
    protected static synchronized int ClDevndDebugSet(boolean isSet, int maxSize) {
        if (maxSize <= 0) {
            return RS_INVALID_PARAM;
        }
        p2Home().put("debug_log", isSet);
        return RS_OK;
    }

    /** An address as the library gives it: the four bytes, high first. */
    private static int ipOf(String host) {
        try {
            byte[] b = java.net.InetAddress.getByName(host).getAddress();
            return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /**
     * 诊断信息: the account's link with the linkage server (its ICE server, resolved as the
     * library does), the names the library resolved, and each device of the account with its link.
     */
    @Implementation
    protected static synchronized com.ixnezo.clib.ClibAlsInfo ClGetAppAnalysis() {
        if (!sStarted) {
            return null;
        }
        String server = "cn.server.example";
        int ip = ipOf(server);
        com.ixnezo.clib.ClibAlsInfo info = new com.ixnezo.clib.ClibAlsInfo();
        info.dns_analysis = new com.ixnezo.clib.ClibAlsDnsInfo();
        com.ixnezo.clib.ClibAlsDnsItem dns = new com.ixnezo.clib.ClibAlsDnsItem();
        dns.dn = server;
        dns.ip = ip == 0 ? new int[0] : new int[]{ip};
        dns.ip_cnt = dns.ip.length;
        info.dns_analysis.item = new com.ixnezo.clib.ClibAlsDnsItem[]{dns};
        info.dns_analysis.dns_num = 1;
        info.la_analysis = new com.ixnezo.clib.ClibAlsLaInfo();
        info.la_analysis.cur_status = loggedIn() ? com.ixnezo.clib.ClibAlsLaInfo.UCLAS_ESTABLISH
                : com.ixnezo.clib.ClibAlsLaInfo.UCLAS_ERROR;
        info.la_analysis.ip_probe = ip;
        info.la_analysis.ip_linkserver = loggedIn() ? ip : 0;
        info.la_analysis.doname_probe = server;
        info.la_analysis.status_times = new int[com.ixnezo.clib.ClibAlsLaInfo.UCLAS_MAX];
        List<JSONObject> devices = myDevs();
        info.dev_analysis = new com.ixnezo.clib.ClibAlsDevInfo();
        info.dev_analysis.item = new com.ixnezo.clib.ClibAlsDevItem[devices.size()];
        info.dev_analysis.dev_num = devices.size();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject dev = devices.get(i);
            com.ixnezo.clib.ClibAlsDevItem item = new com.ixnezo.clib.ClibAlsDevItem();
            item.sn = dev.getLongValue("sn");
            item.sub_type = dev.getJSONObject("type").getByteValue("sub_type");
            item.ext_type = dev.getJSONObject("type").getByteValue("ext_type");
            item.status = (byte) (dev.getBooleanValue("online") ? com.ixnezo.clib.ClibAlsDevItem.CS_ESTABLISH
                    : com.ixnezo.clib.ClibAlsDevItem.CS_IDLE);
            item.last_dev_online_disp_ip = ip;
            info.dev_analysis.item[i] = item;
        }
        return info;
    }

    /** 升级事件: the device's newer firmware found */
    private static final int EVENT_UPGRADE_CAN = 34;
    /** The library's network (ClSetNettype): 4, the phone's own hotspot. */
    private static final int NET_HOTSPOT = 4;
    private static int sNetType;

    /**
     * 网络变化: on the phone's hotspot the library probes it, which the devices waiting in AP mode
     * join within a second; back from the hotspot it probes the network it is on again.
     */
    @Implementation
    protected static synchronized int ClSetNettype(int netType, String ssid) {
        boolean fromHotspot = sNetType == NET_HOTSPOT && netType != NET_HOTSPOT;
        sNetType = netType;
        if (netType == NET_HOTSPOT || fromHotspot) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> CLib.pumpEvent(EVENT_PROBE, 0, 0), 1000);
        }
        return RS_OK;
    }

    /** The devices that the library reaches: on the phone's hotspot those in AP mode, else those on the LAN. */
    static boolean probed(JSONObject dev) {
        return dev.getBooleanValue(sNetType == NET_HOTSPOT ? "ap" : "lan") && dev.getBooleanValue("online");
    }

    /** 临时登录 a device that the library reaches (in AP mode on the phone's hotspot), by its sn and password: the user gets it, on line. */
    @Implementation
    protected static synchronized int ClUserTempLogin(UserInfo user, String sn, String pwd, int p3) {
        JSONObject dev = null;
        for (JSONObject each : devices()) {
            if (String.valueOf(each.getLongValue("sn")).equals(sn) && probed(each)) {
                dev = each;
            }
        }
        if (user == null || dev == null || !dev.getString("password").equals(pwd)) {
            return RS_INVALID_PARAM;
        }
        dev.put("temp_login", true);
        user.UserHandle = dev.getIntValue("handle");
        user.dev = new DevInfo[]{devInfo(dev)};
        user.num_dev = 1;
        user.is_login = true;
        report(EVENT_DEV_ONLINE, user.UserHandle, 0);
        report(EVENT_DEV_INFO, user.UserHandle, 0);
        return RS_OK;
    }

    @Implementation
    protected static synchronized int ClUserTempLogout(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null || !dev.getBooleanValue("temp_login")) {
            return RS_INVALID_PARAM;
        }
        dev.remove("temp_login");
        return RS_OK;
    }

    /** AP配置: 设置SSID成功, 失败 (on the device's handle) */
    private static final int EVENT_AP_SSID_OK = 1292;
    private static final int EVENT_AP_SSID_FAIL = 1293;

    /**
     * AP配置: the device logged in for the while on the phone's hotspot (handle) hears a Wi-Fi name,
     * in each charset sent (32 bytes), and its password. A network of the home's router (wifi, guest_wifi) by
     * that name and password is joined: the device leaves AP mode for the LAN (1292); else it stays (1293).
     */
    @Implementation
    protected static synchronized int ClSaPublicSetApSsid(int handle, com.ixnezo.clib.SmartConfigSsidInfo[] values, String passwd) {
        JSONObject dev = findDev(handle);
        if (dev == null || !dev.getBooleanValue("temp_login") || values == null || passwd == null) {
            return RS_INVALID_PARAM;
        }
        if (!probed(dev)) {
            return RS_OFFLINE;
        }
        JSONObject heard = null;
        for (String network : new String[]{"wifi", "guest_wifi"}) {
            JSONObject wifi = p2Home().getJSONObject(network);
            byte[] name = wifi == null ? null : wifi.getString("ssid").getBytes(java.nio.charset.Charset.forName(
                    wifi.getString("charset") == null ? "UTF-8" : wifi.getString("charset")));
            for (com.ixnezo.clib.SmartConfigSsidInfo value : values) {
                // the name as sent: zero-padded to the field's 32 bytes
                if (name != null && passwd.equals(wifi.getString("password")) && value.ssid != null
                        && java.util.Arrays.equals(java.util.Arrays.copyOf(name, value.ssid.length), value.ssid)) {
                    heard = wifi;
                }
            }
        }
        if (heard == null) {
            report(EVENT_AP_SSID_FAIL, handle, 0);
            return RS_OK;
        }
        JSONObject joined = new JSONObject(true);
        joined.put("ssid", heard.getString("ssid"));
        joined.put("password", heard.getString("password"));
        dev.put("wifi", joined);
        dev.put("ap", false);
        dev.put("lan", true);
        report(EVENT_AP_SSID_OK, handle, 0);
        return RS_OK;
    }

    /** 升级检查: the cloud has a newer firmware for the device (new_ver), or a gateway one for its sub-devices (upgrade_status 1). */
    @Implementation
    protected static synchronized int ClDevUpgradeCheck(int handle, int p1) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_INVALID_PARAM;
        }
        JSONObject udp = state(dev).getJSONObject("com_udp_info");
        JSONObject gw = udp == null ? null : udp.getJSONObject("device_info");
        JSONArray offered = gw == null ? null : gw.getJSONArray("upgrade_status");
        if (ClGetDevStateInfo(handle).can_update || ClGetDevStateInfo(handle).stm_can_update
                || offered != null && offered.contains(1)) {
            report(EVENT_UPGRADE_CAN, handle, 0);
        }
        return RS_OK;
    }

    /** The cloud tells of the newer firmware it has for the device (new_ver), as when the app checks (tests call it). */
    public static void firmwareReleased(int handle) {
        ClDevUpgradeCheck(handle, 1);
    }

    /** 升级: 升级包传输进度 (the part the device has, %), 升级包收到 (err 1) or 升级完成 (err 0), 等待立即升级 */
    private static final int EVENT_UPGRADE_PROGRESS = 39;
    private static final int EVENT_UPGRADE_DONE = 37;
    private static final int EVENT_UPGRADE_NOW = 35;

    /**
     * 设备升级 (UDP): the device fetches its newer firmware (new_ver) from the cloud itself (the
     * file the app names is not read), reports the part it has each second (39), that it has it
     * all (37, err 1), then waits to be told to run it (35).
     */
    @Implementation
    protected static synchronized int ClDevUpdateCli(int devHandle, String filePath) {
        return fetchFirmware(devHandle, "new_ver");
    }

    /** 单片机升级: the same, for its micro-controller's newer firmware (new_stm_ver). */
    @Implementation
    protected static synchronized int ClDevStmUpdateCli(int devHandle, String filePath) {
        return fetchFirmware(devHandle, "new_stm_ver");
    }

    private static int fetchFirmware(int handle, String offered) {
        JSONObject dev = findDev(handle);
        DevStateInfo info = ClGetDevStateInfo(handle);
        if (info == null || !("new_ver".equals(offered) ? info.can_update : info.stm_can_update)) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        dev.put("fetched", offered);
        Handler handler = new Handler(Looper.getMainLooper());
        for (int part = 20; part < 100; part += 20) {
            int got = part;
            handler.postDelayed(() -> CLib.pumpEvent(EVENT_UPGRADE_PROGRESS, handle, got), part * 50);
        }
        handler.postDelayed(() -> {
            CLib.pumpEvent(EVENT_UPGRADE_DONE, handle, 1);
            CLib.pumpEvent(EVENT_UPGRADE_NOW, handle, 0);
        }, 5000);
        return RS_OK;
    }

    /** 立即升级: the device runs the firmware it has fetched (now its version) and reports it done (37). */
    @Implementation
    protected static synchronized int ClDevUpdateNow(int objHandle) {
        JSONObject dev = findDev(objHandle);
        if (dev == null || dev.getString("fetched") == null) {
            return RS_INVALID_PARAM;
        }
        if ("new_ver".equals(dev.remove("fetched"))) {
            state(dev).put("soft_ver", dev.getString("new_ver"));
        } else {
            dev.put("stm_ver", dev.getString("new_stm_ver"));
        }
        report(EVENT_UPGRADE_DONE, objHandle, 0);
        report(EVENT_DEV_INFO, objHandle, 0);
        return RS_OK;
    }

    /**
     * 设备升级: the device fetches its newer firmware itself, restarts on it (off line, then on
     * line) and has what it brings (new_firmware).
     */
    @Implementation
    protected static synchronized int ClSetDevUpdate(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null || !dev.containsKey("new_ver")) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        state(dev).put("soft_ver", dev.getString("new_ver"));
        dev.putAll(dev.getJSONObject("new_firmware"));
        report(EVENT_DEV_OFFLINE, handle, 0);
        report(EVENT_DEV_ONLINE, handle, 0);
        return RS_OK;
    }

    /**
     * 子设备升级 (RF): the gateway upgrades its sub-devices of the type with the newer firmware
     * that it offers for them (upgrade_status 1, from upgrade_url; it fetches it itself, or takes
     * the file the app hands over): it reports itself upgrading (is_upgrade, status 2), and some
     * seconds later each runs it (its upgrade_version is its new_ver) and nothing more is offered.
     */
    @Implementation
    protected static synchronized int ClRFSlaveUpdateCli(int devHandle, int extType, String filePath) {
        JSONObject gateway = findDev(devHandle);
        JSONObject gw = gateway == null ? null : udpInfo(state(gateway)).getJSONObject("device_info");
        JSONArray offered = gw == null ? null : gw.getJSONArray("upgrade_status");
        int type = com.ixnezo.clib.RFDevStatu.exttype_To_D_T(extType);
        if (offered == null || type == 0 || type >= offered.size() || offered.getIntValue(type) != 1) {
            return RS_INVALID_PARAM;
        }
        if (!gateway.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        gw.put("is_upgrade", true);
        offered.set(type, 2);
        report(EVENT_DEV_INFO, devHandle, 0);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (ShadowP2CLib.class) {
                for (Object slave : gateway.getJSONArray("slaves")) {
                    JSONObject each = (JSONObject) slave;
                    if (each.getJSONObject("type").getIntValue("ext_type") == extType && each.containsKey("new_ver")) {
                        state(each).put("upgrade_version", each.getString("new_ver"));
                    }
                }
                gw.put("is_upgrade", false);
                offered.set(type, 0);
            }
            CLib.pumpEvent(EVENT_DEV_INFO, devHandle, 0);
        }, 3000);
        return RS_OK;
    }
}
