package com.ixnezo.clib;

/**
 * The device's management of LAN users.
 */
public class LanUserManage {
	public boolean enable;
}
