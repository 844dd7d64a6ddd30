/*
 * Adds the item class, parser and UI to the history device contract for records of type T;
 * HistoryRecordAgent.clearHisItems matches this type first.
 */
package com.galmevo.history;

import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;

public interface HistoryRecordDev<T extends BaseHisRecdItem> extends HisRecdDev<T> {

	/** 获取历史记录单元类 */
	Class<T> getHisItemClass();

	/** 获取历史纪录解析接口 */
	IHisRecdParser<T> getHisRecdItemParser();

	/** 获取历史纪录的UI */
	IHisRecdUI<T> getHisRecdUiInterface();

}
