package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 联动配置项的取值范围, 由{@link LnkgConfigItemExport#setRange(LnkgConfigItem)}生成.
 * 两端型: start~end, 间隔step; 枚举型: desc中的每一项(显示文字, 值).
 */
public class LnkgRangeExport {
    public enum RANGE_TYPE {
        /** 没有范围 */
        TYPE_NONE,
        /** 两端范围 */
        TYPE_ENDS,
        /** 枚举范围 */
        TYPE_ENUM
    }

    public RANGE_TYPE rangeType = RANGE_TYPE.TYPE_NONE;
    public int start;
    public int end;
    /** 两端型的间隔, 默认1 */
    public int step = 1;
    public ArrayList<DescItem> desc;

    /** 枚举范围的一项 */
    public class DescItem {
        public String label;
        public int value;
    }
}
