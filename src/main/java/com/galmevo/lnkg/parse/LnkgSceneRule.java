/*
 * Describes a scene linkage rule: a custom rule built from "then" actions only. The "if" condition
 * and both enable-period properties are overridden so that their getters are not serialized and
 * their setters do nothing. registerRuleGenerate binds a generator to the module ID that
 * buildDefaultRule sets. That generator converts JSON only when the cached manifest exists and the
 * JSON checks as PERFECT against the manifest's compatible keys. The scene name, timestamp,
 * validity and index come from a ClibLnkgScene through putClibSceneInfo, outside the JSON mapping.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgSceneRule extends LnkgCustomRule {

    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    private static SceneRuleJsonChecker sJsonChecker = new SceneRuleJsonChecker();
    /**
     * 构建默认场景联动规则
     * 规则版本: 2
     * 带一个默认的启用时段
     */
    public static LnkgSceneRule buildDefaultRule() {
        LnkgSceneRule rule = new LnkgSceneRule();
        rule.setRuleVersion(2);
        rule.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());
        // This is the same module ID that registerRuleGenerate binds the scene generator to, so
        // the two values must be changed together.
        rule.setModuleId(1879048191);
        return rule;
    }

    /** 注册解析生成器, 将模块ID与解析生成器绑定 */
    public static void registerRuleGenerate() {
        addRuleGenerator(1879048191, new LnkgRuleBase.RuleGenerator() {
            @Override
            public LnkgSceneRule generateRule(JSONObject ruleJson) {
                LnkgSceneRule rule = null;
                LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
                // Without a cached manifest there are no compatible keys to check against, so no
                // rule is built.
                if (manifest == null) {
                   return null;
                }

                JsonCompatibleChecker.Result checkResult = sJsonChecker.check(ruleJson, manifest.getCompatibleKeys());
                if (checkResult == JsonCompatibleChecker.Result.PERFECT) {
                    // Conversion happens only after a PERFECT check, and that result is stored on
                    // the rule; any other result is logged, and the generator returns null.
                    rule = JSONObject.toJavaObject(ruleJson, LnkgSceneRule.class);
                    rule.putCheckResult(checkResult);
                } else {
                    Log.Community.e("json check scene rule fail");
                }
                return rule;
            }
        });
    }

    private static class SceneRuleJsonChecker extends JsonCompatibleChecker {
        SceneRuleJsonChecker() {
            // These are the top-level keys of a scene rule; "if" and the enable-period keys are
            // not in this list.
            Collections.addAll(mKeys, "module_id", "module_name", "rule_version", "then");
        }

        @Override
        protected Result check(JSONObject jsonObj, Set<String> compatibleKeys) {
            Result result = super.check(jsonObj, compatibleKeys);
            if (result != Result.PERFECT) {
                return Result.FAILED;
            }

            // Each element of "then" is checked as an executed device. A missing array passes, and
            // the first element that fails makes the whole rule FAILED.
            JSONArray thenJsonArray = jsonObj.getJSONArray("then");
            if (thenJsonArray != null) {
                for (int i = 0; i < thenJsonArray.size(); i++) {
                    if (LnkgRuleExecDev.checkJson(thenJsonArray.getJSONObject(i), compatibleKeys)
                        != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            return Result.PERFECT;
        }
    }

    // scene rules carry no conditions or enable periods in json
    @Override
    @JSONField(name = "if", serialize = false)
    public LnkgRuleIfCondition getIfConditions() {
        return null;
    }

    @Override
    @JSONField(name = "if", serialize = false)
    public void setIfConditions(LnkgRuleIfCondition ifConditions) { }

    @Override
    @JSONField(name = "enable_period", serialize = false)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV1() {
        return null;
    }

    @Override
    @JSONField(name = "enable_period", serialize = false)
    public void setEnablePeriodV1(ArrayList<LnkgEnablePeriod> enablePeriod) { }

    @Override
    @JSONField(name = "enable_period_v2", serialize = false)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV2() {
        return null;
    }

    @Override
    @JSONField(name = "enable_period_v2", serialize = false)
    public void setEnablePeriodV2(ArrayList<LnkgEnablePeriod> enablePeriod) { }

    // extra property
    private String mSceneName;
    private int mTimestamp;
    private boolean mValid;
    private int mIndex;

    @JSONField(serialize = false)
    public void putClibSceneInfo(ClibLnkgScene clibScene, int index) {
        mSceneName = clibScene.mName;
        mTimestamp = clibScene.mTimestamp;
        mValid = clibScene.mIsValid;
        mIndex = index;
    }

    @JSONField(serialize = false)
    public String getSceneName() {
        return mSceneName;
    }

    @JSONField(serialize = false)
    public void setSceneName(String sceneName) {
        mSceneName = sceneName;
    }

    @JSONField(serialize = false)
    public int getIndex() {
        return mIndex;
    }

    @JSONField(serialize = false)
    public void setIndex(int index) {
        mIndex = index;
    }
}
