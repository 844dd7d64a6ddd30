/*
 * Device type for the smart box that keeps its type code constants and creates a SmartBoxInfo as
 * the info object for each device of this type.
 */
package com.galmevo.smartbox.dev;

import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class SmartBoxDevType extends DevType {

	public final static int EXTTYPE_SMART_BOX = 0x72;
	public final static int EXTTYPE_SBOX_REMOTER = 0x71;

	public SmartBoxDevType(int[] mainTypes, int[][] subTypes) {
		super(mainTypes, subTypes);
	}

	public final static int	SUBTYPE_SMART_BOX = 30;

	@Override
	public DevInfoInterface createDevInfo() {
		return new SmartBoxInfo();
	}
}
