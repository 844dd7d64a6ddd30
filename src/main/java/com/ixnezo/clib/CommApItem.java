package com.ixnezo.clib;

/**
 * An access point (AC-managed AP) that the router sees.
 */
public class CommApItem {
	public long sn;
	public byte ap_id;
	public String ap_name;
	public byte templet_id;
	public byte major;
	public byte minor;
	public byte revise;
}
