/*
 * Finds the lowest and highest valid temperature in the history samples, pads a narrow span,
 * rounds both bounds outward to multiples of ten, and builds five left-axis labels from the
 * result; the delta field is overwritten on every call.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.HmHistory;

import java.util.Arrays;

public class TemperHumUtil {
	private  static final byte CHART_TEMPER_DELTA = 1;
	private  static final int CHART_Y_DESPS_HUM = 5;
	/**
	 * Padding applied to both bounds on the last call: 1 for a narrow span, else 0.
	 */
	private byte delta = 0;


	public class TemperRange{
		public byte temper_min;
		public byte temper_max;
		public byte temper_range;
		public String[] strsLeftY;

		@Override
		public String toString()
		{
			return "TemperRange{" +
					"temper_min=" + temper_min +
					", temper_max=" + temper_max +
					", temper_range=" + temper_range +
					", strsLeftY=" + Arrays.toString(strsLeftY) +
					'}';
		}
	}

	public TemperRange setYleftDesp( Context context, HmHistory[] his){
		int i;
		byte temp_max = -128;
		byte temp_min = 127;
		// a temperature of 127 marks a missing sample
		for(i =1 ; i<his.length; i++){
			if(null != his[i]){
				if(temp_min >=his[i].temp&&his[i].temp != 127){
					temp_min = his[i].temp;
				}
				if(temp_max <=his[i].temp&&his[i].temp != 127){
					temp_max = his[i].temp;
				}
			}
		}
		// A narrow span gets padding, e.g. 23..27 gives 2.7-2.3=0.4 and 4<5, so delta is 1.
		if(((float)temp_max/10)-(float)temp_min/10 < 1  && temp_max-temp_min < CHART_TEMPER_DELTA*5){
			delta = CHART_TEMPER_DELTA;
		}else{
			delta =0;
		}
		if(temp_min > -127) {
			temp_min -= delta;
			// Floors to a multiple of ten: 22 becomes 20.
			temp_min = (byte) (Math.floor((float) temp_min / 10) * 10);
		}
		if(temp_max < 126){
			temp_max += delta;
			// Ceils to a multiple of ten: 28 becomes 30.
			temp_max = (byte)(Math.ceil((float)temp_max/10)*10);
		}
		// With no valid samples the starting values 127 and -128 round to 120 and -120, so a fixed
		// -50..50 range is used instead.
		if(temp_min == 120&&temp_max ==-120){
			temp_min = -50;
			temp_max = 50;
		}
		byte temp_range = (byte)((temp_max-temp_min)/10);
		String[] strs = new String[CHART_Y_DESPS_HUM];
		// Labels step by twice the range: for 20..30 the range is 1, giving 22, 24, 26, 28, 30.
		for(i=0; i<CHART_Y_DESPS_HUM; i++){
			strs[i] = MyUtils.getDisplayTemp(context,temp_min+temp_range*2*(i+1))+MyUtils.getTempUintString(context);
		}
		TemperRange temp = new TemperRange();
		temp.temper_min = temp_min;
		temp.temper_max = temp_max;
		temp.temper_range = temp_range;
		temp.strsLeftY = strs;

		return temp;
	}
}
