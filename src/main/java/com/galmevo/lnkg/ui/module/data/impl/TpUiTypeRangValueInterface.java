package com.galmevo.lnkg.ui.module.data.impl;

/**
 * 简述：区间值的 UI 类型
 */
public interface TpUiTypeRangValueInterface extends TpUiTypeValueInterface {
    /**
     * 设置 step 值
     * @param rang step 值
     */
    void setStep(int rang);

    /**
     * 设置两端的描述
     * @param desc0 desc0 值
     * @param desc1 desc1 值
     */
    void setRangDesc(String desc0, String desc1);

    /** 设置两端的值 */
    void setRangValue(int val0, int val1);

}
