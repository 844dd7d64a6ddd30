package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibFlashBlock;
import com.galmevo.wukit.data.ClibInfo;
import com.galmevo.wukit.data.ClibInitParam;
import com.galmevo.wukit.data.ClibProbeInfo;
import com.galmevo.wukit.data.ClibProvinceItem;
import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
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
    /** 设备升级: 可升级, 进度 (error: percent) */
    private static final int EVENT_UPGRADE_READY = 34;
    private static final int EVENT_UPGRADE_PROGRESS = 39;
    /** 设备升级完成 (UPGRADE_NOW_OK) */
    private static final int EVENT_UPGRADE_DONE = 37;
    /** 子设备升级成功 (RF_UPGRADE_SUCCESSED) */
    private static final int EVENT_SLAVE_UPGRADE_OK = 82;
    /** 城市查询/设置的回复 (error 0: done) */
    private static final int EVENT_CITY = 28;
    /** 通道控制开始: the device took the command */
    private static final int EVENT_CTRL_OK = 1297;
    /** SDK事件: 云端备份列表, 云端备份数据 (CommUeEventMapper: 1712, 1714) */
    private static final int EVENT_SVR_BACKUP_LIST_OK = 2411;
    private static final int EVENT_SVR_BACKUP_DATA_OK = 2413;
    /** SDK返回值 (KitRs.clibRsMap) 与错误码 (KitRs.clibErrorMap) */
    private static final int RS_OK = 0;
    private static final int RS_EXIST = 1;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_APP_NOT_AUTH = 13;
    private static final int ERR_BAD_SN = 1;
    private static final int ERR_BAD_PASSWD = 3;
    /** 设备昵称的最大字节数 */
    private static final int NAME_MAX_BYTES = 32;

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
        if (dev.getJSONObject("commState") != null) {
            JSONObject commState = dev.getJSONObject("commState");
            commState.put("mRebootNum", commState.getIntValue("mRebootNum") + 1);
        }
        reportLogin(dev);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dev.put("online", true);
            reportLogin(dev);
        }, 2000);
        return RS_OK;
    }

    /** 恢复出厂: the LED light (its one caller) takes a new light's settings again. */
    @Implementation
    protected static int jniDevRestoreFactory(int handle) {
        return ShadowLedeLightDev.restoreFactory(handle);
    }

    /**
     * 设备改连Wi-Fi: the device keeps the network it is sent (its stat's mNetworkState) and
     * reports the command taken; a gateway that tells its Wi-Fi state (mGwInfo.mSupportWiFiState)
     * is connecting (2), and two seconds later connected (1) on the home's Wi-Fi, else failed (5);
     * a 4G gateway's Wi-Fi link (mG4GwInfo.mDevLinkState[0]) likewise: connecting (3), then
     * connected (1) or failed (4).
     */
    @Implementation
    protected static int jniResetDevWiFi(int handle, String ssid, String password) {
        JSONObject dev = findDev(handle);
        if (dev == null || ssid == null) {
            return RS_NOT_FOUND;
        }
        if (!dev.containsKey("stat")) {
            dev.put("stat", new JSONObject());
        }
        JSONObject network = new JSONObject();
        network.put("mApSsid", ssid);
        network.put("mApPwd", password);
        dev.getJSONObject("stat").put("mNetworkState", network);
        report(EVENT_CTRL_OK, handle, 0);
        boolean home = isHomeWifi(ssid.getBytes(StandardCharsets.UTF_8), password);
        JSONObject gw = dev.getJSONObject("state").getJSONObject("mGwInfo");
        if (gw != null && gw.getBooleanValue("mSupportWiFiState")) {
            gw.put("mWiFiState", 2);
            report(EVENT_DEV_INFO, handle, 0);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                gw.put("mWiFiState", home ? 1 : 5);
                report(EVENT_DEV_INFO, handle, 0);
            }, 2000);
        }
        JSONObject g4 = dev.getJSONObject("state").getJSONObject("mG4GwInfo");
        if (g4 != null && g4.getBooleanValue("mSupportDevLinkState")) {
            JSONArray links = g4.getJSONArray("mDevLinkState");
            links.set(ClibG4GwInfo.TYPE_WIFI_STATE, ClibG4GwInfo.LINK_STATE_CONNECTING);
            report(EVENT_DEV_INFO, handle, 0);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                links.set(ClibG4GwInfo.TYPE_WIFI_STATE, home ? ClibG4GwInfo.LINK_STATE_CONNECTED : ClibG4GwInfo.LINK_STATE_FAIL);
                report(EVENT_DEV_INFO, handle, 0);
            }, 2000);
        }
        return RS_OK;
    }

    /**
     * 设备是否可显示: a device (or a bound sub-device) that is offline in the home is not, and the
     * lists show its state instead of its page.
     */
    @Implementation
    protected static int jniCheckDevDisplayStat(int handle) {
        JSONObject dev = findDev(handle);
        JSONObject slave = dev == null ? ShadowMcbGwDev.findSlave(handle) : null;
        return dev != null && !dev.getBooleanValue("online") || slave != null && !ShadowMcbGwDev.isOnline(slave)
                ? RS_OFFLINE : RS_OK;
    }

    /**
     * 设备公共状态 (ClibDevCommState fields: "commState"): its reboots (counted by the remote
     * reboot), resets and bind time; an online device was last online now. Null for a device that
     * keeps none.
     */
    @Implementation
    protected static ClibDevCommState jniGetDevState(int handle, String className) {
        JSONObject dev = findDev(handle) != null ? findDev(handle) : ShadowMcbGwDev.findSlave(handle);
        if (dev == null || dev.getJSONObject("commState") == null) {
            return null;
        }
        ClibDevCommState state = fill(new ClibDevCommState(), dev.getJSONObject("commState"));
        if (dev.getBooleanValue("online")) {
            state.mLastOnlineTime = (int) (System.currentTimeMillis() / 1000);
        }
        return state;
    }

    /** 设备的Flash分区 (ClibFlashBlock fields: "flash"), or null. */
    @Implementation
    protected static ClibFlashBlock[] jniGetFlashInfo(int handle, String className) {
        JSONObject dev = findDev(handle);
        return dev == null || dev.getJSONArray("flash") == null ? null
                : dev.getJSONArray("flash").toJavaList(JSONObject.class).stream()
                .map(block -> fill(new ClibFlashBlock(), block)).toArray(ClibFlashBlock[]::new);
    }

    /**
     * 快捷开关机: a device that supports it (mSupportShortcutPower, the wukong's mIsSupportShortcutPower) keeps the countdown it is sent
     * (its state's mShortcutPower: on, the power it then switches to, from now, seconds left).
     */
    @Implementation
    protected static int jniDevShortcutPower(int handle, boolean isProcKey, boolean enable, int endTime) {
        JSONObject dev = findDev(handle);
        if (dev == null || !(dev.getJSONObject("state").getBooleanValue("mSupportShortcutPower")
                || dev.getJSONObject("state").getBooleanValue("mIsSupportShortcutPower"))) {
            return RS_NOT_FOUND;
        }
        JSONObject power = new JSONObject();
        power.put("mEnable", isProcKey);
        power.put("mOnOff", enable);
        power.put("mTime", (int) (System.currentTimeMillis() / 1000));
        power.put("mRemainTime", isProcKey ? endTime : 0);
        dev.getJSONObject("state").put("mShortcutPower", power);
        report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 省市列表: the provinces and their cities that the cloud knows ("provinces", ClibProvinceItem fields). */
    @Implementation
    protected static ClibProvinceItem[] jniGetProvinceItem(String className) {
        JSONArray provinces = home().getJSONArray("provinces");
        return provinces == null ? null : provinces.toJavaList(JSONObject.class).stream()
                .map(item -> fill(new ClibProvinceItem(), item)).toArray(ClibProvinceItem[]::new);
    }

    /** 设备所在城市 (the device's "city"): a device that has one tells it at once (error 0). */
    @Implementation
    protected static int jniQueryDevInCity(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        if (dev.containsKey("city")) {
            report(EVENT_CITY, handle, 0);
        }
        return RS_OK;
    }

    @Implementation
    protected static String jniGetDevInCity(int handle) {
        JSONObject dev = findDev(handle);
        return dev == null ? null : dev.getString("city");
    }

    /** A city of the cloud's list is kept (error 0); another is refused (error 1). */
    @Implementation
    protected static int jniSetDevInCity(int handle, String cityName) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        boolean known = false;
        JSONArray provinces = home().getJSONArray("provinces");
        for (Object province : provinces == null ? new JSONArray() : provinces) {
            known |= ((JSONObject) province).getJSONArray("mCitys").contains(cityName);
        }
        if (known) {
            dev.put("city", cityName);
        }
        report(EVENT_CITY, handle, known ? 0 : 1);
        return RS_OK;
    }

    /** The firmware the cloud offers the device (its stat's mUpgrade, when mCanUpdate), or null. */
    private static JSONObject offeredUpgrade(JSONObject dev) {
        JSONObject upgrade = dev == null || dev.getJSONObject("stat") == null ? null
                : dev.getJSONObject("stat").getJSONObject("mUpgrade");
        return upgrade != null && upgrade.getBooleanValue("mCanUpdate") ? upgrade : null;
    }

    /** 检查升级: a device that the cloud offers a newer firmware reports it ready. */
    @Implementation
    protected static int jniDevUpgradeCheck(int handle, int language) {
        JSONObject dev = findDev(handle);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        if (offeredUpgrade(dev) != null) {
            new Handler(Looper.getMainLooper()).post(() -> report(EVENT_UPGRADE_READY, handle, 0));
        }
        return RS_OK;
    }

    /**
     * 设备升级: the device fetches the offered firmware itself (the path the app passes is not
     * read), reports its progress each second and then runs the new version.
     */
    @Implementation
    protected static int jniDevUpgrade(int handle, String filePath) {
        JSONObject upgrade = offeredUpgrade(findDev(handle));
        if (upgrade == null) {
            return RS_NOT_FOUND;
        }
        upgradeLater(handle, () -> {
            upgrade.put("mSoftVersion", upgrade.remove("mNewVersion"));
            upgrade.put("mCanUpdate", false);
            report(EVENT_UPGRADE_PROGRESS, handle, 100);
        });
        return RS_OK;
    }

    /** An upgrade under way: half done a second later (39), and a second after that done (then 4). */
    private static void upgradeLater(int handle, Runnable done) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> report(EVENT_UPGRADE_PROGRESS, handle, 50), 1000);
        handler.postDelayed(() -> {
            done.run();
            report(EVENT_DEV_INFO, handle, 0);
        }, 2000);
    }

    /**
     * STM升级: the device fetches the controller firmware that the cloud offers it (its stat's
     * mUpgrade, when mStmCanUpdate) itself, reports its progress and at the end (37) runs the new
     * version (mStmCurVersion).
     */
    @Implementation
    protected static int jniDevStmUpgrade(int handle, String filePath) {
        JSONObject dev = findDev(handle);
        JSONObject upgrade = dev == null ? null : (JSONObject) JSONPath.eval(dev, "$.stat.mUpgrade");
        if (upgrade == null || !upgrade.getBooleanValue("mStmCanUpdate")) {
            return RS_NOT_FOUND;
        }
        upgradeLater(handle, () -> {
            upgrade.put("mStmCurVersion", upgrade.remove("mStmNewestVersion"));
            upgrade.put("mStmCanUpdate", false);
            report(EVENT_UPGRADE_DONE, handle, 0);
        });
        return RS_OK;
    }

    /**
     * 子设备升级: the gateway fetches the firmware that the cloud offers its sub-devices of the
     * upgrade type (its mGwInfo.mUpgrade.mSlaveUpgrade, mState 1) itself and upgrades them: it is
     * upgrading (mState 2, mIsUpgrading), and two seconds later done (82), each of its sub-devices
     * of that type running the new version (its "upgrade"'s mNewVersion becomes mUpgradeVersion).
     */
    @Implementation
    protected static int jniMcbSlaveUpgrade(int handle, int upgradeType, String filePath) {
        JSONObject gateway = findDev(handle);
        JSONObject gwUpgrade = gateway == null ? null : (JSONObject) JSONPath.eval(gateway, "$.state.mGwInfo.mUpgrade");
        JSONObject offer = null;
        for (Object item : gwUpgrade == null ? new JSONArray() : gwUpgrade.getJSONArray("mSlaveUpgrade")) {
            if (((JSONObject) item).getIntValue("mUpgradeType") == upgradeType && ((JSONObject) item).getIntValue("mState") == 1) {
                offer = (JSONObject) item;
            }
        }
        if (offer == null) {
            return RS_NOT_FOUND;
        }
        JSONObject upgrading = offer;
        upgrading.put("mState", 2);
        gwUpgrade.put("mIsUpgrading", true);
        report(EVENT_DEV_INFO, handle, 0);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (JSONObject slave : ShadowMcbGwDev.slaves(gateway)) {
                JSONObject version = slave.getJSONObject("upgrade");
                if (version != null && version.containsKey("mNewVersion")
                        && slave.getJSONObject("type").getIntValue("mExttype") == upgrading.getIntValue("mExtType")) {
                    version.put("mUpgradeVersion", version.remove("mNewVersion"));
                }
            }
            upgrading.put("mState", 0);
            gwUpgrade.put("mIsUpgrading", false);
            report(EVENT_SLAVE_UPGRADE_OK, handle, 0);
            report(EVENT_DEV_INFO, handle, 0);
        }, 2000);
        return RS_OK;
    }

    /** The ssid as the phone's Wi-Fi names it in bytes (zero-padded to 32 at most). */
    @Implementation
    protected static int jniResetDevWiFiRaw(int handle, byte[] rawSsid, String password) {
        return jniResetDevWiFi(handle, rawSsid == null ? null
                : new String(rawSsid, StandardCharsets.UTF_8).trim(), password);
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

    /** 云端备份列表: the cloud's backups of the gateway ("cloudBackups": ClibSvrBackupItem fields) are fetched (2411). */
    @Implementation
    protected static int jniQuerySvrBackupList(int handle) {
        JSONObject dev = findDev(handle);
        if (dev == null || dev.getJSONArray("cloudBackups") == null) {
            return RS_NOT_FOUND;
        }
        dev.put("svrBackupListed", true);
        report(EVENT_SVR_BACKUP_LIST_OK, handle, 0);
        return RS_OK;
    }

    /** The cloud's backups last fetched, and the one whose data was fetched (its mId) for a bind. */
    @Implementation
    protected static int jniUpdateSvrBackup(int handle, ClibSvrCfgBackup backup) {
        JSONObject dev = findDev(handle);
        if (dev == null || dev.getJSONArray("cloudBackups") == null) {
            return RS_NOT_FOUND;
        }
        JSONObject values = new JSONObject();
        values.put("mItems", dev.getBooleanValue("svrBackupListed") ? dev.getJSONArray("cloudBackups") : new JSONArray());
        values.put("mBackupData", dev.getJSONObject("svrBackupData"));
        fill(backup, values);
        return RS_OK;
    }

    /** 云端备份数据: one of the gateway's cloud backups is fetched for the next bind (2413). */
    @Implementation
    protected static int jniQuerySvrBackupData(int handle, long cloudId) {
        JSONObject dev = findDev(handle);
        JSONArray list = dev == null ? null : dev.getJSONArray("cloudBackups");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getLongValue("mSvrItemId") == cloudId) {
                JSONObject data = new JSONObject();
                data.put("mId", cloudId);
                dev.put("svrBackupData", data);
                report(EVENT_SVR_BACKUP_DATA_OK, handle, 0);
                return RS_OK;
            }
        }
        return RS_NOT_FOUND;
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
            // an added device leaves the probed list
            report(EVENT_PROBE, 0, 0);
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
            // the devices fetch their firmware from the cloud themselves
            common.mSupportUpgradeSelf = true;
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

    /** 昵称最大长度: a device (or sub-device) keeps a name of up to 32 UTF-8 bytes. */
    @Implementation
    protected static int jniGetMaxNameLen(int handle, int type) {
        return findDev(handle) != null || ShadowMcbGwDev.findSlave(handle) != null ? NAME_MAX_BYTES : 0;
    }

    /** 字符串长度: the text's length in UTF-8 bytes, as the library keeps it. */
    @Implementation
    protected static int jniGetStringUTFCharsLength(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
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
     * 一键配网: the first device (in the home's order) not yet on the home Wi-Fi hears its ssid
     * and password, one device a config; when they are the home's ("wifi"), it joins it at once.
     * The probe tells the second of this config at which a device joined (configTime), 0 for one
     * that was on the Wi-Fi before.
     */
    @Implementation
    protected static int jniStartSmartConfig(byte[] ssid, String password, int duration) {
        boolean homeWifi = isHomeWifi(ssid, password);
        boolean joined = false;
        for (JSONObject dev : devices()) {
            // a device on its own mobile link (cellular) takes no Wi-Fi config
            boolean joins = homeWifi && !joined && !dev.getBooleanValue("added") && !dev.getBooleanValue("lan")
                    && !dev.getBooleanValue("cellular");
            dev.put("configTime", joins ? 1 : 0);
            if (joins) {
                joined = true;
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
