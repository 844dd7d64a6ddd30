/*
 * Reads settings from the preference store named "iHome" through one lazily created instance; this
 * class never saves values, it only reads and removes them. Many getters are read-once: when the
 * stored value differs from their default, they remove the key, so the next call returns the
 * default. The other getters read plainly. Three methods scan the stored keys for a prefix
 * followed by a numeric device handle and collect the matches into a map keyed by that handle.
 */
package com.galmevo.wukit.storage.helper;

import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用于兼容前期ihome配置帮助类，用于上层开发过渡使用，如果有新增需要自行新增配置帮助类（AppConfigHelper）
 *
 */
public class CompatConfigHelper extends AbsConfigHelper {
    private static final String CONFIG_NAME = "iHome";

    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_WIDGET_KEY = "widget_key";
    private static final String KEY_WIDGET_DONAME = "widget_doname";
    private static final String KEY_WIDGET_PAGE = "current_widget_page";
    private static final String KEY_WIDGET_ENABLE = "is_widget_enable";

    private static final String KEY_GESTURE_PWD = "gesture_password";
    private static final String KEY_GESTURE_AUTH_TIME = "gesture_auth_time";
    private static final String KEY_GESTURE_STATUS = "gesture_state";
    private static final String KEY_GESTURE_OVER_TIME = "gesture_is_over_time";
    private static final String KEY_GESTURE_USER_NAME = "gesture_fail_user_name";

    private static final String KEY_COMMUNITY_ID = "current_linkage_community_id";

    private static final String KEY_LAST_COMMUNITY_NAME = "last_input_linkage_community_name";
    private static final String KEY_LINKAGE_USER = "config_linkage_user";
    private static final String KEY_DAILY_TIP_DAY = "daily_tips_day_str";
    private static final String KEY_DAILY_TIP_IDX = "daily_tips_idx";

    /**
     * Prefixes followed by a device handle. getHutlonAdminPwd and getHutlonAdminTime recover the
     * handle from the rest of the key.
     */
    private static final String KEY_HUTLON_ADMIN_PWD = "hutlon_pwd_";
    private static final String KEY_HUTLON_ADMIN_TIME = "hutlon_time_";

    private static final String KEY_TEMP_UNIT = "temp_unit";

    private static final String KEY_GUIDE_SLID = "guide_slid";

    private static final String KEY_SHOW_GUIDE = "show_guide_versionname";

    private static final String KEY_DETECT_ENABLE = "is_air_plug_detect";

    private static final String KEY_DAILY_TIP_ENABLE = "is_air_plug_notify_everyday";

    private static final String KEY_NOTIFY_ORG_NAME_ENABLE = "is_air_plug_notify_org_name";

    private static final String KEY_ORG_NAME_ENABLE = "is_air_plug_use_org_name";

    private static final String KEY_SOUND_ENABLE = "is_air_plug_sound";

    private static final String KEY_VIBRATE_ENABLE = "is_air_plug_vibrate";

    private static final String KEY_HOME_SERVER_FIRST = "is_homeserver_first";

    private static final String KEY_HISTORY_STORE_TERM = "history_store_term";

    /**
     * Prefix followed by a device handle. getHmLockPwd collects these entries and decodes their
     * values.
     */
    private static final String KEY_HM_LOCK_PWD  = "hm_lock_rem_pwd_";      // 汉慕三代锁密码记录

    private static final String KEY_SPEECH_WAKE_UP = "speech_wake_up_enable";  //% < 语音助手开启状态
    private static final String KEY_SPEECH_WAKE_UP_REMIND = "speech_wake_up_remind";  //% < 语音助手功能按钮开启提醒切换状态

    /**
     * Volatile, so the double-checked locking in getHelper publishes a fully constructed instance.
     */
    private static volatile CompatConfigHelper sHelper = null;
    private CompatConfigHelper() {
        super(CONFIG_NAME);
    }

    /**
     * The first call builds the helper. If the app context is still null, the constructor throws
     * and the field stays null, so a later call tries again.
     */
    public static CompatConfigHelper getHelper() {
        if (sHelper == null) {
            synchronized (CompatConfigHelper.class) {
                if (sHelper == null) {
                    sHelper = new CompatConfigHelper();
                }
            }
        }
        return sHelper;
    }

    public String getLanguage() {
        String lang = mSharedPrfHelper.take(KEY_LANGUAGE, "");
        // Removed after a non-empty read, so if the first call returns "en", the second returns
        // "".
        if (!TextUtils.isEmpty(lang)) {
            // 使用过就清空
            mSharedPrfHelper.remove(KEY_LANGUAGE);
        }
        return lang;
    }

    public String getWidgetKey() {
        return mSharedPrfHelper.take(KEY_WIDGET_KEY, "");
    }

    public boolean isWidgetEnable() {
        return mSharedPrfHelper.take(KEY_WIDGET_ENABLE, false);
    }

    public String getWidgetDoname() {
        return mSharedPrfHelper.take(KEY_WIDGET_DONAME, "");
    }

    public int getWidgetPage() {
        return mSharedPrfHelper.take(KEY_WIDGET_PAGE, 0);
    }

    public boolean isGestureEnable() {
        boolean state = mSharedPrfHelper.take(KEY_GESTURE_STATUS, false);
        // Only a true value is removed. Because absent reads as false, after one true result the
        // flag reads false until something stores it again. isGestureOverTime works the same way.
        if (state) {
            mSharedPrfHelper.remove(KEY_GESTURE_STATUS);
        }
        return state;
    }
    public boolean isGestureOverTime() {
        boolean state = mSharedPrfHelper.take(KEY_GESTURE_OVER_TIME, false);
        if (state) {
            mSharedPrfHelper.remove(KEY_GESTURE_OVER_TIME);
        }
        return state;
    }
    public String getGesturePwd() {
        String pwd = mSharedPrfHelper.take(KEY_GESTURE_PWD, "");
        // Removed after a non-empty read, so the stored password is handed out only once.
        // getGestureUserName and getLastCommunityName below follow the same rule.
        if (!TextUtils.isEmpty(pwd)) {
            mSharedPrfHelper.remove(KEY_GESTURE_PWD);
        }
        return pwd;
    }
    public int getGestureAuthTime() {
        int time = mSharedPrfHelper.take(KEY_GESTURE_AUTH_TIME, 0);
        // 0 is treated as nothing stored. Any other value is returned once and then removed.
        if (time != 0) {
            mSharedPrfHelper.remove(KEY_GESTURE_AUTH_TIME);
        }
        return time;
    }
    public String getGestureUserName() {
        String name = mSharedPrfHelper.take(KEY_GESTURE_USER_NAME, "");
        if (!TextUtils.isEmpty(name)) {
            mSharedPrfHelper.remove(KEY_GESTURE_USER_NAME);
        }
        return name;
    }

    public int getCurCommunityId() {
        // A plain read: the community ID stays stored, unlike the name getters around it.
        return mSharedPrfHelper.take(KEY_COMMUNITY_ID, 0);
    }
    public String getLastCommunityName() {
        String name = mSharedPrfHelper.take(KEY_LAST_COMMUNITY_NAME, "");
        if (!TextUtils.isEmpty(name)) {
            mSharedPrfHelper.remove(KEY_LAST_COMMUNITY_NAME);
        }
        return name;
    }

    public String getLinkageUserName() {
        String name = mSharedPrfHelper.take(KEY_LINKAGE_USER, "");
        if (!TextUtils.isEmpty(name)) {
            mSharedPrfHelper.remove(KEY_LINKAGE_USER);
        }
        return name;
    }

    public String getDailyTipDay() {
        return mSharedPrfHelper.take(KEY_DAILY_TIP_DAY, "");
    }

    public int getDailyTipIdx() {
        return mSharedPrfHelper.take(KEY_DAILY_TIP_IDX, 0);
    }

    public Map<Long, Long> getHutlonAdminTime() {
        // Walks the keys that takeAllKeys returns on every call, so the cost grows with the size
        // of the store.
        Set<String> keys = mSharedPrfHelper.takeAllKeys();
        Map<Long, Long> adminTime = new HashMap<Long, Long>();

        for (String key : keys) {
            try {
                if (key.startsWith(KEY_HUTLON_ADMIN_TIME)) {
                    long time = mSharedPrfHelper.take(key, 0L);
                    if (time != 0L) {
                        // replaceAll strips the prefix and leaves the handle. For example,
                        // "hutlon_time_77" holding 1500 becomes the entry 77 -> 1500. A stored 0
                        // is skipped as empty.
                        long handle = Long.valueOf(key.replaceAll(KEY_HUTLON_ADMIN_TIME, ""));
                        adminTime.put(handle, time);
                    }
                }
            } catch (Exception e) {
                // A suffix that is not a number makes Long.valueOf throw NumberFormatException.
                // The exception is logged and only that key is skipped, so the scan goes on.
                e.printStackTrace();
            }
        }
        return adminTime;
    }

    public Map<Long, String> getHutlonAdminPwd() {
        Set<String> keys = mSharedPrfHelper.takeAllKeys();
        Map<Long, String> adminPwd = new HashMap<Long, String>();

        for (String key : keys) {
            try {
                if (key.startsWith(KEY_HUTLON_ADMIN_PWD)) {
                    String pwd = mSharedPrfHelper.take(key, "");
                    if (!TextUtils.isEmpty(pwd)) {
                        long handle = Long.valueOf(key.replaceAll(KEY_HUTLON_ADMIN_PWD, ""));
                        // Passwords go into the map as stored, without the Base64 decoding that
                        // getHmLockPwd applies.
                        adminPwd.put(handle, pwd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adminPwd;
    }

    public int getTempUnit() {
        int unit = mSharedPrfHelper.take(KEY_TEMP_UNIT, 0);
        // Returned once and then removed when it differs from 0.
        if (unit != 0) {
            mSharedPrfHelper.remove(KEY_TEMP_UNIT);
        }
        return unit;
    }

    public boolean isMainGuideSlide() {
        boolean slid = mSharedPrfHelper.take(KEY_GUIDE_SLID, false);
        // A true value is returned once and removed, so the next call returns false.
        if (slid) {
            mSharedPrfHelper.remove(KEY_GUIDE_SLID);
        }
        return slid;
    }

    /**
     * 启动引导页面版本号的判断
     */
    public boolean isShowSplashGuide() {
        String ver = mSharedPrfHelper.take(KEY_SHOW_GUIDE, "");
        // A stored version string makes this return false once and removes the string, so the
        // following call returns true. With nothing stored, it returns true.
        if (!TextUtils.isEmpty(ver)) {
            mSharedPrfHelper.remove(KEY_SHOW_GUIDE);
            return false;
        }
        return true;
    }

    public boolean isDetectEnable() {
        return mSharedPrfHelper.take(KEY_DETECT_ENABLE, false);
    }

    public boolean isDailyTipEnable() {
        // The daily tip, org-name notification, sound and vibrate flags default to true. The other
        // flags in this group default to false.
        return mSharedPrfHelper.take(KEY_DAILY_TIP_ENABLE, true);
    }

    public boolean isOrgNameNotifyEnable() {
        return mSharedPrfHelper.take(KEY_NOTIFY_ORG_NAME_ENABLE, true);
    }

    public boolean isOrgNameEnable() {
        return mSharedPrfHelper.take(KEY_ORG_NAME_ENABLE, false);
    }

    public boolean isSoundEnable() {
        return mSharedPrfHelper.take(KEY_SOUND_ENABLE, true);
    }

    public boolean isVibrateEnable() {
        return mSharedPrfHelper.take(KEY_VIBRATE_ENABLE, true);
    }

    public boolean isHomeServerFirst() {
        return mSharedPrfHelper.take(KEY_HOME_SERVER_FIRST, false);
    }

    /**
     * 历史记录最长保存时间，默认为90
     */
    public int getHisStoreTerm(){
        // Returns 90 when no term is saved. This key is separate from AppConfigHelper's history
        // term key.
        return mSharedPrfHelper.take(KEY_HISTORY_STORE_TERM, 90);
    }

    /**
     * 获取汉慕三代锁记录的密码
     * @return <设备唯一ID,由Base64字符串解码后的密码>
     */
    public Map<Long, String> getHmLockPwd(){
        Set<String> keys = mSharedPrfHelper.takeAllKeys();
        Map<Long, String> adminPwd = new HashMap<Long, String>();
        for (String key : keys) {
            try {
                if (key.startsWith(KEY_HM_LOCK_PWD)) {
                    String pwd = mSharedPrfHelper.take(key, "");
                    if (!TextUtils.isEmpty(pwd)) {
                        long handle = Long.valueOf(key.replaceAll(KEY_HM_LOCK_PWD, ""));
                        // Stored values are Base64 text, so the key "hm_lock_rem_pwd_5" holding
                        // "MTIz" puts 5 -> "123" in the map. Invalid Base64 makes decode throw
                        // IllegalArgumentException, which the catch below logs, and that entry is
                        // dropped.
                        adminPwd.put(handle, new String(Base64.decode(pwd, Base64.DEFAULT)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adminPwd;
    }

    /**
     * 获取语音助手开启状态
     */
    public boolean isSpeechWakeUp() {
        return mSharedPrfHelper.take(KEY_SPEECH_WAKE_UP, false);
    }

    /**
     * 获取语音助手开关的显示状态
     */
    public boolean isSpeechWakeUpRemind() {
        // Defaults to true, unlike isSpeechWakeUp, which defaults to false.
        return mSharedPrfHelper.take(KEY_SPEECH_WAKE_UP_REMIND, true);
    }

}
