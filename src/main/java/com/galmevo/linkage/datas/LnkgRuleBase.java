/*
 * Turns a raw rule record into a typed rule object and holds the base fields that every rule
 * shares. generateLnkgRule parses the record's JSON, and parseRuleType picks the kind from
 * module_id and, for module_id 0, from the first THEN entry. The matching subclass is then built,
 * and setClibRuleInfo copies the id, enable flag, execution state, last execution time and raw
 * JSON onto it. The JsonKey enum feeds a static list of lowercase key names, which is used both to
 * look up a key name by ordinal and to decide whether a top-level key is known.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;
import com.galmevo.linkagecustom.datas.LnkgCustomDeepCloneBase;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <h3>联动规则在编辑过程中的顶层基类</h3>
 * <p>用于描述规则的基本信息以及如何判断规则的类型</p>
 */
public abstract class LnkgRuleBase extends LnkgCustomDeepCloneBase<LnkgRuleBase> {
    /** 自定义联动的MODULE_ID值 */
    protected static final int MODULE_CUSTOM_LINKAGE_ID = 0x70000000;
    // =================== 特殊规则的MODULE_ID定义 ===============================
    /**
     * 0x6FFFFFFF作为特殊的module_id的起始值(同时也是场景快照规则的module_id)
     * 小于该值的module_id才认为是联动模块设备的module_id
     */
    protected static final int SPEC_MODULE_ID_BEGIN = 0x6FFFFFFF;

    /** 0能够代表普通联动, 但是不用来创建LnkgRule实例 */
    static final int MODULE_ID_INVISIBLE = 0;
    /** json的第0层的key列表 */
    private static ArrayList<String> jsonkeys = initKeys();
    /** 规则id */
    @JSONField(serialize = false)
    public int ruleId;
    /** 规则是否使能 */
    @JSONField(serialize = false)
    public boolean enable;
    /** 规则当前的执行状态 */
    @JSONField(serialize = false)
    public byte state;
    /** 规则最后执行的时间 */
    @JSONField(serialize = false)
    public int last_exec_time;
    /** 规则的json字段 */
    @JSONField(serialize = false)
    public String json;


    /** 规则的类型 */
    enum RULE_TYPE {
        /**
         * parseRuleType returns this for a module_id 0 rule without a usable exec_rules list, and
         * for any special id other than the two it handles; generateLnkgRule then returns null.
         */
        RULE_NONE, // 未知规则
        RULE_MODULE, // 普通联动模型规则
        RULE_EXEC, // module_id为0且THEN的第1个元素引用其他规则的联动(如场景面板)
        RULE_SNAPSHOT, // 场景快照规则
        RULE_CUSTOM // 自定义联动
    }

    /** json关键字 */
    enum JsonKey {
        /** 联动id */
        MODULE_ID,
        /** 联动名字 */
        MODULE_NAME,
        /** 联动描述 */
        DESC,
        /** 描述分隔符 */
        DESC_DELIMITER,
        /** if箭头样式 */
        IF_IMAGE,
        /** then箭头 */
        THEN_IMAGE,
        /** 列表背景色 */
        BG_COLOR,
        /** if 列表*/
        IF,
        /** then列表 */
        THEN
    }

    /**
     * 从CLibLinkageRule生成实际的联动规则
     *
     * @param clibRule CLibLinkageRule
     * @return LnkgRuleBase, 未知类型的规则返回null
     * @throws Exception 未知异常
     */
    public static LnkgRuleBase generateLnkgRule(CLibLinkageRule clibRule) throws Exception {
        LnkgRuleBase rule = null;
        // fastjson throws on text that is not JSON. The parsed object goes to parseRuleType and to
        // the constructors of three of the four kinds.
        JSONObject json = JSONObject.parseObject(clibRule.rule);
        // getIntValue gives 0 when module_id is absent, so such a record is checked as a module_id
        // 0 rule.
        int moduleId = json.getIntValue(LnkgRuleBase.getKeyString(JsonKey.MODULE_ID));

        switch (parseRuleType(moduleId, json)) {
            case RULE_MODULE:
                rule = new LnkgRule(json);
                break;
            case RULE_EXEC:
                // This kind is rebuilt from the raw string by fastjson bean mapping rather than
                // from the parsed object, so if_devices is filled from the "if" key.
                rule = JSON.parseObject(clibRule.rule, LnkgRuleExec.class);
                break;
            case RULE_SNAPSHOT:
                rule = new LnkgShortcutRuleExport(json);
                break;
            case RULE_CUSTOM:
                rule = new LnkgCustomRule(json);
                break;
            // RULE_NONE leaves rule null, so an unknown record yields null rather than an
            // exception.
            default:
                break;
        }

        // 设置规则的基础信息
        if (null != rule) {
            // Every rule built here gets the record's id, flags and raw JSON copied on after
            // construction.
            rule.setClibRuleInfo(clibRule);
        }

        return rule;
    }

    /**
     * 获取对应key的json对应的字符串, 主要用于JSON序列化
     *
     * @param key JsonKey
     * @return 对应key的json字符串
     */
    static String getKeyString(JsonKey key) {
        // Maps a key to its name by ordinal. For example, IF_IMAGE is at index 4 and gives
        // "if_image". The list is built from the same enum, so the order always matches.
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
            // Locale.ENGLISH keeps the lowercasing independent of the device locale, so MODULE_ID
            // always becomes "module_id".
            list.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return list;
    }

    /**
     * 是否是联动模块特殊设备id {@link #SPEC_MODULE_ID_BEGIN} ~ {@link Integer}.MAX_VALUE.
     *
     * @param module_id int
     * @return true表示是, 否则为false
     */
    private static boolean isSpecialModuleId(int module_id) {
        // Example: 0x6FFFFFFF and 0x70000000 both count as special, while 0x6FFFFFFE does not.
        // Negative ids are below the bound and are never special.
        return module_id >= SPEC_MODULE_ID_BEGIN;
    }

    /**
     * 是否是未知的key字段
     *
     * @param key 规则json中第0层的字段名
     * @return true if 字段名绝对不认识的 else false
     */
    static boolean isUnknownKey(String key) {
        // This is an exact, case-sensitive match against the lowercase names, so "IF" counts as
        // unknown while "if" does not.
        return !jsonkeys.contains(key);
    }

    /**
     * 解析出规则的类型
     *
     * @param moduleId   int
     * @param json JSONObject
     */
    private static RULE_TYPE parseRuleType(int moduleId, JSONObject json) {
        // Any id that is neither 0 nor special stays RULE_MODULE, negative ids included.
        RULE_TYPE type = RULE_TYPE.RULE_MODULE;

        if (moduleId == LnkgRuleBase.MODULE_ID_INVISIBLE) {
            // module_id为0的联动
            type = RULE_TYPE.RULE_EXEC;
            // A module_id 0 rule counts as an exec rule only when THEN is non-empty and its first
            // element carries a non-empty exec_rules array. Later THEN elements are never
            // examined.
            JSONArray thenArray = json.getJSONArray(getKeyString(JsonKey.THEN));
            if (null == thenArray || thenArray.size() == 0) {
                type = RULE_TYPE.RULE_NONE;
            } else {
                JSONObject execRule = thenArray.getJSONObject(0);
                JSONArray execRuleArray = execRule.getJSONArray(LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.EXEC_RULES));
                if (null == execRuleArray || execRuleArray.size() <= 0) {
                    // exec_rules的字段为空或者元素个数为0, 说明不是0系的联动
                    type = RULE_TYPE.RULE_NONE;
                }
            }
        } else {
            // Within the special range only the two exact ids are accepted. For example,
            // 0x70000001 falls to default and becomes RULE_NONE.
            if (isSpecialModuleId(moduleId)) {
                // 特殊设备的联动
                switch (moduleId) {
                    case SPEC_MODULE_ID_BEGIN:
                        // 场景快照
                        type = RULE_TYPE.RULE_SNAPSHOT;
                        break;
                    case MODULE_CUSTOM_LINKAGE_ID:
                        // 自定义联动
                        type = RULE_TYPE.RULE_CUSTOM;
                        break;
                    default:
                        type = RULE_TYPE.RULE_NONE;
                        break;
                }
            }
        }

        return type;
    }

    /**
     * 刷新规则的基本信息
     *
     * @param clibRule CLibLinkageRule
     */
    public void updateBaseInfo(CLibLinkageRule clibRule) {
        // Unlike setClibRuleInfo, this keeps ruleId and the stored json and refreshes only the
        // runtime status fields.
        this.enable = clibRule.enable;
        this.state = clibRule.state;
        this.last_exec_time = clibRule.last_exec_time;
    }

    /**
     * 设置规则的基本信息
     *
     * @param clibRule CLibLinkageRule
     */
    public void setClibRuleInfo(CLibLinkageRule clibRule) {
        this.ruleId = clibRule.rule_id;
        this.enable = clibRule.enable;
        this.state = clibRule.state;
        this.last_exec_time = clibRule.last_exec_time;
        this.json = clibRule.rule;
    }

    /**
     * 该规则是否引用其他规则
     *
     * @return true表示引用其他规则, 否则不引用
     */
    @JSONField(serialize = false)
    boolean isRefOtherRule() {
        // A base rule references no other rules; LnkgRuleExec overrides this to return true.
        return false;
    }

    /**
     * 获取规则json字符串
     *
     * @return 规则json字符串
     */
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        // The base returns null; LnkgRuleExec overrides it with its own fastjson serialization.
        return null;
    }
}
