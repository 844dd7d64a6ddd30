/*
 * Enumerates device groups and maps each one to a name string and an icon drawable; both switches
 * have only a default branch, so every group returns the same two resource ids.
 */
package com.galmevo.base.entity;

import com.galmevo.base.R;

/**
 *
 * <p>
 * 设备分组枚举类型
 *
 */
public enum DevGroup {
	WUKONG,
	WUNENG;


	/**
	 * 根据设备分组获得分组的名字字符串资源ID
	 *
	 */
	public int getGroupNameRid() {
		int resid = R.string.app_name;
		switch (this) {
			default:
				break;
		}
		return resid;
	}

	/**
	 * 根据设备分组获得分组的图标id
	 *
	 * @return 分组图标ID
	 */
	public int getGroupIconRid() {
		int resid = R.drawable.bsvw_icon_label;
		switch (this) {
			default:
				break;
		}
		return resid;
	}
}
