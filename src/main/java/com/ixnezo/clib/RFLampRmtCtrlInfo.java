package com.ixnezo.clib;

/**
 * A key of a light remote that the lamp answers to: remote_id, and key_id (its ABCD key in the
 * low bits, ADVANCE_KEY set for the remote's master light).
 */
public class RFLampRmtCtrlInfo {
	public static final int ADVANCE_KEY = 0x80;
	public int remote_id;
	public byte key_id;

	public byte getABCDKeyId() {
		return (byte) (key_id & 0x3);
	}

	public boolean isAdvanceKey() {
		return (key_id & ADVANCE_KEY) != 0;
	}
}
