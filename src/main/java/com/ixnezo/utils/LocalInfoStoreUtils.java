/*
 * Singleton wrapper around one private SharedPreferences file that pairs typed restore (read with
 * a default) and store (write) methods. Each store call opens its own editor, writes one key and
 * commits synchronously, returning whether the write succeeded.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.galmevo.airplug.CLibApplication;

import java.util.Set;

/**
 * 本地信息存储类，保存APP本地信息
 *
 */
public class LocalInfoStoreUtils {
    private static volatile LocalInfoStoreUtils instance;

    /**
     * Name of the preference file; changing it opens a different, empty file.
     */
    private static String LOCAL_INFO_STORE_KEY = "com.utils.LocalInfoStoreUtils";

    private SharedPreferences sPreferences;

    /**
     * 打开本地存储
     */
    private LocalInfoStoreUtils(Context context) {
        sPreferences = context.getSharedPreferences(LOCAL_INFO_STORE_KEY, Context.MODE_PRIVATE);
    }

    public static LocalInfoStoreUtils getInstance() {
        // Uses the application context supplied by CLibApplication.
        return getInstance(CLibApplication.getAppContext());
    }

    /**
     * SDK中获取唯一实例，需要Context参数
     */
    public static LocalInfoStoreUtils getInstance(Context context) {
        // Double-checked locking on a volatile field: only the first caller's context is used, and
        // later context arguments are ignored.
        if (null == instance) {
            synchronized (LocalInfoStoreUtils.class) {
                if (null == instance) {
                    // The application context is kept, so the passed context is not held by the
                    // singleton.
                    instance = new LocalInfoStoreUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取本地存储实例
     */
    @NonNull
    public SharedPreferences getLocalInfoStoreInstance() {
        return sPreferences;
    }

    /**
     * defValue is returned when the key has not been stored.
     */
    public boolean restoreBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public int restoreInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public Set<String> restoreSet(String key, Set<String> defValue) {
        return sPreferences.getStringSet(key, defValue);
    }

    public String restoreString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public boolean storeBoolean(String key, boolean value) {
        // commit blocks until written and returns false when the write fails.
        return sPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean storeInt(String key, int value) {
        return sPreferences.edit().putInt(key, value).commit();
    }

    public boolean storeSet(String key, Set<String> value) {
        return sPreferences.edit().putStringSet(key, value).commit();
    }

    public boolean storeString(String key, String value) {
        return sPreferences.edit().putString(key, value).commit();
    }
}
