/*
 * Translates raw code-matching events in the native range 1200–1299 into this module's event
 * numbers 1801–1810. The constructor registers the raw range, and doMapEvent picks the target
 * constant by event number alone, ignoring the error code. Several raw failure numbers collapse
 * into one start-failed event.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class CmacCodeMatchEventMapper extends BaseClibEventMapper {
    /**
     * MIN_EVENT is the lower bound CmacEventHelper registers handlers from, up to 1899, so every
     * constant below falls inside that listening range.
     */
    public static final int MIN_EVENT = 1800;
    public static final int MAX_EVENT = 1820;
    public static final int SAE_CODE_MATCH_DEV_READY_OK = 1802;// 匹配设备就绪成功
    public static final int SAE_COMMON_CTRL_FAILED = 1801;// 控制失败
    public static final int SAE_CODE_MATCH_DEV_RECV_CODE = 1804;// 匹配设备已接收码
    public static final int SAE_CODE_MATCH_START_RECV_IR_CODE = 1803;// 开始接收红外码
    public static final int SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1805;// 下载码库的事件
    public static final int SAE_CODE_MATCH_START_NOTIFY_DEV = 1806;// 开始通知设备下载码库事件
    public static final int SAE_CODE_MATCH_STAT_MODIFY = 1807;// 码库匹配状态变更事件
    public static final int SAE_CODE_MATCH_STOP_OK = 1808;// 停止码库匹配成功
    public static final int SAE_CODE_MATCH_OK = 1809;// 码库匹配成功
    public static final int SAE_CODE_MATCH_START_FAILED = 1810;// 启动码库匹配失败

    public CmacCodeMatchEventMapper(String mapperName) {
        super(mapperName);
        addEventRange(1200, 1299);
    }

    @Override
    public int doMapEvent(int event, int ecode) {
        // Stays -2 for any raw number the switch does not list, for example 1200 or 1299.
        int clibEvent = -2;

        switch (event) {
            case 1290:
                clibEvent = SAE_CODE_MATCH_START_RECV_IR_CODE;
                break;
            case 1298:
                clibEvent = SAE_COMMON_CTRL_FAILED;
                break;
            case 1209:
                clibEvent = SAE_CODE_MATCH_DEV_READY_OK;
                break;
            case 1210:
                clibEvent = SAE_CODE_MATCH_DEV_RECV_CODE;
                break;
            case 1211:
                clibEvent = SAE_CODE_MATCH_STAT_MODIFY;
                break;
            case 1212:
                clibEvent = SAE_CODE_MATCH_STOP_OK;
                break;
            case 1213:
                clibEvent = SAE_CODE_MATCH_OK;
                break;
            // Raw 1257, 1258 and 1259 all map to 1810, and CmacMatchEventHook caches the match
            // state for the same three numbers.
            case 1257:
            case 1258:
            case 1259:
                clibEvent = SAE_CODE_MATCH_START_FAILED;
                break;
            case 1287:
                clibEvent = SAE_CODE_MATCH_START_DOWNLOAD_CODE;
                break;
            case 1288:
                clibEvent = SAE_CODE_MATCH_START_NOTIFY_DEV;
                break;
        }

        return clibEvent;
    }
}
