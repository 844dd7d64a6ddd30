/*
 * Holds one linkage config entry: a name, a value that is an Integer or a list of Integers, and
 * optional type and position ordinals; it is Serializable. The copy constructor, the manifest-item
 * constructor and copyValue give list values a fresh ArrayList, so later edits do not reach the
 * source, while Integer values are shared. setSet_value normalises JSON input, and
 * containUnknownKey checks a JSON object's keys against the lower-cased JsonKey names.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 联动规则中一个配置项的摘要: 配置名以及设置的值.
 * 模板和规则的if/then设备中的fixed_config, for_user_config, if_result, then_result都由它组成.
 */
public class LnkgConfigItemDigest implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 配置项在规则中的位置 */
    public enum POS {
        POS_IF,
        POS_THEN
    }

    /** 配置项的类型: 固定配置或者用户配置 */
    public enum TYPE {
        TYPE_FIXED,
        TYPE_USER
    }

    /** json关键字 */
    enum JsonKey {
        CONFIG_NAME,
        SET_VALUE,
        CONFIG_TYPE,
        CONFIG_POS
    }

    /**
     * Built once when the class loads, giving "config_name", "set_value", "config_type" and
     * "config_pos", the same names as the fields.
     */
    private static ArrayList<String> jsonkeys = initKeys();

    /** 配置项唯一标识 */
    public String config_name;
    /** 参数值, Integer或者ArrayList<Integer> */
    protected Object set_value;
    /** 全局配置中的类型 {@link TYPE} */
    public Integer config_type;
    /** 全局配置中的位置 {@link POS} */
    public Integer config_pos;

    public LnkgConfigItemDigest() {
    }

    /**
     * 复制摘要, 列表值复制为新的列表
     */
    public LnkgConfigItemDigest(LnkgConfigItemDigest digest) {
        this.config_name = digest.config_name;
        this.config_type = digest.config_type;
        this.config_pos = digest.config_pos;
        this.set_value = copyValue(digest.set_value);
    }

    /**
     * 由清单中的配置生成摘要, 值取清单的默认值
     */
    public LnkgConfigItemDigest(LnkgConfigItem item, POS pos, TYPE type) {
        this.config_name = item.config_name;
        this.set_value = copyValue(item.set_value);
        // Stored as ordinals: POS_IF is 0 and POS_THEN is 1, TYPE_FIXED is 0 and TYPE_USER is 1.
        this.config_pos = pos.ordinal();
        this.config_type = type.ordinal();
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            // Locale.ENGLISH keeps the lowercasing independent of the device locale, so
            // CONFIG_NAME always becomes "config_name".
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    /**
     * A null object counts as having no unknown keys; a single key outside the list makes the
     * result true.
     */
    static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys != null) {
            for (String key : keys) {
                if (!jsonkeys.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isPosValid(Integer pos) {
        // With two POS values, only 0 and 1 are valid, and null is rejected.
        return pos != null && pos >= 0 && pos < POS.values().length;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof ArrayList) {
            // A shallow copy: the list is new, but the Integer elements are shared.
            return new ArrayList<Integer>((ArrayList<Integer>) value);
        }
        return value;
    }

    protected String primeKey() {
        return config_name;
    }

    public Object getSet_value() {
        return set_value;
    }

    /**
     * 只接受Integer或者json数组(转为ArrayList<Integer>), 其他值保持不变
     */
    public void setSet_value(Object set_value) {
        // A null value or any other type, such as a String, is ignored, so the previous value
        // stays.
        if (set_value instanceof Integer) {
            this.set_value = set_value;
        } else if (set_value instanceof JSONArray) {
            JSONArray array = (JSONArray) set_value;
            ArrayList<Integer> value = new ArrayList<Integer>(array.size());
            for (int i = 0; i < array.size(); i++) {
                value.add(array.getInteger(i));
            }
            this.set_value = value;
        } else if (set_value instanceof ArrayList) {
            this.set_value = copyValue(set_value);
        }
    }

    /**
     * 取清单配置项的默认值
     */
    void copySetValue(LnkgConfigItem item) {
        this.set_value = copyValue(item.set_value);
    }

    /**
     * 用编辑后的配置值更新, config为null时保持不变
     */
    void setConfigValues(LnkgConfigItemExport config) {
        if (config != null) {
            this.set_value = config.getConfigValue();
        }
    }

    /**
     * 场景面板按键规则中的按键id
     *
     * @return 按键id, 不是按键配置项时返回-1
     */
    int hmPanelKeyId() {
        // Only an Integer value under the key-pad name counts; a list value or any other name
        // gives -1.
        if (LnkgRuleExec.CONFIG_NAME_KEY_PAD.equals(config_name) && set_value instanceof Integer) {
            return (Integer) set_value;
        }
        return -1;
    }
}
