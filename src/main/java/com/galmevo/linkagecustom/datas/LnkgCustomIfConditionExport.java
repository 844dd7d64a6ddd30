/*
 * Wraps an if-condition for export, holding how its triggers combine ("and" by default) and a list
 * of exported trigger items. The package-private constructor converts each stored trigger of an
 * LnkgCustomIfCondition through the manifest. Equality and hashing are by value over both fields.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;

import java.util.ArrayList;

public class LnkgCustomIfConditionExport implements ILnkgCustomSerializable {
    /**
     * 所有触发条件之间的逻辑关系，可以取两个值：and/or
     */
    private String trigger_relation;

    /**
     * 触发器列表
     */
    public ArrayList<LnkgCustomRuleDeviceItemExport> triggers;

    public LnkgCustomIfConditionExport() {
        this.trigger_relation = "and";
        this.triggers = new ArrayList<>();
    }

    /**
     * Fails on a null condition or manifest. When the source has no triggers, the list is left
     * null, unlike the public constructor, which starts with an empty list.
     */
    LnkgCustomIfConditionExport(LnkgCustomIfCondition customIfCondition, LnkgCustomManifest manifest) throws LnkgEditException {
        if (customIfCondition == null || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomIfConditionExport fail,inner = " + customIfCondition + ",manifest = " + manifest);
        }
        // The relation is copied as is, without the "and"/"or" check that setTriggerRelation
        // applies.
        this.trigger_relation = customIfCondition.trigger_relation;
        if (!LnkgCustomUtils.isEmpty(customIfCondition.triggers)) {
            triggers = new ArrayList<>(customIfCondition.triggers.size());
            for (LnkgCustomRuleDeviceItem ruleDeviceItem : customIfCondition.triggers) {
                triggers.add(new LnkgCustomRuleDeviceItemExport(ruleDeviceItem, manifest));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomIfConditionExport that = (LnkgCustomIfConditionExport) o;

        if (trigger_relation != null ? !trigger_relation.equals(that.trigger_relation) : that.trigger_relation != null)
            return false;
        // The lists compare element by element in order, so a null list and an empty list are not
        // equal.
        return triggers != null ? triggers.equals(that.triggers) : that.triggers == null;
    }

    public String getTriggerRelation() {
        return trigger_relation;
    }

    @Override
    public int hashCode() {
        int result = trigger_relation != null ? trigger_relation.hashCode() : 0;
        result = 31 * result + (triggers != null ? triggers.hashCode() : 0);
        return result;
    }

    /**
     * Only the exact lowercase strings "and" and "or" are accepted. Any other value, including
     * null or "AND", returns false and keeps the current relation.
     */
    public boolean setTriggerRelation(String triggerRelation) {
        if ("and".equals(triggerRelation) || "or".equals(triggerRelation)) {
            trigger_relation = triggerRelation;
            return true;
        } else {
            return false;
        }
    }
}
