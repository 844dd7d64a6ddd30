package com.ixnezo.clib;

/**
 * The gateway as the linkage master: stat 1 working; is_synctime when its clock is set.
 */
public class RFLaMasterStat {
	public boolean is_support;
	public byte stat;
	public boolean is_synctime;
}
