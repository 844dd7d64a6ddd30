/*
 * Translates raw event ids into five history notification codes, 401 to 405, and passes error ids
 * through for one event. The constructor registers seven id ranges with the base mapper, and
 * doMapEvent then picks a code for each id; any id it does not list yields -2. mapError returns
 * the given error id unchanged for 2169 and leaves every other event to the base class.
 */
package com.galmevo.history.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 网关历史事件映射器<br/>
 * 子定义的事件映射器，将其它事件转为历史业务的通知事件<br/>
 * @see BaseClibEventMapper#mapError(int, int)
 *
 */
public class HisRecdEventMapper extends BaseClibEventMapper {
    /** 默认的业务事件映射器名称，便于从表映射器中中查找 */
    public static final String DEF_MAPPER_NAME = "history_record_event_mapper";

    /**
     * 历史记录概要
     */
    public static final int HRE_HISTORY_SUMMARY = 401;

	/**
	 * 历史记录更新
	 */
	public static final int HRE_HISTORY_UPDATE = 402;
	/**
	 * 历史记录最大信息
	 */
	public static final int HRE_HISTORY_MAX_INFO = 403;
	/**
	 * 历史记录数据信息
	 */
	public static final int HRE_HISTORY_DATA_INFO = 404;
	/**
	 * 历史时间校正失败
	 */
	public static final int HRE_HISTORY_TMG_FAIL = 405;
	
	/**
	 * Some ids inside these ranges, such as 1243 or 2405, have no case in doMapEvent and so map to
	 * -2.
	 */
	public HisRecdEventMapper() {
		super(DEF_MAPPER_NAME);

        // 添加需要映射为历史记录事件的事件范围
		addEventRange(1241, 1243);
		
		addEventRange(1285, 1287);
		
		addEventRange(1291, 1292);
		
		addEventRange(1294, 1295);
		
		addEventRange(2401, 2411);
		
		addEventRange(2169, 2170);
		
		addEventRange(2173, 2174);
	}

	@Override
	public int doMapEvent(int evtId, int msgId) {
        switch (evtId) {
            case 1241:
            case 1285:
            case 1294:
            case 2173:
                return HRE_HISTORY_SUMMARY;
            case 2402:
            case 2404:
            case 2408:
            case 2410:
                return HRE_HISTORY_TMG_FAIL;
			case 2401:
                return HRE_HISTORY_MAX_INFO;
			case 2403:
                return HRE_HISTORY_DATA_INFO;
            case 1242:
            case 1286:
            case 1291:
            case 2169:
            case 2407:
            case 2409:
                return HRE_HISTORY_UPDATE;
			default:
				// 不映射的事件
				return -2;
		}
	}

	@Override
	public int mapError(int evtId, int errid) {
        // Only 2169 keeps its raw error id; for example, mapError(2169, 7) returns 7.
        switch (evtId) {
            case 2169:
                return errid;
        }

		return super.mapError(evtId, errid);
	}
}
