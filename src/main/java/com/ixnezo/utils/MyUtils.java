/*
 * Gathers static helpers shared across the app: they classify integer handles by their top byte,
 * convert between dp, px and sp, convert and format temperatures and power readings, validate
 * names, phone numbers, serials, emails and IPv4 text, and format 12-digit serial numbers. The
 * temperature display methods read the unit from Config on every call, with unit 1 meaning Celsius
 * labels, so a change to that setting takes effect on the next call. The permission openers choose
 * a vendor-specific settings screen from Build.MANUFACTURER and otherwise fall back to
 * openOtherPermissionActivity. Handle lookups go either to the native CLib or to UserManager,
 * depending on a local flag. Shared static state includes lastClickTime, the nf formatter and
 * FAH_TABLE.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveCb;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyUtils {
    /**
     * Values of a handle's top byte (bits 24-31) that getHandleType and isSlaveHandle compare
     * against; for example 0x02000005 has top byte 2 and so counts as a slave handle.
     */
    private static final int HANDLE_ID_WIFIDEV = 1;
    private static final int HANDLE_ID_MACBEE_SLAVE = 2;
    private static final int HANDLE_ID_COMMUNITY = 8;

    /**
     * Time in milliseconds of the last click accepted by isFastDoubleClick. It is static, so one
     * timestamp is shared by every caller in the process. It starts at 0, so the first call's
     * difference is huge and is never treated as a fast click.
     */
    private static long lastClickTime;

    /**
     * Kinds of handle that getHandleType can report; getHandleType itself never produces
     * TYPE_LAN_SCAN.
     */
    public static enum HANDLE_TYPE {
        TYPE_NONE, TYPE_WIFI_DEV, TYPE_MACBEE_SLAVE, TYPE_COMMUNITY, TYPE_LAN_SCAN;
    }

    /**
     * 根据句柄高八位获取句柄类型
     *
     * @param handle 句柄
     * @return 句柄类型
     */
    public static HANDLE_TYPE getHandleType(int handle) {
        HANDLE_TYPE type;
        // A zero handle is classified as community before the top byte is examined; by the switch
        // alone its top byte 0 would fall to TYPE_NONE.
        if (handle == 0) {
            type = HANDLE_TYPE.TYPE_COMMUNITY;
        } else {
            // The shift and mask extract bits 24-31 even for negative handles; 0x08000010 gives 8
            // and so TYPE_COMMUNITY, while 0x05000000 gives 5 and falls to TYPE_NONE.
            switch ((handle >> 24) & 0xFF) {
                case HANDLE_ID_WIFIDEV:
                    type = HANDLE_TYPE.TYPE_WIFI_DEV;
                    break;
                case HANDLE_ID_MACBEE_SLAVE:
                    type = HANDLE_TYPE.TYPE_MACBEE_SLAVE;
                    break;
                case HANDLE_ID_COMMUNITY:
                    type = HANDLE_TYPE.TYPE_COMMUNITY;
                    break;
                default:
                    type = HANDLE_TYPE.TYPE_NONE;
                    break;
            }
        }
        return type;
    }

    /**
     * Tests only the top byte, so unlike getHandleType a zero handle gives false; 0x02ABCDEF gives
     * true.
     */
    public static boolean isSlaveHandle(int handle) {
        return ((handle >> 24) & 0xFF) == HANDLE_ID_MACBEE_SLAVE;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to nearest
     * for non-negative input; at density 3.0, 10.2dp gives 30.6 + 0.5 = 31.1 and returns 31.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding; at density 2.0, 45px gives 22.5 + 0.5 = 23.0 and
     * returns 23.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px转sp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        // Divides by scaledDensity rather than density, so the user's font-size setting changes
        // the result; at scaledDensity 2.0, 33px gives 16.5 + 0.5 and returns 17.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 获取当前应用版本名
     *
     * @return
     */
    public static String getAppVersionName() {
        // Uses the application context, so callers need no Context; if the package manager cannot
        // find this package, the fixed default name is returned.
        String strVerName = "1.0";
        try {
            Context context = CLibApplication.getAppContext();
            String pkName = context.getPackageName();
            strVerName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strVerName;
    }

    /**
     * 获取当前应用版本号
     *
     * @return
     */
    public static int getAppVersionCode() {
        // Same lookup as getAppVersionName; the default 1 is returned only when the package is not
        // found.
        int versionCode = 1;
        try {
            Context context = CLibApplication.getAppContext();
            String pkName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Builds an identifier from telephony values and falls back to characters of Build fields when
     * any step throws, for example when the telephony service, device id or SIM serial is missing
     * and a call on null throws. In both paths the absolute package-name hash is ORed into the
     * most significant half, so two packages on one device get different results.
     */
    public static String getUUID(Context context) {
        long packnameHashCode = Math.abs(context.getPackageName().hashCode());
        String uniqueId;
        try {
            String tmDevice, tmSerial;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tmDevice = tm.getDeviceId();
            tmSerial = tm.getSimSerialNumber();
            // The device id's UTF-8 bytes are MD5-hashed, and the raw digest is turned into a
            // String with the default charset; only that String's hashCode is used below.
            byte[] aId = tmDevice.getBytes("UTF-8");
            byte[] androidIdMd5 = MyCrypt.encodeByMd5(aId, aId.length);
            String str = new String(androidIdMd5);
            long androidIdHashCode = (long) str.hashCode();
            long imeiHashCode = (long) tmDevice.hashCode();
            // Most significant half: the digest-string hash shifted into the upper 32 bits, ORed
            // with the package hash. Least significant half: the device-id hash shifted up, ORed
            // with the absolute SIM-serial hash.
            UUID deviceUuid = new UUID((androidIdHashCode << 32) | packnameHashCode, (imeiHashCode << 32) | (long) Math.abs(tmSerial.hashCode()));
            uniqueId = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Both fallback strings start with the same fixed prefix and then gain one character
            // per Build field, so the fallback result depends only on the build values and the
            // package name.
            String da = "91";
            String db = "91";
            String dc;
            String[] deviceInfo = new String[]{
                    android.os.Build.BOARD, android.os.Build.BRAND, android.os.Build.CPU_ABI,
                    android.os.Build.DEVICE, android.os.Build.DISPLAY, android.os.Build.HOST,
                    android.os.Build.ID, android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                    android.os.Build.PRODUCT, android.os.Build.TAGS, android.os.Build.TYPE,
                    android.os.Build.USER};

            // For each of the 13 fields, da gets the first character and db the second, and "0" is
            // appended when the field is too short. For example, a field "ab" adds 'a' to da and
            // 'b' to db, while "x" adds 'x' and '0'.
            for (int i = 0; i < deviceInfo.length; i++) {
                String temp = deviceInfo[i];
                if (temp.length() > 0) {
                    dc = String.valueOf(temp.charAt(0));
                } else {
                    dc = "0";
                }
                da += dc;
                if (temp.length() > 1) {
                    dc = String.valueOf(temp.charAt(1));
                } else {
                    dc = "0";
                }
                db += dc;
            }
            long aHashcode = (long) da.hashCode();
            long bhashCode = (long) db.hashCode();
            // Fallback layout: da's hash shifted up and ORed with the package hash forms the most
            // significant half, and db's hash alone forms the least significant half.
            UUID deviceUuid = new UUID(
                    (aHashcode << 32) | packnameHashCode, bhashCode);
            uniqueId = deviceUuid.toString();
        }

        return uniqueId;
    }

    /**
     * 关闭closeable
     *
     * @param closeable
     * @return
     */
    public static boolean closeIO(Closeable closeable) {
        // Returns true only when a non-null closeable closed without an IOException; null gives
        // false without error, and exceptions other than IOException are not caught here.
        boolean result = false;
        try {
            if (closeable != null) {
                closeable.close();
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns 0, which getHandleType maps to TYPE_COMMUNITY.
     */
    public static int requestHandleFromSDK() {
        return 0;
    }

    /**
     * 将摄氏温度转成华摄氏度
     *
     * @param degree 摄氏度
     * @return 华氏温度
     */
    public static int centi2fah(int degree) {
        // Computes in double and truncates toward zero, so 21°C gives 69.8 and returns 69, not 70.
        // getDisplayTemp gets rounding instead by using the float overload plus 0.5.
        return (int) (degree * 1.8 + 32);
    }

    /**
     * Keeps the fraction; 21.5 gives about 70.7, within float precision.
     */
    public static float centi2fah(float degree) {
        degree = (float) (degree * 1.8 + 32);
        return degree;
    }

    /**
     * 将华氏温度转摄氏度
     *
     * @param degree 华氏温度
     * @return 摄氏度
     */
    public static int fah2centi(int degree) {
        // Divides in double and truncates toward zero; 70°F gives 21.11 and returns 21, and -40
        // returns -40.
        return (int) ((degree - 32) / 1.8);
    }

    /**
     * Float counterpart with no truncation; 70 gives about 21.11.
     */
    public static float fah2centi(float degree) {
        degree = (float) ((degree - 32.0) / 1.8);
        return degree;
    }

    /**
     * Compares the lists as multisets by sorting both in place first, so the caller's lists are
     * reordered as a side effect. [3,1] and [1,3] compare equal; a null on either side returns
     * false, even when both are null.
     */
    public static boolean equalArrayList(ArrayList<Byte> l1, ArrayList<Byte> l2) {
        if (l1 == null || l2 == null) {
            return false;
        }
        Collections.sort(l1);
        Collections.sort(l2);
        return l1.equals(l2);
    }

    /**
     * Reads eight bytes from offset as a little-endian long: a[offset] is the lowest byte and
     * a[offset+7] the highest. Masking with 0xff stops sign extension, so {0x01,0,0,0,0,0,0,0}
     * gives 1 and {0xFF,0,...} gives 255, not -1. The array must hold at least offset+8 bytes.
     */
    public static long getLong(byte[] a, int offset) {
        return ((0xffL & (long) a[offset + 7]) << 56) |
                ((0xffL & (long) a[offset + 6]) << 48) |
                ((0xffL & (long) a[offset + 5]) << 40) |
                ((0xffL & (long) a[offset + 4]) << 32) |
                ((0xffL & (long) a[offset + 3]) << 24) |
                ((0xffL & (long) a[offset + 2]) << 16) |
                ((0xffL & (long) a[offset + 1]) << 8) |
                ((0xffL & (long) a[offset + 0]) << 0);
    }

    /**
     * 将字节数组转成ArrayList
     *
     * @param array 需要转换的字节数组
     * @return 返回转换好的ArrayList<Byte>
     */
    public static ArrayList<Byte> byteArrayToList(byte[] array) {
        // A null array yields null rather than an empty list; each byte is boxed into the new list
        // in order.
        ArrayList<Byte> result = null;
        if (array != null) {
            result = new ArrayList<Byte>();
            for (int i = 0; i < array.length; i++) {
                result.add(array[i]);
            }
        }
        return result;
    }

    /**
     * 将ArrayList转成字节数组
     *
     * @param list
     * @return 返回转换好的字节数组
     */
    public static byte[] byteListToArray(ArrayList<Byte> list) {
        // A null list yields null; every element is unboxed, so a null element inside the list
        // throws.
        byte[] result = null;
        if (list != null) {
            result = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    /**
     * 将字符串ArrayList转成字符串数组
     *
     * @param list
     * @return 返回转换好的字符串数组
     */
    public static String[] toStringArray(ArrayList<String> list) {
        // Null in, null out; elements are copied by reference in list order.
        String[] strArray = null;
        if (list != null) {
            strArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strArray[i] = list.get(i);
            }
        }
        return strArray;
    }

    /**
     * 判断用户名是不是默认用户名
     *
     * @param userName
     * @return 如果是默认用户名返回true，不是默认用户名返回false
     */
    public static boolean isDefulteUser(String userName) {
        // A default name is exactly 32 hex digits of either case.
        // "0123456789abcdef0123456789ABCDEF" matches, while 31 digits or any 'g' does not; null
        // and empty give false.
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        Pattern p = Pattern.compile("^[a-fA-F0-9]{32}$");
        Matcher m = p.matcher(userName);
        return m.matches();
    }

    /**
     * 判断是否是服务器分配的默认用户名
     */
    public static boolean isServerDefUser(String userName) {
        // Null or empty names count as server-assigned, and so do 32-hex names and names made of
        // guest_ followed by exactly six hex digits, such as guest_a1B2c3. The isEmpty test runs
        // first, so matches is never called on null.
        return TextUtils.isEmpty(userName) || isDefulteUser(userName) || userName.matches("^guest_[a-fA-F0-9]{6}$");
    }

    /**
     * 默认用户名显示为带前6位的默认名称
     */
    public static String getDefultUserName(Context context, String userName) {
        // Only 32-hex default names are replaced, by the localized template filled with their
        // first six characters; the 32-character length makes substring(0, 6) always valid. Any
        // other name, null included, is returned unchanged.
        if (isDefulteUser(userName)) {
            String prefix = userName.substring(0, 6);
            userName = context.getString(R.string.linkage_family_mem_defult_name, prefix);
        }
        return userName;
    }

    /**
     * 判断是否是以1开头的11位手机号码
     *
     * @param number the number to validate
     * @return true if the number is valid
     */
    public static boolean isPhoneNumber(String number) {
        // Requires exactly 11 characters, a leading '1' and only ASCII digits. The loop returns
        // false at the first non-digit, so "1234567890a" fails on its last character.
        boolean result = false;
        if (number != null && number.length() == 11 && number.charAt(0) == '1') {
            result = true;
            for (int i = 0; i < number.length(); i++) {
                char ch = number.charAt(i);
                if (ch < '0' || ch > '9') {
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 判断去掉空格后是否是12位数字的SN
     *
     * @param number the sn to validate
     * @return true if the sn is valid
     */
    public static boolean isSn(String number) {
        // Spaces are stripped first, so grouped text such as formatSnShow's output passes; what
        // remains must be exactly 12 ASCII digits. Only the space character is removed, so tabs
        // still fail, and a null argument throws at replaceAll.
        boolean result = false;
        number = number.replaceAll(" ", "");
        if (number.length() == 12) {
            result = true;
            for (int i = 0; i < number.length(); i++) {
                if ((number.charAt(i) > '9') || (number.charAt(i) < '0')) {
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Measures length in bytes of the default charset, not in characters; with UTF-8, five
     * three-byte characters (15 bytes) pass but six (18 bytes) do not. Null is rejected.
     */
    public static boolean judgmentModifyNameLength(String userName) {
        if (userName != null) {
            int length = userName.getBytes().length;
            if (length > 15) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Null-safe equality: two nulls are equal, and exactly one null is unequal.
     */
    public static boolean compareEquals(String a, String b) {
        if (a == null && b == null)
            return true;
        if (a != null && b != null) {
            return a.equals(b);
        }
        return false;
    }

    /**
     * Return list contain phone
     *
     * @param phone   the number to check
     * @param numbers the numbers to against
     * @return true if the phone in the numberList
     */
    public static boolean containPhoneNumber(String phone, String[] numbers) {
        // Both sides are trimmed before comparing, so " 123 " matches "123". A null array gives
        // false, but a null phone, or a null entry reached before a match, throws.
        boolean result = false;

        if (numbers != null) {
            int len = numbers.length;
            for (int i = 0; i < len; i++) {

                if (numbers[i].trim().equals(phone.trim())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The pattern allows zero digits, so "" returns true. Only ASCII 0-9 are accepted, so "-1" and
     * "1.5" return false, and a null argument throws in matcher.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为空或只含空白字符
     */
    public static boolean isEmpty(String str) {
        // Only space, tab, CR and LF count as blank; any other character, including other Unicode
        // whitespace, makes the string non-empty.
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断邮箱的合法性
     */
    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";

    /**
     * 判断邮箱是否合法
     *
     * @param email
     * @return
     */
    public static boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return email.matches(EMAIL_PATTERN);
    }

    /**
     * 判断qq邮箱是否合法
     */
    private static final String QQ_EMAIL_PATTERN = "^[a-zA-Z0-9_\\-\\.]+@qq.com$";

    /**
     * 判断邮箱是否合法
     *
     * @param email
     * @return
     */
    public static boolean isQQEmail(String email) {
        // Accepts the same local-part characters as isEmailValid, but only with the one domain
        // fixed in QQ_EMAIL_PATTERN.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return email.matches(QQ_EMAIL_PATTERN);
    }


    /**
     * Returns the first non-loopback address of the requested family on an interface that is up,
     * in enumeration order. IPv4 is told apart from IPv6 by the absence of ':' in the text form.
     * Returns null when nothing matches or the enumeration throws SocketException.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.isUp()) continue;
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // IPv6 results are also upper-cased, so fe80::1%wlan0 becomes
                                // FE80::1.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats with the device's default locale, so digits and separators follow the user's
     * settings.
     */
    public static String formatTxt(String txt, Object... args) {
        return String.format(Locale.getDefault(), txt, args);
    }

    /**
     * Scans bits 0 to 31 and returns the index of the lowest set bit; 12 (binary 1100) gives 2,
     * and 0 gives -1.
     */
    public static int getSetBit(int val) {
        for (int i = 0; i < 32; i++) {
            if ((val & (1 << i)) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 32 flags rather than indices: entry i is 1 when bit i is set and 0 otherwise, lowest
     * bit first, so 5 gives [1,0,1,0,...].
     */
    public static ArrayList<Integer> getSetBits(int val) {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for (int i = 0; i < 32; i++) {
            if ((val & (1 << i)) != 0) {
                ret.add(1);
            } else {
                ret.add(0);
            }
        }
        return ret;
    }

    public static boolean binaryCompl(int value, int bit) {
        // True when the given bit of value is 1, with bit 0 the lowest, so (4, 2) gives true. Java
        // uses only the low five bits of the shift count, so bit 33 tests bit 1.
        return ((value >> bit) & 0x01) == 1;
    }

    /**
     * 月份描述
     *
     * @param context
     * @param index
     * @return
     */
    public static String getMonthDesc(Context context, int index) {
        String[] list = context.getResources().getStringArray(R.array.month_list);
        // An out-of-range index falls back to the first entry instead of throwing.
        if (index < 0 || index >= list.length) {
            index = 0;
        }
        return list[index];
    }

    /**
     * Reads the default display through the application context with the older getHeight call;
     * getRealScreenHeight below asks for the real metrics instead.
     */
    public static int getGuideScreenHeight() {
        return ((WindowManager) CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    /**
     * Width counterpart of getGuideScreenHeight, read in the same way.
     */
    public static int getGuideScreenWidth() {
        return ((WindowManager) CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    public static int compareTo(CharSequence value1, CharSequence value2) {
        // Nulls are compared as empty strings, so null equals "" and sorts before any non-empty
        // value.
        if (value1 == null) {
            value1 = "";
        }
        if (value2 == null) {
            value2 = "";
        }
        String v1 = value1.toString();
        String v2 = value2.toString();

        return v1.compareTo(v2);
    }

    /**
     * Event codes that isDevInfoRefreshEvent checks first. Its first four codes are also in
     * upgradeEvent, so they would match through either array.
     */
    private static final int[] devInfoRefreshEvents = {4, 3, 11, 2, 1201, 1215, 1241, 1242, 1265, 1268, 1275, 1284,
            1285, 1286, 1291, 1289, 2001, 1277, 1240, 1220, 1221, 1222, 1223, 1228, 1229, 1230, 1231, 1226, 1227, 2016,
            2017, 2019, 2401, 2403, 2407, 2409, 1294, 2411, 2413, 2027, 2028, 2026};

    /**
     * Codes for isUpgradeCareEvent; isDevInfoRefreshEvent also falls back to them.
     */
    private static final int[] upgradeEvent = {4, 3, 11, 2, 82, 52, 39, 63, 34, 35, 36, 37, 38};

    /**
     * Linear scan of devInfoRefreshEvents, then of upgradeEvent, so every upgrade-care event also
     * counts as a refresh event.
     */
    public static boolean isDevInfoRefreshEvent(int event) {
        for (int eta : devInfoRefreshEvents) {
            if (eta == event) {
                return true;
            }
        }
        return isUpgradeCareEvent(event);
    }

    public static boolean isUpgradeCareEvent(int event) {
        for (int eta : upgradeEvent) {
            if (eta == event) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLaEvent(int event) {
        // Inclusive range: 2100 and 2399 both return true.
        return event >= 2100 && event <= 2399;
    }

    public static boolean isLaUserEvent(int event) {
        return event == 2101 || event == 2121 || event == 2139 || event == 2198 || event == 2200 || event == 2152;
    }

    public static boolean isLaHomeAndDevEvent(int event) {
        return event == 2102 || event == 2105;
    }

    public static boolean isLaHomeEvent(int event) {
        return event == 2164 || event == 2166 || event == 2163 || event == 2193 || event == 2113;
    }

    public static boolean isLaHomeAllEvent(int event) {
        return event == 100001;
    }

    public static boolean isLaInfoRefreshEvent(int event) {
        // Union of the four sets above. 100001 lies outside isLaEvent's range, so this can be true
        // when isLaEvent is false.
        return isLaUserEvent(event) || isLaHomeAndDevEvent(event) || isLaHomeEvent(event) || isLaHomeAllEvent(event);
    }

    /** 获取16到30摄氏度对应的华氏度 */
    private static int[] FAH_TABLE = new int[]{61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86};

    /**
     * Clamps to 16..30 so the index stays within the table's 15 entries; 20 maps to index 4 and
     * returns 68, 35 clamps to 30 and returns 86, and 10 clamps to 16 and returns 61. The table
     * holds rounded values: 21 gives 70 here, while centi2fah(21) truncates to 69.
     */
    public static int getSnapshotFahTemp(int centi) {
        if (centi > 30) {
            centi = 30;
        }
        if (centi < 16) {
            centi = 16;
        }

        // FAH_TABLE is not final, so if it has been set to null the same values are rebuilt before
        // indexing.
        if (FAH_TABLE == null) {
            FAH_TABLE = new int[]{61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86};
        }
        return FAH_TABLE[centi - 16];
    }

    /**
     * 打开手机内置软件
     *
     * @param ctx
     */
    public static void openPermissionActivity(Context ctx) {
        // Compares Build.MANUFACTURER case-insensitively with three vendor names; any other maker
        // gets the generic settings screen.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            openMiuiPermissionActivity(ctx);
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            openHuaweiPermissionActivity(ctx);
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            openFlymePermissionActivity(ctx);
        } else {
            MyUtils.openOtherPermissionActivity(ctx);
        }
    }

    /**
     * meizu
     *
     * @param ctx
     */
    public static void openFlymePermissionActivity(Context ctx) {
        // Sends the vendor's security-app action with this package name as an extra. If nothing
        // handles it, the exception is only printed, so the call can end with no visible effect.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", ctx.getPackageName());
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * huawei
     *
     * @param ctx
     */
    public static void openHuaweiPermissionActivity(Context ctx) {
        // Targets an explicit component of the vendor's system manager with
        // FLAG_ACTIVITY_NEW_TASK, so any Context can start it; failures such as a missing
        // component are only printed.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * miui
     *
     * @param mContext
     * @return
     */
    public static int getMiUiSysInfo(Context mContext) {
        // Returns -1 when the manufacturer check fails. Otherwise it reads a system property
        // through the getprop command and maps V5, V6 and V7 to 1, 2 and 3; any other value, an
        // empty read or an exec failure gives 0.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            String line = null;
            BufferedReader input = null;
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
            } catch (Exception ex) {
                Log.Activity.e(ex.toString());
            } finally {
                // The reader is closed and the process destroyed in finally, so both are released
                // even when exec or readLine throws.
                closeIO(input);
                if (p != null) {
                    p.destroy();
                }
            }
            if (line != null) {
                if (line.equals("V5")) {
                    return 1;
                } else if (line.equals("V6")) {
                    return 2;
                } else if (line.equals("V7")) {
                    return 3;
                }
            }
            return 0;
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportFloatWindow(Context ctx) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= 19) {
            final Object ops = ctx.getSystemService(Context.APP_OPS_SERVICE);
            if (ops != null && ops instanceof AppOpsManager) {
                final AppOpsManager manager = (AppOpsManager) ops;
                try {
                    final Class cls = AppOpsManager.class;
                    final Method method = cls.getMethod("checkOp", int.class, int.class, String.class);
                    method.setAccessible(true);
                    // The comparisons below unbox tmp, so a null result throws; that is caught and
                    // logged, and ret stays true.
                    Integer tmp = (Integer) method.invoke(manager, 24, Binder.getCallingUid(), ctx.getPackageName());
                    if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        ret = (tmp == AppOpsManager.MODE_ALLOWED || tmp == AppOpsManager.MODE_IGNORED);
                    } else {
                        ret = (tmp == AppOpsManager.MODE_ALLOWED);
                    }
                } catch (final Exception e) {
                    Log.Activity.e(e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * 判断Intent是否可用
     *
     * @param context 上下文
     * @param intent  目的
     * @return true:可用，false不可用
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // A null intent gives false; otherwise true when at least one activity resolves the
        // intent. openMiuiPermissionActivity checks this before starting, so an unresolvable
        // intent is logged instead of thrown.
        boolean ret = false;
        if (intent != null) {
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            ret = list.size() > 0;
        }
        return ret;
    }

    /**
     * miui
     *
     * @param context
     */
    public static void openMiuiPermissionActivity(Context context) {
        try {
            // Nothing happens when getMiUiSysInfo returns -1. Version 1 names an editor class
            // under this app's own package via the context overload of setClassName and passes the
            // app uid. Version 2 names a security-center component and passes the package name.
            // Version 3 and unknown versions (0) keep the implicit action with the default
            // category.
            int info = MyUtils.getMiUiSysInfo(context);
            if (info >= 0) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                if (info == 1) {
                    PackageInfo tmp;
                    try {
                        tmp = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        Log.Activity.e(e.toString());
                        return;
                    }
                    intent.setClassName(context, "com.miui.securitycenter.permission.AppPermissionsEditor");
                    intent.putExtra("extra_package_uid", tmp.applicationInfo.uid);
                } else if (info == 2) {
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", context.getPackageName());
                } else if (info == 3) {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", context.getPackageName());
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", context.getPackageName());
                }

                if (isIntentAvailable(context, intent)) {
                    // Starts only from an Activity, because startActivityForResult needs one; any
                    // other context does nothing and logs nothing. The result comes back to that
                    // activity with request code 2.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 0x02);
                    }
                } else {
                    Log.Activity.e("Intent is not available!");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.Activity.e("open xiaomi Permission fail.");
        }
    }

    /**
     * 非flyme|非MIUI
     *
     * @param ctx
     */
    public static void openOtherPermissionActivity(Context ctx) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every device at API 9 or above takes this branch, which opens the general settings
        // screen with a package URI; the other branch covers API 8 and below. Unlike the vendor
        // openers, startActivity here is not wrapped in try, so a missing handler throws to the
        // caller.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_SETTINGS);
            intent.setData(Uri.fromParts("package", ctx
                    .getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", ctx.getPackageName());
        }
        ctx.startActivity(intent);
    }

    /**
     * 获取最终展现的温度(华/摄)
     */
    public static int getDisplayTemp(Context context, int temp) {
        // The input is Celsius. Any unit other than 1 converts it with the float centi2fah and
        // adds 0.5 before truncating, so 21 becomes 69.8 + 0.5 = 70.3 and returns 70.
        int displayTemp = temp;
        if (Config.getInstance(context).getTempUnit() != 1) {
            displayTemp = (int) (centi2fah((float) displayTemp) + 0.5);
        }
        return displayTemp;
    }

    public static float getDisplayTempFloat(Context context, float temp) {
        // Same conversion as getDisplayTemp(Context, float), without rounding: 21.5 in Fahrenheit
        // mode returns about 70.7.
        float displayTemp = temp;
        if (Config.getInstance(context).getTempUnit() != 1) {
            displayTemp = centi2fah(displayTemp);
        }
        return displayTemp;
    }

    /**
     * 获取最终展现的温度(华/摄)
     */
    public static float getDisplayTemp(Context context, float temp) {
        // Converts without rounding; rounding to one decimal is left to the caller, as
        // getDisplayIndoorTemp does.
        float displayTemp = temp;
        if (Config.getInstance(context).getTempUnit() != 1) {
            displayTemp = centi2fah(displayTemp);
        }
        return displayTemp;
    }

    /**
     * 通过用户设置的摄氏还是华氏文本输出不同的摄氏度/华氏度
     * @param context
     * @param temp
     * @return
     */
    public static String getDisplayTempString(Context context, int temp) {
        // Here the input is Fahrenheit, the opposite of getDisplayTemp. Unit 1 converts it to
        // Celsius rounded by adding 0.5, so 70 gives 21.11 + 0.5 and shows 21 with the Celsius
        // label. Otherwise the value is shown unchanged with the Fahrenheit label.
        if (Config.getInstance(context).getTempUnit() == 1) {
            int displayTemp = (int) (fah2centi((float) temp) + 0.5);
            return displayTemp + context.getString(R.string.temp_unit_centi);
        } else {
            return temp + context.getString(R.string.temp_unit_fah);
        }
    }

    /**
     * 获取带描述和单位的室内温度
     */
    public static String getDisplayIndoorTemp(Context context, float temp) {
        // The CHINA locale fixes the decimal separator as a dot, and the pattern keeps at most one
        // decimal, so 23.46 shows as "23.5" and 23.0 as "23".
        float displayTemp = getDisplayTemp(context, temp);
        return context.getString(R.string.v3_list_indoor_temp_v2)
                + new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.CHINA)).format(displayTemp)
                + getTempUintString(context);
    }

    /**
     * 获取带描述和单位的湿度
     */
    public static String getDisplayHum(Context context, int hum) {
        return context.getString(R.string.appli_aircleaner_weet_desp) + hum
                + context.getString(R.string.appli_aircleaner_weet_unit);
    }

    /**
     * 获取用户当前温度单位
     *
     * @param context
     * @return
     */
    public static String getTempUintString(Context context) {
        // Unit 1 gives the Celsius label; every other stored value gives the Fahrenheit label.
        int calesUnit = Config.getInstance(context).getTempUnit();
        String utintString;
        if (calesUnit == 1) {
            utintString = context.getString(R.string.temp_unit_centi);
        } else {
            utintString = context.getString(R.string.temp_unit_fah);
        }
        return utintString;
    }

    public static ArrayList<String> getTempDescs(Context context, int startCenti, int endCenti) {
        ArrayList<String> ret = new ArrayList<String>();
        // Inclusive range of Celsius values, each passed through the int getDisplayTemp; in
        // Fahrenheit mode 16..18 gives "61", "63", "64". start > end gives an empty list.
        for (int i = startCenti; i <= endCenti; i++) {
            ret.add(String.valueOf(getDisplayTemp(context, i)));
        }

        return ret;
    }

    public static String formatFloat(String format, float val) {
        // The CHINA symbols keep the dot as decimal separator whatever the device locale.
        DecimalFormat df = new DecimalFormat(format, new DecimalFormatSymbols(Locale.CHINA));
        return df.format(val);
    }

    /**
     * 按指定的小数位数(0~7)格式化浮点数
     */
    @NonNull
    public static String formatFloatAccuracy(float val, int accuracy) {
        // Builds "##0" plus a dot and accuracy zeros, so accuracy 2 gives "##0.00" and 3.14159
        // formats as "3.14"; accuracy 0 gives "##0" with no dot. Unlike formatFloat, this uses the
        // default locale's symbols, so the separator can be a comma.
        if (accuracy < 0 || accuracy > 7) {
            throw new IllegalArgumentException("精确位数不能小于0");
        }
        StringBuffer pattern = new StringBuffer("##0");
        if (accuracy >= 1) {
            pattern.append(".");
        }
        for (int i = 1; i <= accuracy; i++) {
            pattern.append("0");
        }
        return new DecimalFormat(pattern.toString()).format(val);
    }

    public static ArrayList<String> getNumberDescs(int start, int end, int space) {
        return getNumberDescs(start, end, space, "%d");
    }

    public static ArrayList<String> getNumberDescs(int start, int end, int space, String format) {
        ArrayList<String> ret = new ArrayList<String>();
        // Steps from start to end inclusive by space, so (0, 10, 5) gives "0", "5", "10". space
        // must be positive or the loop does not end, and String.format uses the default locale.
        for (int i = start; i <= end; i += space) {
            ret.add(String.format(format, i));
        }

        return ret;
    }

    /**
     * 数组防空
     *
     * @param array
     * @return
     */
    public static boolean isArrayEmpty(int[] array) {
        // True for null or zero length.
        if (null == array || array.length <= 0) {
            return true;
        }

        return false;
    }

    /**
     * 获取ip的ASCII地址
     *
     * @param ip
     * @return
     */
    @NonNull
    public static String getIpString(int ip) {
        return ((ip >> 24) & 0xFF)
                + "." + ((ip >> 16) & 0xFF)
                + "." + ((ip >> 8) & 0xFF)
                + "." + (ip & 0xFF);
    }

    /**
     * 获取版本描述信息
     *
     * @param version
     * @return
     */
    @NonNull
    public static String getVersionString(int version) {
        // Uses only the top three bytes and drops the lowest, so 0x01020300 and 0x01020305 both
        // give "1.2.3".
        return new StringBuffer()
                .append((version >> 24) & 0xFF).append(".")
                .append((version >> 16) & 0xFF).append(".")
                .append((version >> 8) & 0xFF)
                .toString();
    }

    /**
     * ip校验
     *
     * @param ipDetail ip详细地址
     * @return
     */
    public static boolean ipCheck(String ipDetail) {
        if (ipDetail == null || ipDetail.isEmpty()) {
            return false;
        }

        String ip = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

        Pattern pattern = Pattern.compile(ip);
        Matcher matcher = pattern.matcher(ipDetail);
        return matcher.matches();
    }

    /**
     * 获取int类型的字符串位数组
     *
     * @param maxValue    int类型的最大值
     * @param maxBitWidth int类型值得最大位宽
     * @return int类型的字符串位数组
     */
    public static int[] getIntArry(int maxValue, int maxBitWidth) {

        // Fills digits from the right, so (305, 5) gives [0,0,3,0,5]. Digits that do not fit are
        // dropped after the log call below, so (1234, 3) gives [2,3,4].
        int[] array = new int[maxBitWidth];
        for (int i = 0; i < maxBitWidth; i++) {
            array[maxBitWidth - i - 1] = maxValue % 10;
            maxValue = maxValue / 10;
        }

        if (maxValue > 0) {
            Log.File.e("超出显示范围");
        }
        return array;
    }

    /***获取编译年份*/
    public static String getApkCompileYear() {
        // The year is cut from a constant in the code, so it stays the same across builds until
        // that constant is edited.
        final String APK_COMPILE_DATE = "2018-08-08";
        return APK_COMPILE_DATE.substring(0, 4);
    }

    /***拷贝国际化*/
    public static String getCopyright(Context context) {
        String copyrightFormatString = context.getApplicationContext().getString(R.string.v3_app_about_local_copyright);
        String copyright = copyrightFormatString;
        // If the format string's placeholder does not accept the year string, String.format throws
        // and the unformatted resource text is returned.
        try {
            Log.Activity.d("--debug get year:" + MyUtils.getApkCompileYear());
            copyright = String.format(copyrightFormatString, MyUtils.getApkCompileYear());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyright;
    }

    /**
     * 格式化SN
     *
     * @param sn SN
     * @return 格式化后的字符串
     */
    public static String FormatSn(long sn) {
        // Pads with leading zeros through the shared nf formatter, so 1234 gives "000000001234".
        return nf.format(sn);
    }

    public static String FormatSnLastSet(long sn) {
        String orderInfo = FormatSn(sn);
        // Returns characters 8 to 11 of the padded text, which are the last four digits of a
        // 12-digit serial: 123456789012 gives "9012". Numbers longer than 12 digits yield middle
        // digits.
        return orderInfo.substring(8, 12);
    }

    /***显示最后位*/
    public static String formatSnLast4Show(long sn) {
        String orderInfo = FormatSn(sn);

        String tmp = "";
        String result = new String();
        // Counts 4-character groups, rounding up, and keeps only the last group; for 12 digits
        // that is the last four, while a 13-digit number leaves a 1-character final group.
        int num = orderInfo.length() / 4;
        if (orderInfo.length() % 4 > 0) {
            num += 1;
        }
        for (int i = 0; i < num; i++) {
            if (i + 1 >= num) {
                tmp = orderInfo.substring(i * 4);
                result += tmp;
            }
        }
        return result;
    }

    /***正常显示*/
    public static String formatSnShow(Long sn) {
        String orderInfo = FormatSn(sn);
        String tmp = "";
        String result = new String();
        // Splits into groups of four joined by single spaces, so 123456789012 gives "1234 5678
        // 9012", which isSn accepts after stripping spaces. A null Long throws when unboxed for
        // FormatSn.
        int num = orderInfo.length() / 4;
        if (orderInfo.length() % 4 > 0) {
            num += 1;
        }

        for (int i = 0; i < num; i++) {
            if (i + 1 < num) {
                tmp = orderInfo.substring(i * 4, i * 4 + 4);
                result += tmp + " ";
            } else {
                tmp = orderInfo.substring(i * 4);
                result += tmp;
            }
        }

        return result;
    }

    /**
     * Twelve zero placeholders pad to at least 12 digits; longer numbers print in full.
     */
    static DecimalFormat nf = new DecimalFormat("000000000000");

    /**
     * 获取一个浮点数的精确到一位结果
     *
     * @param high 整数部分
     * @param low  小数部分
     * @return 浮点数的精确度为一位 如: 0.6
     */
    public static float getDot1Format(Context context, byte high, byte low) {
        // Joins a whole part and a tenths digit: high 23, low 5 gives 235 / 10 = 23.5, rounded
        // half-up to one decimal, then converted to Fahrenheit when the unit is not 1. Bytes are
        // signed, so values above 127 arrive negative.
        float num = getFormat((float) (((int) high) * 10 + (int) low) / 10, 1).floatValue();
        return getDisplayTempFloat(context, num);
    }


    /***获取当前view展示值*/
    public static String getCurPower(float power) {
        StringBuilder curPowerString = new StringBuilder();
        // Below 100 the value is rounded half-up to a whole number, so 57.6 gives "58". From 100
        // up (isPowerKW) it is divided by 1000 and kept to two decimals, so 1234.5 gives "1.23"
        // and 150 gives "0.15".
        if (!MyUtils.isPowerKW(power)) {
            curPowerString.append(new BigDecimal(power).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        } else {
            curPowerString.append(new BigDecimal(power / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        return curPowerString.toString();
    }

    /***获取当前view展示值*/
    public static String getCurPower(Context context, float power) {
        StringBuilder curPowerString = new StringBuilder();
        curPowerString.append(getCurPower(power));
        // Uses the same isPowerKW test as getCurPower(float), so the unit label always matches how
        // the number was scaled.
        if (!MyUtils.isPowerKW(power)) {
            curPowerString.append(context.getString(R.string.v3_electric_w));
        } else {
            curPowerString.append(context.getString(R.string.v3_electric_kw_power));
        }
        return curPowerString.toString();
    }

    /***获取当前view展示值*/
    public static String getCurPowerFormat(Context context, float power) {
        // The input is divided by 1000 first. A result under 100 keeps one decimal, 100 to under
        // 1000 is rounded to an integer, and 1000 or more is divided by 1000 again with two
        // decimals and the kW label. So 45600 gives "45.6" plus W, and 2500000 gives 2500, then
        // "2.5" plus kW.
        power = power / 1000;
        StringBuilder curPowerString = new StringBuilder();
        if (power < 1000) {
            if (power < 100) {
                curPowerString.append(getFormat(power, 1).floatValue());
            } else {
                curPowerString.append(getFormat(power, 0).intValue());
            }
            curPowerString.append(context.getString(R.string.v3_electric_w));
        } else {
            curPowerString.append(getFormat(power / 1000, 2).floatValue());
            curPowerString.append(context.getString(R.string.v3_electric_kw_power));
        }
        return curPowerString.toString();
    }

    /***大于10或不大于0取整，否则保留一位小数*/
    public static String getPower(float power) {
        StringBuilder powerString = new StringBuilder();
        // Values above 10, and values at or below 0, are rounded half-up to integers; anything in
        // between keeps one decimal. So 12.4 gives "12", 3.25 gives "3.3", and -2.6 gives "-3",
        // since half-up rounds away from zero.
        if (power > 10) {
            powerString.append(new BigDecimal(power).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        } else if (power <= 0) {
            powerString.append(new BigDecimal(power).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        } else {
            powerString.append(new BigDecimal(power).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
        }
        return powerString.toString();
    }

    /**
     * 通过保留x位小数获取BigDecimal对象
     *
     * @param power    浮点数
     * @param newScale 小数位数
     * @return BigDecimal对象
     */
    public static BigDecimal getFormat(float power, int newScale) {
        // new BigDecimal(float) keeps the exact binary value, so rounding works on that value:
        // 2.675f is stored as about 2.67499995, and scale 2 gives 2.67.
        return new BigDecimal(power).setScale(newScale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Order-insensitive comparison on sorted copies, so the callers' arrays stay unsorted; [2,1,2]
     * equals [1,2,2] but not [1,1,2]. Two nulls are equal, and one null is not.
     */
    public static boolean isIntArrayEqual(int[] a, int[] b) {
        if ((a == null) && (b == null))
            return true;
        if ((a == null) || (b == null))
            return false;
        if (a.length != b.length)
            return false;

        int[] aa = Arrays.copyOf(a, a.length);
        int[] bb = Arrays.copyOf(b, b.length);

        Arrays.sort(aa);
        Arrays.sort(bb);

        for (int i = 0; i < aa.length; i++) {
            if (aa[i] != bb[i])
                return false;
        }
        return true;
    }

    public static float limitalue(float power, float up, float low) {
        // When low exceeds up, up is returned. Otherwise power is returned if it is above low,
        // else low, so only the lower bound applies: (5, 10, 0) gives 5, (-3, 10, 0) gives 0, and
        // (15, 10, 0) gives 15.
        if (low > up) {
            return up;
        } else if (low < power) {
            return power;
        } else {
            return low;
        }
    }

    /**
     * Calls Display.getRealMetrics by reflection so the height includes system decorations such as
     * a navigation bar; returns 0 for a null activity or when the call throws.
     */
    public static int getRealScreenHeight(Activity act) {

        int rst = 0;

        if (act != null) {

            Display display = act.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            try {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                rst = dm.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rst;

    }

    /***是否AirPlug的SN*/
    public static boolean isAirPlug(String obj) {
        // Requires 12 characters that parse as a long, then a leading "6" or a leading "808":
        // 600000000001 and 808000000001 pass. Long.valueOf accepts a leading sign, but such text
        // then fails the prefix test.
        if (obj == null || obj.length() != 12) {
            return false;
        }

        try {
            Long.valueOf(obj);
        } catch (NumberFormatException e) {
            return false;
        }

        if (!obj.substring(0, 1).equals("6") && !obj.substring(0, 3).equals("808")) {
            return false;
        }
        return true;
    }

    /***是否EPlug的SN*/
    public static boolean isEPlug(String obj) {
        // Same length and parse checks as isAirPlug, but the prefix must be "101".
        if (obj == null || obj.length() != 12) {
            return false;
        }
        try {
            Long.valueOf(obj);
        } catch (NumberFormatException e) {
            return false;
        }

        if (!obj.substring(0, 3).equals("101")) {
            return false;
        }

        return true;
    }

    /***字节数组转utf-8字符串*/
    public static String byteArrayToString(byte[] b) {
        // A null array gives the empty string; malformed UTF-8 sequences become replacement
        // characters rather than failing.
        String result = "";
        if (b != null) {
            try {
                result = new String(b, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断一个字符串是否都为单字节字符
     *
     * @param strInput
     * @return
     */
    public static boolean isAllAsciiString(String strInput) {
        // Encodes each char on its own in the default charset and requires exactly one byte; with
        // UTF-8 any char above 0x7F takes two or more bytes and fails. Null and empty input return
        // true.
        if (strInput == null || strInput.length() == 0) {
            return true;
        }
        int strLen = strInput.length();
        for (int i = 0; i < strLen; i++) {
            if (String.valueOf(strInput.charAt(i)).getBytes().length != 1) {
                return false;
            }
        }

        return true;
    }

    public static boolean isFlyme() {
        // The manufacturer match decides first. Otherwise only the existence of a public
        // hasSmartBar method on Build is tested: getMethod throws when it is absent, giving false,
        // and its return value is never read.
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            return true;
        }
        try {
            // Invoke Build.hasSmartBar()
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 100 is the threshold at which getCurPower switches to dividing by 1000 with the kW label.
     */
    public static final boolean isPowerKW(float power) {
        if (power >= 100) {
            return true;
        }
        return false;
    }

    public static boolean isApkDebugable(Context context) {
        try {
            // ApplicationInfo.FLAG_DEBUGGABLE
            return (context.getApplicationInfo().flags & 2) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 播放铃声
     *
     * @param dev
     * @param autoClose
     * @return
     */
    public static boolean playSound(WuDev dev, boolean autoClose) {
        // Passes null and autoClose to setPowerEffect and returns true once the call is made, not
        // whether a sound played.
        if (dev != null) {
            dev.setPowerEffect(null, autoClose);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否在1秒内快速点击
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        // A click within 1000 ms of the last accepted one returns true without moving
        // lastClickTime, so rapid repeated taps are rejected until 1 s after the last accepted
        // tap. A difference of zero or less, as after the clock moves back, counts as a new
        // accepted click.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断是否是网关设备
     * */
    public static final boolean isGwDevice(int devType, int subType) {
        // Asks the device-type callback for the class registered for this type pair; a null result
        // gives false, because instanceof is false on null.
        return ShareData.getDevTypeCallback().getDevTypeClass(devType, subType) instanceof RFGWDev;
    }

    public static final boolean isCbDevice(int devType, int subType) {
        // Matches only device type 0x1e with sub type 151 or 152.
        if (0x1e == devType && (152 == subType || 151 == subType)) {
            return true;
        }
        return false;
    }

    public static final boolean isCbMultiLight(int[] slaveHandles){
        // True only for a mix: at least one handle resolves to a SlaveCb and at least one does
        // not. All matching, none matching, and an empty array (count 0) all give false.
        int count = 0;
        if (slaveHandles == null || slaveHandles.length < 0){
            return false;
        }
        for (int i : slaveHandles) {
            if(MyUtils.isCbSlaveDevice(i)){
                count = count + 1;
            }
        }
        if(count > 0 && count != slaveHandles.length ){
            return true;
        }
        return false;
    }

    public static final boolean isCbSlaveDevice(int slaveHandle){
        // Looks the handle up among LinkageManager's objects; an unknown handle or a non-SlaveCb
        // object gives false.
        Obj slave = LinkageManager.getInstance().findObjByHandle(slaveHandle);
        if (slave != null && slave instanceof SlaveCb) {
            return true;
        }
        return false;
    }

    public static final boolean isCbSlaveDevice(long sn){
        // Same test as the handle overload, but looked up by serial number.
        Obj slave = LinkageManager.getInstance().findObjBySn(sn);
        if (slave != null && slave instanceof SlaveCb) {
            return true;
        }
        return false;
    }

    public static final Slave getSlaveBySlaveHandle(int handle, boolean local) {
        Slave slave = null;
        // local selects the native CLib lookup, otherwise the user manager; both a miss and a
        // non-Slave object give null.
        Obj obj = local ? CLib.ObjLookupByHandle(handle) : UserManager
                .sharedUserManager().findObjectByHandle(handle);
        if (obj != null && obj instanceof Slave) {
            slave = (Slave) obj;
        }
        return slave;
    }

    public static final DevInfo getDevByHandle(int handle, boolean local) {
        DevInfo dev = null;
        if (local) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(
                    handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    public static final DevInfo getDevByObjHandle(int handle, boolean local) {
        DevInfo dev = null;
        if (local) {
            dev = CLib.DevLookupbyObjectHandle(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager()
                    .findUserInfoByObjectHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    public static final DevInfo getDevByUnkownTypeHandle(int devHandle,
                                                         boolean islocal) {
        // The route follows isObjHandle's range: 0x02000005 takes the object-handle lookup and
        // 0x01000005 the device-handle lookup.
        if (isObjHandle(devHandle)) {
            return getDevByObjHandle(devHandle, islocal);
        } else {
            return getDevByHandle(devHandle, islocal);
        }
    }

    public static boolean isObjHandle(int handle) {
        // Accepts exactly 0x02000000 to 0x02FFFFFF, the same handles whose top byte isSlaveHandle
        // treats as a slave.
        return handle >= 0x2000000 && handle < 0x3000000;
    }

    /**
     * 判断是否是准确的约束
     *
     * @param deviceHandle
     * @param slave
     * @return
     */
    public static boolean isMyCareHandle(int deviceHandle, Slave slave) {
        // Strict mode is on only when the slave has rfdev with is_support_macbee_v20 set, so a
        // null slave or a missing rfdev falls to the lenient path and returns true.
        return isMyCareHandle(deviceHandle, slave, slave != null && slave.rfdev != null && slave.rfdev.is_support_macbee_v20);
    }

    /**
     * 判断是否是准确的约束
     *
     * @param deviceHandle       ：约束属性值
     * @param slave              ：子设备
     * @param isStrictCondition：是否采用准确约束标准
     * @return
     */
    public static boolean isMyCareHandle(int deviceHandle, Slave slave, boolean isStrictCondition) {
        // In strict mode a null slave still matches; otherwise the handle must equal the slave's
        // own handle, its masterDevHandle, or its dev_info handle. Without strict mode every
        // handle matches.
        if (isStrictCondition) {
            if (slave == null) {
                return true;
            }
            if (deviceHandle == slave.handle || deviceHandle == slave.masterDevHandle) {
                return true;
            }
            if (slave.dev_info != null && deviceHandle == slave.dev_info.handle) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 判断是否是准确的约束
     *
     * @param deviceHandle
     * @param slave
     * @return
     */
    public static boolean isMyCareHandle(int deviceHandle, Obj slave) {
        // A Slave goes through the two-argument Slave overload, which derives strictness from
        // rfdev; any other object, null included, is checked non-strictly and so always matches.
        if (slave instanceof Slave) {
            return isMyCareHandle(deviceHandle, (Slave) slave);
        }
        return isMyCareHandle(deviceHandle, slave, false);
    }

    /**
     * 判断是否是准确的约束
     *
     * @param deviceHandle       ：约束属性值
     * @param slave              ：子设备
     * @param isStrictCondition：是否采用准确约束标准
     * @return
     */
    public static boolean isMyCareHandle(int deviceHandle, Obj slave, boolean isStrictCondition) {
        // A Slave keeps the given strictness; other objects are compared with their own handle and
        // their dev_info handle, since they have no master handle.
        if (slave instanceof Slave) {
            return isMyCareHandle(deviceHandle, (Slave) slave, isStrictCondition);
        }
        if (isStrictCondition) {
            if (slave == null) {
                return true;
            }
            if (deviceHandle == slave.handle) {
                return true;
            }
            if (slave.dev_info != null && deviceHandle == slave.dev_info.handle) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static void setLayoutParams(int width, int height, View ...views){
        // Each view's existing params are changed in place and set back, so the view requests a
        // new layout with the same sizes for every view.
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = height;
            params.width = width;
            v.setLayoutParams(params);
        }

    }

    /**
     * 显示设备提示，连接中时显示连接提示
     */
    public static void showDevTips(Context context, String tips) {
        // The tips text is compared with the localized connecting string, so only that exact text
        // is swapped for the longer connecting hint.
        if (context.getString(R.string.sys_connecting).equals(tips)) {
            AlertToast.showAlert(context, context.getString(R.string.sys_connecting_tips));
        } else {
            AlertToast.showAlert(context, tips);
        }
    }

    public static String toChinesNormalNum(String Num[], int cur) {

        // Returns the literal "error" for a null table or cur outside 0..99.
        if (Num == null || cur < 0 || cur > 99) {
            return "error";
        }

        // When Num[0] is not the zero character, values under 10 are returned as plain digits and
        // others as tens entry plus units entry, so 25 gives Num[2] + Num[5].
        if (!Num[0].equals("零")) {
            if (cur < 10) {
                return String.valueOf(cur);
            }
            return Num[cur / 10] + Num[cur % 10];
        } else {
            // With the zero character in Num[0], Num needs at least 11 entries, and Num[10] is the
            // tens word: 10 gives Num[10], 15 gives Num[10] + Num[5], 30 gives Num[3] + Num[10],
            // and 25 gives Num[2] + Num[10] + Num[5].
            if (cur <= 10) {
                return Num[cur];
            } else if (cur == 10) {
                return Num[10];
            } else if (cur > 10 && cur < 20) {
                return Num[10] + Num[cur % 10];
            } else if (cur % 10 == 0) {
                return Num[cur / 10] + Num[10];
            } else {
                return Num[cur / 10] + Num[10] + Num[cur % 10];
            }
        }
    }

    /**
     * URLEncoder applies form encoding to the whole string, so spaces become '+' and ':' and '/'
     * are escaped as UTF-8 bytes; "a b/c" gives "a+b%2Fc".
     */
    public static String urlToUtf8(String url){
        try {
            url = java.net.URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

}
