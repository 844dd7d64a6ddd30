/*
 * Section header for the edit list; type takes ITEMTYPE_PERIOD, ITEMTYPE_IF or ITEMTYPE_THEN, the
 * values 0 to 2.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

public class CuslnkEditItemTitle {
	
	public static final byte ITEMTYPE_PERIOD = 0;
	
	public static final byte ITEMTYPE_IF = 1;
	
	public static final byte ITEMTYPE_THEN = 2;
	/**
	 * Title
	 */
	public String title;
	
	/**
	 * SetValue
	 */
	public String set_value;
	/**
	 * 0 为时间段  1 为IF下的title  2 为then下的title
	 */
	public byte type;
}
