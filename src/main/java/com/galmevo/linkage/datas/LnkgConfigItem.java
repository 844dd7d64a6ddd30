/*
 * Describes one editable linkage parameter parsed from JSON, with its UI type, labels, ranges,
 * value mapping and images, and turns it into the LnkgConfigItemExport that the UI edits.
 * downloadImage asks LinkageCache for local copies of the image URLs and registers this item, so
 * later update callbacks swap finished downloads into image_array; isComplete reports when every
 * image has a local path. generateExport checks the UI type and range, copies the display fields,
 * maps the value through value_map and converts times from UTC to local.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * 自定义联动的修改参数数据结构.
 *
 * 通过{@link #generateExport(Object)}生成对应的{@link LnkgConfigItemExport}.
 */
public class LnkgConfigItem extends LnkgConfigItemDigest implements LinkageCache.CacheRegister{

    /** 所有json的key */
    private static ArrayList<String> jsonkeys = initKeys();

    /** 
     * ui的控件类型 {@link ViewType}
     */
    public int ui_type;
    
    /**
     * 页面标题.
     */
    public String title;
    
    /**
     * 对应单位.
     */
    public String unit;
    
    /**
     * 范围描述数组.
     */
    public ArrayList<String> range_desc;
    
    /**
     * 范围值数组.
     */
    public ArrayList<Integer> range_value;
    
    /**
     * 范围介于两个参数之间,
     * range: start,end, step: interval.
     */
    public ArrayList<Integer> range;
    
    /**
     * 范围的interval.
     */
    public Integer step;
    
    /**
     * set参数名.有多个名字.
     */
    public ArrayList<String> set_params;

    /**
     * 值转换，值在列表中的位置即映射后的值.
     */
    public ArrayList<Integer> value_map;

    /**
     * 图片数组.
     */
    public ArrayList<String> image_array;

    /**
     * 下载的图片.
     */
    private Set<String> imageDownload;

    /**
     * 判断是否json对象中有不认识的.
     * 
     * @param json 传输的数据.
     * @return true - 有不认识的字段
     */
    static boolean containUnknownKey(JSONObject json){
        // Null input counts as having no unknown keys.
        if(json != null){
            Set<String> keys = json.keySet();
            if(keys != null){
                for(String key: keys){
                    if(isUnknownKey(key)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

     public static String getKeyString(JsonKey key){
        // Relies on initKeys adding one name per constant in declaration order, so list position
        // equals ordinal and UI_TYPE maps to "ui_type".
        return jsonkeys.get(key.ordinal());
    }

    private static ArrayList<String> initKeys(){
        ArrayList<String > jsonkeys = new ArrayList<>();
        for(JsonKey key : JsonKey.values()) {
            // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is.
            jsonkeys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }

        return jsonkeys;
    }

    public static boolean isUnknownKey(String key){
        return !jsonkeys.contains(key);
    }

    enum JsonKey{
        CONFIG_NAME,
        SET_VALUE,
        UI_TYPE,
        TITLE,
        SET_PARAMS,
        UNIT,
        RANGE_DESC,
        RANGE_VALUE,
        VALUE_MAP,
        RANGE,
        STEP,
        IMAGE_ARRAY
    }
    
    /**
     * Returns the position of the first entry equal to value, or null when there is no map or no
     * match; with value_map [0, 100], a value of 100 gives 1.
     */
    private Integer mappedValue(Integer value){
        if(value_map != null){
            for (int i = 0; i < value_map.size(); i++) {
                if(value.equals(value_map.get(i))){
                    return i;
                }
            }
        }
        
        return null;
    }

    @Override
    protected String primeKey() {
        return config_name;
    }

    void downloadImage() {
        if(this.image_array != null) {
            if (this.imageDownload == null) {
                imageDownload = new HashSet<>();
            }
            for (int i = 0; i < this.image_array.size(); i++) {
                // this is registered so the cache can call update when an image that is still
                // pending arrives.
                String localPath = LinkageCache.getInstance(CLibApplication.getAppContext()).getImage(this.image_array.get(i), this);
                // Entries without a local path keep their URL and are not counted, so isComplete
                // stays false until update replaces them.
                if (!TextUtils.isEmpty(localPath)) {
                    this.image_array.set(i, localPath);
                    imageDownload.add(localPath);
                }
            }
        }
    }


    /**
     * 是否全部图片已下载.
     * @return true=全部下载
     */
    @JSONField(serialize = false)
    public boolean isComplete(){
        // True when there are no images or downloadImage has not run; otherwise every image_array
        // entry must have a recorded local path. serialize = false keeps this getter out of
        // fastjson output.
        return image_array == null
                || imageDownload == null
                || imageDownload.size() == image_array.size();
    }

    /**
     * 根据当前set_value的参数还有预设的一些字段来生成{@link LnkgConfigItemExport}的配置数据.
     *
     * @throws LnkgUpdateExcption: 如果ui类型不支持或范围无效,抛出异常
     */
    LnkgConfigItemExport generateExport(Object setValue) throws LnkgUpdateExcption {
        if(!LnkgConfigItemExport.isUiTypeSupport(this.ui_type)){
            StringBuilder sb = new StringBuilder();
            sb.append("not support uitype ").append(this.ui_type)
                    .append(" set params is :\n");
            if(this.set_params != null) {
                for (String sp : this.set_params) {
                    sb.append(sp).append(" ");
                }
            }
            throw new LnkgUpdateExcption(sb.toString());
        }

        if(!rangeValid()){
            throw new LnkgUpdateExcption("range invalid, ui_type = " + this.ui_type);
        }

        LnkgConfigItemExport export = new LnkgConfigItemExport();
        // ui_type is read as a ViewType ordinal, which is why the support check runs first.
        export.uiType = ViewType.values()[this.ui_type];
        export.title = this.title;
        export.unit = this.unit;
        export.valueMap = this.value_map;
        // Exactly two map entries mark a checkbox item, so the two cases are exposed as separate
        // fields.
        if(this.value_map != null && this.value_map.size() == 2){
            export.cbFalseMap = this.value_map.get(0);               // set_value为0时的映射
            export.cbTrueMap = this.value_map.get(1);                // set_value为1时的映射
        }
        export.image_paths = this.image_array;

        export.setRange(this);
        
        Object value = setValue == null ? this.set_value : setValue;

        export.setValue = new ArrayList<>();
        // A matched Integer is stored as its value_map index: with value_map [0, 100], 100 becomes
        // [1], while an unmatched value stays as it is. Any other value is cast to a list of
        // Integers and copied.
        if(value instanceof Integer){
            Integer outValue = this.mappedValue((Integer)value);
            if(outValue != null){
                export.setValue.add(outValue);
            }else{
                export.setValue.add((Integer) value);
            }
        }else{
            export.setValue.addAll((ArrayList<Integer>) value);
        }

        // Runs after setValue is filled, since it rewrites the time entries of that list.
        export.convertUtcToLocalTime();
        
        export.config_name = this.config_name;
        return export;
    }
    
    /**
     * A two-element range is valid. Otherwise range_desc and range_value, when both are set, need
     * the same nonzero size; any other leftover field, such as a three-element range on its own,
     * fails, and all three null means no range and passes.
     */
    protected boolean rangeValid() {
        boolean result = true;
        
        if(range == null || range.size() != 2){
            if(range_desc != null && range_value != null){
                if(range_desc.size() != range_value.size() || range_desc.size() <= 0) {
                    result = false;
                }
            }else if(range != null || range_desc != null || range_value != null){
                result = false;
            }
        }
            
        return result;
    }
    
    protected boolean sameConfig(String targetConfig) {
        return primeKey().equals(targetConfig);
    }

    void setValues(LnkgConfigItemDigest digest) {
        this.set_value = digest.set_value;
    }

    @Override
    public void update(String impacted, int cacheId, LinkageCache.TYPE type, String newPath) {
        // impacted is the URL that was given to LinkageCache; only its first occurrence is
        // replaced and counted.
        if(type == LinkageCache.TYPE.TYPE_IMG && this.image_array != null){
            int pos = image_array.indexOf(impacted);
            if(pos >= 0){
                this.image_array.set(pos, newPath);
                this.imageDownload.add(newPath);
            }
        }
    }
}
