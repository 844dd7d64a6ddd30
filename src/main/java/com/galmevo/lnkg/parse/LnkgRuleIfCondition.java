/*
 * Models the "if" part of a linkage rule: a list of trigger devices and whether any of them or all
 * of them must hold, written to JSON as trigger_relation "or" or "and". The relation is stored as
 * a boolean. The getter reports "and" whenever there are zero or one triggers, so "or" is only
 * emitted for two or more. The checker first validates this object's own keys, then each element
 * of triggers through LnkgRuleTrigDev.checkJson; any result other than PERFECT at either level
 * becomes FAILED.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class LnkgRuleIfCondition implements Serializable {

    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObj, Set<String> compatibleKeys) {
        return sJsonChecker.check(jsonObj, compatibleKeys);
    }

    /** 触发条件成立关系 */
    public static final String KEY_TRIGGER_RELATION = "trigger_relation";
    public static final String RELATION_AND = "and";
    public static final String RELATION_OR = "or";
    /**
     * true means any single trigger is enough ("or"), false means all are needed ("and"); it
     * defaults to false.
     */
    private boolean mRelationAny;
    @JSONField(serialize = false)
    public boolean getRelationFlag() {
        return mRelationAny;
    }
    @JSONField(name = KEY_TRIGGER_RELATION)
    public String getTriggerRelation() {
        // Example: with one trigger and mRelationAny set to true, this still returns "and".
        if (SysUtils.Arrays.isEmpty(mTriggers) || mTriggers.size() == 1) {
            return RELATION_AND;
        }
        return mRelationAny ? RELATION_OR : RELATION_AND;
    }
    @JSONField(name = KEY_TRIGGER_RELATION)
    public void setTriggerRelation(String relation) {
        boolean tmpFlag;
        // Strings other than "and" or "or" return early and leave the stored flag as it was rather
        // than resetting it.
        switch (relation) {
            case RELATION_AND:
                tmpFlag = false;
                break;
            case RELATION_OR:
                tmpFlag = true;
                break;
            default:
                return;
        }

        mRelationAny = tmpFlag;
    }

    /** 触发条件 */
    public static final String KEY_TRIGGERS = "triggers";
    private ArrayList<LnkgRuleTrigDev> mTriggers;
    @JSONField(name = KEY_TRIGGERS)
    public ArrayList<LnkgRuleTrigDev> getTriggers() {
        return mTriggers;
    }
    @JSONField(name = KEY_TRIGGERS)
    public void setTriggers(ArrayList<LnkgRuleTrigDev> trigDevs) {
        // Copies the triggers into a new list instead of keeping the caller's list.
        mTriggers = new ArrayList<>();
        mTriggers.addAll(trigDevs);
    }

    /**
     * 添加触发设备
     *
     * @param trigDevs
     */
    @JSONField(serialize = false)
    public void addTriggers(@NonNull LnkgRuleTrigDev... trigDevs) {
        if (mTriggers == null) {
            mTriggers = new ArrayList<>();
        }
        // Appends to any existing triggers instead of replacing them.
        mTriggers.addAll(Arrays.asList(trigDevs));
    }

    @JSONField(serialize = false)
    void removeInvalidSn() {
        // Passes removeInvalidSn down to every trigger, and does nothing when
        // SysUtils.Arrays.isEmpty reports the list empty.
        if (!SysUtils.Arrays.isEmpty(mTriggers)) {
            for (LnkgRuleTrigDev trigDev : mTriggers) {
                trigDev.removeInvalidSn();
            }
        }
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_TRIGGER_RELATION, KEY_TRIGGERS);
        }

        @Override
        protected Result check(JSONObject jsonObj, Set<String> compatibleKeys) {
            Result result = super.check(jsonObj, compatibleKeys);
            // Any result from the base check that is not PERFECT becomes FAILED, so callers of
            // this checker only ever see PERFECT or FAILED.
            if (result != Result.PERFECT) {
                return Result.FAILED;
            }

            // A missing triggers array passes; each element that is present must itself check as
            // PERFECT, and the first failure ends the loop.
            JSONArray devJsonArray = jsonObj.getJSONArray(KEY_TRIGGERS);
            if (devJsonArray != null) {
                for (int i = 0; i < devJsonArray.size(); i++) {
                    if (LnkgRuleTrigDev.checkJson(devJsonArray.getJSONObject(i), compatibleKeys)
                            != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }
    }
}
