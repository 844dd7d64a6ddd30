/*
 * Device type built from the given subtype and exttype tables; createDevInfo always returns a
 * fresh, empty McbAcCtrlInfo.
 */
package com.galmevo.centercontroller.dev;

import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbAcCtrlDevType extends DevType
{
	public static final int SUBTYPE_MCB_AC_CTRL = 0x1E;
	public static final int EXTTYPE_MCB_AC_CTRL = 0xEB;

	public McbAcCtrlDevType(int[] subtypes, int[][] exttypes)
	{
		super(subtypes, exttypes);
	}

	@Override
	public DevInfoInterface createDevInfo()
	{
		return new McbAcCtrlInfo();
	}
}
