package com.galmevo.history.api;

import android.support.annotation.ColorInt;

import com.galmevo.history.data.HisRecordLvItemData;

/**
 * <pre>
 *     Name    : 历史记录数据解析接口
 * </pre>
 */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public interface IHisRecdParser<T extends BaseHisRecdItem> {

    /**
     * 历史记录时间描述 解析接口
     * @param item 历史记录数据项
     * @return 时间描述
     */
    public String parseHisItemDesc(T item);

    /**
     * 历史记录图片设置 解析接口
     * @param item 历史记录数据项
     * @return 图标等信息
     */
    public HisRecordLvItemData parseHisItemLv(T item);

    /**
     * 历史记录数据完整性 判断接口
     * @param item 历史记录数据项 ( 新创建项 )
     * @return 有效数据，返回本身。无效数据，返回null
     */
    public T checkHisItem(T item);

    /**
     * 获取背景颜色
     * @param item 历史记录数据项
     * @return 新的背景颜色值
     */
    @ColorInt
    public int getBgColor(T item);
}
