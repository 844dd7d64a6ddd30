package com.galmevo.history.api;

/**
 * <pre>
 *     Name    : 历史记录数据过滤接口
 *     Desc    : 仅返回当前需要展示的数据类型
 * </pre>
 */
public interface IHisRecdFilter<T extends BaseHisRecdItem> {
    /**
     * 获取TYPE 对应的 描述
     * @param type 历史记录数据类型
     */
    public String getItemDesc(int type);

    /**
     * 获取是否过滤的结果
     * @param id   过滤类型ID
     * @param item 历史记录数据项
     * @return true,需要过滤。    false,不需要过滤。
     */
    public boolean isFilterType(int id, T item);
}
