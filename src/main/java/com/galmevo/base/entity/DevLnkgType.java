package com.galmevo.base.entity;

/**
 * 设备之间联动类型
 */

public enum DevLnkgType {
	/**
	 * 不支持
	 */
	NONE,
	/**
	 * 触发者
	 */
	TRIGGER,
	/**
	 * 被执行者
	 */
	EXECUTOR,
	/**
	 * 即是触发者, 也是被执行者
	 */
	TRIGGER_EXECUTOR
	;

}
