/*
 * Base for linkage rule types. It pairs the record kept in device flash (rule ID, enabled flag,
 * timestamps, raw JSON) with the fields every rule JSON shares: module ID, module name and enable
 * periods. parseRule reads module_id, folds template ID ranges onto one key and passes the JSON to
 * the generator registered for that key in a static map, so subclasses must register before
 * parsing. toJson serializes through the annotated getters, and members marked serialize=false
 * stay out of the JSON.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.wukit.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description : 联动规则的基类
 */
public abstract class LnkgRuleBase implements Serializable {

    static final String KEY_MODULE_ID = "module_id";
    static final String KEY_MODULE_NAME = "module_name";
    static final String KEY_ENABLE_PERIOD_V1 = "enable_period";
    static final String KEY_ENABLE_PERIOD_V2 = "enable_period_v2";

    /**
     * Module ID layout: 0 is a bind rule, 1 to 0x6FFFFFFE are module rules, 0x6FFFFFFF a snapshot,
     * 0x70000000 to 0x70000002 custom and lite kinds, and 0x71000000 to 0x7100FFFF (65536 IDs)
     * simple templates, whose lowest ID doubles as ID_LITE_SMP.
     */
    public static final int ID_BIND = 0; // 绑定联动
    public static final int ID_MODULE = 1; // 模组联动
    public static final int ID_MODULE_MIN = 1;
    public static final int ID_MODULE_MAX = 0x6FFFFFFE;
    public static final int ID_CUSTOM = 0x70000000; // 自定义联动
    public static final int ID_SNAPSHOT = 0x6FFFFFFF; // 快照联动
    public static final int ID_LITE_ADV = 0x70000001; // 免接线联动
    public static final int ID_LITE_SCENE = 0x70000002; // 简单场景联动
    public static final int ID_LITE_SMP_MIN = 0x71000000; // 简单模板最小Id
    public static final int ID_LITE_SMP = 0x71000000; // 简单模板Id
    public static final int ID_LITE_SMP_MAX = 0x7100FFFF; // 简单模板最大Id

    public static final int RULE_ID_ADD = 0;

    /**
     * --------------------------------------------- 多型模组 ----------------------------------------------------
     **/
    private static Map<Integer, RuleGenerator> sRuleGenerators = new HashMap<>();

    /**
     * Registering an ID already in the static map replaces the earlier generator for the rest of
     * the process.
     */
    static void addRuleGenerator(int moduleId, RuleGenerator generator) {
        sRuleGenerators.put(moduleId, generator);
    }

    /**
     * @param json 联动规则Json数据
     * @return 联动规则
     */
    public static LnkgRuleBase parseRule(String json) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            // fastjson's getIntValue gives 0 for a missing module_id, which is the value of
            // ID_BIND.
            int moduleId = jsonObject.getIntValue(KEY_MODULE_ID);
            // Folds whole template ranges onto one key so a single generator serves them; a lite
            // template ID such as 0x71000005 is looked up as ID_LITE_SMP when isMyTemplateID
            // accepts it.
            if (LnkgTemplate.isMyTemlateID(moduleId)) {
                moduleId = ID_MODULE;
            } else if (LnkgLiteTemplate.isMyTemplateID(moduleId)) {
                moduleId = ID_LITE_SMP;
            }
            RuleGenerator generator = sRuleGenerators.get(moduleId);
            if (generator != null) {
                return generator.generateRule(jsonObject);
            }
        } catch (Exception e) {
            // Any exception during parsing or generation is logged with the raw JSON and turned
            // into a null result instead of propagating.
            Log.Community.e("parse rule fail, json = " + json);
        }
        // Also reached when no generator is registered for the key.
        return null;
    }

    public interface RuleGenerator {
        LnkgRuleBase generateRule(JSONObject json);
    }


    /**
     * --------------------------------------------- 对应flash的数据 ----------------------------------------------
     **/
    /**
     * 规则ID
     */
    private int mRuleId = RULE_ID_ADD;
    /**
     * 规则是否启用
     */
    private boolean mEnable;
    /**
     * 规则执行时间戳
     */
    private int mExecTimestamp;
    /**
     * 规则最后修改时间戳
     */
    private int mTimestamp;
    /**
     * 联动规则Json数据
     */
    private String mJson;

    @JSONField(serialize = false)
    public int getRuleId() {
        return mRuleId;
    }

    @JSONField(serialize = false)
    void setRuleId(int ruleId) {
        mRuleId = ruleId;
    }

    @JSONField(serialize = false)
    public boolean isEnable() {
        return mEnable;
    }

    @JSONField(serialize = false)
    void setEnable(boolean enable) {
        mEnable = enable;
    }

    @JSONField(serialize = false)
    public int getExecTimestamp() {
        return mExecTimestamp;
    }

    @JSONField(serialize = false)
    public int getTimestamp() {
        return mTimestamp;
    }

    @JSONField(serialize = false)
    public String getRuleJson() {
        return mJson;
    }

    @JSONField(serialize = false)
    public void putClibInfo(ClibLnkgRule rule, int timestamp) {
        // Copies the flash record; the modification timestamp comes from the caller, not from the
        // record.
        mRuleId = rule.mId;
        mEnable = rule.mEnable;
        mExecTimestamp = rule.mLastExecTime;
        mTimestamp = timestamp;
        mJson = rule.rule;
    }

    @JSONField(serialize = false)
    public void copyClibInfo(LnkgRuleBase ruleInfo) {
        // Copies only the flash-side fields, leaving module ID, name, periods and check result
        // unchanged.
        mRuleId = ruleInfo.mRuleId;
        mEnable = ruleInfo.mEnable;
        mExecTimestamp = ruleInfo.mExecTimestamp;
        mTimestamp = ruleInfo.mTimestamp;
        mJson = ruleInfo.mJson;
    }

    @JSONField(serialize = false)
    public boolean hasExecDevices() {
        // 是否有执行设备
        return false;
    }

    /**
     * --------------------------------------------- JsonCompatible ----------------------------------------------
     **/
    /**
     * 模组id
     */
    private Integer mModuleId;
    /**
     * 模组名称
     */
    private String mModuleName;
    /**
     * 规则可执行时间段
     */
    @JSONField(serialize = false)
    protected ArrayList<LnkgEnablePeriod> mEnablePeriods;
    /**
     * 规则json的兼容性检测结果
     */
    private JsonCompatibleChecker.Result mCompatibleResult;

    public LnkgRuleBase() {

    }

    /**
     * Fills only module ID, name and check result from already parsed JSON; periods and flash
     * fields stay at their defaults.
     */
    LnkgRuleBase(JSONObject json, JsonCompatibleChecker.Result check) {
        mModuleId = json.getIntValue(KEY_MODULE_ID);
        mModuleName = json.getString(KEY_MODULE_NAME);
        mCompatibleResult = check;
    }

    /**
     * 模组ID
     */
    @JSONField(name = KEY_MODULE_ID)
    public Integer getModuleId() {
        return mModuleId;
    }

    @JSONField(name = KEY_MODULE_ID)
    public void setModuleId(Integer moduleId) {
        mModuleId = moduleId;
    }

    /**
     * 模组名称
     */
    @JSONField(name = KEY_MODULE_NAME)
    public String getModuleName() {
        return mModuleName;
    }

    @JSONField(name = KEY_MODULE_NAME)
    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    /**
     * json的兼容性检查结果
     */
    @JSONField(serialize = false)
    public JsonCompatibleChecker.Result getCompatibleResult() {
        return mCompatibleResult;
    }

    @JSONField(serialize = false)
    void putCheckResult(JsonCompatibleChecker.Result result) {
        mCompatibleResult = result;
    }

    /**
     * 规则可执行时间段
     */
    @JSONField(name = KEY_ENABLE_PERIOD_V1)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV1() {
        // Both period keys share one list, and the key it is emitted under depends on the first
        // element's version: if that element is version 2, enable_period is null and omitted while
        // enable_period_v2 carries the whole list.
        return doGetEnablePeriod(1);
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V1)
    public void setEnablePeriodV1(ArrayList<LnkgEnablePeriod> periods) {
        // Both setters overwrite the same list, so when JSON carries both keys the setter fastjson
        // calls last wins.
        doSetEnablePeriod(periods);
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V2)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV2() {
        return doGetEnablePeriod(2);
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V2)
    public void setEnablePeriodV2(ArrayList<LnkgEnablePeriod> periods) {
        doSetEnablePeriod(periods);
    }

    @JSONField(serialize = false)
    public void addEnablePeriodV2(@NonNull LnkgEnablePeriod... ep) {
        // Appends without checking versions; the getters still judge the whole list by its first
        // element.
        if (mEnablePeriods == null) {
            mEnablePeriods = new ArrayList<>();
        }
        Collections.addAll(mEnablePeriods, ep);
    }

    private ArrayList<LnkgEnablePeriod> doGetEnablePeriod(int version) {
        // Returns null for an empty list, so no period key appears in the JSON.
        if (mEnablePeriods == null || mEnablePeriods.size() == 0) {
            return null;
        }
        if (mEnablePeriods.get(0).getVersion() != version) {
            return null;
        }
        return mEnablePeriods;
    }

    private void doSetEnablePeriod(ArrayList<LnkgEnablePeriod> periods) {
        // Always replaces the list with a fresh copy; null or empty input leaves an empty list,
        // which the getters report as null.
        mEnablePeriods = new ArrayList<>();
        if (periods == null || periods.isEmpty()) {
            return;
        }
        mEnablePeriods.addAll(periods);
    }

    /**
     * 序列化
     */
    @JSONField(serialize = false)
    public String toJson() {
        // fastjson drops null values by default, so getters that return null for empty data leave
        // their keys out.
        return JSONObject.toJSONString(this);
    }

}
