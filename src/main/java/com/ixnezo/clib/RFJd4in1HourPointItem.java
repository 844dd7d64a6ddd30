/*
 * Copies one hourly point, dividing its value by len with integer division and then converting it
 * with MyUtils.getDisplayTemp; len 10 and a stored 235 give 23 before conversion. A null source
 * leaves time and value at 0.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class RFJd4in1HourPointItem {

	public int time;
	public int value;
	
	public RFJd4in1HourPointItem(int len, RFJd4in1HourPointItem rfJd4in1HourPointItem) {
		super();
		if(rfJd4in1HourPointItem!=null) {
			
			this.time = rfJd4in1HourPointItem.time;
			this.value = rfJd4in1HourPointItem.value/len;
			this.value = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), this.value);
		}
	}
}
