/*
 * Maps an execution-device rule entry to and from JSON through fastjson annotations. It renames
 * inherited LnkgTemplateDev accessors so the SN list travels as "then_sn", the user configs as
 * "then_result" and the rule groups as "group", while the inherited "for_user_config" setter does
 * nothing. A private checker validates raw JSON before binding: it fails on hasUnknownKey and on
 * any "then_result" or "fixed_config" element that LnkgCfgItemBase.check does not rate PERFECT.
 * After binding, ruleFormat moves the first item that the manifest lists among its common configs
 * into the separate delay value and drops it from its list.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgTemplateRuleExecDev extends LnkgTemplateDev {

    // "group" : 规则分组
    public static final String KEY_GROUP = "group";
    // "delay" : 执行then_result的延迟时间
    public static final String KEY_DELAY = "delay";
    // "then_sn" : 执行设备的SN
    public static final String KEY_THEN_SN = "then_sn";
    // "then_result" : 需要产生的控制结果
    public static final String KEY_THEN_RESULT = "then_result";

    /**
     * One checker instance serves every checkJson call; its key names are added once, in its
     * constructor.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * Delay value, set either from the "delay" JSON key or by ruleFormat from a common config
     * item; stays 0 when neither supplies one.
     */
    private int mDelay;

    public LnkgTemplateRuleExecDev() {

    }

    public LnkgTemplateRuleExecDev(LnkgTemplateDev dev) {
        super(dev);
    }

    /**
     * Passes null for paramKeys, so neither hasUnknownKey nor the per-item checks receive extra
     * keys from the caller.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObject) {
        return sJsonChecker.check(jsonObject, null);
    }

    @Override
    @JSONField(name = "device")
    public String getDevId() {
        return super.getDevId();
    }

    @Override
    @JSONField(name = KEY_GROUP, serialize = true)
    public List<LnkgRuleGroup> getRuleGroup() {
        List<LnkgRuleGroup> groups = super.getRuleGroup();
        // An empty group list is turned into null, which fastjson by default leaves out of the
        // output instead of writing an empty array.
        return SysUtils.Arrays.isEmpty(groups) ? null : groups;
    }

    @Override
    @JSONField(name = "select_type")
    public Integer getSelectType() {
        return super.getSelectType();
    }

    @JSONField(name = KEY_THEN_SN)
    @Override
    public ArrayList<Object> getSn() {
        return super.getSn();
    }

    @JSONField(name = KEY_DELAY)
    public Integer getDelay() {
        return mDelay;
    }

    @JSONField(name = KEY_THEN_RESULT)
    public ArrayList<LnkgCfgItemBase> getThenResult() {
        // then_result reads the same base-class user-config list that setThenResult fills, so both
        // sides of the mapping share one store.
        return super.getUserConfigs();
    }

    @JSONField(name = KEY_DELAY)
    public void setDelay(int delay) {
        mDelay = delay;
    }

    @JSONField(name = KEY_GROUP, serialize = true)
    @Override
    public void setRuleGroup(ArrayList<LnkgRuleGroup> ruleGroup) {
        super.setRuleGroup(ruleGroup);
    }

    @JSONField(name = KEY_THEN_SN)
    public void setSn(JSONArray value) {
        // The raw then_sn array is handed unchanged to the base class's doSetDevSn.
        doSetDevSn(value);
    }

    @JSONField(name = KEY_THEN_RESULT)
    public void setThenResult(ArrayList<LnkgCfgItemBase> userConfig) {
        // Calls super directly, which skips this class's empty setUserConfigs override; this is
        // the only path by which items reach the list.
        super.setUserConfigs(userConfig);
    }

    /**
     * The empty body plus serialize=false means an incoming "for_user_config" key is read and
     * discarded.
     */
    @JSONField(name = "for_user_config", serialize = false)
    @Override
    public void setUserConfigs(ArrayList<LnkgCfgItemBase> userConfigs) {
        // 忽略for_user_config字段，配置项只通过then_result设置。
    }

    // 取第一个属于公共配置的配置项作为延迟，并从配置列表中移除。
    @JSONField(serialize = false)
    void ruleFormat(LnkgManifestV1 manifest) {
        // Fixed configs are scanned before user configs, and the first match in either list ends
        // the method, so at most one item becomes the delay. Example: fixed [a, b] with b common
        // and user [c] with c common gives delay from b, b removed, c untouched.
        List<LnkgCfgItemBase> fixedCfgs = getFixedConfigs();
        if (fixedCfgs != null) {
            for (int i = 0; i < fixedCfgs.size(); i++) {
                LnkgCfgItemBase cfgItem = fixedCfgs.get(i);
                LnkgCfgItemBase findCommCfg = manifest.findCfgInComm(cfgItem.getName());
                if (findCommCfg != null) {
                    // The item's own integer value becomes the delay; the common config found in
                    // the manifest is used only as a presence test.
                    setDelay(cfgItem.getIntValue());
                    // Removing at index i is followed at once by return, so the shifted elements
                    // after it are never visited.
                    fixedCfgs.remove(i);
                    return;
                }
            }
        }

        ArrayList<LnkgCfgItemBase> userCfgs = getUserConfigs();
        if (userCfgs != null) {
            for (int i = 0; i < userCfgs.size(); i++) {
                LnkgCfgItemBase cfgItem = userCfgs.get(i);
                LnkgCfgItemBase findCommCfg = manifest.findCfgInComm(cfgItem.getName());
                if (findCommCfg != null) {
                    setDelay(cfgItem.getIntValue());
                    userCfgs.remove(i);
                    return;
                }
            }
        }
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            String[] keys = new String[] {
                    KEY_DELAY, KEY_GROUP, KEY_THEN_RESULT, KEY_THEN_SN, "device",
                    "select_type", "fixed_config",
            };
            // These names are added to the inherited mKeys set; "for_user_config" is not among
            // them.
            Collections.addAll(mKeys, keys);
        }

        /**
         * A null array, as when the key is absent, passes; one element not rated PERFECT fails the
         * whole array.
         */
        private Result checkCfgs(JSONArray jsonArr) {
            if (jsonArr != null) {
                for (int i = 0; i < jsonArr.size(); ++i) {
                    JSONObject subObject = jsonArr.getJSONObject(i);
                    if (LnkgCfgItemBase.check(subObject, null) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }

        /**
         * Runs the key check, then then_result, then fixed_config, returning FAILED at the first
         * failure, so PERFECT needs all three to pass.
         */
        @Override
        protected Result check(JSONObject jsonObject, Set<String> paramKeys) {
            // 检测关键字合法性
            if (hasUnknownKey(jsonObject, paramKeys)) {
                return Result.FAILED;
            }
            // then_result配置项合法性检查
            if (checkCfgs(jsonObject.getJSONArray(KEY_THEN_RESULT)) != Result.PERFECT) {
                return Result.FAILED;
            }
            // fixed_config配置项合法性检查
            if (checkCfgs(jsonObject.getJSONArray("fixed_config")) != Result.PERFECT) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }
    }
}
