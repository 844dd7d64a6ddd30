/*
 * Reads and writes user settings in a key-value store named config_user, through the
 * mSharedPrfHelper inherited from AbsConfigHelper. Each getter passes a fixed key and a default to
 * take, so a setting that was never saved yields that default, and each setter writes the same key
 * with save. The language is stored as an enum ordinal, permission flags use one key per
 * permission name, and an unset temperature unit is resolved from the current language. Callers
 * share one instance obtained through getInstance.
 */
package com.galmevo.wukit.storage.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager.LanguageId;

/**
 * 用户配置信息存取工具类
 */

public class UserConfigHelper extends AbsConfigHelper {
    /**
     * 默认App版本号
     */
    private static final String DEF_APP_VERSION = "0.0";
    /**
     * 用户配置名称
     */
    private static final String USER_CONFIG_NAME = "config_user";


    /**
     * 用户配置信息KEY
     */
    private static final String KEY_LANGUAGE         = "sp_user.key.language";
    private static final String KEY_VOICE            = "sp_user.key.voice";
    private static final String KEY_VIBRATE          = "sp_user.key.vibrate";
    private static final String KEY_TEMPERATURE      = "sp_user.key.temperature";
    private static final String KEY_NOTIFY_DAILY_ENABLE = "sp_user.key.daily";
    /**
     * These two keys lack the sp_user.key. prefix used by the others; changing any key string
     * leaves values saved under the old string unread.
     */
    private static final String KEY_DAILY_TIPS_IDX   = "daily_tips_idx";
    private static final String KEY_DAILY_TIPS_DAY_STR = "daily_tips_day_str";
    /**
     * Used as a prefix only; the permission name is appended, giving one boolean entry per
     * permission.
     */
    private static final String KEY_REQ_PERMIISON    = "sp_user.key.req_pm_";
    private static final String KEY_ORG_NAME_ENABLE  = "sp_user.key.org_name";
    private static final String KEY_NOTIFY_ORG_NAME  = "sp_user.key.notify_org_name";
    private static final String KEY_DETECT_SWITCH    = "sp_user.key.detect_switch";
    private static final String KEY_APP_VERSION      = "sp_user.key.app_version";


    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully constructed object.
     */
    private static volatile UserConfigHelper sInstance;

    private UserConfigHelper() {
        super(USER_CONFIG_NAME);
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronizing once the instance exists,
     * and the second check inside the lock stops two racing callers from each creating one.
     */
    public static UserConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (UserConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new UserConfigHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * 获取上一次记录的版本号
     */
    public String getAppVersion() {
        // Returns "0.0" until setAppVersion has stored a value.
        return mSharedPrfHelper.take(KEY_APP_VERSION, DEF_APP_VERSION);
    }

    /**
     * 获取每日提示日期
     */
    public String getDailyTipsDay() {
        // An empty string means no day has been saved yet.
        return mSharedPrfHelper.take(KEY_DAILY_TIPS_DAY_STR, "");
    }

    /**
     * 获取每日提示信息索引
     */
    public int getDailyTipsIdx() {
        return mSharedPrfHelper.take(KEY_DAILY_TIPS_IDX, 0);
    }

    /**
     * 探测开关
     */
    public boolean getDetectEnable() {
        return mSharedPrfHelper.take(KEY_DETECT_SWITCH, false);
    }

    /**
     * 获取语言配置信息
     */
    public LanguageId getLanguage() {
        // Unset reads default to the ordinal of LANG_MAX, so callers must handle that value;
        // reordering LanguageId changes what previously saved numbers map to.
        int ordinal = mSharedPrfHelper.take(KEY_LANGUAGE, LanguageId.LANG_MAX.ordinal());
        return LanguageId.values()[ordinal];

    }

    /**
     * 每日提示通知功能开关
     */
    public boolean getNotifyDailyEnable() {
        return mSharedPrfHelper.take(KEY_NOTIFY_DAILY_ENABLE, false);
    }

    /**
     * 通知栏显示组织名称开关
     */
    public boolean getNotifyOrgName() {
        return mSharedPrfHelper.take(KEY_NOTIFY_ORG_NAME, true);
    }

    /**
     * 组织名称开关
     */
    public boolean getOrgNameEnable() {
        return mSharedPrfHelper.take(KEY_ORG_NAME_ENABLE, false);
    }

    /**
     * 获取温度单位配置信息
     */
    public TempUnit getTempUnit() {
        // An unset value comes back as TEMP_UNIT_NONE and is replaced, without being saved, by
        // Celsius when the current language is Chinese and Fahrenheit otherwise, so the result
        // follows later language changes until a unit is stored.
        TempUnit tu = mSharedPrfHelper.take(KEY_TEMPERATURE, TempUnit.TEMP_UNIT_NONE);
        if (tu == TempUnit.TEMP_UNIT_NONE) {
            if (ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_ZH)) {
                tu = TempUnit.TEMP_UNIT_CEN;
            } else {
                tu = TempUnit.TEMP_UNIT_FAH;
            }
        }

        return tu;
    }

    /**
     * 获取震动开关状态
     */
    public boolean getVibrateEnable() {
        return mSharedPrfHelper.take(KEY_VIBRATE, true);
    }

    /**
     * 获取语音开关状态
     */
    public boolean getVoiceEnable() {
        return mSharedPrfHelper.take(KEY_VOICE, true);
    }

    /**
     * 是否已经请求过指定权限名称的权限
     *
     * @param permission 权限名称
     */
    public boolean hasReqPermission(String permission) {
        // For example, a permission name P is read from the key "sp_user.key.req_pm_" + P, and is
        // false until setHasReqPermission stores it.
        return mSharedPrfHelper.take(KEY_REQ_PERMIISON + permission, false);
    }

    /**
     * 记录App版本号
     */
    public void setAppVersion(String newVer) {
        mSharedPrfHelper.save(KEY_APP_VERSION, newVer);
    }

    /**
     * 保存每日提示日期
     */
    public boolean setDailyTipDay(String day) {
        // Returns whatever save reports, letting the caller detect a failed write; the void
        // setters discard it.
        return mSharedPrfHelper.save(KEY_DAILY_TIPS_DAY_STR, day);
    }

    /**
     * 保存每日提示信息索引
     */
    public boolean setDailyTipIdx(int idx) {
        return mSharedPrfHelper.save(KEY_DAILY_TIPS_IDX, idx);
    }

    /**
     * 探测开关
     */
    public void setDetectEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_DETECT_SWITCH, isEnable);
    }

    /**
     * 设置是否已经请求过指定的权限
     *
     * @param permission 权限名称
     * @param isGrant    是否已经请求过
     */
    public void setHasReqPermission(String permission, boolean isGrant) {
        mSharedPrfHelper.save(KEY_REQ_PERMIISON + permission, isGrant);
    }

    /**
     * 设置语言配置信息
     */
    public void setLanguage(LanguageId lang) {
        // Stores the ordinal rather than the name, matching the index lookup in getLanguage.
        mSharedPrfHelper.save(KEY_LANGUAGE, lang.ordinal());
    }

    /**
     * 每日提示通知功能开关
     */
    public void setNotifyDailyEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_NOTIFY_DAILY_ENABLE, isEnable);
    }

    /**
     * 通知栏显示组织名称开关
     */
    public void setNotifyOrgName(boolean isEnable) {
        mSharedPrfHelper.save(KEY_NOTIFY_ORG_NAME, isEnable);
    }

    /**
     * 组织名称开关
     */
    public void setOrgNameEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_ORG_NAME_ENABLE, isEnable);
    }

    /**
     * 设置温度单位配置信息
     */
    public void setTempUnit(TempUnit unit) {
        // Saving TEMP_UNIT_NONE restores the language-based choice in getTempUnit.
        mSharedPrfHelper.save(KEY_TEMPERATURE, unit);
    }

    /**
     * 设置震动开关状态
     */
    public void setVibrateEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_VIBRATE, isEnable);
    }

    /**
     * 设置语音开关状态
     */
    public void setVoiceEnable(boolean isEnable) {
        mSharedPrfHelper.save(KEY_VOICE, isEnable);
    }

    /**
     * TEMP_UNIT_NONE marks "not chosen" and is never returned by getTempUnit.
     */
    public enum TempUnit {
        TEMP_UNIT_NONE,
        TEMP_UNIT_CEN,
        TEMP_UNIT_FAH,
    }
}
