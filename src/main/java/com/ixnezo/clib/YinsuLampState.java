/*
 * Sends this light state to one or more handles.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class YinsuLampState extends RFLightState {
	public YinsuLampState(int switchState){
		super(switchState);
	}

	@Override
	public int setLightState(int... handles) {
		int ret = 0;
		
		if(handles == null) {
			return -5;
		}
		
		// A single handle returns the native result; for several handles, slave handles use the RF
		// light call, each result is ignored and 0 is returned; a null array gives -5.
		if(handles.length == 1) {
			ret = CLib.ClYinsuLampCtrl(handles[0], this);
		} else {
			for(int i : handles) {				
				if(MyUtils.isSlaveHandle(i) == true) {
					CLib.ClRFLightState(i, this);
				} else {	
					CLib.ClYinsuLampCtrl(i, this);
				}
			}
		}
		
		return ret;
	}
}
