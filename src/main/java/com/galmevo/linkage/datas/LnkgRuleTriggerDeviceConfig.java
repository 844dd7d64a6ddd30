/*
 * Describes one device entry in a rule's IF list: the generic device fields plus user items in
 * if_result, optional groups and the trigger sns. The sns are held twice. if_sn is a flat list of
 * every sn, while ruleSns keeps each JSON element as given, either a plain sn or an RfSn holding a
 * master and its slave sns. setIf_sn fills both lists, findRuleMasterSn reads ruleSns, and
 * getIf_sn rebuilds a grouped form from if_sn through UserManager. findHmPanelKeyId and
 * findRuleMasterSn let LnkgRuleExec tell which panel key and which master a rule belongs to.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * <h3>联动规则IF列表中的触发设备配置</h3>
 */
public class LnkgRuleTriggerDeviceConfig extends LnkgDeviceConfig {

    /** 所有JsonKey关键字的列表 */
    private static ArrayList<String> jsonkeys = initKeys();

    /** json关键字 */
    enum JsonKey {
        /** 单选/多选 */
        SELECT_TYPE,
        /** 当前设备名称 */
        DEVICE,
        /** 优先级 */
        PRIORITY,
        /** 固定配置项规则 */
        FIXED_CONFIG,
        /** 用户配置项规则 */
        IF_RESULT,
        /** IF联动触发者 */
        IF_SN,
        /** 标签 */
        LABEL,
        /** 分组 */
        GROUP
    }

    /**
     * 获取对应key的json对应的字符串, 主要用于JSON序列化
     *
     * @param key JsonKey
     * @return 对应key的json字符串
     */
    static String getKeyString(JsonKey key) {
        // Example: IF_SN is at index 5 and maps to "if_sn".
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 初始化jsonkeys
     *
     * @return ArrayList<String>
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> list = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            list.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return list;
    }

    /**
     * 是否是未知的key字段
     *
     * @param key 规则json中第0层的字段名
     * @return true if 字段名绝对不认识的 else false
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /** 触发结果 */
    public ArrayList<LnkgConfigItemDigest> if_result;
    /** 当前IF选择的对应分组 */
    public ArrayList<LnkgGwGroup> group;
    /**
     * 展开后的触发设备sn列表
     * @see #setIf_sn(Object)
     */
    ArrayList<Long> if_sn;
    /**
     * 按原始结构保存的if_sn的值(Long或RfSn)
     */
    private ArrayList<Object> ruleSns;

    public LnkgRuleTriggerDeviceConfig() {
        super();
    }

    public LnkgRuleTriggerDeviceConfig(LnkgModuleDeviceConfig source) {
        super(source);
        // if_result becomes the same list object as for_user_config, so edits made through either
        // field show in both.
        if_result = source.for_user_config;
    }

    /**
     * json下该类是否是有效的, 检查未知字段以及用户配置项
     *
     * @param json     JSONObject
     * @param manifest LnkgManifest是用来检查是否json中所有的字段都可以识别的
     * @return true表明有效, 否则无效
     */
    static boolean checkJson(JSONObject json, LnkgManifest manifest) {
        Set<String> jsonKeys = json.keySet();
        if (null == jsonKeys) return false;

        // 检查位置
        for (String key : jsonKeys) {
            // Any key outside the eight entry keys must be a common config in the manifest, or the
            // entry is invalid.
            if (isUnknownKey(key)) {
                // 可能是普通设备配置
                if (null == manifest.findCommConfig(key)) {
                    return false;
                }
            }
        }

        // The base checks run only after every top-level key has passed.
        if (!LnkgDeviceConfig.checkJson(json))
            return false;

        JSONArray ifJson = json.getJSONArray(getKeyString(JsonKey.IF_RESULT));
        if (null != ifJson) {
            final int size = ifJson.size();
            for (int i = 0; i < size; ++i) {
                JSONObject itemJson = ifJson.getJSONObject(i);
                // A single if_result item with an unexpected key rejects the whole entry.
                if (LnkgConfigItemDigest.containUnknownKey(itemJson)) {
                    // 可能是自定义配置
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 生成单设备具有的设备描述
     *
     * @return 具有固定初始数据的的LnkgRuleTriggerDeviceConfig
     */
    static LnkgRuleTriggerDeviceConfig generateGlobalDevice() {
        LnkgRuleTriggerDeviceConfig device = new LnkgRuleTriggerDeviceConfig();
        device.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        device.select_type = SELECT_TYPE.TYPE_SINGLE.ordinal();
        return device;
    }

    /**
     * 将普通的设备项目加进IF列表
     *
     * @param rawJsonThenDevices IF设备的原始json数据
     * @param manifest           LnkgManifest
     * @throws LnkgUpdateExcption 更新规则异常
     */
    void addCommConfig(final JSONObject rawJsonThenDevices, LnkgManifest manifest) throws LnkgUpdateExcption {
        Set<String> thenKeys = rawJsonThenDevices.keySet();

        for (String key : thenKeys) {
            // Entry keys are skipped. Any other key without a common config throws, and items
            // added before it stay.
            if (isUnknownKey(key)) {
                LnkgConfigItem configItem = manifest.findCommConfig(key);
                if (null != configItem) {
                    // Items land on the IF side as user items holding the raw JSON value of their
                    // key.
                    LnkgConfigItemDigest item = new LnkgConfigItemDigest(configItem, LnkgConfigItemDigest.POS.POS_IF, LnkgConfigItemDigest.TYPE.TYPE_USER);
                    item.setSet_value(rawJsonThenDevices.get(key));
                    addConfigItem(item);
                } else {
                    throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());
                }
            }
        }
    }

    @Override
    public void addConfigItem(LnkgConfigItemDigest item) {
        // Non-fixed items go to the front of if_result, so adding A and then B leaves [B, A].
        if (!addFixedConfigItem(item)) {
            if (null == if_result) {
                if_result = new ArrayList<LnkgConfigItemDigest>();
            }
            if_result.add(0, item);
        }
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems() {
        return if_result;
    }

    /**
     * 判断当前设备是否是场景面板, 且触发结果中包含指定的按键
     *
     * @param keyId 面板的按键id
     * @return 若当前设备是场景面板且包含该按键则返回true, 否则返回false
     */
    public boolean findHmPanelKeyId(int keyId) {
        // The device name must equal the scene panel name in LnkgRuleExec exactly.
        if (!primeKey().equals(LnkgRuleExec.DEVICE_VAULE_SCENE_PANEL)
                // 没有触发结果时找不到按键
                || null == if_result) return false;

        Iterator<LnkgConfigItemDigest> it = if_result.iterator();
        while (it.hasNext()) {
            // The first item whose hmPanelKeyId equals keyId ends the search with true.
            int id = it.next().hmPanelKeyId();
            if (id == keyId) return true;
        }

        return false;
    }

    /**
     * 在规则的触发设备sn中查找指定sn所属的主设备sn
     *
     * @param rawid 该设备的sn(可能是面板子设备sn或普通rf子设备sn)
     * @return 若sn直接出现在列表中则返回该sn, 若是某主设备的子设备则返回主设备sn, 否则返回0
     */
    public long findRuleMasterSn(long rawid) {
        // Until setIf_sn has run there is nothing to search, so 0 is returned.
        if (null == ruleSns) return 0L;

        // Example: with ruleSns [100, RfSn master 200 with slaves 201 and 202], rawid 100 gives
        // 100, 202 gives 200 and 300 gives 0. Entries are checked in order, and the first match
        // wins.
        for (Object obj : ruleSns) {
            if (obj instanceof Long) {
                if (rawid == (long) (Long) obj) {
                    return (long) (Long) obj;
                }
            } else if (obj instanceof RfSn) {
                RfSn rfSn = (RfSn) obj;
                if (rfSn.containSlaveSn(rawid)) {
                    return rfSn.master_sn;
                }
            }
        }

        return 0L;
    }

    @Override
    protected void setModuleValues(LnkgModuleDeviceConfig module) {
        if (null != module) {
            super.setModuleValues(module);
            // The list is created only when the module enables groups and no list exists yet, so a
            // chosen group list is kept.
            if (module.groupEnable != 0 && null == group) {
                group = new ArrayList<LnkgGwGroup>();
            }
        }
    }

    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport config = super.generateExport(manifest);

        // 分组
        if (null != group) {
            config.group = new ArrayList<>();
            for (LnkgGwGroup g : group) {
                config.addGroup(new LnkgGwGroupExport(g));
            }
        }

        // 标签及触发设备
        config.label = (label != 0);
        // With no trigger sns, the base export's selectDevcieSn stays as the base set it.
        if (null != if_sn && if_sn.size() > 0) {
            config.selectDevcieSn = new ArrayList<>();
            config.selectDevcieSn.addAll(if_sn);
        }

        return config;
    }

    public ArrayList<Object> getIf_sn() {
        // Example: if 100 is a master and 201 and 202 belong to master 200, if_sn [201, 100, 202]
        // gives [RfSn for 200 holding 201 and 202, 100]. Entries keep the order in which each
        // master or plain sn first appears.
        if (null == if_sn) return null;
        ArrayList<Object> objs = new ArrayList<Object>();
        for (Long sn : if_sn) {
            // For each sn the lookup decides the outcome: a result equal to the sn keeps it as a
            // plain sn, another non-zero result groups it under that master, and 0 leaves it out
            // of the result.
            long m_sn = UserManager.sharedUserManager().findMasterSnBySn(sn);
            // sn本身就是主设备sn
            if (m_sn == sn) objs.add(sn);
            else if (m_sn != 0L) {
                // 子设备按所属的主设备sn合并为RfSn
                boolean isNoExist = true;
                int size = objs.size();
                // Linear search over the entries built so far; only an RfSn with the same master
                // takes the sn.
                for (int i = 0; i < size; i++) {
                    Object obj = objs.get(i);
                    if (obj instanceof RfSn && ((RfSn) obj).master_sn == m_sn) {
                        ((RfSn) obj).addSlave(sn);
                        isNoExist = false;
                        break;
                    }
                }
                if (isNoExist) {
                    objs.add(new RfSn(m_sn, sn));
                }
            }
        }
        return objs;
    }

    /**
     * 设置触发列表的sn id
     */
    public void setIf_sn(Object json) {
        // Both lists are replaced on every call and filled in step. A plain number goes into each
        // list, while an object adds its slave sns to if_sn and the whole RfSn to ruleSns.
        if_sn = new ArrayList<Long>();
        ruleSns = new ArrayList<Object>();
        // json must be a JSONArray or the cast throws. Elements that are neither Long, Integer nor
        // JSONObject are skipped.
        JSONArray ifArray = (JSONArray) json;
        for (int i = 0; i < ifArray.size(); ++i) {
            Object obj = ifArray.get(i);
            if (obj instanceof Long || obj instanceof Integer) {
                if_sn.add(((Number) obj).longValue());
                ruleSns.add(((Number) obj).longValue());
            } else if (obj instanceof JSONObject) {
                RfSn rsn = JSONObject.toJavaObject((JSONObject) obj, RfSn.class);
                // Example: {master_sn: 200, slave_sn: [201, 202]} adds 201 and 202 to if_sn, and
                // the master sn is kept only in ruleSns.
                if_sn.addAll(rsn.slave_sn);
                ruleSns.add(rsn);
            }
        }
    }
}
