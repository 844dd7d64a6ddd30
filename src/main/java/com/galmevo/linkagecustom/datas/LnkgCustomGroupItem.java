/*
 * Stored group entry that names config keys, plus the test for unknown JSON keys in it. A key
 * counts as unknown when it is none of name, configs and prime_config and
 * LnkgCustomManifest.isCompatibilityKey does not allow it. LnkgCustomGroup uses containUnknownKey
 * to drop such entries from incoming JSON.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomGroupItem {
    public String name;
    public ArrayList<String> configs;
    public ArrayList<String> prime_config;

    enum JsonKey {
        NAME, CONFIGS, PRIME_CONFIG
    }

    /**
     * The index of each name equals its enum ordinal, which getKeyString relies on.
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (JsonKey key : JsonKey.values()) {
            final String tName = key.toString();
            keys.add(tName.toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    private static ArrayList<String> jsonkeys = initKeys();

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key) && !LnkgCustomManifest.isCompatibilityKey(key);
    }

    /**
     * 是否含有未知字段
     */
    public static boolean containUnknownKey(JSONObject jsonObject) {
        // A null object counts as having no unknown key, so callers keep it.
        if (null == jsonObject) {
            return false;
        }
        Set<String> keySet = jsonObject.keySet();
        if (null != keySet) {
            for (String key : keySet) {
                if (LnkgCustomGroupItem.isUnknownKey(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
