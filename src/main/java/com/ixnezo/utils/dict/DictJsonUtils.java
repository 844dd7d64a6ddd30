/*
 * Reads and rewrites the JSON text stored for one device's names, a NameDictValue with a
 * valid_number and a name_config list of index and name pairs. Each method parses with fastjson,
 * edits and reserializes. On empty or unparsable input it hands back its input rather than
 * throwing. NameDict calls containsId first and then picks updateName or insertName.
 */
package com.ixnezo.utils.dict;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * @ClassName DictJsonUtils
 * @Description 名称字典 json 数据的处理
 */
class DictJsonUtils {
    /**
     * 创建字典项, 对应一个设备
     *
     * @param id
     *            字典id
     * @param name
     *            字典内容
     * @return json数据
     */
    protected static String buildNameValue(int id, String name, int validNumber) {
        // Example: id 0, name "Lamp" and validNumber 3 give valid_number 3 and a single
        // name_config entry with index 0 and name "Lamp".
        NameDictValue value = new NameDictValue();
        value.mValidNumber = validNumber;
        value.mNames = new ArrayList<>();
        value.mNames.add(new NameInfo(id, name));
        JSONObject json = new JSONObject();
        String result;
        try {
            result = JSONObject.toJSONString(value);
        } catch (Exception e) {
            e.printStackTrace();
            // If serialization throws, the empty object's text "{}" is returned instead.
            result = json.toJSONString();
        }
        return result;
    }

    protected static boolean containsId(String jsonString, int id) {

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                NameDictValue value = JSONObject.parseObject(jsonString, NameDictValue.class);
                if (value.mNames != null) {
                    for (NameInfo info : value.mNames) {
                        if (info.id == id) {
                            return true;
                        }
                    }
                    // A parsed list with no matching index answers false; a missing list or parse
                    // failure also ends at false.
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    protected static String insertName(String jsonString, int id, String name, int validNumber) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                NameDictValue value = JSONObject.parseObject(jsonString, NameDictValue.class);
                // The new valid number is only written out when a name list exists; otherwise the
                // original text returns unchanged.
                value.mValidNumber = validNumber;
                if (value.mNames != null) {
                    // Appends without checking for an entry with the same index, so callers test
                    // containsId first to avoid duplicates.
                    value.mNames.add(new NameInfo(id, name));
                    jsonString = JSONObject.toJSONString(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonString;
    }

    protected static String updateName(String jsonString, int id, String name, int validNumber) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                NameDictValue value = JSONObject.parseObject(jsonString, NameDictValue.class);
                value.mValidNumber = validNumber;
                if (value.mNames != null) {
                    int index = -1;
                    for (int i = 0; i < value.mNames.size(); ++i) {
                        // Only the first entry with the matching index is renamed.
                        if (value.mNames.get(i).id == id) {
                            index = i;
                            break;
                        }
                    }
                    // When the index is absent nothing is reserialized, and the input text, old
                    // valid number included, is returned.
                    if (index != -1) {
                        value.mNames.get(index).name = name;
                        jsonString = JSONObject.toJSONString(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonString;
    }
}
