/*
 * Defines the scene extension rule. buildDefaultRule creates an unconditional, always-enabled rule
 * with empty actions and module id 1879048194. registerRuleGenerator maps that same id to a
 * generator that turns rule JSON into this class, provided a manifest is cached.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;

/**
 * 一级场景拓展：自定义规则
 */
public class LnkgLiteSceneRule extends LnkgLiteAdvRule {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    public LnkgLiteSceneRule() { }

    LnkgLiteSceneRule(JSONObject json, JsonCompatibleChecker.Result result) {
        super(json, result);
    }

    public static LnkgLiteSceneRule buildDefaultRule() {
        LnkgLiteSceneRule def = new LnkgLiteSceneRule();

        def.mThenActions = new ArrayList<>();

        def.setRuleVersion(2);
        // 默认是无条件的
        def.setIfConditions(new LnkgRuleIfCondition());
        // 默认是常时有效的
        def.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());
        // Same value as the id registered in registerRuleGenerator below.
        def.setModuleId(1879048194);

        return def;
    }

    public static void registerRuleGenerator() {
        addRuleGenerator(1879048194, new LnkgRuleBase.RuleGenerator() {
            @Override
            public LnkgLiteAdvRule generateRule(JSONObject ruleJson) {
                LnkgManifestV2 manifestBak = LnkgShareData.sLnkgMemCache.getManifestV2();
                // Without a cached manifest there are no compatible keys to check against, so no
                // rule is produced at all.
                if (manifestBak == null) return null;

                // Validation uses the checker held by LnkgCustomRule, with the manifest's
                // compatible keys as the ignore set.
                JsonCompatibleChecker.Result verifyResult = LnkgCustomRule.sJsonChecker.check(ruleJson, manifestBak.getCompatibleKeys());
                if (verifyResult != JsonCompatibleChecker.Result.PERFECT) {
                    // 不完美也生成，保留解析后json
                    LnkgLiteSceneRule invalid = new LnkgLiteSceneRule(ruleJson, verifyResult);
                    return invalid;
                }

                // Only a PERFECT result is bound through the fastjson setters, and that result is
                // still recorded on the rule.
                LnkgLiteSceneRule rule = JSONObject.toJavaObject(ruleJson, LnkgLiteSceneRule.class);
                rule.putCheckResult(verifyResult);
                return rule;
            }
        });
    }
}
