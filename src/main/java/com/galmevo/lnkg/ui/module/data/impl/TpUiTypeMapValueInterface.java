package com.galmevo.lnkg.ui.module.data.impl;

/**
 * 简述：包含有映射值的 UiType 类型
 */
public interface TpUiTypeMapValueInterface extends TpUiTypeValueInterface {
    /**
     * 设置映射值，需要 K-V 对应
     * @param values 映射值
     * @param desc 描述数组
     */
    void setMapValues(int[] values, String[] desc);

}
