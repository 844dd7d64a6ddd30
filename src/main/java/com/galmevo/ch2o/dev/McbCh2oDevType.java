/*
 * Device type for the formaldehyde detector, whose createDevInfo supplies McbCh2oInfo as the info
 * object for new devices of this type.
 */
package com.galmevo.ch2o.dev;

import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbCh2oDevType extends DevType
{
	/** 甲醛检测仪 */
	public static final int  SUBTYPE_MCB_CH2O = 30;
	public static final int  EXTTYPE_MCB_CH2O = 0x37;

	/**
	 * Both type arrays are passed unchanged to DevType.
	 */
	public McbCh2oDevType(int[] strongDevTypes, int[][] wakeDevTypes) {
		super(strongDevTypes, wakeDevTypes);
	}

	@Override
	public DevInfoInterface createDevInfo() {
		return new McbCh2oInfo();
	}

}
