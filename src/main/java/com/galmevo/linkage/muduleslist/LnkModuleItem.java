/*
 * Plain data for one linkage list item. A value of -1 or null marks an unset field, and items
 * start out editable but disabled.
 */
package com.galmevo.linkage.muduleslist;

/**
 * 联动设备项。
 */
public class LnkModuleItem {
	public int id = -1;
	public int iconId = -1;
	public String iconPath = null;
	public String name = null;
	public String lastTime = null;
	public boolean enable = false;
    public boolean editAble = true;
    public String device;

	public boolean hasRealExecuteConfig = false;
}
