package com.galmevo.wukit.tools.system;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number, text, IP, SN and version formatting. Numbers are written with English digits and a '.'
 * decimal point whatever the phone's language.
 */
public final class FormatUtil {
    /** SNs are shown with at least 12 digits, in groups of 4 */
    private static final int SN_MIN_DIGITS = 12;
    private static final int SN_GROUP = 4;

    private FormatUtil() {
    }

    static FormatUtil newInstance() {
        return new FormatUtil();
    }

    public String formatText(String format, Object... args) {
        return format == null ? "" : String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Formats with a DecimalFormat pattern, e.g. ("0.00", 1.5) gives "1.50" and ("00", 7) "07".
     */
    public String formatFloat(String pattern, double value) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /**
     * Float value of the text; 0 when it is not a number.
     */
    public float formatFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The value rounded half up to `scale` decimals, e.g. (2.45f, 1) gives 2.5f.
     */
    public float formatFloat(float value, int scale) {
        return Float.parseFloat(formatBigDecimal(value, scale));
    }

    /**
     * Always shows `decimal` digits after the point, rounding half up, e.g. (1.25f, 1) gives "1.3".
     */
    public String formatFloatAccuracy(float value, int decimal) {
        return formatBigDecimal(value, decimal);
    }

    /**
     * Rounds half up to `scale` digits, working from the float's shortest decimal form so that
     * 0.15f gives "0.2" rather than "0.1".
     */
    public String formatBigDecimal(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Integer value of the text, or of its whole part for "12.7"; 0 when it is not a number.
     */
    public int formatInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Float.parseFloat(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * "1" and "true" (any case) are true; anything else is false.
     */
    public boolean formatBool(String text) {
        return "1".equals(text) || Boolean.parseBoolean(text);
    }

    /**
     * Whether bit `bit` (0 is the lowest) of value is set.
     */
    public boolean checkBinaryBit(int value, int bit) {
        return ((value >> bit) & 1) == 1;
    }

    /**
     * Number of bits of value equal to bitValue (1 or 0), over all 32 bits.
     */
    public int countBinaryBit(int value, int bitValue) {
        int ones = Integer.bitCount(value);
        return bitValue == 0 ? Integer.SIZE - ones : ones;
    }

    public boolean checkIpValid(String ip) {
        return SysUtils.Text.isIpValid(ip);
    }

    /**
     * Dotted IPv4 text to int, first field in the highest byte: "192.168.1.1" gives 0xC0A80101.
     * Text that is not a valid address gives 0.
     */
    public int formatIpAddr(String ip) {
        if (!SysUtils.Text.isIpValid(ip)) {
            return 0;
        }
        int value = 0;
        for (String field : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(field);
        }
        return value;
    }

    /**
     * Int to dotted IPv4 text, highest byte first; the reverse of formatIpAddr(String).
     */
    public String formatIpAddr(int ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * SN padded with leading zeros to 12 digits, e.g. 1234 gives "000000001234".
     */
    public String formatSn(long sn) {
        return String.format(Locale.ENGLISH, "%0" + SN_MIN_DIGITS + "d", sn);
    }

    /**
     * Padded SN in groups of four from the left, e.g. 123456789012 gives "1234 5678 9012".
     */
    public String formatSnShow(long sn) {
        String text = formatSn(sn);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += SN_GROUP) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(text, i, Math.min(i + SN_GROUP, text.length()));
        }
        return sb.toString();
    }

    /**
     * Device version from its top three bytes; the low byte is ignored: 0x01020304 gives "1.2.3".
     */
    public String formatDeviceVersionCode(int version) {
        return ((version >> 24) & 0xFF) + "." + ((version >> 16) & 0xFF) + "." + ((version >> 8) & 0xFF);
    }
}
