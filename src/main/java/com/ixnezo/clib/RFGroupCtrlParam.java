package com.ixnezo.clib;

/**
 * Sets the lights of group group_id of the gateway handle to stat.
 */
public class RFGroupCtrlParam {
	public int handle;
	public byte group_id;
	public RFLightState stat;

	public RFGroupCtrlParam() {
	}

	public RFGroupCtrlParam(int handle, int groupId, RFLightState stat) {
		this.handle = handle;
		this.group_id = (byte) groupId;
		this.stat = stat;
	}
}
