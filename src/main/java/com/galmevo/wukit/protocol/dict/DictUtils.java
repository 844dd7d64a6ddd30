/*
 * Builds a default dictionary key from a handle, for example handle 42 gives "42_key_name".
 */
package com.galmevo.wukit.protocol.dict;

public class DictUtils {
    private static final String KEY_NAME = "key_name";

    /**
     * 获取默认key
     */
    public static String getDefaultKey(long handle) {
        return String.valueOf(handle) + "_" + KEY_NAME;
    }
}
