/*
 * Describes one linkage module category: its drawable, its ARGB icon color, its name string
 * resource, a numeric typeId and a selection mode. Five static factories each build a fixed
 * preset, and none of them change selectType, so it stays at SELECT_TYPE_NONE.
 */
package com.galmevo.linkage.muduleslist;

import com.galmevo.airplug.R;

public class LnkModuleType {

    /**
     * The three allowed values for selectType.
     */
    public static final int SELECT_TYPE_NONE = 0;
    public static final int SELECT_TYPE_MORE = 1;
    public static final int SELECT_TYPE_ALL = 2;

    public int icon;
    public int iconColor;
    public int nameId;
    /**
     * 见本类中的常量:
     * {@link #SELECT_TYPE_NONE}, {@link #SELECT_TYPE_MORE}, {@link #SELECT_TYPE_ALL}
     */
    public int selectType = SELECT_TYPE_NONE; // 选项类型
    /**
     * The factories give out typeIds 4, 2, 0, 1 and 3, so each id matches exactly one preset.
     */
    public int typeId;

    public LnkModuleType(){}


    /**
     * Each call returns a new instance, so changing one result, such as its selectType, does not
     * affect other callers.
     */
    public static LnkModuleType CreateCustomType() {
        LnkModuleType mdType = new LnkModuleType();
        mdType.icon = R.drawable.img_linkage_type_custom;
        mdType.iconColor = 0xFF536DFE;
        mdType.nameId = R.string.linkage_module_type_custom;
        mdType.typeId = 4;
        return mdType;
    }

    public static LnkModuleType CreateEnvType() {
        LnkModuleType mdType = new LnkModuleType();
        mdType.icon = R.drawable.img_linkage_type_env;
        mdType.iconColor = 0xFFE88846;
        mdType.nameId = R.string.linkage_module_type_env;
        mdType.typeId = 2;
        return mdType;
    }
    public static LnkModuleType CreateOtherType() {
        LnkModuleType mdType = new LnkModuleType();
        mdType.icon = R.drawable.img_linkage_type_other;
        mdType.iconColor = 0xFFEABB57;
        mdType.nameId = R.string.linkage_module_type_other;
        mdType.typeId = 0;
        return mdType;
    }

    public static LnkModuleType CreateSafeType() {
        LnkModuleType mdType = new LnkModuleType();
        mdType.icon = R.drawable.img_linkage_type_safe;
        mdType.iconColor = 0xFF02AEC9;
        mdType.nameId = R.string.linkage_module_type_safe;
        mdType.typeId = 1;
        return mdType;
    }

    public static LnkModuleType CreateTimerType() {
        LnkModuleType mdType = new LnkModuleType();
        mdType.icon = R.drawable.img_linkage_type_timer;
        mdType.iconColor = 0xFF7EB44D;
        mdType.nameId = R.string.linkage_module_type_timer;
        mdType.typeId = 3;
        return mdType;
    }
}
