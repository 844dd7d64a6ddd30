/*
 * Stored if/then grouping of a rule, together with the JSON screening for it. checkJson rejects an
 * object holding any top-level key other than if_group and then_group that
 * LnkgCustomManifest.isCompatibilityKey does not allow. Otherwise it accepts the object and
 * changes it in place, dropping every group entry that contains such a key. getDeviceFlag reports
 * which sides hold items.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomGroup {
    public ArrayList<LnkgCustomGroupItem> if_group;
    public ArrayList<LnkgCustomGroupItem> then_group;

    enum JsonKey {
        IF_GROUP, THEN_GROUP
    }

    /**
     * The index of each name equals its enum ordinal, as getKeyString assumes.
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
        if (null == jsonObject) {
            return false;
        }
        Set<String> keySet = jsonObject.keySet();
        if (null != keySet) {
            for (String key : keySet) {
                if (LnkgCustomGroup.isUnknownKey(key)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Mutates the given JSON object; a missing array is skipped.
     */
    public static void discardUnkownMember(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // if_group
        JSONArray ifGroupArray = jsonObject.getJSONArray(getKeyString(JsonKey.IF_GROUP));
        if (null != ifGroupArray) {
            for(int i = 0; i < ifGroupArray.size(); i ++){
                if(LnkgCustomGroupItem.containUnknownKey(ifGroupArray.getJSONObject(i))){
                    // Removing an entry shifts later ones down, so i is stepped back to recheck
                    // the same index: with [a, b, c] and b dropped, the next check reads c at
                    // index 1. Null entries count as known and are kept.
                    ifGroupArray.remove(i);
                    i --;
                }
            }
        }
        // then_group
        JSONArray thenGroupGroup = jsonObject.getJSONArray(getKeyString(JsonKey.THEN_GROUP));
        if (null != thenGroupGroup) {
            for(int i = 0; i < thenGroupGroup.size(); i ++){
                if(LnkgCustomGroupItem.containUnknownKey(thenGroupGroup.getJSONObject(i))){
                    thenGroupGroup.remove(i);
                    i --;
                }
            }
        }
    }

    public static boolean checkJson(JSONObject jsonObject) {
        if (LnkgCustomGroup.containUnknownKey(jsonObject)) {
            return false;
        } else {
            LnkgCustomGroup.discardUnkownMember(jsonObject);
            return true;
        }
    }

    /**
     * Bit 1 marks a non-empty if_group and bit 2 a non-empty then_group, so both together give 3.
     */
    public int getDeviceFlag() {
        int flag = 0;
        if (!LnkgCustomUtils.isEmpty(this.if_group)) {
            flag |= 1;
        }
        if (!LnkgCustomUtils.isEmpty(this.then_group)) {
            flag |= 2;
        }
        return flag;
    }
}
