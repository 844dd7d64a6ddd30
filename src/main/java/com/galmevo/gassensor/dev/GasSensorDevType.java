/*
 * Device type for the gas sensor subtype and ext type; it creates a GasSensorInfo for each device
 * it builds info for.
 */
package com.galmevo.gassensor.dev;

import com.galmevo.gassensor.data.GasSensorInfo;
import com.galmevo.wukit.dev.DevType;

public class GasSensorDevType extends DevType{
	// 主设备subType
	public final static int SUBTYPE_GAS_SENSOR = 	0x1e;
	// 次设备ext type
	public final static int EXTTYPE_GAS_SENSOR = 	0x32;
	
	public GasSensorDevType(int[] subTypes, int[][] extTypes) {
		super(subTypes, extTypes);
	}

	@Override
	public GasSensorInfo createDevInfo() {
		return new GasSensorInfo();
	}
}
