/*
 * Turns one rule's JSON into a LnkgModuleExport held in config, and chooses its edit ability. JSON
 * that fails checkJson, or fails during the full parse, falls back to the raw-JSON export, which
 * is downgraded to DELETE_NEED_UPDATE, or to DELETE_ONLY for edit errors. The JsonKey table also
 * supplies the fixed top-level key names; every other top-level key counts as a global config
 * name.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;
import com.galmevo.linkagecustom.datas.LnkgCustomInValidParamException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRule extends LnkgRuleBase {
    static final int NOT_SHOW_ID = 0;
    enum JsonKey {
        MODULE_ID,
        MODULE_NAME,
        DESC,
        DESC_DELIMITER,
        IF_IMAGE,
        THEN_IMAGE,
        BG_COLOR,
        IF,
        THEN,
    };
    /**
     * Holds the lowercase enum names in ordinal order, so DESC_DELIMITER maps to "desc_delimiter".
     * getKeyString depends on this order. Locale.ENGLISH keeps "IF" from becoming a dotless-i form
     * under a Turkish locale.
     */
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> list = new ArrayList<String>();

        for (LnkgRule.JsonKey key : JsonKey.values()) {
            list.add(key.toString().toLowerCase(Locale.ENGLISH));
        }

        return list;
    }

    public LnkgRule() {

    }

    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    public LnkgRule(JSONObject rule) throws LnkgCustomInValidParamException {
        LnkgManifest manifest = LinkageManager.getInstance().getManifest();
        if (null == manifest) {
            throw new LnkgCustomInValidParamException("LnkgManifest is null.");
        }
        // JSON that fails validation never reaches the full parse.
        if (!checkJson(rule, manifest)) {
            this.config = new LnkgModuleExport(rule);
            this.config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
            return;
        }

        // The catch order matters: the two specific exceptions must be handled before Exception.
        // Update errors and anything unexpected give DELETE_NEED_UPDATE, while edit errors give
        // DELETE_ONLY.
        try {
            this.config = new LnkgModuleExport(manifest, rule);
        }
        catch (LnkgUpdateExcption e) {
            this.config = new LnkgModuleExport(rule);
            this.config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
            e.printStackTrace();
            Log.CLibService.e("lnkg rule exception, e = " + e.getMessage());
        } catch (LnkgEditException e) {
            this.config = new LnkgModuleExport(rule);
            this.config.setAbility(LnkgModuleExport.ABILITY.DELETE_ONLY);
            e.printStackTrace();
            Log.CLibService.e("lnkg rule exception, e = " + e.getMessage());
        }
        catch (Exception e) {
            this.config = new LnkgModuleExport(rule);
            this.config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
            e.printStackTrace();
            Log.CLibService.e("lnkg rule exception, e = " + e.getMessage());
        }
    }

    /**
     * Returns false on null input, on a top-level key the manifest has no global config for, or on
     * any if or then device entry that fails its own check. Missing if or then arrays pass.
     */
    static boolean checkJson(JSONObject rule, LnkgManifest manifest) {
        if (null == rule) {
            return false;
        }
        Set<String> top = rule.keySet();
        if (null == top) {
            return false;
        }
        for (String key : top) {
            if (!isUnknownKey(key)) {
                continue;
            }
            if (null == manifest.findGlobalConfig(key)) {
                return false;
            }
        }

        JSONArray array = rule.getJSONArray(getKeyString(JsonKey.IF));
        if (null != array) {
            for (int i = 0; i < array.size(); ++i) {
                JSONObject rule_dev = array.getJSONObject(i);
                if (!LnkgRuleTriggerDeviceConfig.checkJson(rule_dev, manifest)) {
                    return false;
                }
            }
        }
        array = rule.getJSONArray(getKeyString(JsonKey.THEN));
        if (null != array) {
            for (int i = 0; i < array.size(); ++i) {
                JSONObject rule_dev = array.getJSONObject(i);
                if (!LnkgRuleExecutiveDeviceConfig.checkJson(rule_dev, manifest)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks for an exact, case-sensitive match against the nine fixed keys; any other string
     * counts as unknown.
     */
    static boolean isUnknownKey(String key) {
        return !(jsonkeys.contains(key));
    }

    /**
     * Set only by the JSON constructor; it stays null after the no-argument constructor.
     */
    public LnkgModuleExport config;
}
