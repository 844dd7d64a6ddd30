/*
 * Describes a rule with two arrays of condition groups ("if_group") and action groups
 * ("then_group"), which fastjson fills through the two named setters. Before binding, checkJson
 * runs the nested checker over the raw JSON. It first applies the base key check, then validates
 * each group against the allowed config names. Failing groups are removed from the JSON array in
 * place, and an array left empty has its key deleted. The getters hand out fresh copies, so
 * callers never hold the stored lists.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * @ClassName: LnkgManifestCustomCfgs
 * @Description:
 * if_group : [
 *      {...}
 * ],
 * then_group : [
 *      {...}
 * ]
 */
public class LnkgManifestCustomCfgs {
    public static final String KEY_IF_GROUP = "if_group";
    public static final String KEY_THEN_GROUP = "then_group";

    /**
     * Null until fastjson calls the matching setter; the getters and has-checks treat null the
     * same as an empty list.
     */
    private ArrayList<LnkgManifestCfgGroup> mIfGroup;
    private ArrayList<LnkgManifestCfgGroup> mThenGroup;

    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> keys, ArrayList<String> configs) {
        JsonCompatibleChecker checker = new CustomCfgsJsonChecker(configs);
        return checker.check(json, keys);
    }

    /**
     * if_group ~ 根配置
     */
    @JSONField(serialize = false)
    List<LnkgManifestCfgGroup> getIfGroup() {
        // Builds a new list on every call, so edits by the caller never reach mIfGroup; returns an
        // empty list, not null, when the key was absent.
        ArrayList<LnkgManifestCfgGroup> groups = new ArrayList<>();
        if (mIfGroup != null) {
            groups.addAll(mIfGroup);
        }
        return groups;
    }

    /**
     * then_group ~ 从配置
     * 被控设备数组
     */
    List<LnkgManifestCfgGroup> getThenGroup() {
        ArrayList<LnkgManifestCfgGroup> groups = new ArrayList<>();
        if (mThenGroup != null) {
            groups.addAll(mThenGroup);
        }
        return groups;
    }

    /** 是否包含if字段 */
    @JSONField(serialize = false)
    boolean hasIfGroup() {
        // An empty array counts the same as a missing key.
        return mIfGroup != null && mIfGroup.size() > 0;
    }

    /** 是否包含then字段 */
    @JSONField(serialize = false)
    boolean hasThenGroup() {
        return mThenGroup != null && mThenGroup.size() > 0;
    }

    @JSONField(name = KEY_IF_GROUP)
    public void setIfGroup(ArrayList<LnkgManifestCfgGroup> ifGroup) { this.mIfGroup = ifGroup; }

    @JSONField(name = KEY_THEN_GROUP)
    public void setThenGroup(ArrayList<LnkgManifestCfgGroup> thenGroup) { this.mThenGroup = thenGroup; }

    /**
     * 详细配置json文件检查器，用于检查详细配置及联动项。
     * 检查失败的配置组会被移除；当所有配置组都移除完后，导致该字段成为空数组时，
     * 移除该字段并返回失败。
     */
    private static class CustomCfgsJsonChecker extends JsonCompatibleChecker {
        private ArrayList<String> mValidConfigs = new ArrayList<>();

        CustomCfgsJsonChecker(ArrayList<String> configs) {
            // Fills the inherited mKeys collection with the two known keys before any check runs.
            Collections.addAll(mKeys, new String[]{KEY_IF_GROUP, KEY_THEN_GROUP});
            mValidConfigs.addAll(configs);
        }

        private Result checkCfgGroup(JSONObject json, String key, Set<String> keys) {
            Result overallRet = Result.PERFECT;

            if (json == null) {
                return overallRet;
            }

            // A missing key is not an error: the method returns PERFECT and leaves the JSON
            // untouched.
            JSONArray cfgGrps = json.getJSONArray(key);
            if (cfgGrps == null) {
                return overallRet;
            }

            for (int i = 0; i < cfgGrps.size(); ++i) {
                Result ret = LnkgManifestCfgGroup.checkJson(cfgGrps.getJSONObject(i), keys, mValidConfigs);
                if (ret == Result.FAILED) {
                    // 移除该组配置项
                    cfgGrps.remove(i--);
                    overallRet = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            // 移除该配置组
            if (cfgGrps.size() == 0) {
                // Also reached when the array was empty from the start; the key is deleted from
                // the JSON itself, so later binding sees it as absent.
                json.remove(key);
                overallRet = Result.FAILED;
            }

            return overallRet;
        }

        @Override
        protected Result check(JSONObject json, Set<String> keys) {
            Result ret = super.check(json, keys);
            if (ret == Result.FAILED) {
                return Result.FAILED;
            }

            // Both keys are checked even when the first fails, so both arrays are pruned before
            // mergeResult combines the two results.
            ret = checkCfgGroup(json, KEY_IF_GROUP, keys);
            Result ret2 = checkCfgGroup(json, KEY_THEN_GROUP, keys);

            return mergeResult(ret, ret2);
        }

    }
}
