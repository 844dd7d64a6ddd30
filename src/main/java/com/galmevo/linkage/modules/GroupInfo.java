/*
 * Per-group state for the linkage list: the exported module config, image path, rule id, device
 * count and all-selected flag.
 */
package com.galmevo.linkage.modules;

import com.galmevo.linkage.datas.LnkgModuleConfigExport;

public class GroupInfo{

	public LnkgModuleConfigExport linExport;
	/** 用于显示的图片路径 */
	public String imgPath;
	/** 属于那一类的集合类型 */
	public int ruleId;
	/** 总共存在几个设备 */
	public int devNum;
	
	/** 是否全选 */
	public boolean isAllSelect;
}
