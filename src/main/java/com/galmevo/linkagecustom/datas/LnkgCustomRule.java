/*
 * Builds a linkage rule from JSON after checking it against the custom manifest, and writes it
 * back to JSON. The constructors run checkJson, which records in the static globalKeys set each
 * extra top-level key that names a manifest global config, and then parseJson, which reads those
 * keys into global_config and copies the six standard fields from a fastjson conversion. The check
 * result only decides editable: ALL on success, DELETE_NEED_UPDATE otherwise, because the rule is
 * parsed either way. ruleJsonString reverses this by serializing the standard fields and adding
 * each global config under its own name.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgManifest;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 联动规则对象
 */
public class LnkgCustomRule extends LnkgRuleBase {

    /**
     * 联动规则对应模块ID
     */
    public int module_id;
    /**
     * 联动规则对应模块名称
     */
    public String module_name;
    /**
     * 联动规则对应模块当前的规则版本号
     */
    public int rule_version;
    /**
     * 条件集合
     */
    @JSONField(name = "if")
    public LnkgCustomIfCondition if_condition;
    /**
     * 设备集合
     */
    @JSONField(name = "then")
    public ArrayList<LnkgCustomRuleDeviceItem> then_condition;
    /**
     * 联动使能时间段
     */
    @JSONField(name = "enable_period_v2")
    public ArrayList<LnkgCustomEnablePeriod> enable_period_v2;
    /**
     * 联动规则可以操作的权限
     */
    @JSONField(serialize = false)
    private LnkgModuleExport.ABILITY editable = LnkgModuleExport.ABILITY.ALL;
    /**
     * 联动规则全局配置项信息
     */
    @JSONField(serialize = false)
    public ArrayList<LnkgCustomGlobalRuleConfigItem> global_config = new ArrayList<>();
    //---------------------------------------------------------

    private static Set<String> globalKeys = new HashSet<>();
    private static ArrayList<String> jsonkeys = initKeys();

    public LnkgCustomRule() {
    }

    /**
     * Uses the manifest held by the LinkageManager singleton; a missing manifest is the one case
     * that throws instead of producing a rule with restricted editing.
     */
    public LnkgCustomRule(JSONObject json) throws LnkgCustomInValidParamException {
        LnkgCustomManifest mainfest = LinkageManager.getInstance().getCustomManifest();
        if (mainfest == null) {
            throw new LnkgCustomInValidParamException("LnkgCustomManifest is null");
        }
        // checkJson must run before parseJson because it fills globalKeys, which parseJson reads;
        // a failed check still yields a rule, only with reduced editing ability.
        if (checkJson(json, mainfest)) {
            parseJson(json, mainfest);
            editable = LnkgModuleExport.ABILITY.ALL;
        } else {
            parseJson(json, mainfest);
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        }
    }

    public LnkgCustomRule(JSONObject json, LnkgCustomManifest mainfest) {
        if (checkJson(json, mainfest)) {
            parseJson(json, mainfest);
            editable = LnkgModuleExport.ABILITY.ALL;
        } else {
            parseJson(json, mainfest);
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        }
    }

    /**
     * Returns true only when every top-level key is known, a compatibility key or a global config
     * name, the if object passes its own check when present, and each enable_period_v2 and then
     * entry passes; a null json or manifest returns false.
     */
    static boolean checkJson(JSONObject json, LnkgCustomManifest mainfest) {
        boolean checkRet = false;
        boolean keyCheck = true;
        if (json == null || mainfest == null) {
            return checkRet;
        }
        Set<String> keySet = json.keySet();
        if (keySet == null) {
            return checkRet;
        }
        // globalKeys is static and shared by every instance, so it is emptied here and afterwards
        // holds the global config keys of the latest call only.
        globalKeys.clear();
        for (String key : keySet) {
            if (isUnknownKey(key) && !mainfest.compatibilityKey(key)) {
                if (mainfest.findGlobalConfig(key) != null) {
                    globalKeys.add(key);
                    continue;
                }
                // The first key that is neither known, compatible nor a global config ends the
                // scan; global keys met before it stay in globalKeys.
                keyCheck = false;
                break;
            }
        }
        if (keyCheck) {
            JSONObject ifObj = json.getJSONObject(getKeyString(JsonKey.IF));
            if (ifObj == null || LnkgCustomIfCondition.checkJson(ifObj, mainfest)) {
                JSONArray enablePeriodArray = json.getJSONArray(getKeyString(JsonKey.ENABLE_PERIOD_V2));
                if (enablePeriodArray != null) {
                    for (int i = 0; i < enablePeriodArray.size(); i++) {
                        JSONObject turnPeriodObj = enablePeriodArray.getJSONObject(i);
                        if (!LnkgCustomEnablePeriod.checkJson(turnPeriodObj, mainfest)) {
                            return checkRet;
                        }
                    }
                }
                JSONArray thenArray = json.getJSONArray(getKeyString(JsonKey.THEN));
                if (thenArray != null) {
                    for (int i = 0; i < thenArray.size(); i++) {
                        JSONObject deviceItemObj = thenArray.getJSONObject(i);
                        // Then entries are checked with then set to true, so keys the manifest
                        // lists as then-extra configs are accepted there.
                        if (!LnkgCustomRuleDeviceItem.checkJson(deviceItemObj, mainfest, true)) {
                            return checkRet;
                        }
                    }
                }
                checkRet = true;
            } else {
                return checkRet;
            }
        }
        return checkRet;
    }

    /**
     * Looks the name up by enum ordinal, e.g. ENABLE_PERIOD_V2 has ordinal 4 and maps to
     * "enable_period_v2", so jsonkeys must keep the enum's order.
     */
    static String getKeyString(LnkgCustomRule.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> values = new ArrayList<>();
        JsonKey[] keys = JsonKey.values();
        for (JsonKey key : keys) {
            values.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return values;
    }

    /**
     * Any name other than the six lower-cased JsonKey names counts as unknown, including
     * differently cased ones such as "IF".
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    private void parseJson(JSONObject json, LnkgCustomManifest mainfest) {
        global_config.clear();
        if (!globalKeys.isEmpty() && mainfest != null) {
            for (String key : globalKeys) {
                // Each global key's value is read as a JSON array whose elements become
                // LnkgCustomMutexItem values.
                JSONArray valueObjs = json.getJSONArray(key);
                LnkgCustomGlobalRuleConfigItem item = new LnkgCustomGlobalRuleConfigItem();
                item.config_name = key;
                for (int i = 0; i < valueObjs.size(); i++) {
                    JSONObject valueItemObj = valueObjs.getJSONObject(i);
                    LnkgCustomMutexItem setValue = JSON.toJavaObject(valueItemObj, LnkgCustomMutexItem.class);
                    item.set_value.add(setValue);
                }
                global_config.add(item);
            }
        }
        // The whole object is converted into a throwaway rule through the no-argument constructor,
        // which does no checking, and only the six standard fields are copied from it.
        LnkgCustomRule ruleItem = JSON.toJavaObject(json, LnkgCustomRule.class);
        this.module_id = ruleItem.module_id;
        this.module_name = ruleItem.module_name;
        this.rule_version = ruleItem.rule_version;
        this.if_condition = ruleItem.if_condition;
        this.then_condition = ruleItem.then_condition;
        this.enable_period_v2 = ruleItem.enable_period_v2;
    }

    @JSONField(serialize = false)
    public LnkgModuleExport.ABILITY getEditable() {
        return editable;
    }

    // 全局配置项以其配置名作为KEY追加到规则JSON中
    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        // Round-trips through fastjson so that fields marked serialize = false, such as editable
        // and global_config, are left out before the global items are added.
        JSONObject json = JSON.parseObject(JSON.toJSONString(this));
        if (manifest != null && !LnkgCustomUtils.isEmpty(this.global_config)) {
            for (LnkgCustomGlobalRuleConfigItem item : this.global_config) {
                // Items with an empty value are skipped and so do not appear as keys in the
                // output.
                if (LnkgCustomUtils.isEmpty(item.set_value)) {
                    continue;
                }
                json.put(item.config_name, item.set_value);
            }
        }
        return json.toJSONString();
    }

    //---------------------------------------------------------
    enum JsonKey {
        /**
         * 模块ID
         */
        MODULE_ID,
        /**
         * 模块规则版本号
         */
        RULE_VERSION,
        /**
         * 模块名称
         */
        MODULE_NAME,
        /**
         * 条件对象集合
         */
        IF,
        /**
         * 联动使能时间段属性v2版
         */
        ENABLE_PERIOD_V2,
        /**
         * 联动设备属性集合
         */
        THEN
    }
    //---------------------------------------------------------
}
