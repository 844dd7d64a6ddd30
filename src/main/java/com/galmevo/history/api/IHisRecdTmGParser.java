package com.galmevo.history.api;

import com.galmevo.history.data.ClibTmGHisRecdItem;

/**
 * <pre>
 *     Name    : 历史记录曲线数据解析接口
 *     Desc    : 结合 {@link IHisRecdParser} 和 {@link IHisRecdFilter}
 * </pre>
 */
public interface IHisRecdTmGParser extends IHisRecdFilter<ClibTmGHisRecdItem>, IHisRecdParser<ClibTmGHisRecdItem> {
}
