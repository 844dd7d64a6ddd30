package com.ixnezo.clib;

/**
 * A template of access-point settings that the router hands to its APs.
 */
public class CommApTemplate {
	public byte idx;
	public byte enable;
	public String name;
	public String ssid;
	public String pwd;
	public byte enc;
	public byte ch_mode;
	public byte channel;
	public byte power;
}
