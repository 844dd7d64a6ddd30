/*
 * Defines the simple lite rule, a LnkgCustomRule that also carries a description under lite_desc.
 * buildDefaultRule creates an unconditional, always-enabled rule with empty actions and module id
 * 1895825408, and registerRuleGenerator registers a generator for that id. The generator needs the
 * cached manifest and validates the JSON with a checker that accepts the custom-rule keys plus
 * lite_desc. A PERFECT result is bound into a full object. Any other result keeps the parsed JSON
 * through the JSON constructor.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;
import java.util.Collections;

public class LnkgLiteSmpRule extends LnkgCustomRule {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    public static final String KEY_DESC = "lite_desc";

    private String mDesc;

    public LnkgLiteSmpRule() { }

    LnkgLiteSmpRule(JSONObject json, JsonCompatibleChecker.Result result) {
        super(json, result);
    }

    public static LnkgLiteSmpRule buildDefaultRule() {
        LnkgLiteSmpRule def = new LnkgLiteSmpRule();

        def.mThenActions = new ArrayList<>();

        def.setRuleVersion(2);
        // 默认是无条件的
        def.setIfConditions(new LnkgRuleIfCondition());
        // 默认是常时有效的
        def.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());
        // Same literal as the registered generator id and as the lower bound in
        // LnkgLiteTemplate.isMyTemplateID.
        def.setModuleId(1895825408);

        return def;
    }

    public static void registerRuleGenerator() {
        addRuleGenerator(1895825408, new LnkgRuleBase.RuleGenerator() {
            @Override
            public LnkgLiteSmpRule generateRule(JSONObject ruleJson) {
                LnkgManifestV2 manifestBak = LnkgShareData.sLnkgMemCache.getManifestV2();
                // Returns null when no manifest is cached, so callers get no rule rather than an
                // unchecked one.
                if (manifestBak == null) return null;

                // The manifest's compatible keys act as the ignore set for the unknown-key check.
                JsonCompatibleChecker.Result verifyResult = sLiteJsonChecker.check(ruleJson, manifestBak.getCompatibleKeys());
                if (verifyResult != JsonCompatibleChecker.Result.PERFECT) {
                    // 不完美也生成，保留解析后json
                    LnkgLiteSmpRule invalid = new LnkgLiteSmpRule(ruleJson, verifyResult);
                    return invalid;
                }

                LnkgLiteSmpRule rule = JSONObject.toJavaObject(ruleJson, LnkgLiteSmpRule.class);
                rule.putCheckResult(verifyResult);
                return rule;
            }
        });
    }

    //region json key
    @JSONField(name = KEY_DESC)
    public String getDesc() {
        return mDesc;
    }
    @JSONField(name = KEY_DESC)
    public void setDesc(String desc) {
        mDesc = desc;
    }
    //endregion

    //region json check
    //region json checker
    private static LiteSmpRuleJsonChecker sLiteJsonChecker = new LiteSmpRuleJsonChecker();
    private static class LiteSmpRuleJsonChecker extends LnkgCustomRule.CustomRuleJsonChecker {
        LiteSmpRuleJsonChecker() {
            // Adds lite_desc to the inherited custom-rule key set so a description does not count
            // as an unknown key.
            Collections.addAll(mKeys, KEY_DESC);
        }
    }
    //endregion
    //endregion
}
