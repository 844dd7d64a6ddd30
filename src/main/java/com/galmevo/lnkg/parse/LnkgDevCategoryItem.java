/*
 * Takes a device category's name and icon path from the json keys "name" and "icon". It has only
 * setters, so the values are filled during parsing but not read by the code shown.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 联动设备分类项
 */
public class LnkgDevCategoryItem {

    /**
     * 名称
     */
    public static final String KEY_NAME = "name";

    /**
     * 图标路径
     */
    public static final String KEY_ICON_PATH = "icon";

    /**
     * 名称
     */
    private String mName;

    /**
     * 图标路径
     */
    private String mIconPath;

    /**
     * 设置设备名称
     */
    @JSONField(name = KEY_NAME)
    public void setName(String name) {
        mName = name;
    }

    /**
     * 设置图标路径
     */
    @JSONField(name = KEY_ICON_PATH)
    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }
}
