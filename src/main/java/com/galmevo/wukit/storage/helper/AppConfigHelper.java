/*
 * Keeps app-wide settings in the preference store named "config_app", reached through one lazily
 * created instance. Each getter passes to take a fixed key, or a key prefix joined with a device
 * handle or SSID, together with the value to return when nothing is stored. Each setter passes the
 * same key to save. The admin password pair is the only one that changes the data, Base64-encoding
 * it on save and decoding it on read; all other values are stored as given.
 */
package com.galmevo.wukit.storage.helper;

import android.util.Base64;

/**
 * 配置帮助类，建议使用该类进行配置操作
 *
 */
public class AppConfigHelper extends AbsConfigHelper {
    private static final String CONFIG_APP_NAME = "config_app";

    /**
     * Prefix key: the device handle is appended, so handle 1024 gives "sp_view.key.admin_pwd_1024"
     * and each device gets its own entry. The gateway SSID and password prefixes below work the
     * same way.
     */
    private static final String KEY_DEV_ADMIN_PWD = "sp_view.key.admin_pwd_";

    private static final String KEY_PRAISE_VERSION_CODE = "sp_view.key.version_code";
    private static final String KEY_PRAISE_LAUNCH_COUNT = "sp_view.key.launch_count";
    private static final String KEY_PRAISE_IGNORE_SHOW  = "sp_view.key.ignore_show";

    /**
     * Joined with the network SSID rather than a handle, so SSID "home" maps to
     * "sp_view.key.scg_pwd_home".
     */
    private static final String KEY_SMARTCONFIG_PWD_SSID = "sp_view.key.scg_pwd_";
    private static final String KEY_SMARTCONFIG_PWD_VISIBLE = "sp_view.key.scg_pwd_visible";
    private static final String KEY_SMARTCONFIG_PWD_REMEMBER = "sp_view.key.scg_pwd_remember";

    private static final String KEY_DEV_LIST_TYPE = "sp_view.key.dev_list_type";
    //% 历史记录保存的时间
    private static final String KEY_HISTORY_RECORD_TERM = "sp_view.key.hisrecd_term";

    private static final String KEY_APP_TYPE = "sp_config.app_type";
    private static final String KEY_ADVERTISEMENT_ID = "sp_config.ad_id";
    private static final String KEY_IS_LNKG_APP = "sp_config.support.lnkg";// 是否是联动应用

    private static final String KEY_SUPPORT_LNKG_SIMPLE = "k.support.lnkg.simple";// %< 联控精简模式
    private static final String KEY_LNKG_MODULE_SIMPLE = "k.lnkg.module.simple";// %< 联控界面精简选择开关

    private static final String KEY_SUPPORT_SPEECH_CTRL = "key.speech_ctrl";// %< 讯飞语音模块开关
    private static final String KEY_SUPPORT_SHORT_MESSAGE = "k.support.sms";// %< 短信息模块开关
    // 是否已勾选同意政策
    private static final String KEY_SHOW_POLICY_CONFIRM = "k.policy.confirmed";

    private static final String KEY_WK_RC_FLOAT_SHOW = "sp_view.key.wk_rc_float_show";

    /* 子设备网关认证的信息 */
    /* Config的密码 */
    private static final String KEY_GW_PWD = "sp_view.key.gw_pwd_";
    /* Config的ssid */
    private static final String KEY_GW_SSID = "sp_view.key.gw_ssid_";

    private static final String KEY_CHILD_LOCK_SUPPORT = "ap_child_lock_sup";    // 子锁支持
    private static final String KEY_AC_RC_SUPPORT = "ap_ac_rc_sup";             // 空调伴侣支持

    /**
     * Volatile, so a thread that sees a non-null reference also sees a fully constructed helper
     * under the double-checked locking below.
     */
    private static volatile AppConfigHelper sInstance = null;
    private AppConfigHelper() {
        super(CONFIG_APP_NAME);
    }

    /**
     * Creates the helper on the first call. If the app context is not set yet, the constructor
     * throws and the field stays null, so a later call tries again.
     */
    public static AppConfigHelper getInstance(){
        if (sInstance == null) {
            synchronized (AppConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppConfigHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 是否支持子锁
     */
    public boolean getChildLockSupport() {
        // Defaults to true: the feature counts as supported until false has been saved.
        // getAcRcSupport follows the same rule.
        return mSharedPrfHelper.take(KEY_CHILD_LOCK_SUPPORT, true);
    }

    public void setChildLockSupport(boolean support) {
        mSharedPrfHelper.save(KEY_CHILD_LOCK_SUPPORT, support);
    }

    /**
     * 是否支持空调伴侣
     */
    public boolean getAcRcSupport() {
        return mSharedPrfHelper.take(KEY_AC_RC_SUPPORT, true);
    }

    public void setAcRcSupport(boolean support) {
        mSharedPrfHelper.save(KEY_AC_RC_SUPPORT, support);
    }

    /**
     * 获取网关的ssid
     * @param dev_handle 设备唯一ID
     */
    public String getGw4GSSID(long dev_handle){
        // Returns an empty string for a handle with no saved SSID. setGw4GSSID writes to the same
        // composed key.
        return mSharedPrfHelper.take(KEY_GW_SSID + dev_handle, "");
    }

    public void setGw4GSSID(long dev_handle, String gw_ssid){
        mSharedPrfHelper.save(KEY_GW_SSID + dev_handle, gw_ssid);
    }

    /**
     * 获取网关的密码
     * @param dev_handle 设备唯一ID
     */
    public String getGw4GPwd(long dev_handle){
        return mSharedPrfHelper.take(KEY_GW_PWD + dev_handle, "");
    }

    public void setGw4GPwd(long dev_handle, String gw_pwd){
        mSharedPrfHelper.save(KEY_GW_PWD + dev_handle, gw_pwd);
    }

    public boolean isLnkgApp(){
        return mSharedPrfHelper.take(KEY_IS_LNKG_APP, false);
    }

    /**
     * 设置当前App是联动应用
     */
    public void setLnkgApp(){
        // Only ever writes true, and no method here stores false for this key. Once set, isLnkgApp
        // keeps returning true unless the store is cleared, for example by releaseAll.
        mSharedPrfHelper.save(KEY_IS_LNKG_APP, true);
    }

    public void setPraiseVersionCode(int code) {
        mSharedPrfHelper.save(KEY_PRAISE_VERSION_CODE, code);
    }

    public int getPraiseVersionCode() {
        // Returns 0 when no version code has been saved. The launch count getter below uses the
        // same default.
        return mSharedPrfHelper.take(KEY_PRAISE_VERSION_CODE, 0);
    }

    public void setPraiseLaunchCount(int code) {
        mSharedPrfHelper.save(KEY_PRAISE_LAUNCH_COUNT, code);
    }

    public int getPraiseLaunchCount() {
        return mSharedPrfHelper.take(KEY_PRAISE_LAUNCH_COUNT, 0);
    }

    public void setPraiseIgnoreShow(boolean code) {
        mSharedPrfHelper.save(KEY_PRAISE_IGNORE_SHOW, code);
    }

    public boolean isPraiseIgnoreShow() {
        return mSharedPrfHelper.take(KEY_PRAISE_IGNORE_SHOW, false);
    }

    /**
     *  获取设备管理系统密码
     * @param dev_handle 设备唯一ID
     * @return 返回由存储的Base64字符串解码后的密码
     */
    public String getDevAdminPwd(long dev_handle){
        String pwd = mSharedPrfHelper.take(KEY_DEV_ADMIN_PWD + dev_handle, "");
        // Reverses setDevAdminPwd: the stored Base64 text is decoded back to bytes, which are
        // turned into a String with the platform charset.
        return new String(Base64.decode(pwd.getBytes() , Base64.DEFAULT));
    }

    /**
     *  保存设备管理系统密码
     * @param dev_handle 设备唯一ID
     * @param admin_pwd 密码，以Base64字符串保存
     */
    public void setDevAdminPwd(long dev_handle, String admin_pwd){
        // Stores Base64 text of the password's bytes. For example, "abc" is saved as "YWJj"
        // followed by the line break that Base64.DEFAULT appends; decoding ignores that line
        // break.
        mSharedPrfHelper.save(KEY_DEV_ADMIN_PWD + dev_handle,
                              new String(Base64.encode(admin_pwd.getBytes(), Base64.DEFAULT)));
    }



    /** 获取smartconfig密码*/
    public String getSmartConfigPwdSSID(String ssid) {
        // Returns an empty string for an SSID with no remembered password.
        return mSharedPrfHelper.take(KEY_SMARTCONFIG_PWD_SSID + ssid, "");
    }

    /** 获取smartconfig密码可见性*/
    public boolean getSmartConfigPwdVisible() {
        // Both smartconfig flags, visibility and remember, default to true until a value is saved.
        return mSharedPrfHelper.take(KEY_SMARTCONFIG_PWD_VISIBLE, true);
    }

    /** 获取smartconfig下次是否记住*/
    public boolean getSmartConfigPwdRemember() {
        return mSharedPrfHelper.take(KEY_SMARTCONFIG_PWD_REMEMBER, true);
    }

    /** 设置smartconfig密码*/
    public void setSmartConfigPwdSSID(String ssid, String pwd) {
        mSharedPrfHelper.save(KEY_SMARTCONFIG_PWD_SSID + ssid, pwd);
    }

    /** 设置smartconfig密码可见性*/
    public void setSmartConfigPwdVisible(boolean visible) {
        mSharedPrfHelper.save(KEY_SMARTCONFIG_PWD_VISIBLE, visible);
    }

    /** 设置smartconfig下次是否记住*/
    public void setSmartConfigPwdRemember(boolean remember) {
        mSharedPrfHelper.save(KEY_SMARTCONFIG_PWD_REMEMBER, remember);
    }

    /**
     * 保存设备列表的类型,使用同一列表用 0,设备与场景分开用 1
     * 默认使用同一列表
     */
    public void setDevListType(int list_type){
        mSharedPrfHelper.save(KEY_DEV_LIST_TYPE, list_type);
    }

    /**
     * 获取设备列表的类型
     * 返回默认使用同一列表
     */
    public int getDevListType(){
        return mSharedPrfHelper.take(KEY_DEV_LIST_TYPE, 0);
    }

    /**
     * 设置历史记录保存时间
     */
    public void setHistoryRecordTerm(int term){
        mSharedPrfHelper.save(KEY_HISTORY_RECORD_TERM, term);
    }

    /**
     * 获取历史记录保存时间
     * 默认保存三个月
     */
    public int getHistoryRecordTerm(){
        // Returns 90 when no term has been saved.
        return mSharedPrfHelper.take(KEY_HISTORY_RECORD_TERM, 90);
    }

    public String getAppType(){
        // Falls back to "808" when no app type has been saved.
        return mSharedPrfHelper.take(KEY_APP_TYPE, "808");
    }

    public void setAppType(String app_type){
        mSharedPrfHelper.save(KEY_APP_TYPE, app_type);
    }

    public void setAdvertisementId(String app_ad_id){
        mSharedPrfHelper.save(KEY_ADVERTISEMENT_ID, app_ad_id);
    }

    public String getAdvertisementId(){
        return mSharedPrfHelper.take(KEY_ADVERTISEMENT_ID, "");
    }

    public boolean isSupportLnkgLite() {
        return mSharedPrfHelper.take(KEY_SUPPORT_LNKG_SIMPLE, false);
    }

    public void setSupportLnkgLite(boolean support) {
        mSharedPrfHelper.save(KEY_SUPPORT_LNKG_SIMPLE, support);
    }

    /**
     * 获取联动精简版本切换开关
     */
    public boolean isLnkgModuleSimple() {
        return mSharedPrfHelper.take(KEY_LNKG_MODULE_SIMPLE, false);
    }

    /**
     * 设置联动精简版本切换开关
     */
    public void setLnkgModuleSimple(boolean simple) {
        mSharedPrfHelper.save(KEY_LNKG_MODULE_SIMPLE, simple);
    }



    /**
     * 是否支持短信息模块
     */
    public boolean isSupportSMS() {
        return mSharedPrfHelper.take(KEY_SUPPORT_SHORT_MESSAGE, false);
    }

    public void setSupportSMS(boolean support){
        mSharedPrfHelper.save(KEY_SUPPORT_SHORT_MESSAGE, support);
    }

    /**
     * 是否支持讯飞语音模块
     */
    public boolean isSupportSpeech() {
        return mSharedPrfHelper.take(KEY_SUPPORT_SPEECH_CTRL, false);
    }

    public void setSupportSpeech(){
        // Like setLnkgApp, this only ever stores true. isSupportSpeech reads the key with a false
        // default.
        mSharedPrfHelper.save(KEY_SUPPORT_SPEECH_CTRL, true);
    }

    /**
     * 是否已经勾选同意政策
     */
    public boolean hasConfirmPolicy() {
        return mSharedPrfHelper.take(KEY_SHOW_POLICY_CONFIRM, false);
    }

    public void setPolicyConfirm(boolean confirm) {
        mSharedPrfHelper.save(KEY_SHOW_POLICY_CONFIRM, confirm);
    }

    /**
     * 保存微控浮窗显示标记
     * @param showing 是否显示
     */
    public void setShowFloatTip(boolean showing){
        mSharedPrfHelper.save(KEY_WK_RC_FLOAT_SHOW, showing);
    }

    /**
     * 获取微控浮窗显示标记
     */
    public boolean isShowFloatTip(){
        // Returns false until setShowFloatTip(true) has been called.
        return mSharedPrfHelper.take(KEY_WK_RC_FLOAT_SHOW, false);
    }
}
