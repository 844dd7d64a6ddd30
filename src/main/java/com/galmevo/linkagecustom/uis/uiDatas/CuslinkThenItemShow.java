/*
 * Display data for one THEN row: a title, a background given as an image path, resource id or
 * colour, a then_type of THEN_TYPE_CHOOSE_TYPE or THEN_TYPE_CONFIG_THEN, and the config item
 * behind the row.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;

public class CuslinkThenItemShow{
	
	/**
	 * 选择条件类型
	 */
	public static final byte THEN_TYPE_CHOOSE_TYPE = 1;
	/**
	 * 配置
	 */
	public static final byte THEN_TYPE_CONFIG_THEN = 2;
	
	/**
	 * title
	 */
	public String title;
	
	/**
	 * 背景路径
	 */
	public String img_path;
	
	/**
	 * 背景ID
	 */
	public int img_id;
	/**
	 * 背景色
	 */
	public int color_bg;
	/**
	 * 类型
	 */
	public byte then_type;
	/**
	 * 数据源
	 */
	public LnkgCustomConfigItemExport configItemExport;
}
