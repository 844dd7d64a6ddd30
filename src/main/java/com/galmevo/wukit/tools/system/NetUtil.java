package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galmevo.wukit.ShareData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network state and Wi-Fi control. The state kept here is the one NetWorkReceiver last reported;
 * it is UNKNOWN until the first broadcast. The Wi-Fi hotspot is driven through WifiManager's
 * hidden methods, which newer systems lack: those calls then report failure.
 */
public final class NetUtil {

    public enum NetState {
        UNKNOWN, DISABLE, WIFI, AP, M_2G, M_3G, M_4G
    }

    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final int FREQ_24G_MIN = 2400;
    private static final int FREQ_24G_MAX = 2500;

    private NetState mNetState = NetState.UNKNOWN;
    /** network id of the Wi-Fi saved by saveWiFiConfig, reconnected by openWiFi */
    private int mSavedNetworkId = -1;

    private NetUtil() {
    }

    static NetUtil newInstance() {
        return new NetUtil();
    }

    private WifiManager getWifiManager() {
        return (WifiManager) ShareData.sAppContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) ShareData.sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public NetState getNetState() {
        return mNetState;
    }

    public void changeNetState(NetState state) {
        mNetState = state;
    }

    /**
     * ConnectivityManager.TYPE_* of the active network, or -1 without one.
     */
    public int getCurNetType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * TelephonyManager.NETWORK_TYPE_* of the active network, or -1 without one.
     */
    public int getCurNetSubType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getSubtype();
    }

    public String getCurNetSubTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? null : info.getSubtypeName();
    }

    /**
     * Whether a Wi-Fi or mobile network is connected now.
     */
    public boolean isCollectWiFiOrMobile() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * First address of an interface that is up and not loopback, IPv4 only or IPv6 only; null
     * when there is none.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        // An IPv6 address may end with its scope, as in "fe80::1%wlan0".
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ================================ Wi-Fi ================================

    public boolean isWiFiEnable() {
        WifiManager wm = getWifiManager();
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * The connected network's SSID as the system gives it, e.g. "\"home\"", or null when not
     * connected.
     */
    private String getRawSSID() {
        WifiManager wm = getWifiManager();
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null || UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return info.getSSID();
    }

    /**
     * Name of the connected Wi-Fi without the quotes the system adds; null when not connected.
     */
    public String getWiFiSSID() {
        String ssid = getRawSSID();
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Bytes of the connected Wi-Fi's name as sent over the air. The system gives a UTF-8 name in
     * quotes and any other name as hex digits. Null when not connected.
     */
    public byte[] getWiFiOctetSSID() {
        String ssid = getRawSSID();
        if (ssid == null) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1).getBytes(java.nio.charset.Charset.forName("UTF-8"));
        }
        if (ssid.length() % 2 != 0 || !ssid.matches("[0-9a-fA-F]*")) {
            return null;
        }
        byte[] octets = new byte[ssid.length() / 2];
        for (int i = 0; i < octets.length; i++) {
            octets[i] = (byte) Integer.parseInt(ssid.substring(i * 2, i * 2 + 2), 16);
        }
        return octets;
    }

    /**
     * Whether the Wi-Fi named ssid is on the 2.4 GHz band, from the connection or the last scan.
     * When neither knows that network, it counts as 2.4 GHz.
     */
    public boolean is24GFreq(String ssid) {
        WifiManager wm = getWifiManager();
        if (wm == null || ssid == null) {
            return true;
        }
        int freq = -1;
        WifiInfo info = wm.getConnectionInfo();
        if (info != null && ssid.equals(getWiFiSSID())) {
            freq = info.getFrequency();
        }
        if (freq <= 0) {
            List<ScanResult> results = wm.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (ssid.equals(result.SSID)) {
                        freq = result.frequency;
                        break;
                    }
                }
            }
        }
        return freq <= 0 || (freq > FREQ_24G_MIN && freq < FREQ_24G_MAX);
    }

    /**
     * Remembers the connected Wi-Fi, so that openWiFi connects back to it.
     */
    public void saveWiFiConfig() {
        WifiManager wm = getWifiManager();
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        mSavedNetworkId = info == null ? -1 : info.getNetworkId();
    }

    /**
     * Turns Wi-Fi on and reconnects the network saved by saveWiFiConfig, if any.
     */
    @SuppressWarnings("deprecation")
    public boolean openWiFi() {
        WifiManager wm = getWifiManager();
        if (wm == null || !wm.setWifiEnabled(true)) {
            return false;
        }
        if (mSavedNetworkId != -1) {
            wm.enableNetwork(mSavedNetworkId, true);
        }
        return true;
    }

    // ================================ Wi-Fi hotspot ================================

    /**
     * Calls a hidden WifiManager method; null when the system has none or it fails.
     */
    private Object invokeWifiManager(String name, Class<?>[] types, Object... args) {
        try {
            return WifiManager.class.getMethod(name, types).invoke(getWifiManager(), args);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(invokeWifiManager("isWifiApEnabled", new Class<?>[0]));
    }

    public boolean isWifiApOpen() {
        return isWifiApEnabled();
    }

    /**
     * Turns Wi-Fi off and opens a WPA2 hotspot with this name and password.
     */
    @SuppressWarnings("deprecation")
    public boolean startWiFiAp(String ssid, String password) {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return false;
        }
        if (wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return Boolean.TRUE.equals(invokeWifiManager("setWifiApEnabled",
                new Class<?>[]{WifiConfiguration.class, boolean.class}, config, true));
    }

    /**
     * Closes the hotspot; true also when it was not open.
     */
    public boolean closeWiFiAp() {
        if (!isWifiApEnabled()) {
            return true;
        }
        return Boolean.TRUE.equals(invokeWifiManager("setWifiApEnabled",
                new Class<?>[]{WifiConfiguration.class, boolean.class}, null, false));
    }
}
