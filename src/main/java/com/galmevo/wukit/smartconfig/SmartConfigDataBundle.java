package com.galmevo.wukit.smartconfig;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 一键配置数据管理类
 *
 * @see SmartConfigHelper
 */
public final class SmartConfigDataBundle {

    /** 手机热点AP名称 */
    public static final String SF_AP_SSID = "IXNEZO_TEST";
    /** 手机热点AP密码 */
    public static final String SF_AP_PWD = "12345678";
    /** 支持一键配网的字符集(SF_ 开头表示为今后可变量)  */
    public static final String[] SF_SUPPORT_CHARSET = {"GBK", "BIG5"};
    /** 未知的ssid */
    private static final String SF_UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Lazily created on the first getInstance call. All callers share one instance, so the ssid,
     * raw bytes and password set here are global.
     */
    private static SmartConfigDataBundle sInstance;

    private String mSsid = "";       // ssid str可能存在多种编码方式或者乱码
    private byte[] mSsidRaw;        // ssid raw为配网时使用的ssid原始字节流
    private String mPassword = "";

    private SmartConfigDataBundle() {

    }

    public static SmartConfigDataBundle getInstance() {
        if (sInstance == null) {
            sInstance = new SmartConfigDataBundle();
        }
        return sInstance;
    }

    @NonNull
    public String getSsid() {
        // mSsid starts as "". The system Wi-Fi SSID is consulted only after setSsid(null). The
        // result is never null.
        String ssid = mSsid;
        if (ssid == null) {
            ssid = SysUtils.Net.getWiFiSSID();
        }
        if (ssid == null) {
            ssid = "";
        }
        return ssid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public byte[] getSsidRaw() {
        // With no raw bytes set, this falls back to the string in the platform default charset.
        // That is not necessarily the bytes the access point broadcasts.
        if (mSsidRaw == null) {
            return getSsid().getBytes();
        }
        return mSsidRaw;
    }

    public void setSsidRaw(byte[] ssidRaw) {
        this.mSsidRaw = ssidRaw;
    }

    public String getPassword() {
        if (mPassword == null) {
            return "";
        }
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * construct ssid byte info array, mapping ssid string to ClibSmartConfigInfo[]
     *
     * 构建ssid，兼容多语言以及兼容名称乱码，可以根据以下情况来生成ssid：
     * 1. 都为ASCII字符集      --> 采用ASCII 编码即可
     * 2. 特殊字符          --> 尝试从部分特殊字符集合中找到对应的编码（目前为GBK编码、Big5编码，在SF_SUPPORT_CHARSET中配置）
     * 3. 无法匹配字符集      --> 使用SF_SUPPORT_CHARSET中各字符集的编码结果
     * 4. 所有字符集都无法编码   --> 使用默认编码的字节流
     *
     * @return bytes ssid
     */
    public ClibSmartConfigSsidInfo[] buildSsidInfo() {
        // These raw bytes come from the system, not from mSsidRaw. When they are null, step 2 is
        // skipped and the string re-encodings are used.
        byte[] ssidRaw      = SysUtils.Net.getWiFiOctetSSID(); // system ssid raw
        String ssid         = getSsid();                            // system ssid string
        ClibSmartConfigSsidInfo[] ssids = null;

        Log.SmartConfig.d("build ssid info " + mSsid);

        // 1. ascii char only
        if (SysUtils.Text.isAllAsciiString(ssid)) {
            // Type 0 marks bytes in the default encoding. Types 1..n mark the SF_SUPPORT_CHARSET
            // index plus one.
            ssids = new ClibSmartConfigSsidInfo[] {
                    new ClibSmartConfigSsidInfo(
                            (byte) 0, ssid.getBytes())};
            return ssids;
        }

        // 2. by charset
        for (int i = 0; i < SF_SUPPORT_CHARSET.length; i++) {
            // The first charset whose re-encoding equals the raw bytes wins, e.g. GBK -> type 1,
            // BIG5 -> type 2. Reordering the array changes both the priority and the type codes.
            if (ssidRaw != null && encodeByCharset(ssidRaw, ssid, SF_SUPPORT_CHARSET[i])) {
                ssids = new ClibSmartConfigSsidInfo[] {
                        new ClibSmartConfigSsidInfo((byte)(i + 1), ssidRaw)};
                return ssids;
            }
        }

        // encode by charset fails, 3. use character's encoded data
        List<ClibSmartConfigSsidInfo> encodedList
                = new ArrayList<ClibSmartConfigSsidInfo>(SF_SUPPORT_CHARSET.length);
        // 遍历SF_SUPPORT_CHARSET中所有的字符集尝试编码,将所有编码结果进行保存
        for (int i = 0; i < SF_SUPPORT_CHARSET.length; i++) {
            // Every charset that exists contributes one entry, keeping its index plus one as the
            // type. The result can be several candidates, one per charset.
            byte[] ssidTmp = getStringEncode(ssid, SF_SUPPORT_CHARSET[i]);
            if (ssidTmp != null) {
                encodedList.add(new ClibSmartConfigSsidInfo((byte)(i + 1), ssidTmp));
            }
        }
        if (encodedList.size() != 0) {
            // 至少有一种编码方式成功
            ssids = new ClibSmartConfigSsidInfo[encodedList.size()];
            for (int i = 0; i < encodedList.size(); i++) {
                ssids[i] = encodedList.get(i);
            }
        } else {
            // 所有编码方式都失败
            // 4. use default to return ssid info
            ssids = new ClibSmartConfigSsidInfo[] {
                    new ClibSmartConfigSsidInfo(
                            (byte) 0, ssid.getBytes())};
        }
        return ssids;
    }

    /**
     * encode to charset
     *
     * @param raw the raw data to compare with dst.
     * @param dst destination data to compare
     * @param charsetName charset name
     *
     * @return true if succeed, false otherwise
     */
    private boolean encodeByCharset(byte[] raw, @NonNull String dst, String charsetName) {
        byte[] ssidEncode = null;
        try {
            // A match needs a byte-for-byte match with raw. An unsupported charset name yields
            // false.
            ssidEncode = dst.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // encode fails, ignore it
            e.printStackTrace();
        }
        return ssidEncode != null && SysUtils.Text.compareTo(raw, ssidEncode);
    }

    /**
     * encode to specified charset
     *
     * 将字符串编码
     *
     * @param src source data to encode
     * @param charsetName charset name
     *
     * @return encoded data, null if failed to encode
     */
    private static byte[] getStringEncode(@NonNull String src, @NonNull String charsetName) {
        try {
            // Null only for an unsupported charset name. Unmappable characters are replaced by
            // getBytes, so the bytes may not decode back to src.
            return src.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // ignore it
        }
        return null;
    }

    /**
     * if it is system specified unknown ssid
     *
     * @param ssid ssid
     * @return true if the ssid is the system's unknown ssid
     */
    public static boolean isUnknownSsid(String ssid) {
        // Exact, case-sensitive match. Null gives false.
        return SF_UNKNOWN_SSID.equals(ssid);
    }

    /**
     * if the ssid's encoding is unknown
     *
     * @return true if no supported charset matches the raw ssid
     */
    public boolean isUnknownEncodingSsid() {
        // When no raw bytes were set, these are the default-encoded string. A supported charset
        // then matches only if it encodes identically.
        byte[] ssidRaw = getSsidRaw();
        String ssid = getSsid();
        // 如果全部都为ascii直接返回false
        if (SysUtils.Text.isAllAsciiString(ssid)) {
            return false;
        }
        // 遍历字符集逐个判断当前ssid是否为当前字符集编码后结果
        for (int i = 0; i < SF_SUPPORT_CHARSET.length; i++) {
            if (encodeByCharset(ssidRaw, ssid, SF_SUPPORT_CHARSET[i])) {
                return false;
            }
        }
        // 没有找到匹配的字符集,ssid可能为乱码
        return true;
    }
}
