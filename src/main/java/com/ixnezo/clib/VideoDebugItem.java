package com.ixnezo.clib;

/**
 * A client of the camera's video (read by name on the information page).
 */
public class VideoDebugItem {
	public int id;
	public int stat;
	public boolean is_lan;
	public boolean is_agent;
	public int enc_method;
	public int peer_lanport;
	public int peer_wanport;
	public int peer_lanip;
	public int peer_wanip;
	public int last_active_time;
	public int peerhande;
}
