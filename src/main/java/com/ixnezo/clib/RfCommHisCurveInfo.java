/*
 * Carries history curve metadata; flag bit 0 marks server-queried data, gated by valid.
 */
package com.ixnezo.clib;

public class RfCommHisCurveInfo {
	public int current_index;
	public short max_cnt;	
	public byte flag;
	public boolean valid;
	
	public boolean isQueryFromServer(){
		return (1 == (flag&0x01)) && valid;
	}
	
	public boolean isValid(){
		return valid & max_cnt>0;
	}

}
