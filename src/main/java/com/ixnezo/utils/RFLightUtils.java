/*
 * Stores one integer lamp type per device key in a private SharedPreferences file, under "key_"
 * plus the key. setRFLight either fills a RFLightState whose lamp_type is 0 from the stored value,
 * or records its non-zero type, so 0 acts as the unknown type both in the state and as the read
 * default.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixnezo.clib.RFLightState;
import com.galmevo.airplug.CLibApplication;

public class RFLightUtils {

    private static final String PREF_RF_LIGHT_UTILS = "com.dev.rf.light";
    private static final String PREF_RF_KEY = "key_";

    private static RFLightUtils instance;
    private SharedPreferences pref;

    private RFLightUtils(Context context) {
        pref = context.getSharedPreferences(PREF_RF_LIGHT_UTILS,
                Context.MODE_PRIVATE);
    }

    /**
     * Created lazily from the application context on the first call.
     */
    public static RFLightUtils getInstance() {
        if (instance == null) {
            synchronized (RFLightUtils.class) {
                if (instance == null) {
                    instance = new RFLightUtils(CLibApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * 读取key对应的值
     *
     * @param key key
     * @return 值
     */
    public int getIntValue(long key) {
        // Returns 0 when nothing was stored for the key.
        return pref.getInt(PREF_RF_KEY + key, 0);
    }

    /**
     * 把key-value 写入本地
     *
     * @param key   key
     * @param value 值
     * @return true 写入成功
     */
    public boolean setIntValue(long key, int value) {
        // commit writes synchronously and returns whether the write succeeded.
        return pref.edit().putInt(PREF_RF_KEY + key, value).commit();
    }

    /**
     * 设置RFLightState的值，如果没有类型，从本地获取类型
     */
    public void setRFLight(long key, @NonNull RFLightState rfLightState) {
        // resetValues is called only when a stored non-zero type was found and copied into the
        // state.
        if (rfLightState.lamp_type == 0) {
            int type = getIntValue(key);
            rfLightState.lamp_type = type;
            if (rfLightState.lamp_type != 0) {
                rfLightState.resetValues();
            }
        } else {
            // Remembered so later states for the same key that arrive with type 0 can be filled
            // in.
            setIntValue(key, rfLightState.lamp_type);
        }
    }

}
