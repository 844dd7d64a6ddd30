/*
 * Collects device, app, build, time-zone and network details into maps and supplies a per-device
 * UUID kept in a file. Its one instance is built while SysUtils initialises, so
 * ShareData.sAppContext must already be set then, or the telephony check in the constructor fails
 * on a null context. The constructor sets the static CallPhone flag and picks the inner file store
 * that getPhoneUUID reads and writes. The UUID is read from that file; when the file is empty, it
 * is derived from Build strings and saved back, so later calls return the same bytes.
 */
package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PhoneInfo {
    /**===============================默认文件名=======================================**/
    // 手机UUID文件
    private static final String FILE_NAME_UUID = "ihome_p_uuid.txt";

    /**===============================静态常量=======================================**/
    public static final String Manufacturer = Build.MANUFACTURER;
    public static final String Product = Build.PRODUCT;
    public static final String Hardware = Build.HARDWARE;
    public static final String Software = Build.DISPLAY;

    public static final int AndroidSDK = android.os.Build.VERSION.SDK_INT;
    public static final String Brand = Build.BRAND;
    public static final String VersionOS = Build.VERSION.RELEASE;
    public static final String FingerPrint = Build.FINGERPRINT;

    public static final int UID = android.os.Process.myUid();
    public static final int PID = android.os.Process.myPid();
    /**===============================静态常量=======================================**/

    private static final String PHONE_DESC_DEFAULT = "Android";

    /**
     * Static but written by the constructor, so it holds the result from whichever instance was
     * built last.
     */
    public static boolean CallPhone = false;
    private IFileStore mFileStore;

    static PhoneInfo newInstance() {
        return new PhoneInfo();
    }

    /**********************************************
     ***************** 初始化调用 ******************
     **********************************************/
    private PhoneInfo() {
        CallPhone = isCallPhoneDevice(ShareData.sAppContext);
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
    }


    /**
     * 获取默认手机UUID
     */
    private String getDefaultUUID() {
        StringBuilder forDevId = new StringBuilder("91");
        StringBuilder forDevIdEx = new StringBuilder("91");

        // Thirteen Build strings, each contributing one character to each builder below.
        String[] stArr = {Build.BOARD, Build.BRAND, Build.CPU_ABI, Build.DEVICE, Build.DISPLAY,
                Build.HOST, Build.ID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS,
                Build.TYPE, Build.USER};
        // Each string adds its first character to forDevId and its second to forDevIdEx, or the
        // digit 0 when it is too short; for example "ab" adds 'a' and 'b', "x" adds 'x' and '0',
        // and "" adds '0' twice.
        for(String str : stArr) {
            if(str.length() > 0) {
                forDevId.append(str.charAt(0));
            } else {
                forDevId.append(0);
            }

            if (str.length() > 1) {
                forDevIdEx.append(str.charAt(1));
            } else {
                forDevIdEx.append(0);
            }
        }

        // The int hash codes of the two builders are sign-extended to long and used as the high
        // and low 64 bits of the UUID.
        return new UUID(forDevId.hashCode(), forDevIdEx.hashCode()).toString();
    }

    @NonNull
    public Map<String, Object> getAppInfo(){
        Map<String, Object> appInfoMap = new HashMap<String, Object>();
        appInfoMap.put("AppVersionName", BsLogicUtils.Apk.getAppVersionName());
        appInfoMap.put("AppVersionCode", BsLogicUtils.Apk.getAppVersionCode());
        appInfoMap.put("AppGitRevision", BsLogicUtils.Apk.getGitRevision());
        appInfoMap.put("SdkVersionCode", BsLogicUtils.Apk.getSdkVersionCode());
        appInfoMap.put("AppLabelName", BsLogicUtils.Apk.getAppLabelName());
        appInfoMap.put("AppPackageName", BsLogicUtils.Apk.getAppPackageName());

        return appInfoMap;
    }

    @NonNull
    public Map<String, Object> getBuildInfo(){
        Map<String, Object> buildInfoMap = new HashMap<String, Object>();
        // Reads every field that Build itself declares, reflectively; a field whose read throws is
        // logged and left out, null values are skipped, and arrays are stored as their
        // Arrays.toString text.
        for (Field field: Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object object = field.get(null);
                if (object instanceof Object[]) {
                    buildInfoMap.put(field.getName(), Arrays.toString((Object[]) object));
                } else if (object != null) {
                    buildInfoMap.put(field.getName(), object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return buildInfoMap;
    }

    @NonNull
    public Map<String, Object> getTimeZoneInfo(){
        Map<String, Object> timeZoneInfoMap = new HashMap<String, Object>();
        TimeZone timeZone = TimeZone.getDefault();
        Date now = new Date();

        timeZoneInfoMap.put("TIME_STAMP", SysUtils.Time.getCurrentTime());
        // Epoch milliseconds as a string, independent of the default time zone.
        timeZoneInfoMap.put("TIME_UTC", String.valueOf(System.currentTimeMillis()));
        timeZoneInfoMap.put("TIME_ZONE", timeZone.getDisplayName());
        timeZoneInfoMap.put("USE_DAY_LIGHT_TIME", timeZone.useDaylightTime());
        // Whether daylight saving is in effect at the moment of this call, unlike the line above,
        // which only says the zone ever uses it.
        timeZoneInfoMap.put("IN_DAY_LIGHT_TIME", timeZone.inDaylightTime(now));

        return timeZoneInfoMap;
    }

    @NonNull
    public Map<String, Object> getNetInfo(){
        Map<String, Object> netInfoMap = new HashMap<String, Object>();
        netInfoMap.put("NET_TYPE", SysUtils.Net.getNetState());
        netInfoMap.put("NET_IP", SysUtils.Net.getIPAddress(true));

        return netInfoMap;
    }

    /**
     * Joins Brand and Product with a hyphen, skipping empty parts, then turns spaces into hyphens;
     * Brand "ab" and Product "c d" give "ab-c-d", and if both are empty the result is "Android".
     */
    public String getPhoneDesc() {
        StringBuilder phoneDesc = new StringBuilder();
        if (!TextUtils.isEmpty(Brand)) {
            phoneDesc.append(Brand);
        }

        if (!TextUtils.isEmpty(Product)) {
            if (phoneDesc.length() > 0) {
                phoneDesc.append("-");
            }
            phoneDesc.append(Product);
        }

        if (phoneDesc.length() == 0) {
            return PHONE_DESC_DEFAULT;
        }

        return phoneDesc.toString().replace(" ", "-");
    }

    public String getPhoneUUID(Context context) {
        // The stored bytes are decoded with the platform default charset.
        String uuidStr = new String(getPhoneUUID());
        // A derived UUID string is 36 characters (8-4-4-4-12 with hyphens), so the cut to 32 drops
        // its last four characters.
        if (uuidStr.length() > 32) {
            return uuidStr.substring(0, 32);
        }
        return uuidStr;
    }

    /**
     * 获取手机的UUID，需要在储存作用域{@link StoreDir#INNER}内使用
     *
     * @return 返回UUID字节数组
     */
    @NonNull
    public byte[] getPhoneUUID() {
        byte[] uuid;
        try {
            uuid = mFileStore.takeBytes(FILE_NAME_UUID);
            // An empty or missing file triggers derivation, and the result is written back so
            // later calls read it from the file.
            if (SysUtils.Arrays.isEmpty(uuid)) {
                uuid = getDefaultUUID().getBytes();
                mFileStore.saveBytes(FILE_NAME_UUID, uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, including a failed save, the derived value is returned without being
            // stored.
            uuid = getDefaultUUID().getBytes();
        }

        return uuid;
    }

    public boolean isCallPhoneDevice(Context ctx){
        boolean isCallPhone = false;
        TelephonyManager phoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as PHONE_TYPE_NONE, so the result is then false.
        int phonePrimaryType = phoneManager != null ? phoneManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
        if (phonePrimaryType != TelephonyManager.PHONE_TYPE_NONE) {
            isCallPhone = true;
        }

        return isCallPhone;
    }
}
