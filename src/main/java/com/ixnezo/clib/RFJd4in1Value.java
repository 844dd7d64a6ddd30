/*
 * Copies one current reading. A temperature is divided by JMDP_TEMP_UNIT, so 235 becomes 23, and
 * then converted for display; other types copy unchanged, and a null source leaves the defaults.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class RFJd4in1Value {
	
	public int value;
	public boolean valid;
	public int type;

	
	public RFJd4in1Value(RFJd4in1Value rfJd4in1Value) {
		super();
		if(rfJd4in1Value!=null) {
			
			this.type = rfJd4in1Value.type;
			this.valid = rfJd4in1Value.valid;
			if(type==RFJd4in1Info.JMDP_TEMP) {
				this.value = rfJd4in1Value.value/RFJd4in1Info.JMDP_TEMP_UNIT;
                this.value = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), this.value);
			}
			else {
				this.value = rfJd4in1Value.value;
			}
				
		}
	}
	
}
