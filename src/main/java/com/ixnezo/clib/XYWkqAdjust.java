/*
 * Holds six byte-sized thermostat temperature adjustment settings and can be cloned.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class XYWkqAdjust implements Cloneable{
	/**
	 * Object.clone copies the six bytes field by field; on CloneNotSupportedException the error is
	 * logged and null is returned.
	 */
	@Override
	protected Object clone()  {
		Object o = null;
		try {
			o = (XYWkqAdjust) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.CLib.e(e.toString());
		}
		return o;		
	}
	public byte temp_adj; //温度调整
	public byte temp_top; //温度上限
	public byte temp_tolr; //溫度容忍值
	public byte temp_otemp;     //温度超限值
	public byte temp_prottrig;        //温度保护触发值
	public byte temp_protlen;         //温度保护时长
	
	public XYWkqAdjust(){
		
	}
	
	public XYWkqAdjust(byte temp_adj, byte temp_top, byte temp_tolr,
			byte temp_otemp, byte temp_prottrig, byte temp_protlen) {
		super();
		this.temp_adj = temp_adj;
		this.temp_top = temp_top;
		this.temp_tolr = temp_tolr;
		this.temp_otemp = temp_otemp;
		this.temp_prottrig = temp_prottrig;
		this.temp_protlen = temp_protlen;
	}

	@Override
	public String toString() {
		return "XYWkqAdjust [temp_adj=" + temp_adj + ", temp_top=" + temp_top
				+ ", temp_tolr=" + temp_tolr + ", temp_otemp=" + temp_otemp
				+ ", temp_prottrig=" + temp_prottrig + ", temp_protlen="
				+ temp_protlen + "]";
	}
	
	
}
