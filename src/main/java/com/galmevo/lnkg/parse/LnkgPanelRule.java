/*
 * Models a bind-type linkage rule for a scene panel, where the if part names one trigger panel and
 * the then part one set of rule IDs to run. registerRuleGenerator installs a factory under ID_BIND
 * that checks incoming JSON against the cached manifest's compatible keys before converting it, so
 * parsing needs the manifest loaded. The JSON keeps if and then as arrays while the object stores
 * only the first element of each. The rule reports its bound rule IDs and whether a panel signal
 * should fire it.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgPanelRule extends LnkgRuleBase {

    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    public static final String DEVICE = "linkage panel";
    public static final String CONFIG_NAME = "key_pad";

    public static final String KEY_IF = "if";
    public static final String KEY_THEN = "then";

    /**
     * --------------------------------------------- JsonCompatible ----------------------------------------------
     **/
    private static PanelRuleJsonChecker sPanelRuleJsonChecker = new PanelRuleJsonChecker();

    public static void registerRuleGenerator() {
        // Must run before LnkgRuleBase.parseRule meets bind rules; otherwise no generator is found
        // for ID_BIND and parsing yields null.
        addRuleGenerator(ID_BIND, new RuleGenerator() {
            @Override
            public LnkgPanelRule generateRule(JSONObject json) {
                LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
                // Without a cached manifest there are no compatible keys to check against, so the
                // rule is rejected as null.
                if (manifest == null) {
                    return null;
                }
                JsonCompatibleChecker.Result check = sPanelRuleJsonChecker.check(json, manifest.getCompatibleKeys());
                // Any result other than PERFECT is dropped rather than converted.
                if (check != JsonCompatibleChecker.Result.PERFECT) {
                    return null;
                }
                // fastjson fills the fields through the if/then setters below; the check result is
                // attached afterwards because it is not part of the JSON.
                LnkgPanelRule rule = JSONObject.toJavaObject(json, LnkgPanelRule.class);
                rule.putCheckResult(check);
                return rule;
            }
        });
    }

    /**
     * --------------------------------------------- end ----------------------------------------------------------
     **/

    /**
     * 场景联动
     */
    private LnkgPanelExecAction mExecRules;
    /**
     * 场景面板
     */
    private LnkgTemplateRuleTrigDev mScenePanel;

    @JSONField(serialize = false)
    @Override
    public boolean hasExecDevices() {
        if (mExecRules != null) {
            // Counts both ordinary and do-not-disturb IDs; when there are none the base class
            // decides, which in LnkgRuleBase is false.
            ArrayList<Integer> exec = mExecRules.getExecRuleIds();
            if (!SysUtils.Arrays.isEmpty(exec)) {
                return true;
            }
        }
        return super.hasExecDevices();
    }

    /**
     * 联动规则
     */
    @JSONField(name = KEY_THEN)
    public ArrayList<LnkgPanelExecAction> getExecRules() {
        if (mExecRules != null) {
            // Wraps the single stored action in a one-element list to match the array form of
            // then.
            ArrayList<LnkgPanelExecAction> all = new ArrayList<>();
            all.add(mExecRules);
            return all;
        }
        return null;
    }

    @JSONField(name = KEY_THEN)
    public void setExecRules(ArrayList<LnkgPanelExecAction> actions) {
        // Only the first element is kept: with then [A, B] the rule stores A and serializes back
        // as [A], so B is lost.
        if (actions.size() > 0) {
            mExecRules = actions.get(0);
        }
    }

    @JSONField(name = KEY_IF)
    public ArrayList<LnkgTemplateRuleTrigDev> getScenePanel() {
        if (mScenePanel != null) {
            ArrayList<LnkgTemplateRuleTrigDev> all = new ArrayList<>();
            all.add(mScenePanel);
            return all;
        }
        return null;
    }

    @JSONField(name = KEY_IF)
    public void setScenePanel(ArrayList<LnkgTemplateRuleTrigDev> panel) {
        // The same first-element rule applies to if, so extra trigger panels are dropped.
        if (panel.size() > 0) {
            mScenePanel = panel.get(0);
        }
    }

    /**
     * 获取免打扰规则
     *
     * @return 免打扰规则ID列表
     */
    @JSONField(serialize = false)
    public ArrayList<Integer> getLiteExecRuleIds() {
        // Returns null both when no action is set and when the action's do-not-disturb list is
        // empty.
        return mExecRules != null ? mExecRules.getLiteRules() : null;
    }

    @JSONField(serialize = false)
    public boolean hasLiteExecRuleIds() {
        return mExecRules != null && !SysUtils.Arrays.isEmpty(mExecRules.getLiteRules());
    }

    /**
     * 获取所有绑定的联动规则ID，包含免打扰规则
     */
    @JSONField(serialize = false)
    public List<Integer> getBindRules() {
        // Never null: gives an empty list when no action is set, otherwise ordinary IDs followed
        // by do-not-disturb IDs.
        ArrayList<Integer> all = new ArrayList<>();
        if (mExecRules != null) {
            all.addAll(mExecRules.getExecRuleIds());
        }
        return all;
    }

    @JSONField(serialize = false)
    public boolean matchPanelTrigger(long sn, long end, int value) {
        // 首选检查当前的场景面板是否包含此设备
        if (mScenePanel == null || !mScenePanel.containSn(sn, end)) {
            // A rule with no trigger panel never matches; with value 2, a contained panel fires
            // the rule only if some trigger config's getIntValue() is 2.
            return false;
        }
        // 然后检查场景面板单品中是否存在此信号
        ArrayList<LnkgCfgItemBase> trigCfgs = mScenePanel.getIfResult();
        if (trigCfgs != null) {
            for (LnkgCfgItemBase itemBase : trigCfgs) {
                if (itemBase.getIntValue() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    @JSONField(serialize = false)
    @Override
    public String toJson() {
        if (mScenePanel != null) {
            // Prunes invalid serial numbers from the trigger panel first, so toJson changes this
            // object as well as producing text.
            mScenePanel.removeInvalidSn();
        }
        return super.toJson();
    }

    private static class PanelRuleJsonChecker extends JsonCompatibleChecker {

        PanelRuleJsonChecker() {
            Collections.addAll(mKeys, KEY_MODULE_ID, KEY_MODULE_NAME, KEY_IF, KEY_THEN);
        }

        @Override
        protected Result check(JSONObject json, Set<String> manifestVersionKeys) {
            // Returns only FAILED or PERFECT: an unknown top-level key as judged by hasUnknownKey,
            // or any if/then element that is not PERFECT, fails the whole rule.
            if (hasUnknownKey(json, manifestVersionKeys)) {
                return Result.FAILED;
            }
            // if
            JSONArray ifArr = json.getJSONArray(KEY_IF);
            // A missing if or then array is not an error; each element that is present must pass
            // its own type's check.
            if (ifArr != null) {
                for (int i = 0; i < ifArr.size(); ++i) {
                    JSONObject scenePanel = ifArr.getJSONObject(i);
                    Result check = LnkgTemplateRuleTrigDev.checkJson(scenePanel, manifestVersionKeys);
                    if (check != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            // then
            JSONArray thenArr = json.getJSONArray(KEY_THEN);
            if (thenArr != null) {
                for (int i = 0; i < thenArr.size(); ++i) {
                    JSONObject jsonObject = thenArr.getJSONObject(i);
                    Result check = LnkgPanelExecAction.checkJson(jsonObject, manifestVersionKeys);
                    if (check != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }

    }

}
