/*
 * Describes one device entry in a rule's THEN list. It holds the generic device fields from
 * LnkgDeviceConfig plus target sns, user config items in then_result, optional groups, referenced
 * rule ids and line_count_max. checkJson decides whether raw JSON for an entry can be handled.
 * addCommConfig turns top-level keys that are not entry keys into user items through the
 * manifest's common configs, and generateExport writes the entry into an LnkgModuleConfigExport.
 * The key list built from JsonKey is what separates entry keys from config keys in both checkJson
 * and addCommConfig.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * <h3>联动规则THEN列表中的执行设备配置</h3>
 */
public class LnkgRuleExecutiveDeviceConfig extends LnkgDeviceConfig {
    /** THEN联动目标设备的sn */
    ArrayList<Long> then_sn;
    /** json关键字 */
    enum JsonKey {
        /** 单选/多选 */
        SELECT_TYPE,
        /** 当前设备名称 */
        DEVICE,
        /** 优先级 */
        PRIORITY,
        /** 固定配置项规则 */
        FIXED_CONFIG,
        /** 用户配置项规则 */
        THEN_RESULT,
        /** THEN联动目标设备 */
        THEN_SN,
        /** THEN引用的执行规则 */
        EXEC_RULES,
        /** 标签 */
        LABEL,
        /** 分组 */
        GROUP,
        /** 最大上报间隔 */
        LINE_COUNT_MAX
    }

    /** json关键字 */
    private static ArrayList<String> jsonkeys = initKeys();

    /**
     * 获取对应key的json对应的字符串, 主要用于JSON序列化
     *
     * @param key JsonKey
     * @return 对应key的json字符串
     */
    static String getKeyString(JsonKey key) {
        // Example: EXEC_RULES is at index 6 and maps to "exec_rules", the key that parseRuleType
        // in LnkgRuleBase reads.
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 初始化jsonkeys
     *
     * @return ArrayList<String>
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> list = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            list.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return list;
    }

    /**
     * 是否是未知的key字段
     *
     * @param key 规则json中第0层的字段名
     * @return true if 字段名绝对不认识的 else false
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /** 触发结果 */
    public ArrayList<LnkgConfigItemDigest> then_result;

    /**
     * 当前THEN选择的对应分组
     */
    public ArrayList<LnkgGwGroup> group;
    /** 执行规则 */
    public ArrayList<Integer> exec_rules;
    /**
     * 最大上报间隔
     */
    public Integer line_count_max;

    public LnkgRuleExecutiveDeviceConfig() {
        super();
    }

    public LnkgRuleExecutiveDeviceConfig(LnkgModuleDeviceConfig config) {
        // then_result becomes the very list held in for_user_config rather than a copy, so changes
        // made through either field show in both.
        super(config);
        this.then_result = config.for_user_config;
    }

    /**
     * json下该类是否是有效的, 检查未知字段以及用户配置项
     *
     * @param json     JSONObject
     * @param manifest LnkgManifest是用来检查是否json中所有的字段都可以识别的
     * @return true表明有效, 否则无效
     */
    static boolean checkJson(JSONObject json, LnkgManifest manifest) {
        Set<String> jsonKeys = json.keySet();
        if (null == jsonKeys) return false;

        // 检查位置
        for (String key : jsonKeys) {
            // A key outside the entry keys is accepted only if the manifest lists it as a common
            // config. The first key that fails makes the entry invalid.
            if (isUnknownKey(key)) {
                // 可能是普通设备配置
                if (null == manifest.findCommConfig(key)) {
                    return false;
                }
            }
        }

        // The base checks run only after every top-level key has passed.
        if (!LnkgDeviceConfig.checkJson(json))
            return false;

        JSONArray thenJson = json.getJSONArray(getKeyString(JsonKey.THEN_RESULT));
        if (null != thenJson) {
            final int size = thenJson.size();
            for (int i = 0; i < size; ++i) {
                JSONObject itemJson = thenJson.getJSONObject(i);
                // A single then_result item with an unexpected key rejects the whole entry.
                if (LnkgConfigItemDigest.containUnknownKey(itemJson)) {
                    // 可能是自定义配置
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 生成单设备具有的设备描述
     *
     * @return 具有固定初始数据的的LnkgRuleExecutiveDeviceConfig
     */
    static LnkgRuleExecutiveDeviceConfig generateGlobalDevice() {
        LnkgRuleExecutiveDeviceConfig device = new LnkgRuleExecutiveDeviceConfig();
        // Takes its device name from the manifest's GLOBAL_CONFIG key string and is marked single
        // select.
        device.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        device.select_type = SELECT_TYPE.TYPE_SINGLE.ordinal();
        return device;
    }

    /**
     * 将普通的设备项目加进THEN列表
     *
     * @param rawJsonThenDevices THEN设备的原始json数据
     * @param manifest           LnkgManifest
     * @throws LnkgUpdateExcption 更新规则异常
     */
    void addCommConfig(final JSONObject rawJsonThenDevices, LnkgManifest manifest) throws LnkgUpdateExcption {
        Set<String> thenKeys = rawJsonThenDevices.keySet();

        for (String key : thenKeys) {
            // Entry keys are skipped. Any other key must resolve to a common config, or the method
            // throws, and items added before that key stay in place.
            if (isUnknownKey(key)) {
                LnkgConfigItem configItem = manifest.findCommConfig(key);
                if (null != configItem) {
                    // Each item is placed on the THEN side as a user item and given the raw JSON
                    // value of its key.
                    LnkgConfigItemDigest item = new LnkgConfigItemDigest(configItem, LnkgConfigItemDigest.POS.POS_THEN, LnkgConfigItemDigest.TYPE.TYPE_USER);
                    item.setSet_value(rawJsonThenDevices.get(key));
                    addConfigItem(item);
                } else {
                    throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());
                }
            }
        }
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems() {
        // Returns the live list, which is null until an item is added or a module config supplies
        // one.
        return then_result;
    }

    @Override
    protected void setModuleValues(LnkgModuleDeviceConfig module) {
        if (null != module) {
            super.setModuleValues(module);
            // A group list is created only when the module enables groups and none exists yet, so
            // an existing selection survives a later call.
            if (module.groupEnable != 0 && null == group) {
                group = new ArrayList<LnkgGwGroup>();
            }
        }
    }

    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport config = super.generateExport(manifest);

        // 分组
        if (null != group) {
            config.group = new ArrayList<>();
            for (LnkgGwGroup g : group) {
                config.addGroup(new LnkgGwGroupExport(g));
            }
        }

        // 标签及目标设备
        config.label = (label != 0);
        // With no target sns, the export's selectDevcieSn is left as the base export set it.
        if (null != then_sn && then_sn.size() > 0) {
            config.selectDevcieSn = new ArrayList<>();
            config.selectDevcieSn.addAll(then_sn);
        }

        // 无论line_count_max是否为null都赋值一次
        config.line_count_max = line_count_max;

        return config;
    }

    /**
     * 获取设置的最大上报间隔
     */
    public Integer getLine_count_max() {
        return line_count_max;
    }

    public void setLine_count_max(Integer line_count_max) {
        this.line_count_max = line_count_max;
    }

    /**
     * 设置执行列表的sn id
     */
    public void setThen_sn(Object json) {
        // Each call replaces the whole list. Example: [10, {slave_sn: [21, 22]}] gives then_sn
        // [10, 21, 22]; no other field of the object is kept.
        then_sn = new ArrayList<Long>();
        // json must be a JSONArray or the cast throws. Only Long, Integer and JSONObject elements
        // are kept; other types are skipped.
        JSONArray thenArray = (JSONArray) json;
        for (int i = 0; i < thenArray.size(); ++i) {
            Object obj = thenArray.get(i);
            if (obj instanceof Long || obj instanceof Integer) {
                then_sn.add(((Number) obj).longValue());
            } else if (obj instanceof JSONObject) {
                RfSn rsn = JSONObject.toJavaObject((JSONObject) obj, RfSn.class);
                then_sn.addAll(rsn.slave_sn);
            }
        }
    }

    @Override
    public void addConfigItem(LnkgConfigItemDigest item) {
        // Fixed items are taken by addFixedConfigItem. Others go to the front of then_result, so
        // adding A and then B gives [B, A].
        if (!addFixedConfigItem(item)) {
            if (null == then_result) {
                then_result = new ArrayList<LnkgConfigItemDigest>();
            }
            then_result.add(0, item);
        }
    }

}
