/*
 * Holds one configuration entry of a rule device, a name plus the value inherited from
 * LnkgCustomMutexItem, with a key check used during rule validation and a constructor that builds
 * the entry from its editable export form.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomRuleConfigItem extends LnkgCustomMutexItem {
    public String config_name;

    /**
     * Returns true when any key is neither set_value, config_name nor a manifest compatibility
     * key; a null object or manifest returns false, so nothing is reported as unknown.
     */
    public static boolean containUnknownKey(JSONObject valueObj, LnkgCustomManifest mainfest) {
        boolean ret = false;
        if (valueObj == null || mainfest == null) {
            return ret;
        }
        Set<String> keySet = valueObj.keySet();
        if (keySet == null) {
            return ret;
        }
        for (String key : keySet) {
            if (isUnknownKey(key) && !mainfest.compatibilityKey(key)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    //---------------------------------------------------------
    enum JsonKey {
        /**
         * 功能项值
         */
        SET_VALUE,
        /**
         * 功能项名
         */
        CONFIG_NAME
    }

    //---------------------------------------------------------
    private static ArrayList<String> jsonkeys = initKeys();

    static String getKeyString(LnkgCustomRuleConfigItem.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> values = new ArrayList<>();
        LnkgCustomRuleConfigItem.JsonKey[] keys = LnkgCustomRuleConfigItem.JsonKey.values();
        for (LnkgCustomRuleConfigItem.JsonKey key : keys) {
            values.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return values;
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    //---------------------------------------------------------

    public LnkgCustomRuleConfigItem() {
    }

    public LnkgCustomRuleConfigItem(LnkgCustomRuleConfigItemExport configItemExport) {
        this.config_name = configItemExport.config_name.config_name;
        // Takes a copy of the value in which time lists of timer configs are converted from local
        // time to UTC.
        this.set_value = configItemExport.getConvertConfigValue();
    }
}
