/*
 * Copy constructor for a threshold pair. For temperature, both limits are divided by
 * JMDP_TEMP_UNIT with integer division and converted by MyUtils.getDisplayTemp, so 300 first
 * becomes 30. Other types copy the limits unchanged, and a null source leaves every field at its
 * default.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class RFJd4in1Threshold {

	public int threshold_min;
	public int threshold_max;
	public boolean valid;
	public int type;
	
	public RFJd4in1Threshold(RFJd4in1Threshold rfJd4in1Threshold) {
		super();
		if(rfJd4in1Threshold!=null) {
			
			this.type = rfJd4in1Threshold.type;
			this.valid = rfJd4in1Threshold.valid;
			if(type==RFJd4in1Info.JMDP_TEMP) {
				this.threshold_min = rfJd4in1Threshold.threshold_min/RFJd4in1Info.JMDP_TEMP_UNIT;
				this.threshold_max = rfJd4in1Threshold.threshold_max/RFJd4in1Info.JMDP_TEMP_UNIT;
				this.threshold_min = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), this.threshold_min);
				this.threshold_max = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), this.threshold_max);
			}
			else {
				this.threshold_min = rfJd4in1Threshold.threshold_min;
				this.threshold_max = rfJd4in1Threshold.threshold_max;
			}
				
		}
	}
}
