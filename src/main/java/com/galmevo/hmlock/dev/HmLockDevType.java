/*
 * Describes the lock device type, with ext type 182 and sub type 30 as constants, and creates an
 * empty HmLockInfo whenever this type needs a new info object.
 */
package com.galmevo.hmlock.dev;

import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class HmLockDevType extends DevType {

	//设备大类型、子类型
	public static final int EXTTYPE_HMLOCK 	= 182;
	public static final int SUBTYPE_HMLOCK 	= 30;

	public HmLockDevType(int[] extTypes, int[][] subTypesPerExtType) {
		super(extTypes, subTypesPerExtType);
	}

	@Override
	public DevInfoInterface createDevInfo() {
		return new HmLockInfo();
	}

}
