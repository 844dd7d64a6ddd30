package com.galmevo.history.api;

import com.galmevo.history.data.ClibTmGHisRecdItem;

import java.util.List;

/**
 * <pre>
 *     Name    : 历史记录曲线接口类
 * </pre>
 */
public interface IHisRecdTmGCurveUI extends IHisRecdUI<ClibTmGHisRecdItem> {
    /**
     * 获取当前所有缓存中指定曲线的历史记录详情
     * @param curve 曲线编号
     * @return 历史记录数据List
     */
    public List<ClibTmGHisRecdItem> getAllHisItems(int curve);

    /**
     * 清除缓存中的历史记录详情
     * @param curve 曲线编号
     * @return 是否清除成功
     */
    public boolean clearHisItems(int curve);

    /**
     * 获取指定曲线的最新数据
     * @param curve 曲线编号
     * @return 最新的数据
     */
    public ClibTmGHisRecdItem getLastHisItem(int curve);
}
