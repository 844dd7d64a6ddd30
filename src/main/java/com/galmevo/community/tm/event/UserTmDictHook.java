/*
 * Routes two SDK events to the emoticon dictionary manager: 2417 refreshes the summary and 2418
 * refreshes the data. Any other event returns false, so this hook leaves it unhandled.
 */
package com.galmevo.community.tm.event;

import com.galmevo.wukit.event.ClibEventHook;

/**
 * <P>用户中心表情符号查询回调处理类</P>
 */
public class UserTmDictHook extends ClibEventHook {

	/**
	 * 创建一个sdk事件处理的代理对象
	 *
	 * @param name 自定义对象
	 */
	public UserTmDictHook(String name) {
		super(name);
	}

	@Override
	public boolean procEvent(int event, int handle, int error) {
		switch (event) {
			// 表情数据概要更新
			case 2417:
				UserTmDictManager.geManager().doTmDictSummary(handle);
				break;

			// 表情数据更新
			case 2418:
				UserTmDictManager.geManager().doTmDictData(handle);
				break;

			default:
				return false;
		}

		return true;
	}
}
