/*
 * Trigger-device counterpart of the execution entry: fastjson names map the SN list to "if_sn" and
 * the user configs to "if_result", with the same empty "for_user_config" setter. Its checker,
 * unlike the execution one, forwards the caller's paramKeys both to the unknown-key test and to
 * each item check of "if_result" and "fixed_config". setEnablePeriod copies a period array into an
 * existing "enable_period" config item.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgTemplateRuleTrigDev extends LnkgTemplateDev {

    // "if_sn" : 触发设备的SN
    public static final String KEY_IF_SN = "if_sn";
    // "if_result" : 需要判断的配置项
    public static final String KEY_IF_RESULT = "if_result";

    /**
     * Single checker shared by all checkJson calls; key names are filled once in its constructor.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    public LnkgTemplateRuleTrigDev() {

    }

    public LnkgTemplateRuleTrigDev(LnkgTemplateDev dev) {
        super(dev);
    }

    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObject, Set<String> paramKeys) {
        // paramKeys is forwarded unchanged, so callers can widen what the key and item checks
        // accept.
        return sJsonChecker.check(jsonObject, paramKeys);
    }

    @JSONField(name = "device")
    @Override
    public String getDevId() {
        return super.getDevId();
    }

    @JSONField(name = KEY_IF_RESULT)
    public ArrayList<LnkgCfgItemBase> getIfResult() {
        // Reads the same base-class list that setIfResult writes.
        return super.getUserConfigs();
    }

    @JSONField(name = "select_type")
    @Override
    public Integer getSelectType() {
        return super.getSelectType();
    }

    @JSONField(name = KEY_IF_SN)
    @Override
    public ArrayList<Object> getSn() {
        return super.getSn();
    }

    @JSONField(name = KEY_IF_RESULT)
    public void setIfResult(ArrayList<LnkgCfgItemBase> ifResult) {
        // Calls super directly, bypassing the empty override below; the only route by which
        // trigger items are stored.
        super.setUserConfigs(ifResult);
    }

    @JSONField(name = KEY_IF_SN)
    public void setSn(JSONArray value) {
        // The raw if_sn array goes unchanged to the base class's doSetDevSn.
        doSetDevSn(value);
    }

    /**
     * serialize=false with an empty body means an incoming "for_user_config" value is dropped.
     */
    @JSONField(name = "for_user_config", serialize = false)
    @Override
    public void setUserConfigs(ArrayList<LnkgCfgItemBase> userConfigs) {
        // 忽略for_user_config字段，配置项只通过if_result设置。
    }

    @JSONField(serialize = false)
    void setEnablePeriod(LnkgEnablePeriod enablePeriod) {
        // enablePeriod itself must be non-null since it is dereferenced here; a null period array
        // leaves the config untouched.
        int[] periods = enablePeriod.getPeriodV1();
        if (periods == null) {
            return;
        }

        // Only an existing "enable_period" item is updated; none is created when it is absent.
        LnkgCfgItemBase cfgItem = findCfgItem("enable_period");
        if (cfgItem == null) {
            return;
        }

        // Boxes each int because setArrValue takes a List; periods {1, 2} become [1, 2].
        List<Integer> configList = new ArrayList<>();
        for (int period : periods) {
            configList.add(period);
        }
        cfgItem.setArrValue(configList);
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            String[] keys = new String[] {
                    KEY_IF_RESULT, KEY_IF_SN, "device", "select_type", "fixed_config",};
            Collections.addAll(mKeys, keys);
        }

        /**
         * A null array passes; a single element not rated PERFECT under paramKeys fails the array.
         */
        private Result checkCfgs(JSONArray jsonArr, Set<String> paramKeys) {
            if (jsonArr != null) {
                for (int i = 0; i < jsonArr.size(); ++i) {
                    JSONObject subObject = jsonArr.getJSONObject(i);
                    if (LnkgCfgItemBase.check(subObject, paramKeys) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }

        /**
         * Keys first, then if_result, then fixed_config; the first failure returns FAILED.
         */
        @Override
        protected Result check(JSONObject jsonObject, Set<String> paramKeys) {
            // 检测关键字合法性
            if (hasUnknownKey(jsonObject, paramKeys)) {
                return Result.FAILED;
            }
            // if_result配置项合法性检查
            if (checkCfgs(jsonObject.getJSONArray(KEY_IF_RESULT), paramKeys) != Result.PERFECT) {
                return Result.FAILED;
            }
            // fixed_config配置项合法性检查
            if (checkCfgs(jsonObject.getJSONArray("fixed_config"), paramKeys) != Result.PERFECT) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }
    }
}
