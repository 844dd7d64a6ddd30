/*
 * Wraps a DevInfo with an isLabelDev flag that starts false.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

import com.ixnezo.clib.DevInfo;

public class LabelDevInfo {
	public DevInfo dev;
	public boolean isLabelDev = false;
}
