/*
 * Models one trigger device in a rule's condition, extending LnkgRuleDev with an and/or relation
 * across the device's several SNs. The relation string is parsed the same way as the rule-level
 * one. The getter returns null, so the key is omitted, unless the inherited isSeltMulDevSns()
 * returns true. Its checker accepts the relation key along with device, configs and sn.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Set;

public class LnkgRuleTrigDev extends LnkgRuleDev {

    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObj, Set<String> compatibleKeys) {
        return sJsonChecker.check(jsonObj, compatibleKeys);
    }

    /** 触发单个设备多子设备的情况, */
    public static final String KEY_TRIGGER_RELATION = "trigger_relation";
    public static final String RELATION_AND = "and";
    public static final String RELATION_OR = "or";
    private boolean mRelationAny;
    @JSONField(serialize = false)
    public boolean getRelationFlag() {
        return mRelationAny;
    }
    @JSONField(name = KEY_TRIGGER_RELATION)
    public String getTriggerRelation() {
        if (!isSeltMulDevSns()) {
            return null;
        }
        return mRelationAny ? RELATION_OR : RELATION_AND;
    }
    @JSONField(name = KEY_TRIGGER_RELATION)
    public void setTriggerRelation(String relation) {
        boolean tmpFlag;
        // An unknown string keeps the earlier flag, so a trigger that never got a valid value
        // serializes as "and".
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

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_TRIGGER_RELATION, "device", "configs", "sn");
        }
    }
}
