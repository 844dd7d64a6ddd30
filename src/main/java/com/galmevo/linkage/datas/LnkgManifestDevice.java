/*
 * Describes one device entry of the linkage manifest: its name, the subtype and exttype numbers it
 * covers, and the config items it supports. The setters take raw JSON values that may be a single
 * number, a flat array or an array of arrays, and they expand "a-b" ranges into every number
 * between. checkJson rejects an entry that has unknown top-level keys, and otherwise removes
 * support_config items with unknown keys; LnkgManifest uses it to filter dev_ctrl_list. The device
 * name serves as the primeKey for lookups.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgManifestDevice {
    /**
     * Lower-cased constant names are the accepted keys, read by ordinal through getKeyString.
     */
    static enum JsonKey {DEVICE, SHOW_NAME, SUBTYPE, EXTTYPE, SUPPORT_CONFIG}

    public String device;
    public String show_name;
    // 下面两个成员解析时由setter根据json值的类型转换
    protected ArrayList<Integer> subtype;
    protected ArrayList<ArrayList<Integer>> exttype;

    public ArrayList<LnkgConfigItem> support_config;

    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * A bare number becomes a one-element list, and an array has each element copied. Any other
     * type leaves an empty list, while null leaves subtype unset.
     */
    public void setSubtype(Object subObj) {
        if (subObj == null) {
            return;
        }
        subtype = new ArrayList<Integer>();
        if (subObj instanceof Integer) {
            subtype.add((Integer)subObj);
        } else if (subObj instanceof JSONArray) {
            JSONArray subArray = (JSONArray)subObj;
            for (int i = 0; i < subArray.size(); i++) {
                subtype.add(subArray.getInteger(i));
            }
        }
    }

    public void setExttype(Object extObj) {
        // A non-array value is ignored and exttype stays as it was.
        if (extObj == null || !(extObj instanceof JSONArray)) {
            Log.CLibService.d("lnkg manifest parse ext return 1");
            return;
        }

        JSONArray extArray = (JSONArray)extObj;
        exttype = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < extArray.size(); i++) {
            // [[1,2],[3]] gives two groups. In [1,2] the first element is not an array, so the
            // whole array becomes one group and the loop stops.
            if (extArray.get(i) instanceof JSONArray) {
                ArrayList<Integer> group = parseExttype(extArray.getJSONArray(i));
                exttype.add(group);
            } else {
                exttype.add(parseExttype(extArray));
                // 元素不是数组时整个数组作为一组
                break;
            }
        }

    }

    /**
     * Each element is read as text: "5" adds 5, and "3-6" adds 3, 4, 5 and 6. A range whose start
     * is above its end adds nothing.
     */
    protected ArrayList<Integer> parseExttype(JSONArray array) {
        ArrayList<Integer> group = new ArrayList<Integer>();
        for (int i = 0; i < array.size(); i++) {
            String item = array.getString(i);
            String[] range = item.split("-");
            if (range == null || range.length < 2) {
                group.add(Integer.valueOf(item));
            } else {
                int start = Integer.valueOf(range[0]);
                int end = Integer.valueOf(range[1]);
                while (start <= end) {
                    group.add(start++);
                }
            }
        }
        return group;
    }

    String primeKey() {
        return device;
    }

    public void print() {
        Log.CLibService.d("lnkg manifest device :" + device);
        if (subtype != null) {
            Log.CLibService.d("lnkg manifest device subtype");
            for (Integer sub : subtype) {
                Log.CLibService.d(sub + " ");
            }
        }
        if (exttype != null) {
            Log.CLibService.d("lnkg manifest device exttype");
            for (ArrayList<Integer> group : exttype) {
                Log.CLibService.d("lnkg manifest device group");
                for (Integer type : group) {
                    Log.CLibService.d(type + " ");
                }
            }
        }
    }

    static boolean checkJson(JSONObject json) {
        if (containUnknownKey(json)) {
            return false;
        }
        discardUnkownMember(json);
        return true;
    }

    public static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (String key : keys) {
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    public static void discardUnkownMember(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray array = json.getJSONArray(getKeyString(JsonKey.SUPPORT_CONFIG));
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (LnkgConfigItem.containUnknownKey(array.getJSONObject(i))) {
                    array.remove(i--);
                }
            }
        }
    }

    /**
     * True only when the first subtype and the first value of the first exttype group are both
     * present and non-zero.
     */
    boolean isRealDevice() {
        return subtype != null && subtype.size() != 0 && subtype.get(0) != 0
                && exttype != null && exttype.size() != 0 && exttype.get(0) != null && exttype.get(0).size() != 0 && exttype.get(0).get(0) != 0;
    }

    /**
     * Returns incomplete as soon as one support item reports incomplete, and a missing list counts
     * as complete.
     */
    @JSONField(serialize = false)
    public boolean isComplete() {
        if (support_config != null) {
            for (LnkgConfigItem item: support_config) {
                if (!item.isComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The device name must match exactly, including case.
     */
    protected boolean isCorrespondDeviceConfig(String devName) {
        return primeKey().equals(devName);
    }

    protected LnkgConfigItem findConfig(String modClass) {
        if (support_config != null) {
            for (LnkgConfigItem item: support_config) {
                if (item.sameConfig(modClass)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Nothing happens without support_config.
     */
    void downloadImage() {
        if (support_config != null) {
            for (LnkgConfigItem item: support_config) {
                item.downloadImage();
            }
        }
    }

}
