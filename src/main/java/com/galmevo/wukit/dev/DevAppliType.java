/*
 * Lists the first-level appliance categories, with NONE meaning invalid, plus a static list of the
 * categories supported by default.
 */
package com.galmevo.wukit.dev;

import java.util.ArrayList;
import java.util.List;

/**
 * 家电大类型, 用于家电一级分类
 **/

public enum DevAppliType {
    //无效类型
    NONE,
    //温控
    TEMP_CONTROL,
    //安防
    SECURITY,
    //照明
    LIGHTING,
    //家电
    APPLIANCE;

    /** 默认支持的类型 */
    public static List<DevAppliType> sSupportType = new ArrayList<>();
    static {
        // NONE is left out, and the other four follow declaration order.
        sSupportType.add(TEMP_CONTROL);
        sSupportType.add(SECURITY);
        sSupportType.add(LIGHTING);
        sSupportType.add(APPLIANCE);
    }
}
