package com.galmevo.lnkg.ui.module.data.impl;

import android.support.annotation.NonNull;

/**
 * 简述：包含有 value 值的 UiType 类型
 */
public interface TpUiTypeValueInterface {
    /** 获取值,设置成一个数组 */
    @NonNull
    int[] getValue();

    /** 设置标题 */
    void setTitle(String title);

    /** 设置数组值 */
    void setValue(int ... val);
}
