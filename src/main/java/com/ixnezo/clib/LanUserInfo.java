package com.ixnezo.clib;

/**
 * Tells the device which linkage user (user_id) this phone (key) is.
 */
public class LanUserInfo {
	public int user_id;
	public String key;

	public LanUserInfo() {
	}

	public LanUserInfo(int userId, String key) {
		this.user_id = userId;
		this.key = key;
	}
}
