/*
 * Wraps the system WifiManager to read the joined network's name, raw name bytes, band and
 * security string, to turn Wi-Fi on, and to start or stop a hotspot. Name lookups go through
 * getQuotedSsid, which turns the platform placeholder into null, while band and security fall back
 * to the latest scan results. saveCurwificonfig must run before openWifi for a network to be
 * re-enabled. Hotspot calls reach WifiManager by reflection and read any failure as false.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * WIFI与手机热点: 当前wifi的名称和频段, 开关wifi, 开关热点(通过WifiManager的隐藏方法,
 * 没有这些方法的系统上返回失败)。
 */
public class WifiConnect {
    /**
     * Placeholder the platform reports when the SSID is not available; treated as not connected.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * Lowest frequency in MHz counted as 5 GHz; 2.4 GHz channels fall well below it.
     */
    private static final int FREQ_5G_MIN = 4900;

    private final WifiManager mWifiManager;
    /** saveCurwificonfig记下的网络, openWifi时重新连接 */
    private int mSavedNetworkId = -1;

    public WifiConnect(Context context) {
        // The manager may be null, which each instance method checks before use.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** wifi状态, 同WifiManager.WIFI_STATE_* */
    public int checkState() {
        // WIFI_STATE_UNKNOWN when no WifiManager was obtained.
        return mWifiManager != null ? mWifiManager.getWifiState() : WifiManager.WIFI_STATE_UNKNOWN;
    }

    public boolean isWifiEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    private String getQuotedSsid() {
        // Returns the SSID exactly as the platform gives it, or null when there is no connection
        // info or only the placeholder.
        WifiInfo info = mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
        if (info == null || info.getSSID() == null || UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return info.getSSID();
    }

    /** 当前连接的wifi名称(去掉引号), 未连接时为null */
    public String getSSID() {
        String ssid = getQuotedSsid();
        // Strips one pair of surrounding quotes, e.g. "home" becomes home; the length check stops
        // a lone quote from passing both tests. Unquoted names come back unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** 当前wifi名称在空中传送的字节, 系统以引号给出UTF-8名称, 其它编码以十六进制给出 */
    public byte[] getOctetSSid() {
        String ssid = getQuotedSsid();
        if (ssid == null) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // A quoted name is encoded as UTF-8.
            return ssid.substring(1, ssid.length() - 1).getBytes(Charset.forName("UTF-8"));
        }
        // Otherwise the name must be an even-length run of hex digits; anything else gives null
        // rather than partial bytes.
        if (ssid.length() % 2 != 0 || !ssid.matches("[0-9a-fA-F]*")) {
            return null;
        }
        byte[] octets = new byte[ssid.length() / 2];
        for (int i = 0; i < octets.length; i++) {
            // Each digit pair becomes one byte, e.g. "ff01" gives -1 then 1; the cast wraps values
            // above 127 to negative.
            octets[i] = (byte) Integer.parseInt(ssid.substring(i * 2, i * 2 + 2), 16);
        }
        return octets;
    }

    /** 当前wifi名称的原始字节 */
    public byte[] getRawSsid() {
        return getOctetSSid();
    }

    /** ssid按charset编码后是否就是raw */
    public static boolean encodeByCharset(byte[] raw, String ssid, String charset) {
        // Either input null means no match.
        if (raw == null || ssid == null) {
            return false;
        }
        try {
            // An unsupported charset name throws, and the catch turns that into false.
            return Arrays.equals(raw, ssid.getBytes(charset));
        } catch (Exception e) {
            return false;
        }
    }

    /** 名为ssid的wifi是否在5G频段 */
    public boolean isIn5GFreq(String ssid) {
        if (mWifiManager == null || ssid == null) {
            return false;
        }
        // Starting at -1 lets an absent or non-positive connection frequency fall through to the
        // scan results.
        int freq = -1;
        WifiInfo info = mWifiManager.getConnectionInfo();
        // The live frequency is used only when ssid names the joined network, compared without
        // quotes.
        if (info != null && ssid.equals(getSSID())) {
            freq = info.getFrequency();
        }
        if (freq <= 0) {
            // The first scan result with exactly that SSID wins; with no match freq stays -1 and
            // the answer is false.
            List<ScanResult> results = mWifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (ssid.equals(result.SSID)) {
                        freq = result.frequency;
                        break;
                    }
                }
            }
        }
        return freq >= FREQ_5G_MIN;
    }

    /** 名为ssid的wifi的加密方式描述(如"[WPA2-PSK-CCMP]"), 没有扫描到时为null */
    public String getCurwifiConfigInfo(String ssid) {
        // Returns the capabilities of the first exact SSID match; a null manager, null ssid or no
        // match gives null.
        List<ScanResult> results = mWifiManager != null ? mWifiManager.getScanResults() : null;
        if (results != null && ssid != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return result.capabilities;
                }
            }
        }
        return null;
    }

    /** 记下当前连接的wifi, openWifi时重新连接 */
    public void saveCurwificonfig() {
        WifiInfo info = mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
        // No connection info records -1, which makes openWifi skip reconnecting.
        mSavedNetworkId = info == null ? -1 : info.getNetworkId();
    }

    @SuppressWarnings("deprecation")
    public boolean openWifi() {
        // False when the manager is missing or the enable request is refused.
        if (mWifiManager == null || !mWifiManager.setWifiEnabled(true)) {
            return false;
        }
        if (mSavedNetworkId != -1) {
            // The result of re-enabling is ignored and the saved id is kept for later calls.
            mWifiManager.enableNetwork(mSavedNetworkId, true);
        }
        return true;
    }

    private Object invokeWifiManager(String name, Class<?>[] types, Object... args) {
        try {
            // Any failure, including a missing method, a null manager or an exception inside the
            // call, becomes null.
            return WifiManager.class.getMethod(name, types).invoke(mWifiManager, args);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isApEnabled() {
        // Only a real Boolean TRUE counts; a failed call reads as off.
        return Boolean.TRUE.equals(invokeWifiManager("isWifiApEnabled", new Class<?>[0]));
    }

    /** 关闭wifi并以此名称和密码打开WPA2热点 */
    @SuppressWarnings("deprecation")
    public boolean stratWifiAp(String ssid, String password) {
        if (mWifiManager == null) {
            return false;
        }
        if (mWifiManager.isWifiEnabled()) {
            // Wi-Fi is turned off before the hotspot request; this call's result is not checked.
            mWifiManager.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        // WPA-PSK config built from the raw name and password, without adding quotes.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // True only when setWifiApEnabled exists and returns true; Wi-Fi stays off even if this
        // fails.
        return Boolean.TRUE.equals(invokeWifiManager("setWifiApEnabled",
                new Class<?>[]{WifiConfiguration.class, boolean.class}, config, true));
    }

    /** 关闭热点, 本来没有打开时也返回true */
    public boolean closeWifiAp() {
        // A hotspot that is off, or whose state cannot be read, counts as closed.
        if (!isApEnabled()) {
            return true;
        }
        // A null config with false asks for the hotspot to stop.
        return Boolean.TRUE.equals(invokeWifiManager("setWifiApEnabled",
                new Class<?>[]{WifiConfiguration.class, boolean.class}, null, false));
    }
}
