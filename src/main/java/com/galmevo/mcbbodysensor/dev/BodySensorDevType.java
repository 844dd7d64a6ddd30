/*
 * Defines which subtype and exttype codes count as a body sensor, and creates an empty
 * BodySensorInfo for each such device.
 */
package com.galmevo.mcbbodysensor.dev;

import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 人体感应设备类型
 * 
 */
public class BodySensorDevType extends DevType {

	/** 人体感应 */
	public static final int EXTTYPE_HUMAN_SENSOR = 0x28;

	/** s6 人体感应 */
	public static final int EXTTYPE_HUMAN_SENSOR_S6 = 0x6C;

	/** 人体感应 subtype */
	public static final int SUBTYPE_HUMAN_SENSOR = 0x1E;
	
	public BodySensorDevType(int[] subTypes, int[][] extTypes) {
		super(subTypes, extTypes);
	}

	@Override
	public BodySensorInfo createDevInfo() {
		return new BodySensorInfo();
	}

}
