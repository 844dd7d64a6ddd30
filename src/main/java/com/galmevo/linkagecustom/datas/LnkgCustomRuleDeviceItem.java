/*
 * Represents one step in a rule's then list: a delay, a device action or a scene run, chosen by
 * item_type 1, 2 or 3. Each setter stores its field and switches item_type to its kind. Each
 * getter returns null unless the item is of that kind, so the last setter called decides what the
 * item is. checkJson validates raw JSON against the manifest before parsing, and the export
 * constructor builds an item from its editing form.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomRuleDeviceItem {
    /**
     * 设备名称
     */
    protected String device;
    /**
     * 同时可触发额定值
     */
    public Integer line_count_max;
    /**
     * 触发方式
     */
    protected String trigger_relation;
    /**
     * 设备唯一序列集合
     */
    protected ArrayList<LnkgCustomDevSn> sn;
    /**
     * 设备分组信息集合
     */
    public ArrayList<LnkgGwGroup> group;
    /**
     * 配置项集合
     */
    public ArrayList<LnkgCustomRuleConfigItem> configs;
    /**
     * 延时时间
     */
    protected Integer delay;
    /**
     * 执行的情景
     */
    protected ArrayList<Integer> exec_scenes;
    /**
     * 元素类型：1延时，2设备，3情景
     */
    @JSONField(serialize = false)
    private int item_type = 1;

    /**
     * Returns false for null input and for any key that is not known, not a compatibility key and,
     * when then is true, not a then-extra config of the manifest; it also returns false for
     * unknown keys inside config or serial objects, and otherwise returns true.
     */
    public static boolean checkJson(JSONObject json, LnkgCustomManifest mainfest, boolean then) {
        boolean checkRet = false;
        if (json == null || mainfest == null) {
            return checkRet;
        }
        Set<String> keySet = json.keySet();
        if (keySet == null) {
            return checkRet;
        }
        for (String key : keySet) {
            if (isUnknownKey(key) && !mainfest.compatibilityKey(key) && (!then || mainfest.findThenExtraConfig(key) == null)) {
                return checkRet;
            }
        }
        JSONArray configs = json.getJSONArray(getKeyString(JsonKey.CONFIGS));
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                JSONObject configItemObj = configs.getJSONObject(i);
                if (LnkgCustomRuleConfigItem.containUnknownKey(configItemObj, mainfest)) {
                    return checkRet;
                }
            }
        }
        JSONArray snArray = json.getJSONArray(getKeyString(JsonKey.SN));
        if (snArray != null) {
            for (int i = 0; i < snArray.size(); i++) {
                // Plain numeric serials have no keys to check, so only object elements are tested.
                Object snObj = snArray.get(i);
                if (snObj instanceof JSONObject
                        && LnkgCustomDevSn.containUnknownKey((JSONObject) snObj, mainfest)) {
                    return checkRet;
                }
            }
        }
        return true;
    }

    //---------------------------------------------------------
    enum JsonKey {
        /**
         * 设备名
         */
        DEVICE,
        /**
         * 触发方式
         */
        TRIGGER_RELATION,
        /**
         * 设备唯一序列集合
         */
        SN,
        /**
         * 设备分组信息集合
         */
        GROUP,
        /**
         * 配置对象集合
         */
        CONFIGS,
        /**
         * 执行的情景
         */
        EXEC_SCENES,
        /**
         * 同时可触发额定值
         */
        LINE_COUNT_MAX
    }

    //---------------------------------------------------------
    private static ArrayList<String> jsonkeys = initKeys();

    static String getKeyString(LnkgCustomRuleDeviceItem.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> values = new ArrayList<String>();
        LnkgCustomRuleDeviceItem.JsonKey[] keys = LnkgCustomRuleDeviceItem.JsonKey.values();
        for (LnkgCustomRuleDeviceItem.JsonKey key : keys) {
            values.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return values;
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    //---------------------------------------------------------
    public LnkgCustomRuleDeviceItem() {
    }

    public LnkgCustomRuleDeviceItem(LnkgCustomRuleDeviceItemExport deviceItemExport) {
        // Copies only the fields of the export's kind; for any other type value nothing beyond
        // item_type is set.
        item_type = deviceItemExport.getItemType();
        if (item_type == 1) {
            delay = deviceItemExport.delay;
        } else if (item_type == 3) {
            if (!LnkgCustomUtils.isEmpty(deviceItemExport.exec_scenes)) {
                exec_scenes = new ArrayList<>(deviceItemExport.exec_scenes.size());
                exec_scenes.addAll(deviceItemExport.exec_scenes);
            }
        } else if (item_type == 2) {
            device = deviceItemExport.device.device;
            line_count_max = deviceItemExport.line_count_max;
            trigger_relation = deviceItemExport.getTriggerRelation();
            // 设备唯一序列集合
            if (!LnkgCustomUtils.isEmpty(deviceItemExport.sn)) {
                // Only the list is new; the serial objects themselves are shared with the export.
                sn = new ArrayList<>(deviceItemExport.sn.size());
                sn.addAll(deviceItemExport.sn);
            }
            // 设备分组信息集合
            if (!LnkgCustomUtils.isEmpty(deviceItemExport.group)) {
                group = new ArrayList<>();
                for (LnkgGwGroupExport export : deviceItemExport.group) {
                    group.add(new LnkgGwGroup(export));
                }
            }
            //配置对象集合
            if (!LnkgCustomUtils.isEmpty(deviceItemExport.configs)) {
                // The list is created before filtering, so it ends up empty but non-null when no
                // config qualifies.
                configs = new ArrayList<>(deviceItemExport.configs.size());
                for (LnkgCustomRuleConfigItemExport config : deviceItemExport.configs) {
                    /*mutex都为0，才导出。isPrimeConfig和选中导出*/
                    if (config.config_name.mutex_state == 0
                            && (config.isPrimeConfig || config.checked)) {
                        configs.add(new LnkgCustomRuleConfigItem(config));
                    }
                }
            }
        }
    }

    public Integer getDelay() {
        // item_type starts at 1, so a new item reads as a delay until another setter runs.
        if (item_type == 1) {
            return delay;
        }
        return null;
    }

    public String getDevice() {
        if (item_type == 2) {
            return device;
        }
        return null;
    }

    public ArrayList<Integer> getExec_scenes() {
        if (item_type == 3) {
            return exec_scenes;
        }
        return null;
    }

    @JSONField(serialize = false)
    public int getItem_type() {
        return item_type;
    }

    public Integer getLine_count_max() {
        if (item_type == 2) {
            return line_count_max;
        }
        return null;
    }

    /**
     * A serial with a slave is written as an object and one without as a plain Long of master_sn,
     * e.g. a single serial 123 with no slave gives [123], which is the form setSn reads back.
     */
    public ArrayList<?> getSn() {
        if (item_type == 2 && sn != null) {
            ArrayList<Object> list = new ArrayList<>();
            for (LnkgCustomDevSn lnkgCustomDevSn : this.sn) {
                if (lnkgCustomDevSn.existSlaveSn()) {
                    list.add(lnkgCustomDevSn);
                } else {
                    list.add(Long.valueOf(lnkgCustomDevSn.master_sn));
                }
            }
            return list;
        }
        return null;
    }

    public String getTrigger_relation() {
        if (item_type == 2) {
            return trigger_relation;
        }
        return null;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
        item_type = 1;
    }

    public void setDevice(String device) {
        this.device = device;
        item_type = 2;
    }

    public void setExec_scenes(ArrayList<Integer> exec_scenes) {
        this.exec_scenes = exec_scenes;
        item_type = 3;
    }

    public void setLine_count_max(Integer line_count_max) {
        this.line_count_max = line_count_max;
        item_type = 2;
    }

    /**
     * snArray must not be null. Integer or Long elements become serials by value, objects are mapped to
     * LnkgCustomDevSn, and any other element type is skipped.
     */
    public void setSn(JSONArray snArray) {
        // Replaces any earlier serials rather than adding to them.
        this.sn = new ArrayList<LnkgCustomDevSn>();
        for (int i = 0; i < snArray.size(); i++) {
            Object snObj = snArray.get(i);
            if (snObj instanceof Long || snObj instanceof Integer) {
                this.sn.add(new LnkgCustomDevSn(((Number) snObj).longValue()));
            } else if (snObj instanceof JSONObject) {
                LnkgCustomDevSn dev = JSONObject.toJavaObject((JSONObject)snObj,
                        LnkgCustomDevSn.class);
                this.sn.add(dev);
            }
        }
        // 数组中可同时包含序列号数值和序列号对象
        item_type = 2;
    }

    public void setTrigger_relation(String trigger_relation) {
        // A relation rejected by LnkgCustomRelation.checkRelationValid is replaced by "and".
        this.trigger_relation = LnkgCustomRelation.checkRelationValid(trigger_relation) ?
                trigger_relation : "and";
        item_type = 2;
    }
}
