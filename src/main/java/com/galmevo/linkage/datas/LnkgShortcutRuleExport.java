/*
 * Builds, from one scene rule's JSON, the list of device serial numbers that the rule's actions
 * involve and the per-device configuration items, alongside the module id, name and description
 * text. The constructor does all the work. It reads the top-level fields, then walks each element
 * of the "then" array. Each element goes first through LnkgCompatUtils.convertRFLightSceneConfig,
 * and then its "group", "then_sn" and "sn" arrays are read. The two public lists are filled only
 * in the constructor, so each instance reflects exactly one rule object.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItem;

import java.util.ArrayList;

public class LnkgShortcutRuleExport extends LnkgRuleBase {
    public static final String KEY_GROUP            = "group";
    public static final String KEY_GROUP_GID        = "gid";
    public static final String KEY_GROUP_GWSN       = "gwsn";

    /**
     * Key of the numeric array inside an object entry of then_sn or sn; only its positive values
     * are collected.
     */
    private static final String KEY_SLAVE_SN        = "slave_sn";
    public static final String KEY_CUSLINK_MASTER_SN= "master_sn";
    public static final String KEY_CUSLINK_SN       = "sn";
    private static final String  KEY_THEN_SN         = "then_sn";

    /** 场景结果里需要用到的子设备 */
    public ArrayList<Long> includeDevSns = new ArrayList<>();
    /**
     * Gets one item for each then element that has a group array and one more for each element
     * that has an sn array, so an element carrying both contributes two items; serial numbers in
     * includeDevSns are likewise not de-duplicated.
     */
    public ArrayList<LnkgCustomRuleDeviceItem> includeDevConfigs = new ArrayList<>();
    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;
    /**
     * Expects ruleJObj to be non-null, since it is logged at once. Absent top-level fields leave
     * module_id at 0 and the strings null.
     */
    public LnkgShortcutRuleExport(JSONObject ruleJObj) {
        Log.CLibService.d("--debug init ruleJObj:" + ruleJObj.toJSONString());
        this.module_id = ruleJObj.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        this.module_name = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        this.desc = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        this.desc_delimiter = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
        JSONArray thenArray = ruleJObj.getJSONArray(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.THEN));
        // A missing then array leaves both lists empty.
        if (thenArray != null) {
            for (int i = 0; i < thenArray.size(); i++) {
                try {
                    JSONObject thenElemJObj = thenArray.getJSONObject(i);
                    if (thenElemJObj != null) {
                        // 转换RF灯的情景配置格式
                        LnkgCompatUtils.convertRFLightSceneConfig(thenElemJObj);

                        // 解析带 group 字段的关联配置
                        JSONArray groupArray = thenElemJObj.getJSONArray(KEY_GROUP);
                        if (groupArray != null) {
                            // The whole then element, not just its group array, is mapped onto
                            // LnkgCustomRuleDeviceItem.
                            LnkgCustomRuleDeviceItem groupItem = JSONObject.toJavaObject(thenElemJObj, LnkgCustomRuleDeviceItem.class);
                            if (groupItem != null) {
                                includeDevConfigs.add(groupItem);
                            }
                        }
                        // 解析 then_sn 数组: 元素可以是 sn, 也可以是带 slave_sn 数组的对象
                        JSONArray thenSnsArray = thenElemJObj.getJSONArray(KEY_THEN_SN);
                        if (thenSnsArray != null) {
                            for (int j = 0; j < thenSnsArray.size(); j++) {
                                Object thenSnObj = thenSnsArray.get(j);
                                // fastjson yields Integer or Long for plain integers depending on
                                // size, so both are accepted; strings, decimals and larger values
                                // such as BigInteger are skipped. Example: then_sn [5,
                                // {"slave_sn":[7,0,9]}] adds 5, 7 and 9, and drops the 0.
                                if (thenSnObj instanceof Long || thenSnObj instanceof Integer) {
                                    this.includeDevSns.add(((Number) thenSnObj).longValue());
                                } else if (thenSnObj instanceof JSONObject) {
                                    JSONObject slaveObj = (JSONObject) thenSnObj;
                                    JSONArray snArray = slaveObj.getJSONArray(KEY_SLAVE_SN);
                                    if (snArray != null) {
                                        for (int k = 0; k < snArray.size(); k++) {
                                            Long sn = snArray.getLong(k);
                                            // Zero and negative serial numbers inside slave_sn are
                                            // dropped, while bare numbers at the outer level are
                                            // added whatever their sign.
                                            if (sn > 0) {
                                                this.includeDevSns.add(sn);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 只看第一层的sn字段，但解析时要解析"sn" 数组里面的格式
                        JSONArray linkSnsArray = thenElemJObj.getJSONArray(KEY_CUSLINK_SN);
                        if(linkSnsArray != null){
                            // The element is re-parsed from its string form rather than converted
                            // directly as in the group case. Its sn entries are then read with the
                            // same rules as then_sn.
                            LnkgCustomRuleDeviceItem groupItem = JSONObject.parseObject(thenElemJObj.toString(), LnkgCustomRuleDeviceItem.class);
                            if (groupItem != null) {
                                includeDevConfigs.add(groupItem);
                            }
                            for (int j = 0; j < linkSnsArray.size(); j++) {
                                Object thenSnObj = linkSnsArray.get(j);
                                if (thenSnObj instanceof Long || thenSnObj instanceof Integer) {
                                    this.includeDevSns.add(((Number) thenSnObj).longValue());
                                } else if (thenSnObj instanceof JSONObject) {
                                    JSONObject slaveObj = (JSONObject) thenSnObj;
                                    JSONArray snArray = slaveObj.getJSONArray(KEY_SLAVE_SN);
                                    if (snArray != null) {
                                        for (int k = 0; k < snArray.size(); k++) {
                                            Long sn = snArray.getLong(k);
                                            if (sn > 0) {
                                                this.includeDevSns.add(sn);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in one then element is only logged, and the loop goes on to the
                    // next element; whatever that element had already added stays in the lists.
                    e.printStackTrace();
                    Log.CLibService.e("--debug get sns error. message:" + e.getMessage());
                }
            }
        }
    }

}
