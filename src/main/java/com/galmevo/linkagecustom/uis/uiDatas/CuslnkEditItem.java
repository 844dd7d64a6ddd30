/*
 * One row of the rule edit list. itemType picks the row's layout from the ITEMTYPE_CONTENT
 * constants, and the other fields carry its text lines, icon, delay, AND/OR relation, mutex value,
 * week and source rule data.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

import com.galmevo.linkagecustom.datas.LnkgCustomMutexItem;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;

public class CuslnkEditItem{
	
	/**
	 * Values 1 to 8 cover period rows, normal IF, THEN and timer rows, the add rows for the IF,
	 * THEN and timer lists, and THEN scene rows.
	 */
	public static final int ITEMTYPE_CONTENT_PERIOD = 1;
	
	public static final int ITEMTYPE_CONTENT_IF_NOMARL = 2;
	
	public static final int ITEMTYPE_CONTENT_THEN_NOMARL = 3;
	//IF尾添加
	public static final int ITEMTYPE_CONTENT_IF_ADD = 4;
	//THEN尾添加
	public static final int ITEMTYPE_CONTENT_THEN_ADD = 5;
	
	public static final int ITEMTYPE_CONTENT_TIMER_NOMARL = 6;
	
	public static final int ITEMTYPE_CONTENT_TIMER_ADD = 7;
	
	public static final int ITEMTYPE_CONTENT_THEN_SCENE = 8;
	/**
	 * 显示类型
	 */
	public int itemType;
	/**
	 * line1
	 */
	public String name;
	/**
	 * line2
	 */
	public String line2;
	/**
	 * 描述
	 */
	public String desc;
	/**
	 * 设置值
	 */
	public String set_value;
	/**
	 * icon路径
	 */
	public String icon_path;
	/**
     * 延时 配置延时使用
     */
    public int exe_time;
    /**
     * 且或连接
     */
    public String relation;
    /**
     * 互斥
     * */
    public LnkgCustomMutexItem mutex_set_value;
    
    /**
     * 星期
     */
    public int week;
    
    public LnkgCustomRuleConfigItemExport config_item;
    
    public LnkgCustomRuleDeviceItemExport rule_item;
    
    /**
     * 规则名称
     */
    public String config_name;
}
