/*
 * Pairs a smart-mode number with its array of time-point entries and prints them for logging.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class XYWkqSmartMode  implements Cloneable{
	
	public final static int XY_SMART_DAY_TIMEPOINT_MAX = 6;//每日一共6个，下标0-5
	public final static int XY_SMART_WEEK_MAX = 7;//一共7天
	public final static int XY_SMART_WEEK_TIMEPOINT = 48;

	
	public final static int XY_SMARt_MODE_NUM = 3; //一共3个模式
	
	public byte mode;  //模式
	public XYWkqTp[] timepoint; //时间点的数据，索引0-125
	
	public XYWkqSmartMode(){
		
	}
	
	public XYWkqSmartMode(byte mode, XYWkqTp[] timepoint) {
		super();
		this.mode = mode;
		this.timepoint = timepoint;
	}

	/**
	 * Object.clone copies the array reference, so a clone shares its timepoint entries with the
	 * original.
	 */
	@Override
	protected Object clone() {
		Object o = null;
		try {
			o = (XYWkqSmartMode) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.CLib.e(e.toString());
		}
		return o;
	}
	
	/**
	 * Walks indexes 0 to 125, so timepoint must hold at least 126 non-null entries before toString
	 * is called.
	 */
	private String getTpStr(){
		StringBuffer sb=new StringBuffer();
		sb.append("[");
		for (int i=0;i<126;i++) {
			sb.append(timepoint[i].toString()).append(",");
		}	
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String toString() {
		return "XYWkqSmartMode [sub_mode=" + mode + ", timepoint="
				+ getTpStr() +"]";
	}
	

}
