/*
 * Collects helpers for display formatting, device-handle classification and app authentication.
 * Serial-number helpers build on formatSn, which zero-pads to 12 digits; formatLastSn,
 * formatDefaultDev and formatSnShow all reshape that padded string. Power, energy and percent
 * formatting delegates to SysUtils.Format and picks units by value range. The handle predicates
 * all go through getHandleType, which classifies a handle by its top byte.
 */
package com.galmevo.wukit.tools.bs_logic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;

/**
 * 业务辅助类，包含了一些常用的业务、格式化、参数限定操作
 *
 */
public final class BusinessUtil {
    private BusinessUtil() {}
    static BusinessUtil newInstance() {
        return new BusinessUtil();
    }

    /**
     *
     * 句柄的类型。一般低3个字节保持和ASLP协议的数据id相同，高字节用来区分。
     *
     */
    public enum HANDLE_TYPE {
        // 未识别的句柄类型
        TYPE_NONE,
        // 是Wi-Fi设备的句柄
        TYPE_WIFI_DEV,
        // 是Macbee子设备的句柄
        TYPE_MACBEE_SLAVE,
        // 是社区的句柄
        TYPE_COMMUNITY,
    }

    /**
     * Values of the handle's top byte (bits 24–31) that getHandleType recognises. For example,
     * 0x01000005 has top byte 0x01, so it is a Wi-Fi device handle.
     */
    private static final int HANDLE_ID_WIFIDEV = 0x01;
    private static final int HANDLE_ID_MACBEE_SLAVE = 0x02;
    private static final int HANDLE_ID_COMMUNITY = 0x08;
    /**
     * Manifest meta-data key whose value checkAppAuth passes to the native library.
     */
    private static final String KEY_META_AUTH_CODE = "APP_AUTH_CODE";

    /**
     * 检查App认证的回调
     */
    public boolean checkAppAuth(Context context) {
        // An absent meta-data entry comes back as "", and that empty code is still passed to the
        // native call.
        String authCode = BsLogicUtils.Apk.getAppMetaData(context, KEY_META_AUTH_CODE);
        // KitRs.clibRsMap converts the native return code, and only 0 counts as success.
        int ret = KitRs.clibRsMap(Clib.jniConfigAppAuthCode(authCode));
        Log.Tools.d("App-Auth config app auth code : %s, ret = %d.", authCode, ret);
        return ret == 0;
    }

    /**
     * Null-aware equality: two nulls are equal, exactly one null is not, and otherwise
     * o1.equals(o2) decides.
     */
    public boolean equals(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }

        if (o1 == null || o2 == null) {
            return false;
        }

        return o1.equals(o2);
    }

    /**
     * Example: type "Plug" and sn 123456789 give padded "000123456789", then last four "6789",
     * then "Plug[6789]".
     */
    public String formatDefaultDev(@NonNull String type, long sn) {
        StringBuilder sb = new StringBuilder(type).append("[");
        sb.append(formatLastSn(sn)).append("]");
        return sb.toString();
    }

    /**
     * 格式化能量为kWh: 1000W = 1kWh
     */
    public String formatKwh(float w) {
        // Divides by 1000 and formats with pattern "0.#". For example, 1500 passes 1.5 to the
        // formatter.
        return SysUtils.Format.formatFloat("0.#", w / 1000f);
    }

    public String formatLastSn(long sn) {
        String snStr = formatSn(sn);
        int len = snStr.length();
        // Takes the last four characters of the padded form, so short serials still give four
        // digits. For example, 42 becomes "000000000042" and then "0042".
        return snStr.substring(len - 4, len);
    }

    public String formatPdxPower(float kw) {
        StringBuilder sb = new StringBuilder();
        // Below 1000 the value plus 0.5 is formatted with pattern "0" and suffixed "W". From 1000
        // up it is divided by 1000 and formatted with "0.###" plus "KW". For example, 1234 takes
        // the KW branch with 1.234.
        if (kw < 1000) {
            sb.append(SysUtils.Format.formatFloat("0", kw + 0.5f));
            sb.append("W");
        } else {
            sb.append(SysUtils.Format.formatFloat("0.###", kw / 1000.0f));
            sb.append("KW");
        }
        return sb.toString();
    }

    public int formatPercent(float percent) {
        // The cast to int drops any fraction left in the float that the zero-decimal formatting
        // returns.
        return (int) SysUtils.Format.formatFloat(percent, 0);
    }

    public String formatPercentUnit(float percent) {
        return SysUtils.Format.formatFloat(percent, 0) + "%";
    }

    /**
     * 获取时段显示内容
     * @param startHour 开始时
     * @param startMin 开始分
     * @param endHour 结束时
     * @param endMin 结束分
     * @return 时间段显示字符串
     */
    public String formatPeriodTime(int startHour, int startMin, int endHour, int endMin) {
        // Formats start and end with the same SysUtils time formatter and joins them with " - ".
        return SysUtils.Time.getFormatTime(startHour, startMin)
                + " - " +
                SysUtils.Time.getFormatTime(endHour, endMin);
    }

    public String formatPower(float kw) {
        StringBuilder sb = new StringBuilder();
        // Three ranges apply. Under 100 uses pattern "0.#"; 100 up to 1000 uses zero decimals;
        // 1000 and above is divided by 1000 with "0.##" and "KW". For example, 56.7, 350 and 2500
        // each take a different branch, the last passing 2.5.
        if (kw < 1000) {
            if (kw < 100) {
                sb.append(SysUtils.Format.formatFloat("0.#", kw));
            } else {
                sb.append(SysUtils.Format.formatFloat(kw, 0));
            }
            sb.append("W");
        } else {
            sb.append(SysUtils.Format.formatFloat("0.##", kw / 1000.0f));
            sb.append("KW");
        }
        return sb.toString();
    }

    /**
     * 格式化功率，数值除以1000
     */
    public String formatPowerW(float w) {
        // Same computation as formatKwh: the value is divided by 1000 with pattern "0.#".
        return SysUtils.Format.formatFloat("0.#", w / 1000f);
    }

    /**
     * Shared DecimalFormat that pads to at least 12 digits. For example, 123 gives "000000000123".
     */
    private static final DecimalFormat sFormatSn = new DecimalFormat("000000000000");
    public String formatSn(long sn) {
        return sFormatSn.format(sn);
    }

    public String formatSnShow(long sn) {
        String snStr = formatSn(sn);
        int len = snStr.length();
        StringBuilder sb = new StringBuilder();
        // Appends a space after every fourth character. "000123456789" becomes "0001 2345 6789 "
        // before the trim below.
        for (int i = 0; i < len; ++i) {
            sb.append(snStr.charAt(i));
            int index = i + 1;
            if (index % 4 == 0) {
                sb.append(" ");
            }
        }

        // When the length is a multiple of 4, the loop has left a space after the last group, so
        // it is cut off. Longer strings, such as 13 digits, end with a lone digit and no trailing
        // space.
        if (len % 4 == 0) {
            sb.setLength(sb.length() - 1);
        }


        return sb.toString();
    }

    public HANDLE_TYPE getHandleType(int handle) {
        // 设备管理器类句柄
        if (handle == 0) {
            return HANDLE_TYPE.TYPE_COMMUNITY;
        }

        // The shift moves the top byte down, and the mask clears sign-extension bits for negative
        // handles. For example, 0x08000001 gives 0x08, which is community.
        int id = (handle >> 24) & 0xFF;
        switch (id) {
            case HANDLE_ID_WIFIDEV:
                return HANDLE_TYPE.TYPE_WIFI_DEV;
            case HANDLE_ID_MACBEE_SLAVE:
                return HANDLE_TYPE.TYPE_MACBEE_SLAVE;
            case HANDLE_ID_COMMUNITY:
                return HANDLE_TYPE.TYPE_COMMUNITY;
            default:
                return HANDLE_TYPE.TYPE_NONE;
        }
    }

    /**
     * 获取系统相关服务,获取指定名称的系统服务
     * @param name 服务名称
     * @return 返回系统服务对象
     */
    @Nullable
    public <T> T getSystemService(@NonNull Context context, @NonNull String name) {
        Object object = context.getSystemService(name);
        // The cast is unchecked. If T does not match the service's class, a ClassCastException is
        // thrown where the caller assigns the result.
        return object != null ? (T)object : null;
    }

    /**
     * 获取系统相关服务,获取指定名称的系统服务
     * @param name 服务名称
     * @return 返回系统服务对象
     */
    @Nullable
    public <T> T getSystemService(@NonNull String name) {
        // Uses the shared application context from ShareData.
        return this.getSystemService(ShareData.sAppContext, name);
    }

    public boolean isCommunityHandle(int handle) {
        return getHandleType(handle) == HANDLE_TYPE.TYPE_COMMUNITY;
    }

    public boolean isMacbeeSlaveHandle(int handle) {
        return getHandleType(handle) == HANDLE_TYPE.TYPE_MACBEE_SLAVE;
    }

    public boolean isValidSn(String sn) {
        // Spaces are removed first, so the grouped form from formatSnShow also validates. For
        // example, "0001 2345 6789" is true and "12345" is false.
        String filterSn = sn.replaceAll(" ", "");
        if (filterSn.length() != 12) return false;

        for (int i = 0; i < filterSn.length(); ++i) {
            // Only the ASCII characters '0' to '9' pass; any other character rejects the serial.
            if (filterSn.charAt(i) > '9' || filterSn.charAt(i) < '0') {
                return false;
            }
        }
        return true;
    }

    public boolean isWiFiDevHandle(int handle) {
        return getHandleType(handle) == HANDLE_TYPE.TYPE_WIFI_DEV;
    }

    /**
     *
     * 限定数字的范围，如果超过指定的范围则会返回范围极值。
     *
     *
     * @param min       最小值
     * @param max       最大值
     * @param value     需要限定的数字
     * @return          如果当前值超过范围则返回极值，在范围内则返回当前值
     */
    public <T extends Comparable<T>> T limitValue(T min, T max, T value) {
        // Upper bound is checked before lower. For example, limitValue(0, 100, 150) gives 100 and
        // limitValue(0, 100, -5) gives 0.
        if (value.compareTo(max) > 0) {
            return max;
        }

        if (value.compareTo(min) < 0) {
            return min;
        }

        return value;
    }
}
