/*
 * Holds one series of hourly points for a measurement type and answers time and range queries over
 * it. The copy constructor builds a display-ready copy: it rebuilds each item through
 * RFJd4in1HourPointItem, divides temperature values by 10 and others by 1, and then passes every
 * value through MyUtils.getDisplayTemp.
 */
package com.ixnezo.clib;

public class RFJd4in1HourPoint {
	
	public boolean valid;
	public int type;
	public int n;
	public RFJd4in1HourPointItem[] value;
	
	public RFJd4in1HourPoint(RFJd4in1HourPoint rhp) {
		
		super();
		
		if(rhp!=null) {
			
			type = rhp.type;
			valid = rhp.valid;
			n = rhp.n;
			// value stays null when n is 0, and the loop below then does nothing; when n is above
			// 0, the source must hold at least n items.
			if(n>0) { 
				value = new RFJd4in1HourPointItem[n];
			}
			
			int len = type==RFJd4in1Info.JMDP_TEMP?10:1;
			for(int i=0;i<n;i++) {
				value[i] = new RFJd4in1HourPointItem(len, rhp.value[i]);
			}
		}
	}

	public RFJd4in1HourPointItem findPointByTime(int time) {
		
		if(value!=null) {
			for(RFJd4in1HourPointItem rfJd4in1HourPointItem : value) {
				
				if(rfJd4in1HourPointItem.time == time) {
					
					return rfJd4in1HourPointItem;
				}
			}
		}
		
		return null;
	}
	
	public int getMaxValue() {
		
		// Starts from the int minimum as a sentinel and maps it back to 0, so a null or empty
		// array gives 0; getMinValue does the same with its maximum sentinel.
		int result = Integer.MIN_VALUE;
		
		if(value!=null) {
			for(RFJd4in1HourPointItem rfJd4in1HourPointItem : value) {
				
				if(rfJd4in1HourPointItem.value > result) {
					
					result = rfJd4in1HourPointItem.value;
				}
			}
		}
		
		result = result == Integer.MIN_VALUE?0:result;
		return result;
	}
	
	public int getMinValue() {
		
		int result = Integer.MAX_VALUE;
		
		if(value!=null) {
			for(RFJd4in1HourPointItem rfJd4in1HourPointItem : value) {
				
				if(rfJd4in1HourPointItem.value < result) {
					
					result = rfJd4in1HourPointItem.value;
				}
			}
		}
		
		result = result == Integer.MAX_VALUE?0:result;
		return result;
	}	
	
	
	public int getOldPointTime() {
		
		int result = 0;
		
		// Reads the item at index n-1, the last one counted, and gives 0 when n is 0.
		if(n > 0) {
			
			result = value[n-1].time;
		}
		
		return result;
	}	
	
}
