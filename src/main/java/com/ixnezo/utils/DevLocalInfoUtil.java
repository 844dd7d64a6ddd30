/*
 * Stores per-device values in the "dev_local_info" SharedPreferences; each key is a prefix plus
 * the serial number, so sn 1234 gives "type_1234", "ext_type_1234" and "la_1234".
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.clib.DevInfo;

/**
 * 本地记住的设备信息: 按序列号保存设备类型和是否支持本地联动。
 */
public class DevLocalInfoUtil {
    private static final String PREF_NAME = "dev_local_info";
    private static final String KEY_TYPE = "type_";
    private static final String KEY_EXT_TYPE = "ext_type_";
    private static final String KEY_LA = "la_";

    private static DevLocalInfoUtil sInstance;
    private final SharedPreferences mPref;

    private DevLocalInfoUtil(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DevLocalInfoUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DevLocalInfoUtil(context);
        }
        return sInstance;
    }

    /**
     * Uses the application context from CLibApplication, so callers need no context of their own.
     */
    public static DevLocalInfoUtil getInstance() {
        return getInstance(CLibApplication.getAppContext());
    }

    public void setDevType(long sn, int devType, int extType) {
        // apply() writes asynchronously; both values go in one edit, so they are committed
        // together.
        mPref.edit().putInt(KEY_TYPE + sn, devType).putInt(KEY_EXT_TYPE + sn, extType).apply();
    }

    public void setDevType(DevInfo dev) {
        if (dev != null) {
            // The device type is stored from sub_type.
            setDevType(dev.sn, dev.sub_type, dev.ext_type);
        }
    }

    /** 记下设备当前是否支持本地联动 */
    public void setDevIsSupportLa(DevInfo dev) {
        if (dev != null) {
            // Stores the current answer of isSupportLa and overwrites any earlier record for that
            // serial.
            mPref.edit().putBoolean(KEY_LA + dev.sn, dev.isSupportLa()).apply();
        }
    }

    /** 记下的设备是否支持本地联动, 没有记录时为false */
    public boolean getDevIsSupportLa(DevInfo dev) {
        return dev != null && mPref.getBoolean(KEY_LA + dev.sn, false);
    }
}
