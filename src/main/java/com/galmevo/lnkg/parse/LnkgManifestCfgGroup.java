/*
 * Describes a manifest config group: a title plus name lists under configs and prime_config. The
 * matching config item objects are attached later through addCfgItem or setCfgItems. checkJson
 * validates a raw group against the config names valid in the manifest, pruning unknown names from
 * the JSON before it is bound. setRuleCfgs copies values from a rule's config items onto the
 * group's items and marks each item chosen or not. The group keeps its own separate chosen flag.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestCfgGroup implements Serializable {
    public static final String KEY_TITLE = "name";
    public static final String KEY_CONFIGS = "configs";
    public static final String KEY_PRIME_CONFIG = "prime_config";

    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> ignoreKeySet, ArrayList<String> valiCfgNames) {
        // A new checker is built per call because the valid names differ per group; the caller's
        // list is copied into it.
        return new CfgGroupJsonChecker(valiCfgNames).check(json, ignoreKeySet);
    }

    private String mTitle;
    /**
     * Starts empty so addCfgItem and getCfgItems work before any items are attached.
     */
    private List<LnkgManifestCfgItemV2> mCfgs = new ArrayList<>();

    //region json key
    private ArrayList<String> mCfgNames;
    private ArrayList<String> mPrimeCfgNames;

    @JSONField(name = KEY_TITLE)
    public void setTitle(String title) {
        mTitle = title;
    }

    @JSONField(name = KEY_CONFIGS)
    public void setCfgNames(ArrayList<String> cfgNames) {
        mCfgNames = cfgNames;
    }

    @JSONField(name = KEY_PRIME_CONFIG)
    public void setPrimeCfgNames(ArrayList<String> primeCfgNames) {
        mPrimeCfgNames = primeCfgNames;
    }

    @JSONField(serialize = false)
    List<String> getCfgNames() {
        // Returns a fresh copy, empty when configs was absent, so callers cannot change the stored
        // names.
        List<String> cfgNames = new ArrayList<>();
        if (mCfgNames != null) {
            cfgNames.addAll(mCfgNames);
        }
        return cfgNames;
    }
    @JSONField(serialize = false)
    List<String> getPrimeCfgNames() {
        List<String> primeCfgNames = new ArrayList<>();
        if (mPrimeCfgNames != null) {
            primeCfgNames.addAll(mPrimeCfgNames);
        }
        return primeCfgNames;
    }
    //endregion

    @JSONField(serialize = false)
    void addCfgItem(LnkgManifestCfgItemV2 cfgItem) {
        mCfgs.add(cfgItem);
    }

    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 findCfgItem(String name) {
        for (LnkgManifestCfgItemV2 cfg : this.mCfgs) {
            // Returns the first item whose name equals the argument, or null when none matches.
            if (cfg.getName().equals(name)) return cfg;
        }
        return null;
    }

    @JSONField(serialize = false)
    void setCfgItems(List<LnkgManifestCfgItemV2> cfgItems) {
        // Keeps the given list itself, so later addCfgItem calls append to the caller's list.
        mCfgs = cfgItems;
    }

    @JSONField(serialize = false)
    public List<LnkgManifestCfgItemV2> getCfgItems() {
        // A shallow copy: the list is new but the items are shared.
        List<LnkgManifestCfgItemV2> cfgItems = new ArrayList<>();
        cfgItems.addAll(mCfgs);
        return cfgItems;
    }

    @JSONField(serialize = false)
    public String getTitle() {
        return mTitle;
    }

    //region choose operation
    private boolean mIsChoosen;

    @JSONField(serialize = false)
    public boolean isChoosen() {
        return mIsChoosen;
    }

    @JSONField(serialize = false)
    public void setChoosed(boolean enable) {
        mIsChoosen = enable;
    }
    //endregion

    //region set rule
    /**
     * 用规则中的配置值更新本组配置项，并标记是否选中
     */
    @JSONField(serialize = false)
    public void setRuleCfgs(List<LnkgCfgItemBase> ruleCfgs) {
        // For every group item, the first rule config with the same name wins: its value replaces
        // the item's and the item is chosen. Items with no match are unchosen. Example: items a
        // and b with rule configs b and c leave a unchosen and b chosen with b's value, while c is
        // ignored.
        for (LnkgManifestCfgItemV2 cfg : mCfgs) {
            boolean isMatch = false;
            // 寻找编辑属性中是否有该配置
            for (LnkgCfgItemBase ruleCfg : ruleCfgs) {
                if (cfg.getName().equals(ruleCfg.getName())) {
                    cfg.replaceSetValue(ruleCfg);
                    isMatch = true;
                    cfg.setChoosen(true);
                    break;
                }
            }
            if (!isMatch) {
                // 编辑属性中找不到
                cfg.setChoosen(false);
            }
        }
    }
    //endregion

    //region json check
    //region cfg group json checker
    private static class CfgGroupJsonChecker extends JsonCompatibleChecker {
        private List<String> mValidConfigs = new ArrayList<>();

        CfgGroupJsonChecker(ArrayList<String> validConfigs) {
            Collections.addAll(mKeys, KEY_TITLE, KEY_CONFIGS, KEY_PRIME_CONFIG);
            mValidConfigs.addAll(validConfigs);
        }

        private Result discardInvalidConfigs(JSONObject json, String key) {
            // A missing object or array leaves the JSON untouched and counts as PERFECT.
            if (json == null) return Result.PERFECT;

            JSONArray arr = json.getJSONArray(key);
            if (arr == null) return Result.PERFECT;

            Result result = Result.PERFECT;
            for (int idx = 0; idx < arr.size(); idx++) {
                String cfgName = arr.getString(idx);
                if (!mValidConfigs.contains(cfgName)) {
                    // 没有对应配置，移除
                    arr.remove(idx);
                    // Stepping back re-reads the index after the removal shifted the next name
                    // into it. Example: with valid names a and b and array a, x, b, x is removed
                    // at 1, idx returns to 1 and reads b. That leaves a, b with
                    // OK_BUT_PARTIAL_DISCARD.
                    idx--;
                    result = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }
            // An array left empty, including one that was empty from the start, is removed from
            // the JSON and reported as FAILED.
            if (arr.size() == 0) {
                // 全部配置都被移除，整个移除
                json.remove(key);
                result = Result.FAILED;
            }
            return result;
        }

        @Override
        protected Result check(JSONObject json, Set<String> ignoreKeySet) {
            // Base checks run first. Only a FAILED result stops here; other results go on to the
            // pruning.
            if (super.check(json, ignoreKeySet) == Result.FAILED) return Result.FAILED;
            // 移除不在有效配置中的配置名
            Result confirmCfgCheck = discardInvalidConfigs(json, KEY_CONFIGS);
            Result primeCfgCheck = discardInvalidConfigs(json, KEY_PRIME_CONFIG);
            // Both arrays are pruned even when the first one fails, and mergeResult combines their
            // two results.
            return JsonCompatibleChecker.mergeResult(confirmCfgCheck, primeCfgCheck);
        }
    }
    //endregion

    /**
     * 名称是否在prime_config中
     */
    @JSONField(serialize = false)
    boolean isPrimeCfg(String cfgName) {
        // Without a prime_config list, no name is prime.
        if (mPrimeCfgNames != null) {
            return mPrimeCfgNames.contains(cfgName);
        }
        return false;
    }
    //endregion
}
