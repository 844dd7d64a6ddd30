/*
 * One smart-configuration address, ip, with two int fields, br_access and mul_access.
 */
package com.ixnezo.clib;

public class ClibAlsSmartConfigItem {
	public int ip;
	public int br_access;
	public int mul_access;
}
