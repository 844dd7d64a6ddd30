/*
 * Device type whose createDevInfo returns a fresh TempHumiInfo; the constructor passes its subtype
 * and extended-type arrays straight to DevType.
 */
package com.galmevo.temphumisensor.dev;

import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class TempHumiDevType extends DevType {
	// 定义该类型设备的子类型，定义该类型设备的拓展类型。即定义哪些设备是这一类型
	public static final int EXTTYPE_TEMP_HUMI	= 41;
	public static final int SUBTYPE_TEMP_HUMI	= 30;

	public TempHumiDevType(int[] subTypes, int[][] extTypes) {
		super(subTypes, extTypes);
	}

	@Override
	public DevInfoInterface createDevInfo() {
        return new TempHumiInfo();
    }
}
