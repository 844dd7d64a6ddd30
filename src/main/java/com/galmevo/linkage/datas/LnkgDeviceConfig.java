/*
 * Represents one device entry in a linkage template or rule: selection type, device name,
 * priority, label flag and fixed config items, while subclasses keep the user items through
 * addConfigItem and userConfigItems. setModuleValues completes a rule entry from its template
 * entry. extractConfigs flattens a global-config entry into per-name global items, using the
 * position set earlier by globalTagSet. generateExport looks each user item up in the manifest to
 * build an editable export. The copy constructor copies fixed items one by one, leaves globalPos
 * unset and leaves user items to subclasses.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h3>联动模板和规则中if/then列表里一个设备的配置</h3>
 * <p>device是清单中设备的名字(或者全局配置global_config), fixed_config是固定配置项,
 * 用户配置项由子类保存({@link #userConfigItems()}).</p>
 */
public abstract class LnkgDeviceConfig {
    /** 设备选择类型, 序号与{@link LnkgModuleConfigExport#SELECT_SINGLE}一致 */
    public enum SELECT_TYPE {
        TYPE_NONE,
        TYPE_SINGLE,
        TYPE_MULTI
    }

    /** 单选/多选 */
    public int select_type;
    /** 设备名称 */
    public String device;
    /** 优先级 */
    public Integer priority;
    /** 固定配置项 */
    public ArrayList<LnkgConfigItemDigest> fixed_config;
    /** 是否能按标签选择设备 */
    public int label;

    /** 全局设备在规则中的位置, 由{@link #globalTagSet}设置 */
    private LnkgConfigItemDigest.POS globalPos;

    public LnkgDeviceConfig() {
    }

    public LnkgDeviceConfig(LnkgDeviceConfig config) {
        this.select_type = config.select_type;
        this.device = config.device;
        this.priority = config.priority;
        this.label = config.label;
        // Each fixed item is copied with the digest's copy constructor, so list values are not
        // shared with the source.
        this.fixed_config = copyItems(config.fixed_config);
    }

    private static ArrayList<LnkgConfigItemDigest> copyItems(ArrayList<LnkgConfigItemDigest> items) {
        if (items == null) {
            return null;
        }
        ArrayList<LnkgConfigItemDigest> copy = new ArrayList<LnkgConfigItemDigest>(items.size());
        for (LnkgConfigItemDigest item : items) {
            copy.add(new LnkgConfigItemDigest(item));
        }
        return copy;
    }

    /**
     * 检查固定配置项中是否有不认识的字段
     */
    static boolean checkJson(JSONObject json) {
        // Returns false for a null object or for any fixed item with an unknown key, and true when
        // fixed_config is absent; a null element in the array passes.
        if (json == null) {
            return false;
        }
        JSONArray array = json.getJSONArray("fixed_config");
        if (array != null) {
            for (int i = 0; i < array.size(); ++i) {
                if (LnkgConfigItemDigest.containUnknownKey(array.getJSONObject(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    String primeKey() {
        return device;
    }

    /**
     * 是否是全局配置设备
     */
    boolean isGlobalConfig() {
        // Compares the device name with the manifest's key string for the global config.
        return LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG).equals(device);
    }

    /**
     * 加入一个配置项
     */
    public abstract void addConfigItem(LnkgConfigItemDigest item);

    /**
     * 用户配置项
     */
    public abstract ArrayList<LnkgConfigItemDigest> userConfigItems();

    /**
     * 类型为固定配置的配置项加入fixed_config
     *
     * @return true表示已作为固定配置加入
     */
    boolean addFixedConfigItem(LnkgConfigItemDigest item) {
        // An item with a null type or the user type returns false and is not added.
        if (item.config_type == null || item.config_type != LnkgConfigItemDigest.TYPE.TYPE_FIXED.ordinal()) {
            return false;
        }
        if (fixed_config == null) {
            fixed_config = new ArrayList<LnkgConfigItemDigest>();
        }
        // No duplicate check is made, so adding the same name twice keeps both entries.
        fixed_config.add(item);
        return true;
    }

    /**
     * 是否设置了用户配置项
     */
    boolean containUserConfigItem() {
        ArrayList<LnkgConfigItemDigest> items = userConfigItems();
        return items != null && !items.isEmpty();
    }

    /**
     * 标记全局设备所在的位置(if或者then)
     */
    void globalTagSet(LnkgConfigItemDigest.POS pos) {
        this.globalPos = pos;
    }

    /**
     * 将全局设备的配置项按配置名取出, 写进规则的第0层
     */
    void extractConfigs(HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> datas) {
        // Fixed items are handled first, so within one name's list this device's fixed entry comes
        // before its user entry.
        extractConfigs(datas, fixed_config, LnkgConfigItemDigest.TYPE.TYPE_FIXED);
        extractConfigs(datas, userConfigItems(), LnkgConfigItemDigest.TYPE.TYPE_USER);
    }

    private void extractConfigs(HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> datas,
                                ArrayList<LnkgConfigItemDigest> items, LnkgConfigItemDigest.TYPE type) {
        if (items == null) {
            return;
        }
        for (LnkgConfigItemDigest item : items) {
            // Grouped by config name. A fixed "a" and a user "a" give one list of two items,
            // tagged TYPE_FIXED and then TYPE_USER, and several global devices sharing one map add
            // to the same lists.
            ArrayList<LnkgGlobalConfigItemDigest> list = datas.get(item.primeKey());
            if (list == null) {
                list = new ArrayList<LnkgGlobalConfigItemDigest>();
                datas.put(item.primeKey(), list);
            }
            LnkgGlobalConfigItemDigest global = new LnkgGlobalConfigItemDigest(item);
            if (globalPos != null) {
                global.setGlobalPos(globalPos);
            }
            global.setGlobalType(type);
            list.add(global);
        }
    }

    /**
     * 规则中的设备取模板设备的属性, 规则中缺少的用户配置项用模板的补上
     */
    protected void setModuleValues(LnkgModuleDeviceConfig module) {
        if (module == null) {
            return;
        }
        // The template's selection type, priority and label overwrite the rule's; the device name
        // is not changed.
        this.select_type = module.select_type;
        this.priority = module.priority;
        this.label = module.label;
        // The template's fixed items are copied only when the rule has none; an empty but non-null
        // list is kept as it is.
        if (fixed_config == null) {
            fixed_config = copyItems(module.fixed_config);
        }
        ArrayList<LnkgConfigItemDigest> moduleItems = module.userConfigItems();
        if (moduleItems != null) {
            for (LnkgConfigItemDigest moduleItem : moduleItems) {
                // The rule's own values win. If the template has a and b and the rule has only
                // b=5, the rule gains a copy of a and keeps b=5.
                if (findUserItem(moduleItem.primeKey()) == null) {
                    addConfigItem(new LnkgConfigItemDigest(moduleItem));
                }
            }
        }
    }

    private LnkgConfigItemDigest findUserItem(String key) {
        ArrayList<LnkgConfigItemDigest> items = userConfigItems();
        if (items != null) {
            for (LnkgConfigItemDigest item : items) {
                // A null name never matches, so a template item with a null name is always added.
                if (item.primeKey() != null && item.primeKey().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 生成可编辑的设备配置, 每个用户配置项按清单生成ui配置
     *
     * @throws LnkgUpdateExcption 清单中找不到设备或配置项
     */
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport export = new LnkgModuleConfigExport();
        export.device = device;
        export.selectType = select_type;
        export.configs = new ArrayList<LnkgConfigItemExport>();

        LnkgManifestDevice manDev = null;
        // A global entry gets an empty name and no device types, and its items are looked up among
        // the manifest's global configs.
        if (isGlobalConfig()) {
            export.deviceName = "";
        } else {
            manDev = manifest.findDeviceConfig(device);
            if (manDev == null) {
                throw new LnkgUpdateExcption("cannot find device in manifest, device = " + device);
            }
            export.deviceName = manDev.show_name;
            export.deviceTypes = deviceTypes(manDev);
        }

        ArrayList<LnkgConfigItemDigest> items = userConfigItems();
        if (items != null) {
            for (LnkgConfigItemDigest item : items) {
                LnkgConfigItem manConf;
                if (manDev == null) {
                    manConf = manifest.findGlobalConfig(item.primeKey());
                } else {
                    // The device's own config is tried first, and the common configs are the
                    // fallback.
                    manConf = manDev.findConfig(item.primeKey());
                    if (manConf == null) {
                        manConf = manifest.findCommConfig(item.primeKey());
                    }
                }
                // The first missing config throws, and the partly built export is discarded.
                if (manConf == null) {
                    throw new LnkgUpdateExcption("cannot find config " + item.primeKey() + " in manifest, device = " + device);
                }
                // The stored value is passed as it is, either an Integer or a list, for the
                // manifest item to turn into a UI config.
                export.addConfig(manConf.generateExport(item.set_value));
            }
        }
        return export;
    }

    /**
     * 清单设备的子设备类型 -> 扩展类型列表, subtype与exttype按下标对应
     */
    private static HashMap<Integer, ArrayList<Integer>> deviceTypes(LnkgManifestDevice manDev) {
        // Subtype i is paired with exttype i. With subtype [3, 5] and exttype [[1]], the result is
        // {3: [1], 5: null}; a repeated subtype keeps its last entry.
        HashMap<Integer, ArrayList<Integer>> types = new HashMap<Integer, ArrayList<Integer>>();
        if (manDev.subtype != null) {
            for (int i = 0; i < manDev.subtype.size(); ++i) {
                ArrayList<Integer> ext = null;
                if (manDev.exttype != null && i < manDev.exttype.size()) {
                    ext = manDev.exttype.get(i);
                }
                types.put(manDev.subtype.get(i), ext);
            }
        }
        return types;
    }
}
