/*
 * Holds the rule IDs a linkage panel runs, split into ordinary linkage rules and do-not-disturb
 * rules under the exec_rules and exec_lite_rules JSON keys. Setters copy incoming lists, getters
 * report empty lists as null, and getExecRuleIds merges both lists for the panel rule.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Description : 面板联动的执行动作
 */
public class LnkgPanelExecAction implements Serializable {
    public static final String KEY_EXEC_RULES = "exec_rules";
    public static final String KEY_LITE_RULES = "exec_lite_rules";

    /**
     * One shared checker whose key set is the two JSON keys above; checkJson exposes it so the
     * panel rule can validate each element of its then array.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> manifestVersionKeys) {
        return sJsonChecker.check(json, manifestVersionKeys);
    }

    /**
     * 联动的规则,不包含免打扰规则
     */
    private ArrayList<Integer> mExecRules;
    /**
     * 免打扰规则
     */
    private ArrayList<Integer> mLiteRules;

    @JSONField(serialize = false)
    @NonNull
    ArrayList<Integer> getExecRuleIds() {
        // Builds a fresh list with ordinary IDs first and do-not-disturb IDs after, so changing
        // the result leaves both fields untouched; with exec [3] and lite [7] it returns [3, 7].
        ArrayList<Integer> all = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mExecRules)) {
            all.addAll(mExecRules);
        }
        if (!SysUtils.Arrays.isEmpty(mLiteRules)) {
            all.addAll(mLiteRules);
        }
        return all;
    }

    /**
     * 联动规则
     */
    @JSONField(name = KEY_EXEC_RULES)
    public ArrayList<Integer> getExecRules() {
        // An empty or unset list is returned as null, and fastjson leaves null values out of its
        // output by default.
        if (SysUtils.Arrays.isEmpty(mExecRules)) {
            return null;
        }
        return mExecRules;
    }

    @JSONField(name = KEY_EXEC_RULES)
    public void setExecRules(ArrayList<Integer> rules) {
        // Always replaces the field with a new list, so later changes to the caller's list are not
        // seen here; input that isEmpty reports as empty leaves an empty list.
        mExecRules = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(rules)) {
            mExecRules.addAll(rules);
        }
    }

    /**
     * 免打扰规则
     */
    @JSONField(name = KEY_LITE_RULES)
    public ArrayList<Integer> getLiteRules() {
        if (SysUtils.Arrays.isEmpty(mLiteRules)) {
            return null;
        }
        return mLiteRules;
    }

    @JSONField(name = KEY_LITE_RULES)
    public void setLiteRules(ArrayList<Integer> rules) {
        mLiteRules = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(rules)) {
            mLiteRules.addAll(rules);
        }
    }

    private static class JsonChecker extends JsonCompatibleChecker {

        JsonChecker() {
            Collections.addAll(mKeys, KEY_EXEC_RULES, KEY_LITE_RULES);
        }

    }

}
