/*
 * Holds an editable view of one linkage rule: module id, name, description, colour, images, and
 * the trigger ("if") and executive ("then") device configs. A view can come from raw rule JSON
 * (scalars and images only), from rule JSON checked against a manifest and the module template
 * that LinkageManager holds, or from a module template alone. toRuleJson reverses the process: it
 * copies the template, applies this view's values, and flattens the result back into rule JSON.
 * The editable ability starts at ALL and is lowered when parsing fails or the module is
 * unsupported. As a LinkageCache callback, the object swaps image URLs for local paths when the
 * images arrive.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleExport implements LinkageCache.CacheRegister {
    /**
     * Edit levels exposed through getAbility; in the shown code, failed or unsupported parses set
     * DELETE_NEED_UPDATE, and a failed edit parse in LnkgRule sets DELETE_ONLY.
     */
    public static enum ABILITY {
        ALL,
        DELETE_ONLY,
        DELETE_NEED_UPDATE
    }
    public int module_id;
    public String module_name;
    public int bgColor;
    public String desc;
    public String desc_delimiter;
    public ArrayList<String> if_image;
    public ArrayList<String> then_image;
    /**
     * fastjson writes and reads these two lists under the JSON names "if" and "then", not under
     * the field names.
     */
    @JSONField(name = "if")
    public ArrayList<LnkgModuleConfigExport> triggers;
    @JSONField(name = "then")
    public ArrayList<LnkgModuleConfigExport> executives;

    public final static int DEV_IFDEV = 1;
    public final static int DEV_THENDEV = 2;

    /**
     * Starts at ALL and is only lowered, by the constructors or by setAbility; getAbility keeps it
     * out of serialized JSON.
     */
    private ABILITY editable = ABILITY.ALL;

    /**
     * Lightweight fallback built straight from rule JSON. Only the scalar fields and the images
     * are filled in; triggers and executives stay null.
     */
    public LnkgModuleExport(JSONObject jobj) {
        this.module_id = jobj.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        this.module_name = jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        this.desc = jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        this.desc_delimiter = jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
        // The colour string loses its first two characters and is parsed as hex into a long, then
        // cast to int, so ARGB values with the top bit set work. For example, "0xFF336699" gives
        // 4281558681L, which becomes -13408615. A missing key makes getString return null and
        // throws here.
        this.bgColor = (int)Long.parseLong(jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR)).substring(2), 16);

        // Each image array is copied only when present; otherwise the field stays null, and
        // update() checks for that case.
        JSONArray images = jobj.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF_IMAGE));
        if (images != null) {
            this.if_image = new ArrayList<String>();
            getImagePath(images, this.if_image);
        }

        images = jobj.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN_IMAGE));
        if (images != null) {
            this.then_image = new ArrayList<String>();
            getImagePath(images, this.then_image);
        }
    }

    /**
     * Full parse, which needs the module template: it throws LnkgEditException when no template
     * matches module_id, and LnkgUpdateExcption from extractGlobalConfigs when the rule has global
     * keys the manifest does not know.
     */
    public LnkgModuleExport(LnkgManifest manifest, JSONObject jobj)
            throws LnkgEditException, LnkgUpdateExcption {
        this.module_id = jobj.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        this.module_name = jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        this.desc = jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        this.desc_delimiter = jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
        this.bgColor = (int)Long.parseLong(jobj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR)).substring(2), 16);
        this.if_image = new ArrayList<String>();
        this.then_image = new ArrayList<String>();

        LnkgModule innerModule = LinkageManager.getInstance().findInnerModule(this.module_id);
        if (null == innerModule) {
            throw new LnkgEditException("cannot find rule's module, module id = " + this.module_id);
        }
        // Images come from the template, not from the rule JSON, and these fields now refer to the
        // template's own list objects.
        this.if_image = innerModule.if_image;
        this.then_image = innerModule.then_image;

        // These pseudo devices collect the rule-level global config items, sorted into if and then
        // by their config_pos.
        LnkgRuleTriggerDeviceConfig root_trigger = LnkgRuleTriggerDeviceConfig.generateGlobalDevice();
        LnkgRuleExecutiveDeviceConfig root_exec = LnkgRuleExecutiveDeviceConfig.generateGlobalDevice();
        extractGlobalConfigs(jobj, manifest, root_trigger, root_exec);

        // Both lists have exactly one slot per template device, in template order, so a slot index
        // here is also a template index.
        ArrayList<LnkgRuleTriggerDeviceConfig> triggers = parseIfDeviceConfigs(jobj.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF)), manifest, innerModule);
        ArrayList<LnkgRuleExecutiveDeviceConfig> executives = parseThenDeviceConfigs(jobj.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN)), manifest, innerModule);
        // The global pseudo device takes over its template slot only if it received user items and
        // the template has a matching slot; otherwise its items are dropped.
        if (root_trigger.containUserConfigItem()) {
            int index = innerModule.indexOfTriggerDevice(root_trigger);
            if (index >= 0) {
                triggers.set(index, root_trigger);
            }
        }
        if (root_exec.containUserConfigItem()) {
            int index = innerModule.indexOfExecutiveDevice(root_exec);
            if (index >= 0) {
                executives.set(index, root_exec);
            }
        }

        // Empty slots and devices whose export comes back null are skipped, so this list can be
        // shorter than the template and its indexes no longer line up with it.
        this.triggers = new ArrayList<LnkgModuleConfigExport>();
        for (LnkgRuleTriggerDeviceConfig item : triggers) {
            if (null == item) {
                continue;
            }
            LnkgModuleConfigExport config = item.generateExport(manifest);
            if (null != config) {
                if (innerModule.if_config != null) {
                    // give the export an empty group list when a matching group-enabled module device exists
                    for (LnkgModuleDeviceConfig cfg : innerModule.if_config) {
                        if (cfg.primeKey().equals(item.primeKey()) && cfg.groupEnable != 0 && config.group == null) {
                            config.group = new ArrayList<>();
                            break;
                        }
                    }
                }
                this.triggers.add(config);
            }
        }
        // Executives get no group handling; only triggers receive the empty group list.
        this.executives = new ArrayList<LnkgModuleConfigExport>();
        for (LnkgRuleExecutiveDeviceConfig item : executives) {
            if (null == item) {
                continue;
            }
            LnkgModuleConfigExport config = item.generateExport(manifest);
            if (null != config) {
                this.executives.add(config);
            }
        }
    }

    /**
     * Builds a fresh view from a template for a new rule. No rule JSON is involved, so the only
     * checks are the export calls and isSupport.
     */
    public LnkgModuleExport(LnkgModule module, LnkgManifest manifest) {
        this.module_id = module.module_id;
        this.module_name = module.module_name;
        this.desc = module.desc;
        this.desc_delimiter = module.desc_delimiter;
        this.if_image = module.if_image;
        this.then_image = module.then_image;
        // The mask keeps all 64 bits, so the cast alone decides the result: only the low 32 bits
        // survive. For example, 0xFF336699L becomes -13408615.
        this.bgColor = (int)(module.bg_color & 0xFFFFFFFFFFFFFFFFL);
        // If any device export throws, the lists keep whatever was built before the failure; if
        // the trigger loop fails, executives stays null.
        try {
            this.triggers = new ArrayList<LnkgModuleConfigExport>();
            for (LnkgModuleDeviceConfig item : module.if_config) {
                LnkgModuleConfigExport configExport = item.generateExport(manifest);
                if (null != configExport) {
                    this.triggers.add(configExport);
                }
            }
            this.executives = new ArrayList<LnkgModuleConfigExport>();
            for (LnkgModuleDeviceConfig item : module.then) {
                LnkgModuleConfigExport configExport = item.generateExport(manifest);
                if (null != configExport) {
                    this.executives.add(configExport);
                }
            }
        }
        catch (Exception e) {
            this.editable = ABILITY.DELETE_NEED_UPDATE;
        }
        // An unsupported module is downgraded even when every export succeeded.
        if (!module.isSupport()) {
            this.editable = ABILITY.DELETE_NEED_UPDATE;
        }
    }

    /**
     * The URL is appended first and then replaced by its cached path when one exists. Registering
     * this object lets update() swap in the path later, when the image becomes ready. Index i
     * matches the target list only if that list is empty on entry, which the constructor's fresh
     * lists guarantee.
     */
    private void getImagePath(JSONArray urls, ArrayList<String> images) {
        for (int i = 0; i < urls.size(); ++i) {
            images.add(urls.getString(i));
            String path = LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getImage(urls.getString(i), this);
            if (!TextUtils.isEmpty(path)) {
                images.set(i, path);
            }
        }
    }

    /**
     * Moves common configs out of a device's list at jobj[key]. An item the device's manifest
     * entry does not know must be a manifest common config, or LnkgEditException is thrown. Such
     * an item is removed from the list and written as a top-level field of the device object,
     * holding its set_value.
     */
    private void adjustCommConfigs(JSONObject jobj,
                                   final String key,
                                   LnkgManifest manifest,
                                   LnkgManifestDevice dev_config)
            throws Exception {
        JSONArray array = jobj.getJSONArray(key);
        if (null != array) {
            for (int i = 0; i < array.size(); ++i) {
                LnkgConfigItemDigest comm_config = JSONObject.toJavaObject(
                        array.getJSONObject(i), LnkgConfigItemDigest.class);
                if (null == dev_config.findConfig(comm_config.primeKey())) {
                    if (null == manifest.findCommConfig(comm_config.primeKey())) {
                        throw new LnkgEditException();
                    }
                    array.remove(i);
                    // Stepping back after a removal keeps the scan on the element that slid into
                    // slot i. For example, in [a, b], removing a puts b at 0, and b is checked
                    // next.
                    --i;
                    jobj.put(comm_config.primeKey(), comm_config.set_value);
                }
            }
        }
    }

    /**
     * Runs once per device object in an if or then array. The device serial must be in the
     * manifest, or LnkgEditException is thrown.
     */
    private void adjustDevCommConfigs(JSONArray array,
                                      LnkgManifest manifest,
                                      final String result_key)
            throws Exception {
        if (null == array) {
            return;
        }
        for (int i = 0; i < array.size(); ++i) {
            JSONObject dev_cmds = array.getJSONObject(i);
            String device_sn = dev_cmds.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE));
            LnkgManifestDevice dev_config = manifest.findDeviceConfig(device_sn);
            if (null == dev_config) {
                throw new LnkgEditException();
            }

            adjustCommConfigs(dev_cmds, LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG), manifest, dev_config);
            String for_user_key = LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FOR_USER_CONFIG);
            // The common configs are moved out before the rename below, because adjustCommConfigs
            // reads the list under for_user_key.
            adjustCommConfigs(dev_cmds, for_user_key, manifest, dev_config);

            // The remaining user list is moved from for_user_key to result_key.
            JSONArray user_array = dev_cmds.getJSONArray(for_user_key);
            dev_cmds.remove(for_user_key);
            dev_cmds.put(result_key, user_array);
        }
    }

    /**
     * Real devices are removed when they have no user commands and no group, and virtual devices
     * lose their user list. Devices missing from the manifest are left as they are. The same
     * step-back index trick as in adjustCommConfigs keeps the scan correct after a removal.
     */
    private void discardUnconfigedDevice(JSONArray array, final String user_config_key, LnkgManifest manifest) {
        if (null == array) {
            return;
        }
        for (int i = 0; i < array.size(); ++i) {
            JSONObject dev_cmds = array.getJSONObject(i);
            JSONArray user_cmds = dev_cmds.getJSONArray(user_config_key);
            JSONArray group = dev_cmds.getJSONArray(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.GROUP));
            String device_sn = dev_cmds.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE));
            LnkgManifestDevice dev_config = manifest.findDeviceConfig(device_sn);
            if (null == dev_config) {
                continue;
            }
            if (dev_config.isRealDevice()) {
                if (null == user_cmds || user_cmds.size() == 0) {
                    if (null == group) {
                        array.remove(i);
                        --i;
                    }
                }
            }
            else {
                dev_cmds.remove(user_config_key);
            }
        }
    }

    /**
     * Every top-level key outside LnkgRule's fixed set is taken as a global config name, and its
     * entries are routed to the pseudo device for their position. A key unknown to the manifest,
     * an entry with unknown keys, or an invalid position throws LnkgUpdateExcption. A missing
     * position throws LnkgEditException instead.
     */
    private void extractGlobalConfigs(JSONObject jobj, LnkgManifest manifest,
                                      LnkgRuleTriggerDeviceConfig root_trigger,
                                      LnkgRuleExecutiveDeviceConfig root_config)
            throws LnkgEditException, LnkgUpdateExcption {
        for (String key : jobj.keySet()) {
            if (!LnkgRule.isUnknownKey(key)) {
                continue;
            }

            if (null == manifest.findGlobalConfig(key)) {
                throw new LnkgUpdateExcption("cannot find " + key + " in global config, module id = " + this.module_id);
            }

            JSONArray global_array = jobj.getJSONArray(key);
            for (int i = 0; i < global_array.size(); ++i) {
                JSONObject global_config = global_array.getJSONObject(i);
                if (LnkgConfigItemDigest.containUnknownKey(global_config)) {
                    throw new LnkgUpdateExcption("global config has unknown key, module id = " + this.module_id);
                }
                LnkgConfigItemDigest config_digest = JSON.toJavaObject(global_config, LnkgConfigItemDigest.class);
                if (null == config_digest.config_pos) {
                    throw new LnkgEditException("global config donot have config pos, module id = " + this.module_id);
                }
                if (!LnkgConfigItemDigest.isPosValid(config_digest.config_pos)) {
                    throw new LnkgUpdateExcption("global config config pos not valid, module id = " + this.module_id);
                }
                config_digest.config_name = new String(key);

                // Only the if and then positions are routed; an entry with any other valid
                // position is accepted but ignored.
                if (config_digest.config_pos.intValue() == LnkgConfigItemDigest.POS.POS_IF.ordinal()) {
                    root_trigger.addConfigItem(config_digest);
                }
                else if (config_digest.config_pos.intValue() == LnkgConfigItemDigest.POS.POS_THEN.ordinal()) {
                    root_config.addConfigItem(config_digest);
                }
            }
        }
    }

    /**
     * The list is filled with nulls first so that set(index) can place each device at its template
     * slot. Entries that match no template device are dropped, and a later entry matching the same
     * slot overwrites an earlier one. When the array is absent, the all-null list is returned
     * without calling addRestTriggerDevice.
     */
    private ArrayList<LnkgRuleTriggerDeviceConfig> parseIfDeviceConfigs(JSONArray jarray, LnkgManifest manifest, LnkgModule innerModule) throws LnkgUpdateExcption {
        ArrayList<LnkgRuleTriggerDeviceConfig> triggers = new ArrayList<LnkgRuleTriggerDeviceConfig>(innerModule.triggerSize());
        for (int i = 0; i < innerModule.triggerSize(); ++i) {
            triggers.add(null);
        }
        if (null == jarray) {
            return triggers;
        }
        for (int i = 0; i < jarray.size(); ++i) {
            JSONObject jobj = jarray.getJSONObject(i);
            LnkgRuleTriggerDeviceConfig config = JSON.toJavaObject(jobj,
                    LnkgRuleTriggerDeviceConfig.class);

            int index = innerModule.indexOfTriggerDevice(config);
            if (index < 0) {
                continue;
            }

            config.addCommConfig(jobj, manifest);
            // The comm configs are read from the raw JSON before the template slot's module values
            // are applied.
            config.setModuleValues(innerModule.getIfConfig(index));

            triggers.set(index, config);
        }
        innerModule.addRestTriggerDevice(triggers);
        return triggers;
    }

    /**
     * Mirrors parseIfDeviceConfigs for executives: slots are index-aligned with the template,
     * unmatched entries are dropped, and the rest is handed to addRestExecutiveDevice.
     */
    private ArrayList<LnkgRuleExecutiveDeviceConfig> parseThenDeviceConfigs(JSONArray jarray, LnkgManifest manifest, LnkgModule innerModule) throws LnkgUpdateExcption {
        ArrayList<LnkgRuleExecutiveDeviceConfig> executives = new ArrayList<LnkgRuleExecutiveDeviceConfig>();
        for (int i = 0; i < innerModule.executiveSize(); ++i) {
            executives.add(null);
        }

        if (null == jarray) {
            return executives;
        }
        for (int i = 0; i < jarray.size(); ++i) {
            JSONObject jobj = jarray.getJSONObject(i);
            LnkgRuleExecutiveDeviceConfig config = JSON.toJavaObject(jobj, LnkgRuleExecutiveDeviceConfig.class);
            int index = innerModule.indexOfExecutiveDevice(config);
            if (index < 0) {
                continue;
            }

            config.addCommConfig(jobj, manifest);
            config.setModuleValues(innerModule.getThenConfig(index));

            executives.set(index, config);
        }
        innerModule.addRestExecutiveDevice(executives);
        return executives;
    }

    /**
     * Returns the first trigger export matching the device serial, or null; triggers must not be
     * null.
     */
    LnkgModuleConfigExport findIfDeviceConfig(String devSn) {
        for (LnkgModuleConfigExport item : triggers) {
            if (item.isCorrespondDeviceConfig(devSn)) {
                return item;
            }
        }
        return null;
    }

    LnkgModuleConfigExport findThenDeviceConfig(String devSn) {
        for (LnkgModuleConfigExport item : executives) {
            if (item.isCorrespondDeviceConfig(devSn)) {
                return item;
            }
        }
        return null;
    }

    @JSONField(serialize = false)
    public ABILITY getAbility() {
        return this.editable;
    }

    /**
     * Works on a copy of the template, so the one held by LinkageManager stays unchanged. The
     * steps are: apply this view's values, pull out the global configs, serialize, and then
     * flatten each device's common configs and prune unconfigured devices for if and for then.
     */
    public String toRuleJson(LnkgManifest manifest) throws Exception {
        LnkgModule innerModule = LinkageManager.getInstance().findInnerModule(this.module_id);
        if (null == innerModule) {
            throw new LnkgEditException("to generate rule, cannot find module, module id = " + this.module_id);
        }
        LnkgModule copy = new LnkgModule(innerModule);
        copy.setConfigValues(this);
        HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> global_configs = copy.pickupGlobalConfig();

        JSONObject root = (JSONObject) JSONObject.toJSON(copy);
        // The global configs go in as top-level keys beside the module fields, which is the layout
        // that extractGlobalConfigs reads back as unknown keys.
        for (String item : global_configs.keySet()) {
            root.put(item, global_configs.get(item));
        }

        JSONArray if_array = root.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
        adjustDevCommConfigs(if_array, manifest, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_RESULT));
        discardUnconfigedDevice(if_array, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_SN), manifest);
        // An if or then array left empty after pruning is removed entirely rather than written as
        // [].
        if (if_array.size() == 0) {
            root.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
        }

        JSONArray then_array = root.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
        adjustDevCommConfigs(then_array, manifest, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_RESULT));
        discardUnconfigedDevice(then_array, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_SN), manifest);
        if (then_array.size() == 0) {
            root.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
        }
        return root.toJSONString();
    }

    void setAbility(ABILITY ability) {
        this.editable = ability;
    }

    /**
     * Cache callback: only image results are handled. The key is the original URL; only its first
     * occurrence is replaced, in if_image if found there, otherwise in then_image.
     */
    @Override
    public void update(String key, int index1, LinkageCache.TYPE type, String data) {
        if (type != LinkageCache.TYPE.TYPE_IMG) {
            return;
        }
        int index = -1;
        if (null != this.if_image && (index = this.if_image.indexOf(key)) >= 0) {
            this.if_image.set(index, data);
        }
        else if (null != this.then_image && (index = this.then_image.indexOf(key)) >= 0) {
            this.then_image.set(index, data);
        }
    }

    /**
     * Returns the index of the first trigger whose device is in the manifest. It returns -1 when
     * there are no triggers, no manifest, the app is not supported, or no trigger device is known.
     */
    public int primeTriggerIndex() {
        if (null == this.triggers) {
            return -1;
        }
        LnkgManifest manifest = LinkageManager.getInstance().getManifest();
        if (null == manifest || !manifest.isAppSupport()) {
            return -1;
        }
        for (int i = 0; i < this.triggers.size(); ++i) {
            LnkgModuleConfigExport config = this.triggers.get(i);
            LnkgManifestDevice dev = manifest.findDeviceConfig(config.device);
            if (null == dev) {
                continue;
            }
            return i;
        }
        return -1;
    }
}
