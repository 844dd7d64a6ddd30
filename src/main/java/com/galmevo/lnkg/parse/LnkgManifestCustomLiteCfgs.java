/*
 * Describes a lite rule whose "if" and "then" keys each hold a single config-group object rather
 * than an array. fastjson binds them through the named setters. checkJson first validates the raw
 * JSON with LiteCfgJsonChecker, which runs the base key check and then validates each present
 * object against the allowed config names.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * @ClassName: LnkgManifestCustomLiteCfgs
 * @Description:
 * if : {}
 * then : {}
 */
public class LnkgManifestCustomLiteCfgs {
    private static final String KEY_IF = "if";
    private static final String KEY_THEN = "then";

    private LnkgManifestCfgGroup mIfCfgs;
    private LnkgManifestCfgGroup mThenCfgs;

    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> keys, ArrayList<String> configs) {
        JsonCompatibleChecker checker = new LiteCfgJsonChecker(configs);
        return checker.check(json, keys);
    }

    /**
     * Returns the stored object itself, not a copy; the value is null when "if" was absent.
     */
    @JSONField(serialize = false)
    public LnkgManifestCfgGroup getIfCfgs() { return mIfCfgs; }

    @JSONField(serialize = false)
    public LnkgManifestCfgGroup getThenCfgs() { return mThenCfgs; }

    @JSONField(serialize = false)
    public boolean hasIfConfig() { return mIfCfgs != null; }
    @JSONField(serialize = false)
    public boolean hasThenConfig() { return mThenCfgs != null; }

    @JSONField(name = KEY_IF)
    public void setIfCfgs(LnkgManifestCfgGroup ifCfgs) { this.mIfCfgs = ifCfgs; }

    @JSONField(name = KEY_THEN)
    public void setThenCfgs(LnkgManifestCfgGroup thenCfgs) { this.mThenCfgs = thenCfgs; }

    /**
     * 简要配置json文件检查器，用于检查简要配置及联动项。
     */
    private static class LiteCfgJsonChecker extends JsonCompatibleChecker {
        private ArrayList<String> mValidConfigs = new ArrayList<>();

        LiteCfgJsonChecker(ArrayList<String> configs) {
            Collections.addAll(mKeys, KEY_IF, KEY_THEN);
            mValidConfigs.addAll(configs);
        }

        private Result checkActionCfgs(JSONObject json, String key, Set<String> keys) {
            // An absent key counts as PERFECT, so a rule may carry only one side.
            JSONObject cfgsObj = json.getJSONObject(key);
            if (cfgsObj == null) {
                return Result.PERFECT;
            }

            // Any non-perfect result, including FAILED, is downgraded to partial discard. As a
            // result, one bad object under "if" or "then" never fails the whole lite config at
            // this level.
            Result ret = LnkgManifestCfgGroup.checkJson(cfgsObj, keys, mValidConfigs);
            // 非完美的结果（包括失败）均视为部分丢弃
            return ret == Result.PERFECT ? Result.PERFECT : Result.OK_BUT_PARTIAL_DISCARD;
        }

        @Override
        protected Result check(JSONObject json, Set<String> keys) {
            Result ret = super.check(json, keys);
            if (ret == Result.FAILED) {
                return Result.FAILED;
            }

            // Both sides are always evaluated, then combined with mergeResult.
            ret = checkActionCfgs(json, KEY_IF, keys);
            Result ret2 = checkActionCfgs(json, KEY_THEN, keys);
            return mergeResult(ret, ret2);
        }
    }
}
