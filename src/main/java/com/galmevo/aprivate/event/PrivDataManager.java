/*
 * Keeps the private module's user settings. A lazily created singleton caches the native misc info
 * (email, domain, username), mirrors the email into the inherited mSharedPrfHelper store, and
 * saves per-user verification-code timestamps and the last typed email under keys suffixed with
 * the username. Other methods forward email binding, verification and LAN-server calls to
 * PrivateModule's native functions and map their results through KitRs.clibRsMap. Until updateMisc
 * has run, username-keyed values use an empty suffix.
 */
package com.galmevo.aprivate.event;

import android.support.annotation.NonNull;

import com.galmevo.aprivate.PrivateModule;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.data.ClibLaServerInfo;
import com.galmevo.aprivate.data.ClibMiscInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class PrivDataManager extends AbsConfigHelper {

    /**
     * volatile makes the double-checked locking in getManager publish a fully built instance, so
     * two threads never each create one.
     */
    private static volatile PrivDataManager sManager;

    public static PrivDataManager getManager() {
        if (sManager == null) {
            synchronized (PrivDataManager.class) {
                if (sManager == null) {
                    sManager = new PrivDataManager();
                }
            }
        }
        return sManager;
    }


    /**
     * Null until updateMisc first runs; after that it is replaced wholesale, never merged.
     */
    private ClibMiscInfo mMiscInfo;
    private static final String CONFIG_FILE_NAME = "priv.wukit";
    private static final String KEY_EMAIL_LAST_GET_VERI_CODE_TIMESTAMP =
            "email_last_get_veri_code_timestamp";
    private static final String KEY_EMAIL_LAST_INPUT_NAME = "email_last_input_name";
    private static final String SHPR_KEY_LOCAL_EMAIL = "user_bind_email.priv.wukit";

    private PrivDataManager() {
        super(CONFIG_FILE_NAME);
    }

    public String getEmail() {
        // The stored value is read on every call but used only when no misc info is cached; once
        // mMiscInfo exists, its mEmail wins even when null.
        String donot = mSharedPrfHelper.take(SHPR_KEY_LOCAL_EMAIL, "");
        return mMiscInfo != null ? mMiscInfo.mEmail : donot;
    }

    public String getDoName() {
        if (mMiscInfo == null) {
            // updateMisc always assigns mMiscInfo, so after this call the result is the natively
            // filled domain name, which can still be null.
            updateMisc();
        }
        return mMiscInfo == null ? null : mMiscInfo.mDoname;
    }

    private String getUserName() {
        // With no misc info the key suffix is empty, e.g. "email_last_input_name_"; a null
        // mUsername is concatenated by callers as the text "null".
        return mMiscInfo == null ? "" : mMiscInfo.mUsername;
    }

    public int getEmailLastGetVerCodeTimestamp() {
        String key = KEY_EMAIL_LAST_GET_VERI_CODE_TIMESTAMP + "_" + getUserName();
        return mSharedPrfHelper.take(key, 0);
    }

    @NonNull
    public String getEmailLastInputName() {
        String key = KEY_EMAIL_LAST_INPUT_NAME + "_" + getUserName();
        return mSharedPrfHelper.take(key, "");
    }

    /**
     * 局域网服务器信息.
     */
    private ClibLaServerInfo mLaServerInfo = new ClibLaServerInfo();
    /**
     * 获取局域网服务器名称.
     * @return 局域网服务器名称
     */
    @NonNull
    public String getLaServerDoName() {
        // Each call refreshes mLaServerInfo in place from native code; the return code is only
        // logged, so on failure the previous values, initially a null name and IP 0, are returned.
        int ret = KitRs.clibRsMap(PrivateModule.jniUpdateLaServerInfo(
                JniUtil.toJniClassName(ClibLaServerInfo.class), mLaServerInfo));
        Log.Tools.d("update la server info = %s, ret = %d.", mLaServerInfo, ret);
        return SysUtils.Text.stringNotNull(mLaServerInfo.mServerName);
    }

    /**
     * 获取局域网服务器IP.
     *
     * @return IP地址
     */
    public int getLaServerIp() {
        int ret = KitRs.clibRsMap(PrivateModule.jniUpdateLaServerInfo(
                JniUtil.toJniClassName(ClibLaServerInfo.class), mLaServerInfo));
        Log.Tools.d("update la server info = %s, ret = %d.", mLaServerInfo, ret);
        return mLaServerInfo.mServerIp;
    }

    public boolean setEmailLastGetVerCodeTimestamp(int timestamp) {
        String key = KEY_EMAIL_LAST_GET_VERI_CODE_TIMESTAMP + "_" + getUserName();
        return mSharedPrfHelper.save(key, timestamp);
    }

    public boolean setEmailLastInputName(String name) {
        String key = KEY_EMAIL_LAST_INPUT_NAME + "_" + getUserName();
        return mSharedPrfHelper.save(key, name);
    }

    /**
     * 重设局域网服务器域名.
     *
     * @param doName 服务器域名
     * @return 返回0为成功
     */
    public int resetLaServerDoname(String doName) {
        int ret = PrivateModule.jniResetLaServerDoname(doName);

        return KitRs.clibRsMap(ret);
    }

    public int cleanUserEmail() {
        if (mMiscInfo != null) {
            // Clears both the cached and the stored email and always reports 0, so callers never
            // see a failure.
            mMiscInfo.mEmail = null;
        }
        mSharedPrfHelper.remove(SHPR_KEY_LOCAL_EMAIL);
        return 0;
    }

    public int unboundEmail() {
        return KitRs.clibRsMap(PrivateModule.jniUnboundUserInfo(ClibMiscInfo.MISC_TYPE_EMAIL));
    }

    int queryUserEmail() {
        return KitRs.clibRsMap(PrivateModule.jniUserBoundInfoQuery(ClibMiscInfo.MISC_TYPE_EMAIL));
    }

    public int requestBoundEmailVcode(String email) {
        // LanguageMap yields the Chinese code only for LANG_ZH and the English code for every
        // other language.
        byte lang = ClibMiscInfo.LanguageMap(ShareData.sLanguageManager.getCurLanguage());
        String name = ThemeManager.getString(R.string.app_name);
        int ret = PrivateModule.jniUserBoundVcodeRequest(ClibMiscInfo.MISC_TYPE_EMAIL, lang, name, email);
        return KitRs.clibRsMap(ret);
    }

    int updateMisc() {
        ClibMiscInfo clibMiscInfo = new ClibMiscInfo();
        // The cache and the stored email are updated from clibMiscInfo whatever ret is, and ret is
        // returned without the clibRsMap mapping the other calls apply.
        int ret = PrivateModule.jniGetMiscInfo(JniUtil.toJniClassName(ClibMiscInfo.class), clibMiscInfo);
        if (clibMiscInfo.mEmail != null) {
            mSharedPrfHelper.save(SHPR_KEY_LOCAL_EMAIL, clibMiscInfo.mEmail);
        } else {
            mSharedPrfHelper.remove(SHPR_KEY_LOCAL_EMAIL);
        }
        mMiscInfo = clibMiscInfo;
        return ret;
    }

    public int validateEmailVcode(int code) {
        int ret = PrivateModule.jniUserBoundVcodeValidate(code);
        return KitRs.clibRsMap(ret);
    }
}
