/*
 * A LnkgCustomRule variant with its own module id 1879048193, no IF conditions by default and one
 * all-day default period. Its generator follows the parent's steps: it needs a loaded manifest,
 * checks json with the inherited checker, and maps onto this class only when the result is
 * PERFECT.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;

/**
 * 简易高级联动规则
 */
public class LnkgLiteAdvRule extends LnkgCustomRule {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    public LnkgLiteAdvRule() {
        super();
    }

    LnkgLiteAdvRule(JSONObject json, JsonCompatibleChecker.Result checkResult) {
        super(json, checkResult);
    }

    /**
     * 构建一条默认的简易高级联动规则
     */
    public static LnkgLiteAdvRule buildDefaultRule() {
        LnkgLiteAdvRule rule = new LnkgLiteAdvRule();
        rule.mThenActions = new ArrayList<>();
        rule.setRuleVersion(2);

        // Unlike LnkgCustomRule.buildDefaultRule, conditions start null; addTrigDev creates them
        // on first use.
        rule.setIfConditions(null);
        rule.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());

        // Same id that registerRuleGenerator below registers this class under.
        rule.setModuleId(1879048193);
        return rule;
    }

    /**
     * 注册联动规则生成器
     */
    public static void registerRuleGenerator() {
        addRuleGenerator(1879048193, new RuleGenerator() {
            @Override
            public LnkgLiteAdvRule generateRule(JSONObject originJson) {
                LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
                if (manifest == null) {
                    return null;
                }

                JsonCompatibleChecker.Result checkResult = sJsonChecker.check(originJson, manifest.getCompatibleKeys());
                if (checkResult != JsonCompatibleChecker.Result.PERFECT) {
                    // Json that does not check PERFECT is kept raw in the base class, as in
                    // LnkgCustomRule.
                    return new LnkgLiteAdvRule(originJson, checkResult);
                }

                LnkgLiteAdvRule rule = JSONObject.toJavaObject(originJson, LnkgLiteAdvRule.class);
                rule.putCheckResult(checkResult);
                return rule;
            }
        });
    }
}
