/*
 * Models a module_id 0 rule whose THEN side names other rules to run by id, as used for
 * scene-panel keys. It is built either by fastjson from stored JSON or by newHmRuleExec, and it is
 * written back by ruleJsonString. There, the public getter and the JSONField name give these
 * fields the keys module_id, if and then. Every helper that reads referenced ids works on
 * then.get(0).exec_rules, with isRefRuleVaild as the guard before that list is touched.
 * isHmPanelKeyRule matches a rule to one panel key by asking each IF device for the master sn and
 * the key id.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <h3>引用其他规则的联动规则</h3>
 * <p>只包含module_id, if, then三个字段, then的第1个元素中记录被引用的规则id, 用于情景面板(海曼面板)的联动规则</p>
 */
public class LnkgRuleExec extends LnkgRuleBase {
    /** 关键字字段 */
    static final String CONFIG_NAME_KEY_PAD = "key_pad";
    /** 情景面板对应的场景的设备名称 */
    static final String DEVICE_VAULE_SCENE_PANEL = "linkage panel";
    /** 所有JsonKey关键字的列表 */
    private static ArrayList<String> jsonkeys = initKeys();
    /** 模块id */
    Integer module_id;
    /** IF 规则列表 */
    @JSONField(name = "if")
    public ArrayList<LnkgRuleTriggerDeviceConfig> if_devices;
    /** THEN 执行列表 */
    public ArrayList<LnkgRuleExecutiveExecrule> then;

    /** json关键字 */
    enum JsonKey {
        /**
         * These give "module_id", "if" and "then", the same strings the serialized fields use.
         */
        MODULE_ID,
        IF,
        THEN
    }

    /**
     * 获取对应key的json对应的字符串, 主要用于JSON序列化
     *
     * @param key JsonKey
     * @return 对应key的json字符串
     */
    static String getKeyString(LnkgRuleExec.JsonKey key) {
        // Looks up by ordinal in this class's own list, which is separate from the base class's
        // list of the same name.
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
        // Only the three keys are known here, so any other top-level key, such as desc, counts as
        // unknown for this class.
        return !jsonkeys.contains(key);
    }

    /**
     * 构建海曼面板规则
     *
     * @param master_sn 主机sn
     * @param sn 海曼面板子设备的sn
     * @param key_id 所对应的键值
     * @param exec_rules 该键值所对应的需要执行的规则们
     * @return 实例化的海曼面板联动规则
     */
    public static LnkgRuleExec newHmRuleExec(long master_sn, long sn, int key_id, int[] exec_rules) {
        // The new rule has no ruleId or json; those are set only by setClibRuleInfo when a rule is
        // read from a record.
        LnkgRuleExec hmRule = new LnkgRuleExec();
        hmRule.enable = true;
        // parseRuleType reads module_id 0 as RULE_EXEC only when the exec_rules list built below
        // is non-empty.
        hmRule.module_id = MODULE_ID_INVISIBLE;

        // if设备列表
        hmRule.if_devices = new ArrayList<LnkgRuleTriggerDeviceConfig>();

        // 添加一个设备规则
        LnkgRuleTriggerDeviceConfig triggerDeviceConfig = new LnkgRuleTriggerDeviceConfig();
        triggerDeviceConfig.device = DEVICE_VAULE_SCENE_PANEL;

        // if规则描述
        triggerDeviceConfig.if_result = new ArrayList<LnkgConfigItemDigest>();
        LnkgConfigItemDigest config = new LnkgConfigItemDigest();
        // The key press is stored as one key_pad item whose set_value is the key id;
        // findHmPanelKeyId reads each item back through hmPanelKeyId.
        config.config_name = CONFIG_NAME_KEY_PAD;
        config.set_value = key_id;
        triggerDeviceConfig.if_result.add(config);

        triggerDeviceConfig.if_sn = new ArrayList<Long>();
        triggerDeviceConfig.if_sn.add(sn);
        hmRule.if_devices.add(triggerDeviceConfig);

        // then执行规则列表
        hmRule.then = new ArrayList<LnkgRuleExecutiveExecrule>();

        // 执行规则
        LnkgRuleExecutiveExecrule exec_rule = new LnkgRuleExecutiveExecrule();
        exec_rule.exec_rules = new ArrayList<Integer>();
        // A null array leaves exec_rules empty. Ids are copied in order, duplicates included.
        if (null != exec_rules) {
            int rule_size = exec_rules.length;
            for (int i = 0; i < rule_size; ++i) {
                int rule = exec_rules[i];
                exec_rule.exec_rules.add(rule);
            }
        }
        hmRule.then.add(exec_rule);
        return hmRule;
    }

    /**
     * 是否引用其他规则
     *
     * @return 为true时表示引用, 否则不引用.
     */
    @Override
    boolean isRefOtherRule() {
        return true;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        // Base fields marked serialize=false, such as ruleId, enable and json, are left out of the
        // output.
        return JSON.toJSONString(this);
    }

    public Integer getModule_id() {
        return module_id;
    }

    /**
     * 场景面板定制.
     *
     * @param rules 所属的规则id们
     */
    void setScenePanelRules(int[] rules) {
        // A first THEN entry must exist before its exec_rules list is replaced.
        if (null == then) {
            then = new ArrayList<LnkgRuleExecutiveExecrule>();
        }

        if (then.size() == 0) {
            LnkgRuleExecutiveExecrule execRule = new LnkgRuleExecutiveExecrule();
            then.add(execRule);
        }

        // The old ids are cleared and replaced in the given order; only the first THEN entry
        // changes.
        then.get(0).exec_rules.clear();
        int rule_size = rules.length;
        for (int i = 0; i < rule_size; ++i) {
            int rule = rules[i];
            then.get(0).exec_rules.add(rule);
        }
    }

    /**
     * 获取引用的规则id列表
     *
     * @return 内部规则数据的id列表
     */
    ArrayList<Integer> getRulesId() {
        if (isRefRuleVaild()) {
            // Returns a copy, so callers can change the list without touching the rule; null means
            // no valid exec list.
            return new ArrayList<Integer>(then.get(0).exec_rules);
        }
        return null;
    }

    /**
     * 执行规则是否有效
     *
     * @return true有效或者false无效
     */
    boolean isRefRuleVaild() {
        // Valid means there is a first THEN entry with a non-null exec_rules list; an empty list
        // still counts as valid.
        return null != then && 0 != then.size()
                && null != then.get(0).exec_rules;
    }

    /**
     * 执行规则是否存在, 该函数最佳的使用是在确保当前规则"有效"的前提下
     *
     * @return true表示存在, 否则不存在
     * @see #isRefRuleVaild
     */
    boolean isRefRuleEmpty() {
        // Example: an empty then gives true, and then.get(0).exec_rules = [5] gives false.
        return !isRefRuleVaild() || then.get(0).exec_rules.size() <= 0;
    }

    /**
     * 判断当前联动规则是否是指定主机下海曼面板指定按键的规则
     *
     * @param masterSn 主机sn
     * @param slaveSn  海曼面板sn
     * @param keyId    面板按键id
     * @return true表示是指定面板按键的规则, 否则false
     */
    public boolean isHmPanelKeyRule(long masterSn, long slaveSn, int keyId) {
        // 没有触发设备时不可能是面板按键规则
        if (null == if_devices || if_devices.size() <= 0) return false;
        int size = if_devices.size();
        for (int i = 0; i < size; ++i) {
            LnkgRuleTriggerDeviceConfig config = if_devices.get(i);

            if (null != config) {
                // findRuleMasterSn returns 0 when slaveSn is not among this device's trigger sns.
                long masterHmSnFind = config.findRuleMasterSn(slaveSn);
                // 如果不是这个主机下的海曼面板, 则肯定是无关
                if (masterHmSnFind != masterSn) continue;
                // The sn check and the key check apply to the same IF device, so a key on one
                // device and the sn on another do not match.
                if (config.findHmPanelKeyId(keyId)) return true;
            }
        }

        return false;
    }
}
