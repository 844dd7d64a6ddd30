/*
 * Device type covering CP and JD scene panels under subtype 30; createDevInfo returns a fresh
 * ScpnInfo each call, whose generator builds ScpnCpSlave for both exttypes.
 */
package com.galmevo.scpn.dev.cp;

import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.wukit.dev.DevType;

public class ScpnCpDevType extends DevType {
	public static final int SUBTYPE_SCENE_PANEL = 30;
	public static final int EXTTYPE_SCENE_PANEL_CP = 0x63;
	public static final int EXTTYPE_SCENE_PANEL_JD = 0x75;

	public ScpnCpDevType(int[] subtypes, int[][] exttypes) {
		super(subtypes, exttypes);
	}

	@Override
	public ScpnInfo createDevInfo() {
		return new ScpnInfo();
	}
}
