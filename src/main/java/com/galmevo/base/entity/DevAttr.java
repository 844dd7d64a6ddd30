/*
 * Enumerates device attribute kinds, from DEV_ATTR_NONE up to the closing DEV_ATTR_MAX value.
 */
package com.galmevo.base.entity;

/**
 *
 * <p>
 * 设备属性枚举类
 */

public enum DevAttr {
	DEV_ATTR_NONE,
	DEV_ATTR_SWITCH,
	DEV_ATTR_DEFENCE,
	DEV_ATTR_DEFENCE_ENH,
	DEV_ATTR_SWITCH_DEFENCE,
	DEV_ATTR_SWITCH_PRO,
	DEV_ATTR_DEFENCE_PRO,

	DEV_ATTR_MAX
	;
}
