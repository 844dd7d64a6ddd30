/*
 * Carries a parameter value together with its IF/DO type and its position there, both stored as
 * enum ordinals; the value is either an Integer or a list of Integers.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

public class LnkgGlobalConfigItemDigest {
    public Integer config_type;     //联动配置选项的IF或者DO类型
    public Integer config_pos;      //联动配置选项的在IF或者DO中的条目位置
    protected Object set_value;     //参数值，可以支持int和json数组

    public LnkgGlobalConfigItemDigest() {
    }

    public LnkgGlobalConfigItemDigest(LnkgConfigItemDigest digest) {
        this.set_value = digest.set_value;
        this.config_pos = digest.config_pos;
        this.config_type = digest.config_type;
    }

    public Object getSet_value() {
        return set_value;
    }

    /**
     * Takes the export's getConfigValue result, which converts edited times back to UTC; a null
     * export leaves the value unchanged.
     */
    void setConfigValues(LnkgConfigItemExport config){
        if(config != null){
            this.set_value = config.getConfigValue();
        }
    }

    void setGlobalPos(LnkgConfigItemDigest.POS pos){
        this.config_pos = pos.ordinal();
    }

    void setGlobalType(LnkgConfigItemDigest.TYPE type){
        this.config_type = type.ordinal();
    }

    /**
     * set the linkage module's paramters of set_value
     * the value of setting paramters is integer array or integer
     */
    public void setSet_value(Object set_value) {
        // An Integer is stored as it is and a JSONArray becomes a new ArrayList of its Integer
        // elements; null and any other type leave the previous value in place.
        if(set_value != null){
            if(set_value instanceof Integer) {
                this.set_value = (Integer) set_value;
            }else{
                if(set_value instanceof JSONArray){
                    JSONArray array = (JSONArray)set_value;
                    ArrayList<Integer> value = new ArrayList<Integer>(array.size());
                    for(int i = 0; i < array.size(); i++){
                        value.add(array.getInteger(i));
                    }
                    this.set_value = value;
                }
            }
        }
    }
}
