/*
 * Device contract for history records of ClibTmGHisRecdItem. It adds byte arrays of filter, record
 * and supported item types, a reset count, a parser and a curve UI. For such devices,
 * HistoryRecordAgent.clearHisItems deletes both plain and curve records.
 */
package com.galmevo.history;

import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;

public interface TmGHistoryRecordDev extends HisRecdDev<ClibTmGHisRecdItem> {

    /** 获取筛选分类数组 */
    byte [] getFilterItemTypes();

    /** 获取历史纪录解析接口 */
    IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser();

    /** 获取设置属性项纪录 */
    byte [] getHisRecdItemTypes();

    /** 获取历史纪录的UI */
    IHisRecdTmGCurveUI getHisRecdUiInterface();

    /**
     * 获取支持的类型
     */
    byte [] getSupportItemTypes();

    /**
     * 获取设备属性重置项数目
     */
    int getResetNum();

}
