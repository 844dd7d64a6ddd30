package com.ixnezo.clib;

/**
 * The camera's video clients (read by name on the information page).
 */
public class VideoDebugInfo {
	public int max_client;
	public int online_num;
	public VideoDebugItem[] client;
}
