/*
 * Maps raw events from the range 0–99 into this module's block 1620–1640. Raw ids 70, 68 and 79
 * become the three detection events, and any other id yields -2. For those three ids the raw error
 * code is returned in place of the base mapping. The remaining constants give the values of
 * detection and orientation results.
 */
package com.galmevo.mnwk.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * <p>Description: 一体机Mini W系列事件映射器</p>
 */
public class McbWkAdjustEventMapper extends BaseClibEventMapper {
    /**
     * Registering MIN_EVENT to MAX_EVENT covers the mapped ids 1621, 1622 and 1623.
     */
    public static final int MIN_EVENT = 1620;
    public static final int MAX_EVENT = 1640;


    /* 红外自动检测 */
    public static final int UE_WKAIR_AUTO_SHOCK_CHECK = MIN_EVENT + 1;
    /* 红外自动检测结果 */
    public static final int UE_WKAIR_CHECK_STATUS = MIN_EVENT + 2;
    /* 新协议红外自动检测 */
    public static final int UE_WKAIR_NEW_AUTO_SHOCK_CHECK = MIN_EVENT + 3;

    /**
     * 正在获取检测结果
     */
    public static final int SF_ADJUSTING_QUERY = 255;
    /**
     * 对准结果-成功
     */
    public static final int SF_CHECK_RESULT_SUCCESS = 0;
    /**
     * 对准结果-失败
     */
    public static final int SF_CHECK_RESULT_FAILED = 1;
    /**
     * 对准结果-不确定
     */
    public static final int SF_CHECK_RESULT_MAYBE = 2;

    /**
     * 判断对正结果-成功
     */
    public static final int SF_ORIENT_CHECK_RESULT_SUCCESS = 0;
    /**
     * 判断对正结果-超时
     */
    public static final int SF_ORIENT_CHECK_RESULT_TIMEOUT = 1;
    /**
     * 判断对正结果-失败
     */
    public static final int SF_ORIENT_CHECK_RESULT_FAILED = 2;


    public McbWkAdjustEventMapper(String subId) {
        super(subId);
        // The range must include 68, 70 and 79 so that those ids reach doMapEvent.
        addEventRange(0, 99);
    }

    @Override
    public int doMapEvent(int evtId, int whichEvent) {
        // 底层原始事件ID映射为本模块事件
        switch (evtId) {
            case 70:
                evtId = UE_WKAIR_AUTO_SHOCK_CHECK;
                break;
            case 68:
                evtId = UE_WKAIR_CHECK_STATUS;
                break;
            case 79:
                evtId = UE_WKAIR_NEW_AUTO_SHOCK_CHECK;
                break;
            default:
                // Every other raw id in 0–99 returns -2 instead of a module event id.
                return -2;
        }
        return evtId;
    }

    @Override
    public int mapError(int evtId, int eCode) {
        int errCode = super.mapError(evtId, eCode);
        // For the three detection events the base result is discarded and the raw code kept; e.g.
        // evtId 68 with eCode 5 gives 5.
        errCode = (evtId == 70 ||
                evtId == 68 ||
                evtId == 79) ?
                eCode : errCode;
        return errCode;
    }
}
