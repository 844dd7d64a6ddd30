package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibInfo;
import com.galmevo.wukit.data.ClibInitParam;
import com.galmevo.wukit.data.ClibProbeInfo;
import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.data.WifiDevInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the native SDK library (clib_jni: the devices, gateways and vendor cloud behind
 * it), not a rebuild of it. A Robolectric shadow of {@link Clib} that answers its natives from a
 * small simulated home held in memory, read from stubs/home.json (another file with
 * -Dsimhome.file=...). Natives that read data fill the objects the callers pass or get back;
 * natives that change the home report the change where the native library reports its events,
 * ShareData.sClibEventDispatcher.procEvent(event, handle, error). The app-auth check always
 * refuses. Natives not written here keep Robolectric's default (0 or null).
 * <p>
 * home.json: "info" (ClibInfo fields), "account" (user, password), "wifi" (the home Wi-Fi's ssid
 * and password), "devices": each with handle, sn, name, password, type (ClibDevDigest type
 * fields), added (logged in to the app; otherwise found only by probe, once on the home Wi-Fi:
 * lan), qr (the text of its label), online, and state (fields of the device's info object, set
 * by name).
 */
@Implements(Clib.class)
public class ShadowClib {
    /** SDK事件: 设备离线, 上线, 信息变化, 密码修改成功, 昵称修改成功, 登录失败, 探测结果 */
    private static final int EVENT_DEV_OFFLINE = 2;
    private static final int EVENT_DEV_ONLINE = 3;
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_PASSWD_OK = 5;
    private static final int EVENT_NICKNAME_OK = 7;
    private static final int EVENT_LOGIN_FAIL = 11;
    private static final int EVENT_PROBE = 901;
    /** 设备Wi-Fi设置成功, 失败 */
    private static final int EVENT_SSID_SET_OK = 1292;
    private static final int EVENT_SSID_SET_FAIL = 1293;
    /** SDK返回值 (KitRs.clibRsMap) 与错误码 (KitRs.clibErrorMap) */
    private static final int RS_OK = 0;
    private static final int RS_EXIST = 1;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_APP_NOT_AUTH = 13;
    private static final int ERR_BAD_SN = 1;
    private static final int ERR_BAD_PASSWD = 3;

    private static JSONObject sHome;

    @Resetter
    public static synchronized void reset() {
        sHome = null;
    }

    /** The simulated home, read on first use; the other shadows of the native library share it. */
    static synchronized JSONObject home() {
        if (sHome == null) {
            String path = System.getProperty("simhome.file", "stubs/home.json");
            try {
                sHome = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("simulated home not readable: " + path, e);
            }
        }
        return sHome;
    }

    static synchronized List<JSONObject> devices() {
        List<JSONObject> devices = new ArrayList<>();
        for (Object dev : home().getJSONArray("devices")) {
            devices.add((JSONObject) dev);
        }
        return devices;
    }

    static JSONObject findDev(int handle) {
        for (JSONObject dev : devices()) {
            if (dev.getIntValue("handle") == handle) {
                return dev.getBooleanValue("added") ? dev : null;
            }
        }
        return null;
    }

    static JSONObject findDev(String sn) {
        for (JSONObject dev : devices()) {
            if (String.valueOf(dev.getLongValue("sn")).equals(sn)) {
                return dev;
            }
        }
        return null;
    }

    static void report(int event, int handle, int error) {
        ShareData.sClibEventDispatcher.procEvent(event, handle, error);
    }

    static void reportLogin(JSONObject dev) {
        report(dev.getBooleanValue("online") ? EVENT_DEV_ONLINE : EVENT_DEV_OFFLINE, dev.getIntValue("handle"), 0);
    }

    /** 远程重启: the device drops off while it restarts, and is back online two seconds later. */
    @Implementation
    protected static int jniRebootWiFiDevice(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        dev.put("online", false);
        reportLogin(dev);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dev.put("online", true);
            reportLogin(dev);
        }, 2000);
        return RS_OK;
    }

    static ClibDevDigest digest(JSONObject dev) {
        ClibDevDigest digest = fill(new ClibDevDigest(), dev.getJSONObject("type"));
        digest.mHandle = dev.getIntValue("handle");
        digest.mSn = dev.getLongValue("sn");
        return digest;
    }

    /** Sets the target's public fields named in values, each converted to the field's type. */
    static <T> T fill(T target, JSONObject values) {
        if (values == null) {
            return target;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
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
            return fill(type.newInstance(), (JSONObject) value);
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

    /** 初始化: the user remembered as logged in (its families), then the devices already added, log in. */
    @Implementation
    protected static int jniInit(ClibInitParam param) {
        ShadowCmntyUserInfo.restoreLogin();
        for (JSONObject dev : devices()) {
            if (dev.getBooleanValue("added")) {
                reportLogin(dev);
            }
        }
        return RS_OK;
    }

    @Implementation
    protected static ClibInfo jniGetClibInfo() {
        return fill(new ClibInfo(), home().getJSONObject("info"));
    }

    /** 没有授权服务器: always refused. */
    @Implementation
    protected static int jniConfigAppAuthCode(String authCode) {
        return RS_APP_NOT_AUTH;
    }

    @Implementation
    protected static void jniStartProbeDevice() {
        report(EVENT_PROBE, 0, 0);
    }

    /** 探测到的设备: those on the home Wi-Fi (lan) not yet added to the app. */
    @Implementation
    protected static int jniGetProbeDevs(ArrayList<ProbeDevInfo> devs, String className) {
        for (JSONObject dev : devices()) {
            if (!dev.getBooleanValue("added") && dev.getBooleanValue("lan")) {
                ProbeDevInfo info = new ProbeDevInfo();
                info.mDigest = digest(dev);
                info.mProbeInfo = new ClibProbeInfo();
                info.mProbeInfo.mConfigedTime = dev.getIntValue("configTime");
                devs.add(info);
            }
        }
        return RS_OK;
    }

    /** 设备登录: the sn must be in the home, the password is checked against it. */
    @Implementation
    protected static int jniAddWifiDev(String sn, String password) {
        JSONObject dev = findDev(sn);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        if (!dev.getString("password").equals(password)) {
            report(EVENT_LOGIN_FAIL, dev.getIntValue("handle"), ERR_BAD_PASSWD);
        } else {
            dev.put("added", true);
            reportLogin(dev);
        }
        return RS_OK;
    }

    /** 快速登录: the handle of a device already added, else 0. */
    @Implementation
    protected static int jniPriorLogin(long sn) {
        JSONObject dev = findDev(String.valueOf(sn));
        if (dev == null || !dev.getBooleanValue("added")) {
            return 0;
        }
        reportLogin(dev);
        return dev.getIntValue("handle");
    }

    @Implementation
    protected static ClibDevDigest jniGetDevDigest(int handle) {
        JSONObject dev = findDev(handle);
        return dev == null ? null : digest(dev);
    }

    @Implementation
    protected static int jniUpdateDevInfo(int handle, String className, Object info) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return ERR_BAD_SN;
        }
        if (info instanceof WifiDevInfo) {
            boolean online = dev.getBooleanValue("online");
            ClibWifiDevInfo common = new ClibWifiDevInfo();
            common.mNickName = dev.getString("name");
            common.mIsLogin = true;
            common.mIsOnline = online;
            common.mNetType = ClibWifiDevInfo.NT_LAN;
            common.mDisplayStat = online ? ClibWifiDevInfo.DISPLAY_STAT_REAL_ONLINE
                    : ClibWifiDevInfo.DISPLAY_STAT_OFF_LINE;
            ((WifiDevInfo) info).mDigest = digest(dev);
            ((WifiDevInfo) info).mCommonInfo = common;
        }
        fill(info, dev.getJSONObject("state"));
        if (info instanceof McbGwInfo) {
            // 网关: its sub-devices' digests (ShadowMcbGwDev)
            ((McbGwInfo) info).mSlaveDigest = ShadowMcbGwDev.slaveDigests(dev);
        }
        return RS_OK;
    }

    @Implementation
    protected static int jniUpdateDevStat(int handle, String className, DevStateInfo stat) {
        // a device, or a gateway's sub-device
        JSONObject dev = findDev(handle) != null ? findDev(handle) : ShadowMcbGwDev.findSlave(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        ClibDevState state = new ClibDevState();
        state.mHandle = handle;
        state.mSn = dev.getLongValue("sn");
        // bit0: 本地连接
        state.mStatus = 1;
        state.mDevTime = (int) (System.currentTimeMillis() / 1000);
        state.mActivateState = ClibDevState.ACTIVE_STATUS_ACTIVE;
        stat.mNormalState = state;
        if (findDev(handle) == null) {
            // 子设备: its versions (the entry's "upgrade": ClibDevStateUpgrade fields)
            stat.mUpgrade = fill(new ClibDevStateUpgrade(), dev.getJSONObject("upgrade"));
        }
        // 家居服务器: its disks and network ports (the entry's "stat": DevStateInfo fields)
        fill(stat, dev.getJSONObject("stat"));
        return RS_OK;
    }

    @Implementation
    protected static int jniModifyNickname(int handle, String nickName) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        dev.put("name", nickName);
        report(EVENT_NICKNAME_OK, handle, 0);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 设备密码: checked against the home's. */
    @Implementation
    protected static boolean jniCheckSamePwd(int handle, String password) {
        JSONObject dev = findDev(handle);
        return dev != null && dev.getString("password").equals(password);
    }

    @Implementation
    protected static int jniModifyPassword(int handle, String password) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        dev.put("password", password);
        report(EVENT_PASSWD_OK, handle, 0);
        return RS_OK;
    }

    /**
     * 一键配网: the devices not yet on the home Wi-Fi hear its ssid and password; when they are
     * the home's ("wifi"), they join it at once. The probe tells the second of this config at
     * which a device joined (configTime), 0 for one that was on the Wi-Fi before.
     */
    @Implementation
    protected static int jniStartSmartConfig(byte[] ssid, String password, int duration) {
        boolean homeWifi = isHomeWifi(ssid, password);
        for (JSONObject dev : devices()) {
            boolean joins = homeWifi && !dev.getBooleanValue("added") && !dev.getBooleanValue("lan");
            dev.put("configTime", joins ? 1 : 0);
            if (joins) {
                dev.put("lan", true);
                report(EVENT_PROBE, 0, 0);
            }
        }
        return RS_OK;
    }

    /** 扫码添加: the device whose label (qr) is the scanned text joins the active family; its handle. */
    @Implementation
    protected static int jniScanQrLogin(String scanText) {
        for (JSONObject dev : devices()) {
            if (scanText.equals(dev.getString("qr"))) {
                JSONObject family = ShadowCmntyUserInfo.activeFamily();
                if (dev.getBooleanValue("added") || family == null) {
                    return dev.getBooleanValue("added") ? RS_EXIST : RS_NOT_FOUND;
                }
                ShadowCmntyUserInfo.addToFamily(dev, family);
                return dev.getIntValue("handle");
            }
        }
        return RS_NOT_FOUND;
    }

    /** 热点配网: the phone's hotspot carries the same ssid and password to the devices. */
    @Implementation
    protected static int jniStartSmartConfigHotSpot(byte[] ssid, String password) {
        return jniStartSmartConfig(ssid, password, 0);
    }

    @Implementation
    protected static int jniStopSmartConfig() {
        return RS_OK;
    }

    /** AP配网: the device reached through the phone's hotspot joins the Wi-Fi it is sent, if it is the home's. */
    @Implementation
    protected static int jniLanDevSetApSsid(int handle, String password, String className,
                                            ClibSmartConfigSsidInfo[] ssidInfos) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        for (ClibSmartConfigSsidInfo info : ssidInfos) {
            if (isHomeWifi(info.mSsid, password)) {
                dev.put("lan", true);
                report(EVENT_SSID_SET_OK, handle, 0);
                return RS_OK;
            }
        }
        report(EVENT_SSID_SET_FAIL, handle, 0);
        return RS_OK;
    }

    /** 路由的局域网 (DHCP) 与热点设置: the device keeps the whole setting it is sent. */
    @Implementation
    protected static int jniCtrlDHCPConfig(int handle, String className, ClibDHCPConfig config) {
        return ShadowIFunsAcDev.putState(handle, "mDhcpConfig", config);
    }

    @Implementation
    protected static int jniCtrlApConfig(int handle, String className, ClibApConfig config) {
        return ShadowIFunsAcDev.putState(handle, "mApConfig", config);
    }

    /** 外网 (WAN口) 设置与无线中继开关 */
    @Implementation
    protected static int jniCtrlWanConfig(int handle, String className, ClibWanConfigReqItem item) {
        return ShadowIFunsAcDev.putWanItem(handle, item);
    }

    @Implementation
    protected static int jniCtrlRepeatOnoff(int handle, boolean enable) {
        return ShadowIFunsAcDev.putRepeat(handle, enable);
    }

    private static boolean isHomeWifi(byte[] ssid, String password) {
        JSONObject wifi = home().getJSONObject("wifi");
        // an ssid may come zero-padded to its 32 bytes
        return ssid != null && wifi.getString("ssid").equals(new String(ssid, StandardCharsets.UTF_8).trim())
                && wifi.getString("password").equals(password);
    }
}
