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
    /** 返回值 (CLib.showRSErro): 成功, 设备离线, 参数错误 */
    static final int RS_OK = 0;
    static final int RS_OFFLINE = 4;
    static final int RS_INVALID_PARAM = -5;
    /** RF通用控制 ClRFDevComCtrl 的布防; 网关一键控制的布撤防 (RFGWDev) */
    private static final int RF_CTRL_GUARD = 2;
    private static final int ONE_KEY_SET_DEFENCE = 37;

    private static boolean sStarted;

    @Resetter
    public static synchronized void reset() {
        sStarted = false;
        stopConfig();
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

    /** The families of the logged-in account; none when no one is logged in. */
    static List<JSONObject> families() {
        List<JSONObject> families = new ArrayList<>();
        if (loggedIn()) {
            int id = account().getIntValue("id");
            for (Object family : p2Home().getJSONArray("families")) {
                for (Object member : ((JSONObject) family).getJSONArray("members")) {
                    if (((JSONObject) member).getIntValue("user_id") == id) {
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
        boolean online = dev.getBooleanValue("online");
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

    /** A gateway's sub-device (status 2 online, 3 off line), carried by the gateway's info. */
    private static Slave slave(JSONObject slave, DevInfo gateway) {
        Slave info = fill(fill(new Slave(), slave.getJSONObject("type")), slave.getJSONObject("state"));
        boolean online = slave.getBooleanValue("online") && gateway.is_online;
        info.handle = slave.getIntValue("handle");
        info.sn = slave.getLongValue("sn");
        info.name = slave.getString("name");
        info.type = 1;
        info.status = online ? 2 : 3;
        info.status_valid = online;
        info.masterDevHandle = gateway.handle;
        info.dev_info = gateway;
        return info;
    }

    /** The family as the library reports it: its fields, members and devices. */
    private static CLibLinkageCommunity community(JSONObject family) {
        CLibLinkageCommunity community = fill(new CLibLinkageCommunity(), without(family, "members", "devices", "modules", "rules", "rule_log", "rule_log_page"));
        lnkgCommunity(family, community);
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
            if (dev.getBooleanValue("lan") && dev.getBooleanValue("online")) {
                LanDevInfo info = new LanDevInfo();
                info.dev_sn = dev.getLongValue("sn");
                info.dev_type = dev.getJSONObject("type").getIntValue("sub_type");
                info.ext_type = dev.getJSONObject("type").getIntValue("ext_type");
                info.last_alive_time = (int) (System.currentTimeMillis() / 1000);
                info.sm_success_time = dev.getIntValue("sm_success_time");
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

    /** 设备版本: the device's own; no newer one is released. */
    @Implementation
    protected static synchronized DevStateInfo ClGetDevStateInfo(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return null;
        }
        DevStateInfo info = new DevStateInfo();
        info.soft_version = state(dev).getString("soft_ver");
        info.new_version = info.soft_version;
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

    // endregion

    // region devices: control

    /** 修改设备昵称 */
    @Implementation
    protected static synchronized int ClUserModifyNickname(int handle, String name) {
        JSONObject dev = findDev(handle);
        if (dev == null || name == null) {
            return RS_INVALID_PARAM;
        }
        dev.put("name", name);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** Sets one field of a device's own object in its state (airPlug, eplug ...) and reports it. */
    private static int ctrlDev(int handle, String object, String field, Object value) {
        JSONObject dev = findDev(handle);
        if (dev == null || state(dev).getJSONObject(object) == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        state(dev).getJSONObject(object).put(field, value);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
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

    /** RF灯: its power, brightness, colour temperature, colour and mode, as sent. */
    @Implementation
    protected static synchronized int ClRFLightState(int handle, RFLightState light) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        if (priv == null || !"RFLightState".equals(priv.getString("@class")) || light == null) {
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
        Integer k11 = k11ComCtrl(handle, action, value);
        if (k11 != null) {
            return k11;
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

    // --- k11: the gateway's sensors, locks, heating valves, IR remotes and the rest (RF sub-devices, part 2) ---

    /** 子设备历史记录查询结果 (RfCommHistoryInfo in rfdev.chi) */
    static final int EVENT_RF_HISTORY = 1286;
    /** 历史记录类型: 布防/撤防 (of the body sensors, value 1 or 0) */
    private static final int K11_HIS_DEFENSE = 2;

    /** A change to a sub-device's own state (see slavePriv); false refuses it as a bad parameter. */
    private interface K11Change {
        boolean apply(JSONObject priv);
    }

    /** Applies a control to an online sub-device's own state of the class named and reports it. */
    static int k11Ctrl(int handle, String cls, K11Change change) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        if (priv == null || !cls.equals(priv.getString("@class"))) {
            return RS_INVALID_PARAM;
        }
        if (!slaveOnline(slave)) {
            return RS_OFFLINE;
        }
        if (!change.apply(priv)) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The object under the key, made when there is none. */
    static JSONObject k11Obj(JSONObject parent, String key) {
        if (parent.getJSONObject(key) == null) {
            parent.put(key, new JSONObject(true));
        }
        return parent.getJSONObject(key);
    }

    /** A record the device logs (its "history", read through rfdev.chi), stamped now. */
    static void k11Record(int handle, int type, int value, int exType, int exValue) {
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
    }

    /** A detector's or body sensor's alarm times: [2] is its report period in seconds. */
    private static void k11Period(JSONObject priv, int seconds) {
        JSONObject alarmTime = k11Obj(priv, "alarm_time");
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
    static Integer k11ComCtrl(int handle, byte action, byte value) {
        JSONObject slave = findSlave(handle);
        JSONObject priv = slave == null ? null : slavePriv(slave);
        String cls = priv == null ? null : priv.getString("@class");
        if ("InductionS6Info".equals(cls)) {
            return k11Ctrl(handle, cls, info -> {
                if (action == 1) {
                    info.put("is_defence", value != 0);
                    k11Record(handle, K11_HIS_DEFENSE, value != 0 ? 1 : 0, 0, 0);
                } else if (action == 2 && value > 0) {
                    info.put("report_freq", value * 5);
                } else {
                    return false;
                }
                return true;
            });
        }
        if ("HmBodyInfo".equals(cls)) {
            return k11Ctrl(handle, cls, info -> {
                if (action == 1) {
                    info.put("is_guard", value != 0);
                    k11Record(handle, K11_HIS_DEFENSE, value != 0 ? 1 : 0, 0, 0);
                } else if (action == 2 && value >= 0) {
                    k11Period(info, value * 5);
                } else {
                    return false;
                }
                return true;
            });
        }
        if ("CommDetector".equals(cls)) {
            return k11Ctrl(handle, cls, info -> {
                if (action == 2 && value > 0) {
                    k11Period(info, value * 5);
                } else if (action == 3) {
                    k11Obj(info, "stat").put("is_alarm_once", value == 1);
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
     * time, in rfdev.chi with the newest index and how many it keeps; reported when they come.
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
        JSONObject chi = k11Obj(k11Obj(state(slave), "rfdev"), "chi");
        chi.put("index", index);
        chi.put("index_current", count);
        chi.put("max_count", count);
        chi.put("items", items);
        report(EVENT_RF_HISTORY, handle, 0);
        return RS_OK;
    }

    // --- end k11 ---

    // --- k8k9: linkage (the family's modules, rules, labels and rule log; the manifests the app downloads) ---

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
        JSONObject rule;
        try {
            rule = JSONObject.parseObject(json);
        } catch (RuntimeException e) {
            rule = null;
        }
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

    /** 联动事件: 家庭删除, 加入家庭失败, 标签设置成功, 标签删除成功, 设备绑定标签成功 */
    static final int LA_HOME_DELETED = 2118;
    static final int LA_HOME_ADD_FAILED = 2110;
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
        JSONObject family = new JSONObject(true);
        family.put("handle", 0x08000000 + 0x200 + number);
        family.put("home_id", 30100 + number);
        family.put("home_name", name);
        family.put("online", true);
        family.put("share", "SHARE-" + (30100 + number));
        JSONObject owner = new JSONObject(true);
        owner.put("user_id", account().getIntValue("id"));
        owner.put("role_id", account().getIntValue("role"));
        owner.put("level", LEVEL_OWNER);
        owner.put("join_time", (int) (System.currentTimeMillis() / 1000));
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

    /** 删除家庭: only one of the account's own that is not its default family. */
    @Implementation
    protected static synchronized int ClLkCommunityDel(int handle, int homeId) {
        JSONObject family = family(handle, homeId);
        JSONObject me = family == null ? null : member(family, account().getIntValue("id"));
        if (me == null || me.getIntValue("level") != LEVEL_OWNER || family.getBooleanValue("is_def_home")) {
            return RS_INVALID_PARAM;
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

    /** 请求家庭的分享码: the family's code, new when it has none, reported with the family. */
    @Implementation
    protected static synchronized int ClLkCommunityShareRequest(int handle, int homeId) {
        JSONObject family = family(handle, homeId);
        if (family == null) {
            return RS_INVALID_PARAM;
        }
        if (family.getString("share") == null) {
            family.put("share", "SHARE-" + homeId);
        }
        report(LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /**
     * 用分享码加入家庭: the family of the home (of any account) whose code it is takes the account
     * as a member, waiting for the owner's approval when the family asks for it; an unknown code
     * fails.
     */
    @Implementation
    protected static synchronized int ClLkCommunityShareRegister(int handle, int homeId, String code, String nick) {
        if (!loggedIn() || code == null) {
            return RS_INVALID_PARAM;
        }
        for (Object item : p2Home().getJSONArray("families")) {
            JSONObject family = (JSONObject) item;
            if (code.equals(family.getString("share")) && member(family, account().getIntValue("id")) == null) {
                JSONObject me = new JSONObject(true);
                me.put("user_id", account().getIntValue("id"));
                me.put("role_id", account().getIntValue("role"));
                me.put("level", family.getBooleanValue("need_appproval") ? LEVEL_PENDING : LEVEL_MEMBER);
                me.put("join_time", (int) (System.currentTimeMillis() / 1000));
                me.put("desc", nick == null || nick.isEmpty() ? account().getString("nick") : nick);
                family.getJSONArray("members").add(me);
                report(LA_USER_CHANGED, 0, 0);
                return RS_OK;
            }
        }
        report(LA_HOME_ADD_FAILED, handle, 0);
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

    /** 修改家庭成员: its level and name. */
    @Implementation
    protected static synchronized int ClLkCommunityShareEdit(int handle, int homeId, int userId, byte level, String name) {
        JSONObject family = family(handle, homeId);
        JSONObject member = family == null ? null : member(family, userId);
        if (member == null) {
            return RS_INVALID_PARAM;
        }
        member.put("level", level);
        if (name != null && !name.isEmpty()) {
            member.put("desc", name);
        }
        report(LA_HOME_CHANGED, handle, 0);
        return RS_OK;
    }

    /** 删除家庭成员 (the account itself: it leaves the family). */
    @Implementation
    protected static synchronized int ClLkCommunityShareDel(int handle, int homeId, int userId) {
        JSONObject family = family(handle, homeId);
        JSONObject member = family == null ? null : member(family, userId);
        if (member == null || member.getIntValue("level") == LEVEL_OWNER) {
            return RS_INVALID_PARAM;
        }
        family.getJSONArray("members").remove(member);
        report(userId == account().getIntValue("id") ? LA_USER_CHANGED : LA_HOME_CHANGED, handle, 0);
        return RS_OK;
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

    // --- end k8k9 ---

    // --- k12: the other Wi-Fi devices (music panel, fan box, thermostats, lights, home server ...) ---

    /** 音乐面板: 专辑创建成功 (err_no: the new album's id) */
    static final int EVENT_PAD_MUSIC_GROUP_ADDED = 2026;

    private interface K12Change {
        boolean apply(JSONObject info);
    }

    /**
     * A Wi-Fi device's own state: com_udp_info.device_info when it is of the class named (as its
     * "@class"), com_udp_info itself when cls is null; null when the device has none.
     */
    static JSONObject k12Info(JSONObject dev, String cls) {
        JSONObject udp = dev == null ? null : state(dev).getJSONObject("com_udp_info");
        if (udp == null || cls == null) {
            return udp;
        }
        JSONObject info = udp.getJSONObject("device_info");
        return info != null && cls.equals(info.getString("@class")) ? info : null;
    }

    /** Applies a control to an online device's own state (see k12Info) and reports it; a refused change is a bad parameter. */
    private static int k12Ctrl(int handle, String cls, K12Change change) {
        JSONObject dev = findDev(handle);
        JSONObject info = k12Info(dev, cls);
        if (info == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        if (!change.apply(info)) {
            return RS_INVALID_PARAM;
        }
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The item of a list whose "id" is the id, else null. */
    private static JSONObject k12ById(JSONArray items, int id) {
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
        return k12Ctrl(handle, "PadMusicInfo", music -> {
            music.put("play_stat", open ? 1 : 2);
            return true;
        });
    }

    /** 播放模式: once ... random (1-5), 0 none; 6 and above are no mode. */
    @Implementation
    protected static synchronized int ClPadMusicSetMusicMode(int handle, byte mode) {
        return k12Ctrl(handle, "PadMusicInfo", music -> {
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
        return k12Ctrl(handle, "PadMusicInfo", music -> {
            JSONObject song = k12ById(music.getJSONArray("music_list"), musicId);
            JSONObject group = k12ById(music.getJSONArray("play_group_list"), groupId);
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
        return k12Ctrl(handle, "PadMusicInfo", music -> {
            JSONObject song = k12ById(music.getJSONArray("music_list"), musicId);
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
    private static int k12AlbumSongs(int handle, int groupId, int[] ids, boolean add) {
        return k12Ctrl(handle, "PadMusicInfo", music -> {
            JSONObject group = k12ById(music.getJSONArray("play_group_list"), groupId);
            if (group == null || ids == null) {
                return false;
            }
            JSONArray songs = group.getJSONArray("music_id_array");
            for (int id : ids) {
                if (k12ById(music.getJSONArray("music_list"), id) == null) {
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
        return k12AlbumSongs(handle, groupId, ids, true);
    }

    @Implementation
    protected static synchronized int ClPadMusicDeletePlayGroupItem(int handle, int groupId, int[] ids) {
        return k12AlbumSongs(handle, groupId, ids, false);
    }

    /** 创建专辑: an empty album with the next id, reported with that id. */
    @Implementation
    protected static synchronized int ClPadMusicCreatePlayGroup(int handle, String name) {
        int[] created = new int[1];
        int ret = k12Ctrl(handle, "PadMusicInfo", music -> {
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
        return k12Ctrl(handle, "PadMusicInfo", music -> groupId != 1
                && music.getJSONArray("play_group_list").remove(k12ById(music.getJSONArray("play_group_list"), groupId)));
    }

    @Implementation
    protected static synchronized int ClPadMusicRenamePlayGroup(int handle, int groupId, String name) {
        return k12Ctrl(handle, "PadMusicInfo", music -> {
            JSONObject group = k12ById(music.getJSONArray("play_group_list"), groupId);
            if (group == null || name == null || name.trim().isEmpty()) {
                return false;
            }
            group.put("name", name);
            return true;
        });
    }

    // --- end k12 ---

    // --- k2k3: the account's users (another one logging in, a new one registering, a new password), phone binding, device passwords, the family's shortcuts ---

    /** 联动事件: 用户创建失败, 用户创建成功, 修改密码成功, 修改密码失败 */
    static final int LA_USER_CREATE_FAILED = 2120;
    static final int LA_USER_CREATE_OK = 2121;
    static final int LA_USER_MODIFY_OK = 2130;
    static final int LA_USER_MODIFY_FAILED = 2131;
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

    /** 绑定手机申请: this phone's request is held by the device until its owner answers. */
    @Implementation
    protected static synchronized int ClUserBindPhone(int handle, com.ixnezo.clib.BindPhoneItem item) {
        JSONObject dev = findDev(handle);
        if (dev == null || item == null || item.bind_uuid == null) {
            return RS_INVALID_PARAM;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        array(dev, "bind_requests").add(JSONObject.toJSON(item));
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

    // --- end k2k3 ---

    // --- k4k6: smart configuration (adding a device), the debug log and the network analysis ---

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
     * device that no family holds yet joins the Wi-Fi, if they are the home's, and the LAN probe
     * finds it with the time it succeeded (seconds since the start, from 1); a wrong name or
     * password reaches none. One configuration at a time.
     */
    private static int startConfig(byte[] ssid, String password) {
        JSONObject wifi = p2Home().getJSONObject("wifi");
        if (ssid == null || ssid.length == 0 || password == null) {
            return RS_INVALID_PARAM;
        }
        stopConfig();
        final long start = android.os.SystemClock.uptimeMillis();
        final boolean heard = wifi != null && password.equals(wifi.getString("password"))
                && java.util.Arrays.equals(ssid, wifi.getString("ssid").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        sConfigJoin = () -> {
            synchronized (ShadowP2CLib.class) {
                if (!heard) {
                    return;
                }
                for (JSONObject dev : devices()) {
                    if (familyOf(dev.getLongValue("sn")) == null) {
                        dev.put("wifi", wifi.getString("ssid"));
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
}
