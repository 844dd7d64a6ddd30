/*
 * Holds the UI-side form of one linkage parameter: view type, title, unit, range, current values
 * as a list, and the checkbox mapping. LnkgConfigItem.generateExport fills it and converts its
 * times to local; getConfigValue later turns the edited list back into a stored value and converts
 * local times back to UTC. timeValueIndex and getWeekValueIndex tell, per view type, which list
 * entries hold times of day and which one holds a week value.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;

/**
 * 可编辑的联动参数数据. 编辑的联动对应的ui参数以及默认参数
 */
public class LnkgConfigItemExport {
    /** 对应的ui类型 {@link ViewType} */
    public ViewType uiType;
    /** 配置标题. */
    public String title;

    /** 配置单位. */
    public String unit;

    /** 配置的范围 **/
    public LnkgRangeExport range;

    /** 联动参数设置参数 */
    public ArrayList<Integer> setValue;

    /**
     * Same list object as the source item's value_map; getConfigValue uses it to turn an index
     * back into the stored value.
     */
    ArrayList<Integer> valueMap;

    /** 值为0时的映射 */
    public int cbFalseMap;

    /** 值为1时的映射 */
    public int cbTrueMap;

    public ArrayList<String> image_paths;

    /**
     * 配置唯一标识
     */
    public String config_name;

    /** 每种ui类型中需要做时间转换的value的list索引 */
    public static ArrayList<ArrayList<Integer>> timeValueIndex = initTimeValueIndex();

    /**
     * Builds one entry per ViewType from VIEW_TYPE_NONE up to VIEW_TYPE_MAX exclusive, null where
     * a type has no time fields, and the list is read by uiType.ordinal(); a TIMER converts entry
     * 0, a TIMER_PERIOD entries 0 and 1, and a TEMPECURVE entries 1 and 2.
     */
    private static ArrayList<ArrayList<Integer>> initTimeValueIndex(){
        timeValueIndex = new ArrayList<>();

        for(int i = ViewType.VIEW_TYPE_NONE.ordinal(); i < ViewType.VIEW_TYPE_MAX.ordinal(); i++){
            ViewType t = ViewType.values()[i];
            ArrayList<Integer> l = null;
            switch (t) {
                case VIEW_TYPE_TIMER:
                    l = new ArrayList<>();
                    l.add(0);
                    break;
                case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
                case VIEW_TYPE_TIMER_PERIOD:
                    l = new ArrayList<>();
                    l.add(0);
                    l.add(1);
                    break;
                case VIEW_TYPE_TEMPECURVE:
                    l = new ArrayList<>();
                    l.add(1);
                    l.add(2);
                    break;
                default:
                    break;
            }
            timeValueIndex.add(l);
        }

        return timeValueIndex;
    }

    /**
     * Position of the week value: 2 for TIMER_PERIOD, 1 for TIMER, and -1 for types without one.
     */
    private static int getWeekValueIndex(ViewType t){
        int weekValueIndex = -1;
        switch (t) {
            case VIEW_TYPE_TIMER_PERIOD:
                weekValueIndex = 2;
                break;
            case VIEW_TYPE_TIMER:
                weekValueIndex = 1;
                break;
            default:
                break;
        }

        return weekValueIndex;
    }

    /**
     * 配置的ui类型是否支持.
     * 
     * @param uiType ui类型，参考 {@link ViewType}
     * @return true 表示支持，false表示不支持
     */
    public static boolean isUiTypeSupport(int uiType) {
        return ViewType.checkLnkgModuleUiID(uiType);
    }

    void convertLocalToUtcTime(){
        int weekValueIndex = getWeekValueIndex(this.uiType);
        if(weekValueIndex != -1) {
            // The week goes first, using entry 0 while it still holds the unconverted time of day,
            // because the loop below rewrites entry 0.
            this.setValue.set(weekValueIndex, TimeUtils.weekLocal2Utc(this.setValue.get(0), this.setValue.get(weekValueIndex)));

        }

        ArrayList<Integer> timePoint = timeValueIndex.get(this.uiType.ordinal());
        if(timePoint != null && this.setValue != null){
            for (Integer i : timePoint) {
                // Positions past the end of a shorter list are skipped.
                if(i < this.setValue.size()) {
                    this.setValue.set(i, TimeUtils.daytimeLocal2Utc(this.setValue.get(i)));
                }
            }
        }
    }

    void convertUtcToLocalTime(){
        int weekValueIndex = getWeekValueIndex(this.uiType);
        if(weekValueIndex != -1) {
            // Same order as in convertLocalToUtcTime: the week uses the UTC time in entry 0 before
            // that entry is converted.
            this.setValue.set(weekValueIndex, TimeUtils.weekUtc2Local(this.setValue.get(0), this.setValue.get(weekValueIndex)));

        }

        ArrayList<Integer> timePoint = timeValueIndex.get(this.uiType.ordinal());
        if(timePoint != null && this.setValue != null){
            for (Integer i : timePoint) {
                if(i < this.setValue.size()) {
                    this.setValue.set(i, TimeUtils.daytimeUtc2Local(this.setValue.get(i)));
                }
            }
        }
    }

    public String getConfigUnit() {
        return this.unit == null ? "" : this.unit;
    }

    /**
     * With a value map and a valid index in entry 0, the mapped value is returned without time
     * conversion; with valueMap [0, 100] and setValue [1] the result is 100. Otherwise setValue is
     * converted to UTC in place, and a one-element list is returned as its Integer while other
     * lists are returned whole.
     */
    Object getConfigValue(){
        if(this.valueMap != null && this.setValue.size() > 0){
            int pos = this.setValue.get(0);
            if(pos < this.valueMap.size() && pos >= 0) {
                return this.valueMap.get(pos);
            }
        }
        
        convertLocalToUtcTime();
        
        return this.setValue == null || this.setValue.size() != 1 ? 
               this.setValue : this.setValue.get(0);
    }

    /**
     * Returns the position of the first enumeration item whose value equals setValue entry 0, or 0
     * when there is no match or no enumeration.
     */
    public int getRangIndex(){
        int rangeIndex =  0;
        if(range != null && range.desc != null && range.desc.size() > 0 && this.setValue != null && this.setValue.size() > 0){
            for(int i=0; i<range.desc.size(); ++i){
                if(range.desc.get(i).value == this.setValue.get(0))
                {
                    rangeIndex = i;
                    break;
                }
            }
        }
        return rangeIndex;
    }

    public int getUiType(){
        return uiType.ordinal();
    }

    boolean isCorrepondItem(String item) {
        return primeKey().equals(item);
    }

    public boolean isTemp(){
        return config_name != null && config_name.contains("temp");
    }

    String primeKey(){
        return config_name;
    }

    /**
     * Two range entries give a TYPE_ENDS range with start, end and an optional step; otherwise
     * equal-sized, non-empty range_desc and range_value are paired by position into TYPE_ENUM
     * items. If neither holds, the range keeps its defaults.
     */
    void setRange(LnkgConfigItem digest){
        this.range = new LnkgRangeExport();
        if(digest.range != null && digest.range.size() == 2) {
            this.range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENDS;
            this.range.start = digest.range.get(0);
            this.range.end = digest.range.get(1);
            if (digest.step != null) {
                this.range.step = digest.step;
            }
        }else if(digest.range_desc != null && digest.range_value != null && digest.range_desc.size() > 0
                 && digest.range_desc.size() == digest.range_value.size()) {

            this.range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENUM;

            this.range.desc = new ArrayList<>();
            for(int i = 0; i < digest.range_desc.size(); i++) {
                LnkgRangeExport.DescItem item = this.range.new DescItem();
                item.label = digest.range_desc.get(i);
                item.value = digest.range_value.get(i);
                this.range.desc.add(item);
            }
        }
    }
}
