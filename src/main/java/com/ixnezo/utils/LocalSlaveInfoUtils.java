/*
 * Remembers a flag for each sub-device serial number in a private preferences file; a serial
 * counts as marked only while its key exists.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * 本地保存的子设备信息: 被用户删除(失效)的子设备sn, 网关再上报时不再显示。
 */
public class LocalSlaveInfoUtils {
    private static final String PREF_NAME = "local_slave_info";
    private static final String KEY_INVALID = "invalid_";

    private final SharedPreferences mPref;

    public LocalSlaveInfoUtils() {
        mPref = CLibApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setSlaveInvalid(long sn, boolean invalid) {
        if (invalid) {
            // Clearing removes the key instead of storing false, so the file holds entries only
            // for marked serials, e.g. key "invalid_1234"; apply() writes in the background.
            mPref.edit().putBoolean(KEY_INVALID + sn, true).apply();
        } else {
            mPref.edit().remove(KEY_INVALID + sn).apply();
        }
    }

    public boolean isSlaveInvalid(long sn) {
        return mPref.getBoolean(KEY_INVALID + sn, false);
    }
}
