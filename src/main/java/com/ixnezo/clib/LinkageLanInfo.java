package com.ixnezo.clib;

/**
 * The device's link with the linkage server: is_la_new when it works with the new server, the
 * family it is in (home_id).
 */
public class LinkageLanInfo {
	public boolean is_valid;
	public boolean is_la_new;
	public int home_id;
}
