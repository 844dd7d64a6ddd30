package com.galmevo.lnkg.api;

public interface LnkgRuleType {

	/** 防区联动 */
	int TYPE_DEFENCE = 0;
	/** 环境联动 */
	int TYPE_ENV = 1;
	/** 定时联动 */
	int TYPE_TIMER = 2;
	/** 其它联动 */
	int TYPE_OTHER = 3;
	/** 自定义联动 */
	int TYPE_CUSTOM = 4;
	
	/**
	 * Expected to return one of the TYPE_ constants above, 0 to 4.
	 */
	int getRuleType();
}
