/*
 * Stored trigger side of a rule: a relation word and a list of device triggers. The export
 * constructor copies the relation and converts each trigger with LnkgCustomRuleDeviceItem's own
 * constructor. checkJson accepts an object only when manifest.compatibilityKey allows all of its
 * unknown top-level keys and every entry in triggers passes LnkgCustomRuleDeviceItem.checkJson
 * with false as the third argument.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomIfCondition {
    public String trigger_relation;
    public ArrayList<LnkgCustomRuleDeviceItem> triggers;

    enum JsonKey {
        TRIGGER_RELATION, TRIGGERS
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (JsonKey key : JsonKey.values()) {
            final String tName = key.toString();
            keys.add(tName.toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    private static ArrayList<String> jsonkeys = initKeys();

    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    public LnkgCustomIfCondition() {
    }

    public LnkgCustomIfCondition(LnkgCustomIfConditionExport inner) {
        this.trigger_relation = inner.getTriggerRelation();
        // Null or empty export triggers leave triggers null.
        if (!LnkgCustomUtils.isEmpty(inner.triggers)) {
            this.triggers = new ArrayList<>(inner.triggers.size());
            for (LnkgCustomRuleDeviceItemExport item : inner.triggers) {
                this.triggers.add(new LnkgCustomRuleDeviceItem(item));
            }
        }
    }

    public static boolean checkJson(JSONObject jsonObject, LnkgCustomManifest manifest) {
        if (null == jsonObject || null == manifest) {
            return false;
        }
        Set<String> keySet = jsonObject.keySet();
        if (null != keySet) {
            for (String key : keySet) {
                if (isUnknownKey(key)) {
					if(!manifest.compatibilityKey(key)){
						return false;
					}
                }
            }
            // This runs only after every key has passed; a missing triggers array is accepted, and
            // a null entry is passed to the device check as it is.
            JSONArray jarray = jsonObject.getJSONArray(getKeyString(LnkgCustomIfCondition.JsonKey.TRIGGERS));
            if (null != jarray) {
                int astSize = jarray.size();
                for (int i = 0; i < astSize; i++) {
                    JSONObject o = jarray.getJSONObject(i);
                    if (!LnkgCustomRuleDeviceItem.checkJson(o, manifest, false)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The field is public, so it may hold a value that fails checkRelationValid; reads then fall
     * back to "and", and the setter stores "and" in place of an invalid word.
     */
    public String getTrigger_relation() {
        if (!LnkgCustomRelation.checkRelationValid(trigger_relation)) {
            return "and";
        }
        return trigger_relation;
    }

    public void setTrigger_relation(String relation) {
        if (!LnkgCustomRelation.checkRelationValid(relation)) {
            this.trigger_relation = "and";
        } else {
            this.trigger_relation = relation;
        }
    }
}
