/*
 * Keeps, for each lock serial number, the admin password and the time it was saved, in the store
 * inherited as mSharedPrfHelper. HtlLockHelper reads these values to prefill its login dialog and
 * saves or removes them after a login.
 */
package com.galmevo.htllock.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

public final class HtlLockConfigHelper extends AbsConfigHelper {
    private static final String CONFIG_HTL_LOCK_NAME = "config_htl_lock";

    /**
     * Each key is this prefix followed by the decimal serial, so sn 1234 maps to
     * "hlck.key.pwd_text_1234"; save, take and remove must build the key the same way to reach the
     * same entry.
     */
    private static final String KEY_PWD_TEXT = "hlck.key.pwd_text_";
    private static final String KEY_PWD_TIME = "hlck.key.pwd_time_";

    private static volatile HtlLockConfigHelper sInstance = null;

    private HtlLockConfigHelper() {
        super(CONFIG_HTL_LOCK_NAME);
    }

    public static HtlLockConfigHelper getInstance() {
        // This check runs on every call, even after the instance exists, so the method throws
        // whenever the app context is unset.
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("the app context is null," +
                    "in create AppConfigHelper");
        }
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to other threads, and the second null test stops two threads from each building
        // one.
        if (sInstance == null) {
            synchronized (HtlLockConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new HtlLockConfigHelper();
                }
            }
        }
        return sInstance;
    }

    public boolean removeAdminPwd(long sn) {
        return mSharedPrfHelper.remove(KEY_PWD_TEXT + sn);
    }

    public boolean removeAdminTime(long sn) {
        return mSharedPrfHelper.remove(KEY_PWD_TIME + sn);
    }

    public boolean saveAdminPwd(long sn, String pwd) {
        return mSharedPrfHelper.save(KEY_PWD_TEXT + sn, pwd);
    }

    public boolean saveAdminTime(long sn, long times) {
        return mSharedPrfHelper.save(KEY_PWD_TIME + sn, times);
    }

    /**
     * 获取保存的管理员密码，默认值：""
     *
     * @param sn 设备sn
     * @return 保存的管理员密码
     */
    public String takeAdminPwd(long sn) {
        return mSharedPrfHelper.take(KEY_PWD_TEXT + sn, "");
    }

    /**
     * 获取保存的管理员密码保存时间，默认值：0
     *
     * @param sn 设备sn
     * @return 管理员密码的保存时间
     */
    public long takeAdminTime(long sn) {
        return mSharedPrfHelper.take(KEY_PWD_TIME + sn, 0L);
    }

}
