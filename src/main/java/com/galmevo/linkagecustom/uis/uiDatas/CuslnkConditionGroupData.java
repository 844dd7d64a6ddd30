/*
 * Holds a condition group's name and whether that group is selected.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

public class CuslnkConditionGroupData {

	/**
	 * 条件组名称
	 */
	public String group_name;
	/**
	 * 是否选中该条件组
	 */
	public boolean is_select_group;
}
