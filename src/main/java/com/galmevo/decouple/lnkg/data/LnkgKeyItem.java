/*
 * One serializable key entry: a 16-bit key id, a display name and a validity flag that starts
 * true.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

public class LnkgKeyItem implements Serializable {
	public short keyId;
	public String name;
	public boolean valid;
	public LnkgKeyItem(short keyId) {
		this(keyId, "");
	}
	public LnkgKeyItem(short keyId, String name) {
		this.keyId = keyId;
		this.name = name;
		valid = true;
	}
	public byte getKeyId() {
		// Keeps only the low byte; e.g. keyId 0x0105 gives 0x05, while getFullKeyId returns all 16
		// bits.
		return (byte)(keyId & 0xff);
	}
	public short getFullKeyId() {
		return keyId;
	}
	public void setKeyId(short keyId) {
		this.keyId = keyId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
