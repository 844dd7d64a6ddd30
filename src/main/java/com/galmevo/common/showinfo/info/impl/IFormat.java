package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

/**
 * Implementations read the first scene entry; only VenderIdFormat reads value instead.
 */
public interface IFormat
{

    /**
     * 将内容转为一个字符串
     *
     * @param value 需要转换的主要数值
     * @param scene 场景内容,通常摆Item
     * @return 返回的字符串值
     */
    @NonNull
    String format(Object value, Object ... scene);
}
